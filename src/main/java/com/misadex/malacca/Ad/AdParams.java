/*
 * Builds the string-valued request fields for one ad slot. The slot type picks the width, height
 * and display flag, which come either from the screen size or from fixed values, while the type
 * flag is a constant. The six-argument constructor runs the four-argument one and then sets the
 * lock-screen flag and channel, so without it those stay false and null.
 */
package com.misadex.malacca.Ad;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;

/**
 * Request parameters for one ad slot. isValid checks adId, the size, adCount and both flags;
 * extraInfo, extra and channel may stay empty.
 */
public class AdParams {
    /**
     * Numeric values are kept as decimal strings, e.g. an adCount of 3 is stored as "3".
     */
    public String adId, width, height, adCount, displayFlag, adTypeFlag,extraInfo;
   public String extra;
    public boolean fromLockScreen = false;
    public String channel;
    public AdParams(Context ctx, String adId, int adCount, String slotType) {
        this.adId = adId;
        this.adCount = adCount + "";
        this.extraInfo = "";
        this.adTypeFlag = "0x00000006";
        // Slot types "6" and "7" size from the screen height: a height of 1280 px gives height
        // 1280*390/640 = 780 and width 780*10/16 = 487 under integer division. Type "-1" uses a
        // fixed 1200x627. Any other value uses the screen width w and height w*9/4, e.g. 1080
        // gives 2430.
        switch (slotType){
            case "7":
            case "6":
                this.height = ScreenUtils.getScreenHeight(ctx)* 390/ 640 + "";
                this.width = ScreenUtils.getScreenHeight(ctx) * 390/ 640 *10/ 16 + "";
                this.displayFlag = "0x00000080";
                LogFactory.createLog().i("width : " + width);
                LogFactory.createLog().i("height : " + height);
                break;
            case "-1":
                this.width = "1200";
                this.height = "627";
                this.displayFlag = "0x00000008";
                break;
            default:
                this.width = ScreenUtils.getScreenWidth(ctx) + "";
                this.height = ScreenUtils.getScreenWidth(ctx) * 9 / 4 + "";
                this.displayFlag = "0x00000008";
                LogFactory.createLog().i("width : " + width);
                LogFactory.createLog().i("height : " + height);
                break;
        }
    }

    public AdParams(Context ctx, String adId, int adCount, boolean isLockScreen, String channel, String slotType) {
        this(ctx, adId, adCount, slotType);
        this.fromLockScreen = isLockScreen;
        this.channel = channel;
    }


    /**
     * requestAds uses this to decide whether to send a request or report a failure at once.
     */
    public boolean isValid() {
        return !(
                TextUtils.isEmpty(adId) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height)
                        || TextUtils.isEmpty(adCount)
                        || TextUtils.isEmpty(adTypeFlag)
                        || TextUtils.isEmpty(displayFlag)
        );
    }
}
