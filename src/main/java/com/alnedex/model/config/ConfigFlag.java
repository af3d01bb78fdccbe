/*
 * Maps flag type ids to display settings parsed from JSON and turns them into Drawables for the
 * UI. Parser.parse builds a SparseArray of FlagItem keyed by flag_id. getFlagDrawable recolours a
 * resource drawable, and loadFlagBitmap decodes a file from the app's config directory; both look
 * the id up in the flag config held by ConfigManager. Both methods, putDrawable and clearCache
 * share one static cache keyed by type id, so the first drawable stored for an id is what later
 * calls for that id get, until clearCache runs.
 */
package com.alnedex.model.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.MD5Util;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *         标志图标配置
 */
public class ConfigFlag implements Parcelable {

    /**
     * Keyed by each item's flag_id; null when parse found no switchData array or found an empty
     * one.
     */
    public SparseArray<FlagItem> items;

    /**
     * Static, so every caller in the process shares it; any method that stores into it creates it
     * on first use, and clearCache sets it back to null.
     */
    private static SparseArray<Drawable> drawableCache;
    /**
     * Hold the default drawable's resource density and the screen's densityDpi. loadDensity fills
     * them once and every later bitmap decode reuses them.
     */
    private static int  density      = 0;
    private static int  densityDpi   = 0;

    public static String getConfigPath(Context context, String url) {
        // The file name is whatever MD5Util.getMD5 returns for the URL, so the same URL always
        // maps to the same file under files/config.
        return context.getFilesDir().getPath() + "/config/" + MD5Util.getMD5(url);
    }

    public static Drawable getFlagDrawable(Context context, int typeId, int resId){
        if (drawableCache == null) {
            drawableCache = new SparseArray<Drawable>(8);
        }
        // A cached entry for this id, including one stored by loadFlagBitmap or putDrawable, is
        // returned as it is, and resId is ignored.
        Drawable d = drawableCache.get(typeId);
        if (d == null) {
            ConfigManager cfgManager = ConfigManager.getInstance(context);
            ConfigFlag cfg = cfgManager.getFlag();
            FlagItem item = null;
            if (cfg != null && cfg.items != null) {
                item = cfg.items.get(typeId);
            }

            // When there is no flag item for the id, null is returned and nothing is cached, so a
            // later call looks the config up again.
            if (item != null) {
                d = ContextCompat.getDrawable(context,resId);

                if (d instanceof GradientDrawable) {
                    int borderColor = item.borderColor;
                    int bgColor = item.bgColor;
                    // mutate gives this drawable its own state, so setting its colours does not
                    // change other drawables loaded from the same resource.
                    GradientDrawable gd = (GradientDrawable) d.mutate();
                    gd.setColor(bgColor);
                    // The stroke is 0.5dp, converted to pixels by DensityUtils.dp2px.
                    gd.setStroke(DensityUtils.dp2px(context, 0.5f), borderColor);
                }
                drawableCache.put(typeId, d);
            }
        }
        return d;
    }

