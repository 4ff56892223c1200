/*
 * Stand-in for me.maxwin.view.XListView, a ListView with a pull-down refresh header and a
 * load-more footer that no registry serves. Written from its callers; the header and footer are
 * built in code (no app resources). The header is always the list's first row (position 0), as
 * the callers' adapters assume; it is collapsed until pulled. Pulling the header down past its
 * full height and letting go, or tapping it, calls onRefresh; pulling up at the end of the list,
 * or tapping the footer, calls onLoadMore (when enabled).
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	private static final float PULL_RATIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;

	private IXListViewListener mListener;
	private LinearLayout mHeaderBox;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;
	private int mHeaderFullHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private float mLastY = -1;
	private float mPullUp;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderFullHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		headerContent.addView(mHeaderHint);
		headerContent.addView(mHeaderTime);

		// The list measures a row of height 0 as "wrap content", so the pulled height is set on
		// a box inside the row.
		mHeaderBox = new LinearLayout(context);
		mHeaderBox.setGravity(Gravity.BOTTOM);
		mHeaderBox.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderFullHeight));
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnablePullRefresh && !mPullRefreshing) {
					startRefresh();
				}
			}
		});
		addHeaderView(headerView, null, false);

		LinearLayout footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterHint.setGravity(Gravity.CENTER);
		int padding = mHeaderFullHeight / 4;
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setVisibility(View.GONE);
		footerView.addView(mFooterHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + (time == null ? "" : time));
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || getHeaderHeight() > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				mHeaderHint.setText(getHeaderHeight() >= mHeaderFullHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
				return true;
			}
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUp -= deltaY;
				mFooterHint.setText(mPullUp >= mHeaderFullHeight ? "松开加载更多" : "查看更多");
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= mHeaderFullHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (mEnablePullLoad && !mPullLoading && mPullUp >= mHeaderFullHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mHeaderFullHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderBox.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderBox.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderBox.setLayoutParams(lp);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
