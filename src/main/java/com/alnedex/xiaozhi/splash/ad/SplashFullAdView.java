/*
 * Fills the full-screen splash layout from an ad model: the title (or the description when the
 * title is null), the platform icon, a background image loaded over a large placeholder, and the
 * call-to-action button, which is hidden when its text is empty.
 */
package com.alnedex.xiaozhi.splash.ad;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.mata.R;

public class SplashFullAdView extends RelativeLayout {

    /**
     * Leaves the view empty; only the two-argument constructor inflates and binds.
     */
    public SplashFullAdView(Context context) {
        super(context);
    }

    public SplashFullAdView(Context context, AdModel adModel) {
        super(context);

        inflate(context, R.layout.splash_full_ad, this);

        // Ad title tv
        if (adModel.title != null || adModel.description != null) {
            TextView titleTV = (TextView) findViewById(R.id.ad_title_tv);
            titleTV.setVisibility(VISIBLE);
            // Title wins, and the description shows only when the title is null; an empty but
            // non-null title is still used.
            titleTV.setText(adModel.title == null ? adModel.description : adModel.title);
        }

        // Ad Platform icon
        if (adModel.iconUrl != null) {
            ImageView iconIV = (ImageView) findViewById(R.id.ad_platform_icon);
            GlideImageLoader.getInstance().loadImage(context, iconIV, adModel.iconUrl, 0, null);
        }

        // Ad Background
        if (adModel.imageUrl != null) {
            ImageView bgIV = (ImageView) findViewById(R.id.splash_ad_bg_iv);
            // The placeholder is set first so something is visible while Glide loads the image.
            bgIV.setImageResource(GlideImageLoader.getBigPlaceholder());
            GlideImageLoader.getInstance().loadImage(context, bgIV, adModel.imageUrl, 0, 0, false, true, false, null);
        }

        // Ad button text
        if(!TextUtils.isEmpty(adModel.callToAction)){
            TextView buttonTV = (TextView) findViewById(R.id.ad_btn);
            buttonTV.setText(adModel.callToAction);
        }else{
            findViewById(R.id.ad_btn).setVisibility(GONE);
        }
    }


}
