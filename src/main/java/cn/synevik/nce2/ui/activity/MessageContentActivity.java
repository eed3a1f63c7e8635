/*
 * Shows one message. On create it binds the header and the text views, reads the message id from
 * the launching intent, then posts that id with the auth value to the server. When the JSON reply
 * has code 200, its "msg" element is parsed into the shared message field, and its content,
 * creation time and sender name are written to the views. Codes other than 200 and 401 show "msg"
 * as a long toast. Tapping the back arrow or its container closes the screen.
 */
package cn.synevik.nce2.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.synevik.library.DateUtil;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.Message;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.Type;

/**
 * 消息内容
 */
public class MessageContentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Key of the intent string extra that holds the id of the message to load.
	 */
	public static final String U_ID = "ID";

	// header widget
	LinearLayout ll_ivTitleBtnLeft;
	ImageView ivTitleBtnLeft;
	TextView ivTitleName;

	// main area widget
	RelativeLayout rl_content_id;
	TextView tv_message_name;
	TextView tv_message_time;
	TextView tv_message_content;
	Message message;

	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_message_content);

		initFooter(4);
		initHeader();

		// Read before initData, which sends this value as the "id" body parameter.
		id = this.getIntent().getStringExtra(U_ID);

		this.setWidgetState();
		this.initData();
	}

	@Override
	public void onClick(View v) {
		// Both the header container and its image use this listener, so tapping either one closes
		// the screen.
		switch (v.getId()) {
		case R.id.ll_ivTitleBtnLeft:
			this.finish();
			break;
		// 头部左边的按钮
		case R.id.ivTitleBtnLeft:
			this.finish();
			break;
		}

	}

	@Override
	public void initHeader() {
		ll_ivTitleBtnLeft = (LinearLayout) this
				.findViewById(R.id.ll_ivTitleBtnLeft);
		ll_ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnLeft = (ImageView) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.title_bar_goback);
		ivTitleBtnLeft.setOnClickListener(this);

		ivTitleName = (TextView) this.findViewById(R.id.ivTitleName);
		ivTitleName.setText("消息");

		rl_content_id = (RelativeLayout) findViewById(R.id.rl_content_id);
		tv_message_name = (TextView) findViewById(R.id.tv_message_name);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		tv_message_content = (TextView) findViewById(R.id.tv_message_content);
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void setWidgetState() {

	}

	public void initData() {

		// Asynchronous POST: the callback runs later, so message and the views are filled only
		// after the reply arrives.
		Ion.with(this,
				"https://api.app.example//nce3/minfo")
				.setBodyParameter("auth", this.getAuth())
				.setBodyParameter("id", id)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				closeProgressBar();
				// When result is null, the screen stays empty and no toast is shown.
				if (result != null) {
					int code = result.get("code").getAsInt();
					if (code == 200) {
						// On code 200, "msg" holds the message object. On other codes it is read
						// as a string and used as the toast text.
						Type typeRef = new TypeToken<Message>() {
						}.getType();

						message = gson.fromJson(
								result.get("msg"), typeRef);
						adapterData();
					} else if (code == 401) {
					} else {
						showToast(result.get("msg")
								.getAsString(), Toast.LENGTH_LONG);
					}
				}
			}
		});
	}

	/**
	 * Uses the views found in initHeader, so it runs only after a successful reply has set
	 * message.
	 */
	public void adapterData() {
		tv_message_content.setText(message.content);
		tv_message_time.setText(DateUtil.getTimeStr(message.created));
		tv_message_name.setText(message.uname);
	}
}
