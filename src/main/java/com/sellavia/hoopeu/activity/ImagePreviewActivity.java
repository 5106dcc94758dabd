/*
 * Shows a swipeable full-screen gallery of images passed in by the launching intent, where "imgs"
 * carries a serializable list of ImageBean and "index" gives the page to open on. initView reads
 * both extras, then sets up a PagerAdapter that builds one PhotoView per page and loads its
 * imgurl. A page listener keeps the counter text in step with the selected page. Tapping any image
 * closes the screen, and both opening and closing skip the transition animation.
 */
package com.sellavia.hoopeu.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.sellavia.common.utils.imageload.ImageLoaderFactory;
import com.sellavia.hoopeu.R;
import com.sellavia.hoopeu.bean.ImageBean;
import com.sellavia.hoopeu.common.BaseActivity;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity {

    private ViewPager mPager;
    private TextView tv_index;
    /**
     * 图片数据
     */
    private ArrayList<ImageBean> mImageBeens = null;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both resources disables the enter animation; finish() does the same for the
        // exit.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_imagepreview);
        setStatusBarLightMode(true,R.color.black,0,true);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * 初始化控件
     */
    private void initView() {
        setBack();
        mPager = (ViewPager) findViewById(R.id.pager);
        tv_index = (TextView) findViewById(R.id.tv_index);

        // Starts as an empty list so the size() calls below work when no "imgs" extra is passed.
        mImageBeens = new ArrayList<>();
        if (getIntent().hasExtra("imgs")) {
            mImageBeens = (ArrayList<ImageBean>) getIntent().getSerializableExtra("imgs");
        }

        if (getIntent().hasExtra("index")) {
            currentIndex = getIntent().getIntExtra("index", 0);
        }
        // The format gets a 1-based page number and the total count, so a list of 5 images first
        // shows page 1 of 5.
        tv_index.setText(String.format(getString(R.string.app_str3), 1, mImageBeens.size()));

        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list, which returns zero pages.
                return mImageBeens == null ? 0 : mImageBeens.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets its own PhotoView, which is added to the container here and
                // removed again in destroyItem.
                PhotoView photoView = new PhotoView(ctx);
                photoView.enable();
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER); //保持宽高比缩放图片，缩放后的宽高都不会超过容器边界
                ImageLoaderFactory.displayImage(ctx, mImageBeens.get(position).imgurl, photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(photoView);
                // The returned view is also the page key, which is why isViewFromObject can
                // compare by identity.
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so selecting position 2 of 5 images shows page 3 of 5.
                tv_index.setText(String.format(getString(R.string.app_str3), position + 1, mImageBeens.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens on the requested page; the offscreen limit that follows equals the list size, so
        // every page stays built once created and its image loads only once; ViewPager raises a
        // limit below 1 to 1 for an empty list.
        mPager.setCurrentItem(currentIndex);
//        设置一个ViewPager的缓存页面数，默认情况下，当前页面两侧各缓存一个页面，
        mPager.setOffscreenPageLimit(mImageBeens.size());
    }
}
