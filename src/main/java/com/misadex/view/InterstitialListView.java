/*
 * Shows a vertical, scrollable list of ad models in a RecyclerView rendered by
 * InterstitialAdapter. Each constructor inflates the list layout, and loadData then attaches the
 * adapter, caps the height for long lists and scrolls.
 */
package com.misadex.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.misadex.AdModel;
import com.misadex.AdResourceIds;
import com.misadex.InterstitialAdapter;
import com.misadex.loader.AdLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;

import java.util.List;

public class InterstitialListView extends LinearLayout{
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public InterstitialListView(Context context) {
        super(context);
        initView(context);
    }

    public InterstitialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InterstitialListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflating with this as root adds the list layout as children of this view, so recyclerView
     * is ready before loadData.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView  = inflater.inflate(AdResourceIds.Layouts.interstitial_layout_list,this);
        recyclerView = (RecyclerView) rootView.findViewById(AdResourceIds.LayoutIds.interstitial_rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    public void loadData(List<AdModel> admodels,String sceneTag,boolean night,AdLoader.ClickListener clickListener){
        InterstitialAdapter interstitialAdapter = new InterstitialAdapter(getContext(),admodels,sceneTag,night,clickListener);
        recyclerView.setAdapter(interstitialAdapter);
        // More than three items fix the list at 305dp so it scrolls instead of growing; three or
        // fewer keep the layout's height.
        if(admodels.size()> 3){
            recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) ScreenUtils.dp2Px(getContext(),305.0F)));
        }
        LogFactory.createLog().i("InterstitialListView loadData");
        // Scrolls toward the last item and then requests the first; admodels must be non-null
        // since its size is read above.
        recyclerView.smoothScrollToPosition(interstitialAdapter.getItemCount()-1);
        recyclerView.smoothScrollToPosition(0);
    }
}
