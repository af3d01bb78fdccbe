/*
 * Supplies a ViewPager with a single fallback page for when there is no lock-screen news to show.
 * The constructor works out the page size once from the screen size, and instantiateItem inflates
 * the page, applies that size and attaches it to the container. The page's button finishes the
 * hosting Activity, returns to the launcher and records an analytics event.
 */
package com.alnedex.xiaozhi.lock;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.common.AppShareHelper;

public class NoNewsPagerAdapter extends PagerAdapter {
    private int pageWidth, pageHeight;
    /**
     * Must be an Activity, because the click handler casts it in order to finish it.
     */
    private Context context;

    public NoNewsPagerAdapter(Context context) {
        this.context = context;
        // Integer maths multiplies before dividing so precision is kept; a 1080x1920 screen gives
        // 1080*270/360 = 810 wide and 1920*390/640 = 1170 high.
        pageWidth = ScreenUtils.getScreenWidth(context) * 270 / 360;
        pageHeight = ScreenUtils.getScreenHeight(context) * 390 / 640;

    }

    @Override
    public int getCount() {
        // The pager always holds exactly this one page.
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).finish();
                AppShareHelper.restartToLauncher(context);
                AnalyticsReporter.trackEvent(context,"lockscreen_load_news_failed_to_app");

            }
        };

        // attachToRoot is false because the view is added to the container explicitly below, and
        // it must be added only once.
        View contentView = LayoutInflater.from(context).inflate(R.layout.lock_news_pager_no_news_item, container, false);

        View pageLayoutView = contentView.findViewById(R.id.page_layout);
        pageLayoutView.getLayoutParams().width = pageWidth;
        pageLayoutView.getLayoutParams().height = pageHeight;
        pageLayoutView.requestLayout();

        TextView exploreTxtView = (TextView) contentView.findViewById(R.id.lock_item_explore_tv);
        RelativeLayout.LayoutParams lockExploreTxtLayoutParams = (RelativeLayout.LayoutParams) exploreTxtView.getLayoutParams();
        // The top margin scales with screen height at 10/640; a 1920 px tall screen gives 30 px.
        lockExploreTxtLayoutParams.topMargin = ScreenUtils.getScreenHeight(container.getContext()) * 10 / 640;
        exploreTxtView.requestLayout();

        TextView lookNow = (TextView) contentView.findViewById(R.id.lock_item_explore_btn);
        lookNow.setOnClickListener(clickListener);
        // PagerAdapter requires instantiateItem to add the view to the container itself.
        container.addView(contentView);
        return contentView;
    }
}
