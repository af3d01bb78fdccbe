/*
 * Drives a swipeable photo viewer: each page inflates a zoomable image view and loads one entry of
 * the image list through Glide, showing a spinner and default image until the request ends. When
 * the owner calls setLoadState(1), an empty entry is appended to the shared list and the last page
 * becomes a loading placeholder; state 2 turns that page into a failure view whose taps ask the
 * listener to reload. Instantiated pages are tracked in viewCache, so URL and entry lookups answer
 * only for live pages, and loadedUrls records which URLs finished loading.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.mata.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览器ViewPager适配器
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Imgs> imgs = new ArrayList<Imgs>();
    /**
     * Cached page count, resynced with the list size in getCount because setLoadState and the
     * caller can grow the list.
     */
    private int imageCount = 0;
    /**
     * Only the value 1 is checked, in getItemPosition.
     */
    private int mode;
    // 1: 预加载中, 2: 预加载失败
    private int loadState;
    /**
     * Position to layout of each normal page currently instantiated; loading and failure
     * placeholders are never added.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    // 已经加载成功的Url
    private Set<String> loadedUrls = new HashSet<String>();

    /**
     * Receives taps from pages: photo clicks from normal pages, reload requests from the failure
     * page.
     */
    public interface OnPhotoActionListener {
        public void onPhotoClick();

        public void onReloadClick();
    }

    private OnPhotoActionListener listener = null;
    private boolean useThumbnail = true;
    /**
     * Set when the placeholder entry has been appended, so repeated calls to setLoadState(1) add
     * only one; only setLoading clears it.
     */
    private boolean loading = false;

    public PhotoPagerAdapter(Activity activity, ArrayList<Imgs> imgList,
                             OnPhotoActionListener l, boolean useThumbnail) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = l;
        // Keeps the caller's list, not a copy, so the placeholder appended later also lands in the
        // caller's list.
        this.imgs = imgList;
        this.imageCount = imgList.size();
        this.useThumbnail = useThumbnail;
        LogFactory.createLog().i("photo info size : " + imgs.size());
    }

    @Override
    public int getCount() {
        if (imgs != null && imageCount != imgs.size()) {
            imageCount = imgs.size();
        }
        return imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        if (mode == 1) {
            // Mode 1 reports every page as gone, making the pager rebuild all pages on
            // notifyDataSetChanged; otherwise pages keep their place.
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.photos_image_show, container,
                false);

        final ProgressBar downLoadProgress = (ProgressBar) imageLayout
                .findViewById(R.id.downLoadProgress);
        final ImageView defaultImage = (ImageView) imageLayout
                .findViewById(R.id.image_default);
        final PhotoView photoView = (PhotoView) imageLayout
                .findViewById(com.facebook.R.id.image);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // The last page is a placeholder while loadState is 1 or 2; with state 1 it only shows the
        // spinner and default image, with no tap listeners and no load.
        if (loadState == 1 &&
                position == getCount() - 1) {
            // 显示预加载loading视图
            downLoadProgress.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.INVISIBLE);
            LogFactory.createLog("@@").i("显示预加载loading  View getCount = " + getCount()
                    + "   mInfoImgs.size() = " + imgs.size());
        } else if (loadState == 2 &&
                position == getCount() - 1) {
            // 显示预加载失败视图
            LogFactory.createLog("@@").i("显示预加载fail  View  getCount = " + getCount());
            downLoadProgress.setVisibility(View.GONE);
            defaultImage.setVisibility(View.GONE);
            // The failure page shows the fail drawable without enlarging it, and both photo taps
            // and taps on the surrounding layout ask the listener to reload.
            photoView.setImageResource(R.drawable.photo_load_fail);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View imageView, float x, float y) {
                    if (listener != null) listener.onReloadClick();
                }

                public void onOutsidePhotoTap() {
                }
            });
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onReloadClick();
                }
            });
            photoView.setVisibility(View.VISIBLE);
        } else {
            // 显示普通图片视图
            downLoadProgress.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.VISIBLE);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onPhotoClick();
                }
            });

            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View imageView, float x, float y) {
                    if (listener != null) listener.onPhotoClick();
                }

                public void onOutsidePhotoTap() {
                }
            });
            // Hidden until the Glide listener reports success or failure, which then swaps out the
            // spinner and default image.
            photoView.setVisibility(View.INVISIBLE);

            if (imgs != null && imgs.size() > 0) {
                Imgs o = imgs.get(position);
                if (o != null) {
                    final String imgUrl = o.imgUrl;
                    // Both callbacks return false so Glide still sets the result on the view
                    // itself: the loaded image on success, the error drawable on failure.
                    RequestListener<String, GlideDrawable> rl =
                            new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return loadFailed(e, model, target, isFirstResource);
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return loadSucceeded(resource, model, target, isFromMemoryCache, isFirstResource);
                                }

                                public boolean loadFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    downLoadProgress.setVisibility(View.GONE);
                                    defaultImage.setVisibility(View.GONE);
                                    photoView.setVisibility(View.VISIBLE);
                                    photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    return false;
                                }

                                public boolean loadSucceeded(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Recorded so isUrlLoaded can tell that this page's image is
                                    // already shown.
                                    loadedUrls.add(imgUrl);
                                    downLoadProgress.setVisibility(View.GONE);
                                    defaultImage.setVisibility(View.GONE);
                                    photoView.setVisibility(View.VISIBLE);
                                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    return false;
                                }
                            };
                    // 是否使用缩略图
                    if (useThumbnail) {
                        if (imgUrl != null && !imgUrl.equalsIgnoreCase("") && photoView != null) {
                            int cutHeight = o.height;
                            int weight = o.width;
                            // With a missing width or height no request is made, so the spinner
                            // and default image stay on the page.
                            if (cutHeight != 0 && weight != 0) {
                                int screenWeight = DeviceConfig.getDeviceWidth();
                                // Height scaled to the screen width keeping the aspect ratio: an
                                // 800 by 600 image on a 1080-wide screen gives 600 * 1080 / 800 =
                                // 810.
                                int screenHeight = (int) ((float) (cutHeight * screenWeight) / weight);
                                // The computed size goes both into the composed URL and into
                                // override, so both use the same width and height.
                                String url = ImageUtils.composeImgUrl(imgUrl, screenWeight, screenHeight);
                                Glide
                                        .with(activity)
                                        .load(url)
                                        .listener(rl)
                                        .centerCrop()
                                        .error(R.drawable.photo_load_fail)
                                        .override(screenWeight, screenHeight)
                                        .dontAnimate()
                                        .into(photoView);
                            }
                        }
                    } else {
                        // Without thumbnails the original URL goes to the shared loader with the
                        // same listener, so the page updates the same way.
                        GlideImageLoader.loadOriginImage(activity, photoView, imgUrl, 0, R.drawable.photo_load_fail, true, rl);
                    }
                }
            }
            viewCache.put(position, imageLayout);
            LogFactory.createLog("@@").i("getCount = " + getCount() + "  mInfoImgs = " + imgs.size());
        }

        // The layout itself is the page key, matching the identity check in isViewFromObject.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    public String getImageUrl(int position) {
        // Null for any page not currently instantiated or shown as a placeholder; otherwise the
        // entry's URL from the list.
        if (viewCache.get(position) == null) {
            return null;
        } else {
            return imgs.get(position).imgUrl;
        }
    }

    public Imgs getImgsAt(int position) {
        return viewCache.get(position) == null ? null : imgs.get(position);
    }

    /**
     * True once Glide has delivered this page's URL; the page must be instantiated for its URL to
     * be found.
     */
    public boolean isUrlLoaded(int position) {
        return loadedUrls.contains(getImageUrl(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // While a placeholder is shown, the last position keeps its cache entry; every other
        // destroyed page drops out of viewCache.
        if (!(loadState == 1 || loadState
                == 2) || position != getCount() - 1) {
            viewCache.remove(position);
        }
    }

    public void setLoadState(int state) {
        loadState = state;
        // 如果是预加载状态，在最后添加一个空对象
        if (state == 1 && !loading) {
            loading = true;
            imgs.add(new Imgs());
        }
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

}
