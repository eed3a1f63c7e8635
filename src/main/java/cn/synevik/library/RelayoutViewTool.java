/*
 * Walks a view tree depth first and multiplies explicit sizes, margins, padding and text size by
 * one factor.
 */
package cn.synevik.library;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 按屏幕宽度比例缩放整个 View 树的尺寸、边距、内边距和字号
 */
public class RelayoutViewTool {

	public static void relayoutViewWithScale(View view, float scale) {
		// A scale of 1 changes nothing, and zero or negative scales are ignored.
		if (view == null || scale == 1f || scale <= 0f) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
			// their meaning; 100 px at 1.5 becomes 150.
			if (lp.width > 0) lp.width = (int) (lp.width * scale);
			if (lp.height > 0) lp.height = (int) (lp.height * scale);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
				mp.setMargins((int) (mp.leftMargin * scale), (int) (mp.topMargin * scale),
						(int) (mp.rightMargin * scale), (int) (mp.bottomMargin * scale));
			}
			view.setLayoutParams(lp);
		}
		view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
				(int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX; setting it
			// in sp would apply density a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				relayoutViewWithScale(group.getChildAt(i), scale);
			}
		}
	}
}
