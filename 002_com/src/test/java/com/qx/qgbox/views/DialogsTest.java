package com.qx.qgbox.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import com.qx.qgbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The preset sync offer hands the "don't ask again" tick to whichever button is pressed (the home
 * screen stores it either way), and the notice dialog has one page per picture.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void cloudSyncButtonsReportTheDoNotAskAgainTick() {
        final ArrayList<String> calls = new ArrayList<>();
        presetCloudSyncDialog dialog = new presetCloudSyncDialog(activity);
        dialog.setClicklistener(new presetCloudSyncDialog.ClickListenerInterface() {
            @Override
            public void tv_sure(boolean checked) {
                calls.add("sure " + checked);
            }

            @Override
            public void tv_cancel(boolean checked) {
                calls.add("cancel " + checked);
            }
        });
        dialog.show();
        dialog.findViewById(R.id.tv_sure).performClick();
        dialog.findViewById(R.id.cb_not_ask_again).performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(Arrays.asList("sure false", "cancel true"), calls);
    }

    @Test
    public void noticeDialogHasOnePagePerPicture() {
        PagerDialog pagerDialog = new PagerDialog(activity,
                new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")));
        pagerDialog.show();
        ViewPager pager = pagerDialog.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
    }
}
