/*
 * Draws a grey rounded bar with a same-sized coloured bar over it, clipped from the left by a
 * ClipDrawable whose level steps every 40 ms. update posts the repeating mStep only when the view
 * is shown and no chain is running. mStep stops itself once the view is hidden, and detaching
 * removes it, so mRunning allows at most one queued chain.
 */
package cn.synevik.library;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

/**
 * 加载中：灰色底条上，彩色条由 ClipDrawable 从左到右循环展开，只在可见时运行
 */
public class CustomClipLoading extends ImageView {

	private ClipDrawable mClip;
	private int mLevel = 0;
	private boolean mRunning = false;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (!isShown()) {
				mRunning = false;
				return;
			}
			// Levels run 0, 400, … 10000 and then wrap, because 10400 % 10400 is 0. ClipDrawable
			// shows level/10000 of the width, so one sweep is 26 steps, about 1.04 s.
			mLevel = (mLevel + 400) % 10400;
			mClip.setLevel(mLevel);
			postDelayed(this, 40);
		}
	};

	public CustomClipLoading(Context context) {
		this(context, null);
	}

	public CustomClipLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		setBackgroundDrawable(bar(0xffdddddd, dp));
		mClip = new ClipDrawable(bar(0xff14ccb2, dp), Gravity.LEFT, ClipDrawable.HORIZONTAL);
		setImageDrawable(mClip);
	}

	private static GradientDrawable bar(int color, float dp) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(4 * dp);
		d.setSize((int) (160 * dp), (int) (8 * dp));
		return d;
	}

	private void update() {
		if (isShown() && !mRunning) {
			mRunning = true;
			post(mStep);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mStep);
		mRunning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		update();
	}
}
