package com.misadex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misadex.loader.AdLoader;

import java.util.List;

/**
 * One row per ad in the interstitial list dialog. Each row is a small-image ad view registered with its
 * model's loader and reported shown; a click on an ad calls the given listener (the dialog closes).
 */
public class InterstitialAdapter extends RecyclerView.Adapter<InterstitialAdapter.Holder> {
    private final Context context;
    private final List<AdModel> adModels;
    private final String sceneTag;
    private final boolean night;
    private final AdLoader.ClickListener clickListener;

    public InterstitialAdapter(Context context, List<AdModel> adModels, String sceneTag, boolean night, AdLoader.ClickListener clickListener) {
        this.context = context;
        this.adModels = adModels;
        this.sceneTag = sceneTag;
        this.night = night;
        this.clickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setBackgroundResource(night ? AdResourceIds.Drawables.interstitial_shape_night : AdResourceIds.Drawables.interstitial_shape_day);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AdModel model = adModels.get(position);
        FrameLayout row = (FrameLayout) holder.itemView;
        row.removeAllViews();
        View adView = AdViewFactory.createSmallImageView(context, model);
        row.addView(adView);
        AdLoader loader = model.getLoader();
        if (loader != null) {
            loader.registerView(model, sceneTag, System.currentTimeMillis() + "", model.serverTime, adView);
            loader.setClickListener(clickListener);
            loader.reportAdShown(model, sceneTag, System.currentTimeMillis() + "", model.serverTime);
        }
    }

    @Override
    public int getItemCount() {
        return adModels == null ? 0 : adModels.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
