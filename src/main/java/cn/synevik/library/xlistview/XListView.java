/*
 * Adds pull-to-refresh and load-more to a ListView. The header row at position 0 grows with the
 * finger by resizing its inner content. Releasing past its natural height sets mRefreshing and
 * calls onRefresh. The footer, present after setPullLoadEnable(true), calls onLoadMore on a tap or
 * when a scroll ends at the bottom. mRefreshing and mLoading block repeat callbacks until
 * stopRefresh or stopLoadMore.
 */
package cn.synevik.library.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import cn.synevik.library.DateUtil;
import cn.synevik.nce2.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 构造时总是加一个头部行（position 0），setPullLoadEnable(true) 后有底部行。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px pull opens the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is in progress; the next event then seeds the last position.
	 */
	private float mLastY = -1;

	private View mHeaderView, mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Natural height of the header content, read from its layout before collapsing it; pulling
	 * past it arms a refresh.
	 */
	private int mHeaderHeight;
	private boolean mRefreshing = false;

	private View mFooterView, mFooterContent, mFooterLoad, mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mLoading = false;
	/**
	 * Set during a scroll, so only the end of a real scroll checks for the bottom.
	 */
	private boolean mScrolled = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setVisibleHeight(0);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so the header is not treated as a list item.
		addHeaderView(mHeaderView, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The footer is inflated once; disabling it later hides its content and does not remove
		// it.
		if (enable && mFooterView == null) {
			mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.xlistview_footer, null);
			mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
			mFooterLoad = mFooterView.findViewById(R.id.xlistview_footer_load);
			mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			addFooterView(mFooterView, null, false);
		}
		if (mFooterView != null) {
			mFooterContent.setVisibility(enable ? VISIBLE : GONE);
			mFooterView.setClickable(enable);
			setFooterLoading(false);
		}
	}

	public void stopRefresh() {
		// The time is stamped only when a refresh was actually running.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderTime.setText(DateUtil.getStringTime(new Date()));
		}
		// Collapses in every case, so a half-pulled header is hidden too.
		setVisibleHeight(0);
		setHeaderState(false);
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		// Blocks a second request while one is running, and does nothing with loading disabled or
		// no listener.
		if (!mEnablePullLoad || mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		setFooterLoading(true);
		mListener.onLoadMore();
	}

	private void setFooterLoading(boolean loading) {
		mFooterLoad.setVisibility(loading ? VISIBLE : GONE);
		mFooterHint.setVisibility(loading ? GONE : VISIBLE);
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	// A list measures its header rows unbounded, so the visible height is set on the content inside the row.
	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	/** 下拉中：ready 为“松开刷新”，否则“下拉刷新”；刷新中显示进度 */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(mRefreshing ? INVISIBLE : VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? VISIBLE : INVISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only while the header is the first visible row, and only when pulling down or
			// with the header already open, so ordinary scrolling is untouched.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				// A negative deltaY shrinks the header, and setVisibleHeight floors it at 0.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mRefreshing) {
					setHeaderState(getVisibleHeight() > mHeaderHeight);
				}
				// Keeps the list pinned to the top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mRefreshing && getVisibleHeight() > mHeaderHeight && mListener != null) {
					mRefreshing = true;
					setHeaderState(false);
					mListener.onRefresh();
				}
				// While refreshing, the header stays at its natural height to show progress;
				// otherwise it collapses.
				setVisibleHeight(mRefreshing ? mHeaderHeight : 0);
			}
			break;
		}
		// The ListView still handles every event, so scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			mScrolled = true;
		} else if (mScrolled) {
			mScrolled = false;
			// 滚动到底（不是整屏就能放下的短列表）
			if (getFirstVisiblePosition() > 0 && getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
