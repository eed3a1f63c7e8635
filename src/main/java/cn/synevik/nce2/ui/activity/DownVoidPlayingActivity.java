package cn.synevik.nce2.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.synevik.nce2.R;

/**
 * 播放已缓存的本地视频文件
 */
public class DownVoidPlayingActivity extends BaseActivity implements View.OnClickListener {

	// header widget
	LinearLayout ll_ivTitleBtnLeft;
	ImageView ivTitleBtnLeft;
	TextView ivTitleName;

	VideoView video_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_down_void_playing);
		initHeader();
		video_view.setVideoPath(getIntent().getStringExtra("URL"));
		video_view.start();
	}

	@Override
	public void initHeader() {
		ll_ivTitleBtnLeft = (LinearLayout) findViewById(R.id.ll_ivTitleBtnLeft);
		ll_ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.title_bar_goback);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(getIntent().getStringExtra("VTITLE"));

		video_view = (VideoView) findViewById(R.id.video_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_ivTitleBtnLeft:
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		}
	}
}
