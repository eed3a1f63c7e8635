/*
 * Builds small dialogs from app layouts. create sets the title or removes the title bar and then
 * installs the layout. button fills in a button by id. Each public builder fills its text and
 * buttons, shows the dialog and returns it. No listener dismisses the dialog on its own, so
 * callers keep the returned Dialog and dismiss it in their listeners.
 */
package cn.synevik.library;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.synevik.nce2.R;

/**
 * 应用内的提示框：按布局建好、显示并返回，按钮的监听由调用者负责 dismiss
 */
public class UIHelper {

	private static Dialog create(Activity activity, String title, int layout) {
		Dialog dialog = new Dialog(activity);
		if (StringUtil.isEmpty(title)) {
			// requestWindowFeature has to run before setContentView, which is why the title mode
			// is chosen first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}
		dialog.setContentView(layout);
		return dialog;
	}

	private static void button(Dialog dialog, int id, String text, View.OnClickListener listener) {
		// Precondition: the layout contains a Button with this id.
		Button b = (Button) dialog.findViewById(id);
		b.setText(text);
		b.setOnClickListener(listener);
	}

	/**
	 * 只有一个按钮的提示框
	 */
	public static Dialog buildAlert(Activity activity, String title, String message, String button, View.OnClickListener listener) {
		Dialog dialog = create(activity, title, R.layout.dialog_nce2_alert);
		((TextView) dialog.findViewById(R.id.tv_dialog_alert_content)).setText(message);
		button(dialog, R.id.btn_dialog_alert, button, listener);
		dialog.show();
		return dialog;
	}

	/**
	 * 支付（金币）确认框
	 */
	public static Dialog buildToPay(Activity activity, String message, String yes, String no, View.OnClickListener yesListener, View.OnClickListener noListener) {
		return buildTwoButtons(activity, R.layout.dialog_nce2_topay, message, yes, no, yesListener, noListener);
	}

	/**
	 * 普通确认框
	 */
	public static Dialog buildConfirm(Activity activity, String message, String yes, String no, View.OnClickListener yesListener, View.OnClickListener noListener) {
		return buildTwoButtons(activity, R.layout.dialog_nce2_confirm, message, yes, no, yesListener, noListener);
	}

	/**
	 * Both two-button layouts must share the ids tv_dialog_confirm_title, btn_dialog_confirm_left
	 * and btn_dialog_confirm_right. The yes text and listener go on the left button, and no goes
	 * on the right.
	 */
	private static Dialog buildTwoButtons(Activity activity, int layout, String message, String yes, String no, View.OnClickListener yesListener, View.OnClickListener noListener) {
		Dialog dialog = create(activity, null, layout);
		((TextView) dialog.findViewById(R.id.tv_dialog_confirm_title)).setText(message);
		button(dialog, R.id.btn_dialog_confirm_left, yes, yesListener);
		button(dialog, R.id.btn_dialog_confirm_right, no, noListener);
		dialog.show();
		return dialog;
	}
}
