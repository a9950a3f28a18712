package com.qx.qgbox.pulltorefreshgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.qx.qgbox.R;
import com.qx.qgbox.contract.FootContract;
import com.qx.qgbox.contract.HeadContract;

/**
 * The home screen's refresh layout: BaseRefreshLayout with a one-line text header and footer that
 * say what releasing the finger will do.
 */
public class DaisyRefreshLayout extends BaseRefreshLayout {

    public DaisyRefreshLayout(Context context) {
        this(context, null);
    }

    public DaisyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeadView(new HeadView(context));
        setFootView(new FootView(context));
    }

    private static TextView styleLine(TextView view) {
        int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    static class HeadView extends TextView implements HeadContract {
        HeadView(Context context) {
            super(context);
            styleLine(this).setText(R.string.ui_pull_to_refresh);
        }

        @Override
        public void onRefresh() {
            setText(R.string.ui_refreshing);
        }

        @Override
        public void onPullEnable(boolean enable) {
            setText(enable ? R.string.ui_release_to_refresh : R.string.ui_pull_to_refresh);
        }
    }

    static class FootView extends TextView implements FootContract {
        FootView(Context context) {
            super(context);
            styleLine(this).setText(R.string.ui_push_to_load_more);
        }

        @Override
        public void onLoadMore() {
            setText(R.string.ui_loading_more);
        }

        @Override
        public void onPushEnable(boolean enable) {
            setText(enable ? R.string.ui_release_to_load_more : R.string.ui_push_to_load_more);
        }
    }
}
