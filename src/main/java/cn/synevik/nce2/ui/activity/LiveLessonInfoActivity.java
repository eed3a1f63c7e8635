/*
 * Shows one live lesson's details and plays its video on request. onCreate reads the lesson id and
 * button label from the intent, binds the views, then getData POSTs auth and id. On code "200" the
 * reply's msg becomes the LiveLessonInfo that fills the cover, title, time, coin and description,
 * and the button later reads its video URL. On "401" the user is sent to login and the screen
 * closes; any other code shows the server's message.
 */
package cn.synevik.nce2.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.synevik.library.NetWorkUtil;
import cn.synevik.library.StringUtil;
import cn.synevik.nce2.R;
import cn.synevik.nce2.entity.LiveLessonInfo;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * 直播课详情（nce3live/info）：封面、标题、时间、金币、简介，按钮（TAG）播放视频
 */
public class LiveLessonInfoActivity extends BaseActivity {
	ImageView item_course_iv;
	TextView item_course_title, item_course_time, item_course_coin, tv;
	Button bug_btn;
	VideoView video_view;

	String id;
	LiveLessonInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_livelessoninfo);
		id = getIntent().getStringExtra("ID");
		initHeader();
		getData();
	}

	@Override
	public void initHeader() {
		initTitleBar("直播课");

		item_course_iv = (ImageView) findViewById(R.id.item_course_iv);
		item_course_title = (TextView) findViewById(R.id.item_course_title);
		item_course_time = (TextView) findViewById(R.id.item_course_time);
		item_course_coin = (TextView) findViewById(R.id.item_course_coin);
		tv = (TextView) findViewById(R.id.tv);
		bug_btn = (Button) findViewById(R.id.bug_btn);
		bug_btn.setText(getIntent().getStringExtra("TAG"));
		bug_btn.setOnClickListener(this);
		video_view = (VideoView) findViewById(R.id.video_view);
	}

	@Override
	public void onClick(View v) {
		// Calling super keeps the title-bar back button working.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bug_btn:
			// Nothing happens before the data has loaded or when the lesson has no video URL; the
			// view is made visible only when there is something to play.
			if (info != null && !StringUtil.isEmpty(info.video)) {
				video_view.setVisibility(View.VISIBLE);
				video_view.setVideoPath(info.video);
				video_view.start();
			}
			break;
		}
	}

	private void getData() {
		// Without a usable network no request is sent and the views stay empty.
		if (!NetWorkUtil.networkCanUse(this)) {
			showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
			return;
		}
		Ion.with(this, "https://api.lessons.example/nce3live/info")
				.setBodyParameter("auth", getAuth())
				.setBodyParameter("id", id)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// Covers network and parse failures: a generic error is shown and the
						// views are left untouched.
						if (e != null) {
							showToast("服务器返回异常，请重试", Toast.LENGTH_LONG);
							return;
						}
						// Compared as a string, so a numeric 200 in the JSON also matches, because
						// getAsString turns it into "200".
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
							info = gson.fromJson(result.get("msg"), LiveLessonInfo.class);
							// The cover loads asynchronously; bg_course shows while loading and
							// again if loading fails.
							Ion.with(LiveLessonInfoActivity.this, info.img).withBitmap().placeholder(R.drawable.bg_course).error(R.drawable.bg_course).intoImageView(item_course_iv);
							item_course_title.setText(info.title);
							item_course_time.setText("时间：" + info.created);
							item_course_coin.setText("需要：" + info.coin + "金币");
							tv.setText(info.desc);
						} else if ("401".equals(code)) {
							// forceLogin clears the stored login and opens LoginActivity, and then
							// this screen closes.
							forceLogin(LiveLessonInfoActivity.this);
							finish();
						} else {
							showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
						}
					}
				});
	}
}
