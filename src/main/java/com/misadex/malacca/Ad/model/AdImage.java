/*
 * Holds the height, width and URL strings of one ad image and builds a list of them from a JSON
 * array, as Ads.parseAd does for "imgs".
 */
package com.misadex.malacca.Ad.model;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdImage implements Serializable {
    private static final long serialVersionUID = 6515211178196771624L;
    public String height;
    public String width;
    public String url;

    /**
     * Returns null, not an empty list, for a null or empty array. An element that is not an object
     * still adds an AdImage with null fields, so the list has one entry per element.
     */
    public static List<AdImage> parseImages(JSONArray array) {
        List<AdImage> adImages = null;
        if (array != null && array.length() > 0) {
            adImages = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                AdImage image = new AdImage();
                try {
                    image.height = array.getJSONObject(i).optString("height");
                    image.width = array.getJSONObject(i).optString("width");
                    image.url = array.getJSONObject(i).optString("url");
                } catch (JSONException e) {
                    LogFactory.createLog().e(e.toString());
                }
                adImages.add(image);
            }
        }
        return adImages;
    }
}