    /**
     * 获取配置的图标
     */
    public static Drawable loadFlagBitmap(Context context, int type_id, int defDrawable) {
        if(drawableCache == null){
            drawableCache = new SparseArray<Drawable>(8);
        }
        Drawable d = drawableCache.get(type_id);
        if(d == null) {

            ConfigManager cfgManager = ConfigManager.getInstance(context);
            ConfigFlag cfg = cfgManager.getFlag();
            FlagItem item = null;
            if(cfg != null && cfg.items != null){
                item = cfg.items.get(type_id);
            }
            // Only items with a non-empty imgUrl get a bitmap; for any other item null is returned
            // and nothing is cached.
            if(item != null && !TextUtils.isEmpty(item.imgUrl)){
                try {

                    // defDrawable is read only for its resource density; the image itself always
                    // comes from the downloaded file.
                    loadDensity(context.getResources(), defDrawable);

                    BitmapFactory.Options opts = null;
                    // Setting inDensity to the resource density and inTargetDensity to the screen
                    // density makes BitmapFactory scale the image. For example, a 100 px wide file
                    // with 320 and 480 comes out 150 px wide.
                    if(density != 0 && densityDpi != 0){
                        opts = new BitmapFactory.Options();
                        opts.inDensity = density;
                        opts.inTargetDensity = densityDpi;
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(getConfigPath(context,item.imgUrl), opts);
                    d = new BitmapDrawable(context.getResources(), bitmap);
                    // If anything above throws, the exception is printed and null is returned with
                    // nothing cached, so the next call tries again.
                    drawableCache.put(type_id, d);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return d;
    }

    private static int loadDensity(Resources resources, int id) {
        // Runs only until both values are non-zero. The density comes from the first resource that
        // opens, so later calls with a different id reuse that value.
        if(density == 0 || densityDpi == 0){
            InputStream stream = null;
            try {
                TypedValue value = new TypedValue();
                // openRawResource fills value with the density of the folder the resource was
                // taken from. The stream is opened only to get that value and is closed below.
                stream = resources.openRawResource(id, value);
                density = value.density;

            }catch (Exception e){

            }finally {
                if(stream != null){
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }

            // Set even when the resource could not be opened; in that case density stays 0 and the
            // next call tries again.
            densityDpi = resources.getDisplayMetrics().densityDpi;
        }
        return 0;
    }

    /**
     * Stores a drawable under a key in the shared cache, replacing any existing entry, so
     * getFlagDrawable and loadFlagBitmap return it for that id.
     */
    public  static void  putDrawable(int key, Drawable d){
        if(drawableCache == null){
            drawableCache = new SparseArray<Drawable>(8);
        }
        drawableCache.put(key,d);
    }

    public static void clearCache() {
        if (drawableCache != null) {
            drawableCache.clear();
            drawableCache = null;
        }
    }

    public static class FlagItem implements Parcelable {
        public int     id;
        public String           type;
        public String           imgUrl;
        public String           text;
        public int              textColor;
        public int              bgColor;
        public int              borderColor;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.type);
            dest.writeString(this.imgUrl);
            dest.writeString(this.text);
            dest.writeInt(this.textColor);
            dest.writeInt(this.bgColor);
            dest.writeInt(this.borderColor);
        }

        public FlagItem() {
        }

        protected FlagItem(Parcel in) {
            this.id = in.readInt();
            this.type = in.readString();
            this.imgUrl = in.readString();
            this.text = in.readString();
            this.textColor = in.readInt();
            this.bgColor = in.readInt();
            this.borderColor = in.readInt();
        }

        public static final Parcelable.Creator<FlagItem> CREATOR = new Parcelable.Creator<FlagItem>() {
            @Override
            public FlagItem createFromParcel(Parcel source) {
                return new FlagItem(source);
            }

            @Override
            public FlagItem[] newArray(int size) {
                return new FlagItem[size];
            }
        };
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSparseArray writes each value together with its class name, so reading it back
        // needs a class loader that can find FlagItem; the Parcel constructor passes one.
        dest.writeSparseArray(items);
    }

    public ConfigFlag() {
    }

    protected ConfigFlag(Parcel in) {
        this.items = in.readSparseArray(FlagItem.class.getClassLoader());
    }

    public static final Creator<ConfigFlag> CREATOR = new Creator<ConfigFlag>() {
        @Override
        public ConfigFlag createFromParcel(Parcel source) {
            return new ConfigFlag(source);
        }

        @Override
        public ConfigFlag[] newArray(int size) {
            return new ConfigFlag[size];
        }
    };

    public static final class Parser {
        /**
         * 解析 标志图标配置
         */
        public static ConfigFlag parse(JSONObject data) {
            if (data == null) return null;
            ConfigFlag cfg = new ConfigFlag();
            try {
                JSONArray items = data.optJSONArray("switchData");
                if (items != null) {
                    int count = items.length();
                    if (count > 0) {
                        cfg.items = new SparseArray<FlagItem>(count);
                        for (int i = 0; i < count; i++) {
                            JSONObject item = items.getJSONObject(i);
                            FlagItem flagItem = new FlagItem();

                            // A missing flag_id becomes 0; a repeated flag_id replaces the earlier
                            // item in the SparseArray.
                            flagItem.id = item.optInt("flag_id");
                            flagItem.type = item.optString("type", "");
                            flagItem.imgUrl = item.optString("img_url", "");
                            flagItem.text = item.optString("text", "");
                            // Colours are parsed only for type text; other items keep 0 for all
                            // three. Color.parseColor throws on a missing or malformed colour, and
                            // the catch then ends the loop, keeping only the items already added.
                            if ("text".equals(flagItem.type)) {
                                flagItem.textColor = Color.parseColor(item.optString("text_color", ""));
                                flagItem.bgColor = Color.parseColor(item.optString("bg_color", ""));
                                flagItem.borderColor = Color.parseColor(item.optString("border_color", ""));
                            }
                            cfg.items.put(flagItem.id, flagItem);
                        }
                    }
                }
            } catch (Exception e)  {
                e.printStackTrace();
            }
            return cfg;
        }
    }
}
