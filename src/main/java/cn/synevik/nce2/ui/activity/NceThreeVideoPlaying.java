/*
 * Plays the video of one unlocked section. The section id and a first title come from the intent.
 * getData POSTs auth and section_id, and on "200" replaces the title with the server's and starts
 * the returned video path. On "401" the user is sent to login and the screen closes; other codes
 * show the server's message. No network or a failed request leaves the screen without video and
 * shows a toast.
 */
package cn.synevik.nce2.ui.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.synevik.library.NetWorkUtil;
import cn.synevik.nce2.R;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * 播放已开启的关卡视频（nce3/sinfo）
 */
public class NceThreeVideoPlaying extends BaseActivity {
	TextView ivTitleName;

	VideoView video_view;
	String listId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.nce_three_video_playing);
		listId = getIntent().getStringExtra("ListId");
		initHeader();
		getData();
	}

	@Override
	public void initHeader() {
		// The title view is kept so the server's title can replace the intent's once the reply
		// arrives.
		ivTitleName = initTitleBar(getIntent().getStringExtra("ListTitle"));

		video_view = (VideoView) findViewById(R.id.video_view);
	}

	private void getData() {
		if (!NetWorkUtil.networkCanUse(this)) {
			showToast("网络连接失败，请检查您的网络连接。", Toast.LENGTH_LONG);
			return;
		}
		Ion.with(this, "https://api.courses.example/nce3/sinfo")
				.setBodyParameter("auth", getAuth())
				.setBodyParameter("section_id", listId)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							showToast("服务器返回异常，请重试", Toast.LENGTH_LONG);
							return;
						}
						String code = result.get("code").getAsString();
						if ("200".equals(code)) {
							// Here msg is an object, read field by field instead of being mapped
							// through Gson.
							JsonObject msg = result.getAsJsonObject("msg");
							ivTitleName.setText(msg.get("title").getAsString());
							video_view.setVideoPath(msg.get("video").getAsString());
							video_view.start();
						} else if ("401".equals(code)) {
							forceLogin(NceThreeVideoPlaying.this);
							finish();
						} else {
							showToast(result.get("msg").getAsString(), Toast.LENGTH_LONG);
						}
					}
				});
	}
}
