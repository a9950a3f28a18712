package com.qx.qgbox.pulltorefreshgridview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qx.qgbox.contract.FootContract;
import com.qx.qgbox.contract.HeadContract;

/**
 * Pull-to-refresh container around one scrolling child (the grid). Pulling down while the child is
 * at its top reveals the header above it, pushing up while it is at its bottom reveals the footer
 * below it (only when load-more is enabled). Releasing past the header's (footer's) height starts
 * a refresh (load-more); the header and footer follow the gesture through HeadContract and
 * FootContract. A subclass supplies the header and footer views.
 */
public abstract class BaseRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The finger moves twice as far as the content. */
    private static final float DRAG_RATE = 0.5f;

    private View mHeadView, mFootView;
    private HeadContract mHeadContract;
    private FootContract mFootContract;
    private OnRefreshListener mOnRefreshListener;

    private boolean enableLoadMore = true;
    private boolean isRefreshing, isLoadingMore;
    /** Whether the current drag has passed the header's/footer's height, as last told to it. */
    private boolean pastThreshold;
    private final int mTouchSlop;
    private float mDownY;
    /** 1 while pulling down, -1 while pushing up, 0 otherwise. */
    private int mDragDirection;
    private ValueAnimator mAnimator;

    public BaseRefreshLayout(Context context) {
        this(context, null);
    }

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected <T extends View & HeadContract> void setHeadView(T headView) {
        mHeadView = headView;
        mHeadContract = headView;
        addView(headView);
    }

    protected <T extends View & FootContract> void setFootView(T footView) {
        mFootView = footView;
        mFootContract = footView;
        addView(footView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    /**
     * true shows the header in its refreshing state without calling the listener; false ends a
     * refresh or a load-more and slides the content back.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!isRefreshing && mHeadView != null) {
                isRefreshing = true;
                mHeadContract.onRefresh();
                animateTo(-mHeadView.getMeasuredHeight());
            }
        } else {
            isRefreshing = false;
            isLoadingMore = false;
            pastThreshold = false;
            // the header and footer go back to their resting text as they slide away
            if (mHeadContract != null) {
                mHeadContract.onPullEnable(false);
            }
            if (mFootContract != null) {
                mFootContract.onPushEnable(false);
            }
            animateTo(0);
        }
    }

    /** The scrolling child: the one view that is neither header nor footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeadView && child != mFootView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getContentView();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mHeadView != null) {
            mHeadView.measure(exactWidth, unbounded);
        }
        if (mFootView != null) {
            mFootView.measure(exactWidth, unbounded);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, width, height);
        }
        // The header sits just above the top edge and the footer just below the bottom edge, so
        // scrolling the layout reveals them.
        if (mHeadView != null) {
            mHeadView.layout(0, -mHeadView.getMeasuredHeight(), width, 0);
        }
        if (mFootView != null) {
            mFootView.layout(0, height, width, height + mFootView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isRefreshing || isLoadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - mDownY);
        }
        return false;
    }

    /**
     * Starts a pull when the finger has moved down past the touch slop and the child is at its
     * top, or a push when it has moved up and the child is at its bottom.
     */
    private boolean startDrag(float dy) {
        View content = getContentView();
        if (dy > mTouchSlop && mHeadView != null
                && (content == null || !content.canScrollVertically(-1))) {
            mDragDirection = 1;
            mHeadContract.onPullEnable(false);
        } else if (dy < -mTouchSlop && enableLoadMore && mFootView != null
                && (content == null || !content.canScrollVertically(1))) {
            mDragDirection = -1;
            mFootContract.onPushEnable(false);
        } else {
            return false;
        }
        pastThreshold = false;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing || isLoadingMore) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (an empty area): keep the gesture.
                mDownY = event.getY();
                mDragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (mDragDirection == 0 && !startDrag(event.getY() - mDownY)) {
                    return true;
                }
                int offset = (int) ((event.getY() - mDownY) * DRAG_RATE);
                if (mDragDirection == 1) {
                    offset = Math.max(offset, 0);
                    scrollTo(0, -offset);
                    updateThreshold(offset >= mHeadView.getMeasuredHeight());
                } else {
                    offset = Math.max(-offset, 0);
                    scrollTo(0, offset);
                    updateThreshold(offset >= mFootView.getMeasuredHeight());
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int direction = mDragDirection;
                mDragDirection = 0;
                if (direction == 0) {
                    return true;
                }
                if (!pastThreshold || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    pastThreshold = false;
                    animateTo(0);
                } else if (direction == 1) {
                    isRefreshing = true;
                    mHeadContract.onRefresh();
                    animateTo(-mHeadView.getMeasuredHeight());
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else {
                    isLoadingMore = true;
                    mFootContract.onLoadMore();
                    animateTo(mFootView.getMeasuredHeight());
                }
                return true;
            }
        }
        return true;
    }

    /** Tells the header or footer when the drag crosses its height, once per crossing. */
    private void updateThreshold(boolean past) {
        if (past == pastThreshold) {
            return;
        }
        pastThreshold = past;
        if (mDragDirection == 1) {
            mHeadContract.onPullEnable(past);
        } else {
            mFootContract.onPushEnable(past);
        }
    }

    private void animateTo(int scrollY) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), scrollY);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }
}
