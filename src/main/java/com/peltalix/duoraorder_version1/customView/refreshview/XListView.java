/*
 * A ListView with a pull-down header and a load-more footer. The header is added at construction
 * as position 0, and each touch move sets its height directly to the finger distance divided by
 * 1.8. Releasing above mPullHeight starts a refresh, and the header stays at that height until
 * stopRefresh is called. The footer is added on the first setAdapter and triggers onLoadMore on a
 * tap, on an upward drag released at the last row, or when scrolling stops with the last row
 * visible; stopLoadMore ends the load. The view registers itself as its own scroll listener and
 * forwards each callback to any listener the caller sets.
 */
package com.peltalix.duoraorder_version1.customView.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

/**
 * 下拉刷新、加载更多的ListView: 位置0是下拉头(所以点击位置要减1), setAdapter时加上加载更多的脚
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DP = 60;//超过这个下拉距离(dp)松开就刷新, 也是刷新时头的高度
    private static final float OFFSET_RADIO = 1.8f;//下拉阻尼

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;//调用处设置的滚动监听

    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderHint, mHeaderTime;
    private ProgressBar mHeaderProgress;
    private View mFooterView, mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;

    /**
     * The threshold in pixels is 60 dp times the density, for example 120 px at density 2.0.
     */
    private int mPullHeight;
    /**
     * -1 means no last position is known; it is set after up or cancel and replaced on the next
     * move.
     */
    private float mLastY = -1;
    private boolean mPulling;//本次手势正在拉下拉头
    private boolean mEnablePullRefresh = true;
    /**
     * True from startRefresh until stopRefresh; while it is set, dragging does not change the
     * hint, and release keeps the header at mPullHeight.
     */
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    /**
     * True from startLoadMore until stopLoadMore, which blocks a second load from starting.
     */
    private boolean mPullLoading;
    /**
     * Set when an upward drag reaches the last row, so the next up event starts a load.
     */
    private boolean mFooterReady;
    /**
     * Guards setAdapter so the footer is added only once, even when the adapter is replaced.
     */
    private boolean mFooterAdded;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullHeight = (int) (PULL_DP * context.getResources().getDisplayMetrics().density);
        // super is called because the overridden setOnScrollListener only stores the caller's
        // listener, so this is the one place the view registers itself.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContainer = (LinearLayout) header.findViewById(R.id.xlistview_header_container);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        // It is added as non-selectable with no data, but it still shifts every adapter row down
        // by one position.
        addHeaderView(header, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The footer starts hidden, and only setPullLoadEnable(true) shows it.
        mFooterContent.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        //脚只加一次
        if (!mFooterAdded) {
            mFooterAdded = true;
            // The footer is added before super.setAdapter so that the list wraps the adapter with
            // both header and footer.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the header content is hidden; the flag is what stops dragging from opening it.
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mFooterContent.setVisibility(VISIBLE);
            setFooterState(R.string.xlistview_footer_hint_normal, false);
        } else {
            mFooterContent.setVisibility(GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * Nothing happens unless a refresh is running; otherwise the header closes to 0 and the hint
     * returns to normal.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
            setHeaderState(R.string.xlistview_header_hint_normal, false);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(R.string.xlistview_footer_hint_normal, false);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /**
     * Overridden so the caller's listener is stored and called from this view's own callbacks,
     * rather than replacing them.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {//按下时事件给了子控件
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pull mode works only at the top, when the header is already open or the finger
                // moves down; an upward move while it is open shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    if (!mPulling) {
                        //下拉头接管手势, ListView本身取消按下和滚动
                        mPulling = true;
                        // A copy of the event with action CANCEL is passed to ListView so it drops
                        // its pressed row and scroll tracking; the copy is recycled right away.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // For example, with the header at 0 and the finger moving 90 px down, the
                    // header becomes 50 px; setHeaderHeight clamps negative results to 0.
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // The hint switches to ready once the height passes mPullHeight, for example
                    // above 120 px at density 2.0.
                    if (!mPullRefreshing) {
                        setHeaderState(getHeaderHeight() > mPullHeight ? R.string.xlistview_header_hint_ready
                                : R.string.xlistview_header_hint_normal, false);
                    }
                    return true;
                }
                // getCount includes the header and footer, so the last position is the footer
                // itself; readiness needs an upward move while it is visible.
                if (mEnablePullLoad && !mPullLoading && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                    mFooterReady = true;
                    mFooterHint.setText(R.string.xlistview_footer_hint_ready);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This is reset so that a move arriving without a down takes a fresh starting
                // position.
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    // Only a real lift starts a refresh; a cancel just closes the header or keeps
                    // it open.
                    if (ev.getAction() == MotionEvent.ACTION_UP && !mPullRefreshing && getHeaderHeight() > mPullHeight) {
                        startRefresh();
                    }
                    // The header snaps to mPullHeight if a refresh is running, whether new or
                    // already under way, and closes otherwise.
                    setHeaderHeight(mPullRefreshing ? mPullHeight : 0);
                    return true;
                }
                if (mFooterReady) {
                    mFooterReady = false;
                    // A cancel drops readiness and restores the normal hint without loading.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else {
                        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动停在底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && !mPulling && getLastVisiblePosition() == getCount() - 1) {
            // startLoadMore checks the enable and loading flags, so stopping at the bottom while
            // loading is disabled or already running does nothing.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(R.string.xlistview_loading, true);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This guard stops a second load and stops loads while the footer is disabled, whichever
        // path called it.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(R.string.xlistview_loading, true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // The height is read from the layout params rather than the measured size, so it is the
        // last value set by setHeaderHeight.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Clamped to 0 so that an upward drag cannot give a negative height.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void setHeaderState(int hintRes, boolean loading) {
        mHeaderHint.setText(hintRes);
        mHeaderProgress.setVisibility(loading ? VISIBLE : GONE);
    }

    private void setFooterState(int hintRes, boolean loading) {
        mFooterHint.setText(hintRes);
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
    }
}
