/*
 * Stacks a menu view under a content frame and slides the content right by mPercent times the menu
 * width, which is the layout width minus behindOffset. Each change of mPercent goes through
 * setPercent and apply, which move both layers and redraw. dispatchDraw then paints the dim
 * overlay and the shadow at the content edge. Touches are watched in onInterceptTouchEvent and,
 * once a horizontal drag starts, followed in onTouchEvent. On release the menu settles through
 * showMenu or showContent, which fire the listeners.
 */
package cn.synevik.library.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左侧滑动菜单：菜单在下层，内容在上层向右滑开，留出 behindOffset 宽的内容。
 * 拖动时内容跟随手指，松手后停在打开或关闭；阴影画在内容左边缘，菜单半开时变暗。
 */
public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		public void onOpen();
	}

	public interface OnOpenedListener {
		public void onOpened();
	}

	public interface OnClosedListener {
		public void onClosed();
	}

	private View mBehind;
	/**
	 * Content frame, added first in the constructor, so the menu inserted at index 0 stays beneath
	 * it.
	 */
	private final FrameLayout mAbove;
	/** 打开程度 0（关闭）~ 1（打开） */
	private float mPercent = 0;
	/**
	 * Settled state; it can differ from mPercent during a drag, and it is what isMenuShowing and
	 * the listeners go by.
	 */
	private boolean mOpen = false;

	/**
	 * mBehindOffset is the width in px of content left visible when open; mTouchMode 1 lets a drag
	 * start anywhere on the content, other values only near its left edge.
	 */
	private int mBehindOffset, mShadowWidth, mTouchMode, mMode;
	/**
	 * mScrollScale sets the menu's parallax: 0 keeps it still, and 1 moves it the full menu width
	 * together with the content.
	 */
	private float mFadeDegree, mScrollScale;
	private boolean mFadeEnabled;
	private Drawable mShadow;
	private final Paint mFadePaint = new Paint();

	private OnOpenListener mOpenListener;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	private final int mTouchSlop;
	/**
	 * Gesture start. mDownX is reset to the finger position when a drag begins, so the content
	 * does not jump by the slop distance.
	 */
	private float mDownX, mDownY, mDownPercent;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View v) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = v;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The right margin makes the menu exactly menuWidth wide.
		lp.rightMargin = mBehindOffset;
		// Index 0 puts the menu below mAbove in drawing order.
		addView(v, 0, lp);
		apply();
	}

	public void setContent(View v) {
		mAbove.removeAllViews();
		mAbove.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// An existing menu's margin is updated as well, so its width keeps matching menuWidth.
		if (mBehind != null) {
			((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
			mBehind.requestLayout();
		}
		apply();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** 1：整个内容区都可拖动；0：只在内容左边缘 */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** 0：左侧菜单（只有这一种） */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		apply();
	}

	public void setOnOpenListener(OnOpenListener l) {
		mOpenListener = l;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		mOpenedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mClosedListener = l;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void showMenu() {
		showMenu(true);
	}

	/** 打开菜单；没有按时间的动画，调用返回时已是打开状态（拖动时内容跟随手指） */
	public void showMenu(boolean animate) {
		// Listeners fire only on a change from closed: onOpen before the content moves, onOpened
		// after.
		boolean was = mOpen;
		if (!was && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		mOpen = true;
		setPercent(1);
		if (!was && mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		boolean was = mOpen;
		mOpen = false;
		setPercent(0);
		if (was && mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	public void toggle() {
		if (mOpen) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int menuWidth() {
		// Clamped at 0 so a view that is narrower than the offset, or not yet laid out (width 0),
		// never gives a negative width.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setPercent(float p) {
		// Drags past either end stop at 0 or 1; starting at 0.8 and moving +0.5 widths gives 1.
		mPercent = Math.max(0, Math.min(1, p));
		apply();
	}

	/** 按打开程度摆放内容与菜单（菜单带视差） */
	private void apply() {
		int w = menuWidth();
		// Example: width 720 and offset 120 give w 600. At mPercent 0.5 the content moves 300 px
		// right, and with scale 0.33 the menu sits at -(0.5 × 600 × 0.33) = -99 px.
		mAbove.setTranslationX(mPercent * w);
		if (mBehind != null) {
			mBehind.setTranslationX(-(1 - mPercent) * w * mScrollScale);
			// Hidden at 0, where the content covers it completely.
			mBehind.setVisibility(mPercent > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width is known only after layout, so positions computed earlier with w 0 are redone
		// here.
		apply();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) mAbove.getTranslationX();
		// Nothing extra is drawn while the content covers everything.
		if (x <= 0) {
			return;
		}
		if (mFadeEnabled && mPercent < 1) {
			// The alpha goes in the top byte of black. Degree 0.6 at mPercent 0.25 gives (int)(0.6
			// × 255 × 0.75) = 114, and the overlay fades to nothing as the menu opens.
			mFadePaint.setColor((int) (mFadeDegree * 255 * (1 - mPercent)) << 24);
			canvas.drawRect(0, 0, x, getHeight(), mFadePaint);
		}
		if (mShadow != null && mShadowWidth > 0) {
			// The shadow sits just left of the content's edge, over the menu.
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** 横向移动够远且在可拖动范围内（模式 1：整个内容；0：内容左边缘） */
	private boolean startDrag(float x, float y) {
		float dx = x - mDownX;
		// When open, any start position counts. When closed and not in mode 1, the down point must
		// lie within 3 slops of the content's left edge.
		boolean inArea = mOpen || mTouchMode == 1 || mDownX - mAbove.getTranslationX() < 3 * mTouchSlop;
		// Horizontal travel must exceed the slop and also exceed the vertical travel, so vertical
		// scrolling in the content keeps its touches.
		if (inArea && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(y - mDownY)) {
			mDragging = true;
			mDownX = x;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start for onTouchEvent too. Returning false until a drag starts lets
			// children handle taps.
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPercent = mPercent;
			mDragging = false;
			// 菜单打开时，点在露出的内容上：交给自己（松手时关闭）
			return mOpen && ev.getX() >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, which then receives
			// ACTION_CANCEL.
			return startDrag(ev.getX(), ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int w = menuWidth();
			// Moves that arrive here before a drag started, for example when no child handled the
			// down, still have to pass startDrag.
			if ((mDragging || startDrag(ev.getX(), ev.getY())) && w > 0) {
				// Travel is measured in menu widths: with w 600, moving 150 px from a start of 0
				// sets 0.25.
				setPercent(mDownPercent + (ev.getX() - mDownX) / w);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past halfway opens the menu, and any other drag closes it. A tap on the
			// exposed content while open also closes.
			if (mDragging && mPercent > 0.5f) {
				showMenu(true);
			} else if (mDragging || (mOpen && ev.getX() >= mAbove.getTranslationX())) {
				showContent();
			}
			mDragging = false;
			break;
		}
		// Returning true keeps the later events of the gesture coming here.
		return true;
	}
}
