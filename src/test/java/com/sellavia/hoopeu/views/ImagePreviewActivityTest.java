/*
 * Builds ImagePreviewActivity with three image URLs on StandIn's HTTP base and a start index. It
 * then checks the pager's page count, its current page and the index label, and that tapping a
 * page finishes the screen.
 */
package com.sellavia.hoopeu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.activity.ImagePreviewActivity;
import com.sellavia.hoopeu.bean.ImageBean;
import com.sellavia.hoopeu.standin.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Full-screen preview of an alarm log's images, as BaoJingLogListInfoActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @BeforeClass
    public static void startStandIn() {
        // Started so that httpBase is available below; the instance is not kept.
        StandIn.get();
    }

    @Test
    public void showsThePassedImagesFromTheIndexGivenAndClosesOnTap() {
        ArrayList<ImageBean> imgs = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            imgs.add(new ImageBean(StandIn.get().httpBase() + "/alarm/" + i + ".jpg"));
        }
        // The index is zero-based: 2 selects the third image.
        Intent intent = new Intent().putExtra("imgs", imgs).putExtra("index", 2);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The label counts from one, so index 2 of 3 images reads 3/3.
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.tv_index)).getText().toString());
        // Three children means every page is attached to the pager, not only the current one.
        assertEquals(3, pager.getChildCount());

        PhotoView page = (PhotoView) pager.getChildAt(0);
        // The tap on the pager's first child closes the whole screen.
        page.performClick();
        assertTrue(activity.isFinishing());
    }
}
