/*
 * Shows three guide images in a swipe pager with a row of dots, then opens MainActivity. The pager
 * adapter reuses image views that the pager has removed. PageChangeListener keeps the dots in step
 * with the selected page and tracks whether the user is dragging. A drag while the pager rests on
 * the last page stores device data in UserSession, starts MainActivity and finishes this screen.
 */
package cn.evnenia.anche.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.BaseActivity;
import cn.evnenia.anche.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideAcitivity extends BaseActivity {
    List<Integer> guideImages;
    ViewPager viewPager;
    /**
     * True only while the scroll state is DRAGGING; onPageScrolled reads it so that settling or
     * idle callbacks on the last page do not leave the guide.
     */
    boolean isDragging = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideImages = new ArrayList<Integer>();
        setContentView(R.layout.guide);
        pointOne = (ImageView)findViewById(R.id.point_one);
        pointTwo = (ImageView)findViewById(R.id.point_two);
        pointThree = (ImageView)findViewById(R.id.point_three);
        setupPager();
    }

    void setupPager() {
        guideImages.add(R.drawable.splash_one);
        guideImages.add(R.drawable.splash_two);
        guideImages.add(R.drawable.splash_three);

        viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setAdapter(new PagerAdapter() {
            // Views that destroyItem removed, reused by instantiateItem before any new one is
            // inflated.
            List<ImageView> recycledViews = new ArrayList<ImageView>();
            // Position to view, so that destroyItem can find the view to remove by position.
            HashMap<Integer,ImageView> positionViews = new HashMap<Integer, ImageView>();
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the view itself as the page key, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public int getCount() {
                return guideImages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ImageView v = positionViews.remove(position);
                container.removeView(v);
                recycledViews.add(v);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView v = null;
                if (recycledViews.size() > 0) {
                    v = recycledViews.remove(0);
                } else {
                    v = (ImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.guide_image, null);
                }
                // A recycled view may still show another page's image, so the image is set on
                // every bind.
                v.setImageResource(guideImages.get(position));
                container.addView(v, 0);
                positionViews.put(position, v);
                return v;
            }
        });
        // Lights the first dot for the starting page, since no page-selected callback arrives for
        // it.
        updatePointIndicator(0);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int i) {
            if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                isDragging = true;
            } else {
                isDragging = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position 2 is the last of the three pages. An offset of 0 during a drag there means
            // the user is swiping further with nothing beyond it.
            if (position == 2
                    && positionOffset == 0f
                    && positionOffsetPixels == 0
                    && isDragging) {
                // Cleared before leaving so that repeated scroll callbacks from the same drag do
                // not start MainActivity again.
                isDragging = false;
                goToMain();
            }
        }

        @Override
        public void onPageSelected(int i) {
            updatePointIndicator(i);
        }
    }

    ImageView pointOne;
    ImageView pointTwo;
    ImageView pointThree;
    void updatePointIndicator(int position) {
        // All dots are reset first, then one is lit. A position outside 0..2 leaves every dot off.
        pointOne.setImageResource(R.drawable.drop_off);
        pointTwo.setImageResource(R.drawable.drop_off);
        pointThree.setImageResource(R.drawable.drop_off);
        if(position == 0) {
            pointOne.setImageResource(R.drawable.drop_on);
        } else if(position == 1) {
            pointTwo.setImageResource(R.drawable.drop_on);
        } else if(position == 2 ) {
            pointThree.setImageResource(R.drawable.drop_on);
        }
    }

    void goToMain() {
        // 生成设备数据
        UserSession.getInstance().setUpData(DeviceInfo.getInfo(this));
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
