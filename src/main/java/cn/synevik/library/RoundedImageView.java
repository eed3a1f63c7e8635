/*
 * Clips the image to a rounded rectangle whose corner radius is half the shorter side, so a square
 * view shows a circle and a wider one a pill shape.
 */
package cn.synevik.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的 ImageView（头像）
 */
public class RoundedImageView extends ImageView {

	private final Path mPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Before layout the size is zero and nothing is drawn.
		if (w == 0 || h == 0) {
			return;
		}
		float r = Math.min(w, h) / 2f;
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
		// save and restore keep the clip to this draw pass.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
