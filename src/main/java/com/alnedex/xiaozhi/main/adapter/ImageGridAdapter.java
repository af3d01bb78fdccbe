/*
 * Supplies fixed-size image cells for a grid from a list of Imgs entries. getView creates an
 * ImageView only when no recycled view is passed in, sizes it to the item width and height, then
 * hands it to loadImage on every call. loadImage builds a sized URL from each entry's surl,
 * falling back to imgUrl when surl is empty. It then either sets only a placeholder, when loading
 * is turned off, or asks GlideImageLoader to fetch the image.
 */
package com.alnedex.xiaozhi.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.Imgs;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private int itemWidth, itemHeight;
    public ArrayList<Imgs> images;
    public boolean loadEnabled = true;

    public ImageGridAdapter(Context context, ArrayList<Imgs> images, int width, int height, boolean loadEnabled) {
        this.context = context;
        this.itemWidth = width;
        this.itemHeight = height;
        this.images = images;
        this.loadEnabled = loadEnabled;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells already carry the ImageView and its layout params, so only new cells are
        // set up; FIT_XY stretches the image to the exact cell size.
        if (convertView == null) {
            convertView = new ImageView(context);
            ((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            convertView.setLayoutParams(params);
        }
        ImageView iv = (ImageView)convertView;
        loadImage(iv, position);
        return iv;
    }

    public void loadImage(ImageView imageView, int position) {
        // With loading off, no request is made and only a placeholder resource is set, chosen from
        // the hash code of the sized URL.
        if (!loadEnabled) {
            String image_url = ImageUtils.composeLargeImgUrl(images.get(position).surl.length() > 0 ? images.get(position).surl : images.get(position).imgUrl, itemWidth, itemHeight);
            int ph = GlideImageLoader.getNormalPlaceholder(image_url.hashCode());
            imageView.setImageResource(ph);
            return;
        }
        // Out-of-range positions and null entries get the placeholder for 0 instead of a request.
        if (position >= 0 && position < images.size() && images.get(position) != null) {
            String image_url = ImageUtils.composeLargeImgUrl(images.get(position).surl.length() > 0 ? images.get(position).surl : images.get(position).imgUrl, itemWidth, itemHeight);
            int ph = GlideImageLoader.getNormalPlaceholder(image_url);
            GlideImageLoader.getInstance().loadImage(context, imageView, image_url, ph, 0, false, images.get(position).flag, true, null);
        } else {
            imageView.setImageResource(GlideImageLoader.getNormalPlaceholder(0));
        }
    }
}
