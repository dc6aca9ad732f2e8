package com.shizhefei.view.indicator;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

/**
 * Stand-in for com.shizhefei.view.indicator.BannerComponent (ViewPagerIndicator, not served): an
 * IndicatorViewPager that, while auto-play is on, moves to the next page every 3 seconds and from
 * the last page back to the first. A drag by the user holds the timer until the pager settles.
 */
public class BannerComponent extends IndicatorViewPager {
    private static final long AUTO_PLAY_TIME = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlaying;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, AUTO_PLAY_TIME);
        }
    };

    public BannerComponent(Indicator indicator, ViewPager viewPager, boolean indicatorClickable) {
        super(indicator, viewPager, indicatorClickable);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(nextPage);
                } else if (state == ViewPager.SCROLL_STATE_IDLE && autoPlaying) {
                    handler.removeCallbacks(nextPage);
                    handler.postDelayed(nextPage, AUTO_PLAY_TIME);
                }
            }
        });
    }

    public void startAutoPlay() {
        autoPlaying = true;
        handler.removeCallbacks(nextPage);
        handler.postDelayed(nextPage, AUTO_PLAY_TIME);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(nextPage);
    }
}
