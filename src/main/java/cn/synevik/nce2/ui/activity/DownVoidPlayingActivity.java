/*
 * Plays the local video path passed in the "URL" extra under the title from "VTITLE", starting as
 * soon as the activity is created.
 */
package cn.synevik.nce2.ui.activity;

import android.os.Bundle;
import android.widget.VideoView;

import cn.synevik.nce2.R;

/**
 * 播放已缓存的本地视频文件
 */
public class DownVoidPlayingActivity extends BaseActivity {
	VideoView video_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_down_void_playing);
		// Must run before the next line, because initHeader looks up the video_view used there.
		initHeader();
		video_view.setVideoPath(getIntent().getStringExtra("URL"));
		video_view.start();
	}

	@Override
	public void initHeader() {
		initTitleBar(getIntent().getStringExtra("VTITLE"));

		video_view = (VideoView) findViewById(R.id.video_view);
	}

}
