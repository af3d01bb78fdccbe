/*
 * Shows one page of a chapter: a zoomable ComicsPhotoView, a default placeholder, a failure image,
 * a progress bar and a page counter, all inflated from one layout. showPhoto puts the view into
 * its loading state and asks GlideImageLoader for the image. The request listener then switches
 * the visible child to the photo on success, or to the failure image on error. Each call to
 * showPhoto restarts this cycle, so the same view can be bound to another page.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.model.ChapterPhotoDetailModel;

public class ChapterDetailPhotoView extends RelativeLayout {

    private ComicsPhotoView photoView;
    private ImageView defaultImage;
    private ImageView failedImage;
    private ProgressBar progressBar;
    private TextView pageText;
    private Context context;

    public ChapterDetailPhotoView(Context context) {
        super(context);
        initView(context);
    }

    public ChapterDetailPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.comics_chapter_photo_page, this);
        photoView = (ComicsPhotoView) view.findViewById(com.facebook.R.id.image);
        defaultImage = (ImageView) view.findViewById(R.id.image_default);
        failedImage = (ImageView) view.findViewById(R.id.image_faild);
        progressBar = (ProgressBar) view.findViewById(R.id.downLoad_progress);
        pageText = (TextView) view.findViewById(R.id.photo_page);
    }


    public void showPhoto(ChapterPhotoDetailModel chapterModel) {
        // Java evaluates + from left to right, so with a numeric photoIndex the + 1 is done as
        // arithmetic before the concatenation: index 0 of 12 pages shows 1/12.
        pageText.setText(chapterModel.photoIndex + 1+"/"+chapterModel.photoCount);
        // INVISIBLE, unlike GONE, keeps the photo view's space in the layout while the loading
        // images show.
        photoView.setVisibility(View.INVISIBLE);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        progressBar.setVisibility(View.VISIBLE);
        defaultImage.setVisibility(View.VISIBLE);
        failedImage.setVisibility(View.GONE);
        // With a null imageUrl no request is made, and the loading state stays on screen.
        if (chapterModel.imageUrl != null) {
            final String url = chapterModel.imageUrl;
            GlideImageLoader.loadOriginImage(context, photoView, url, 0, R.drawable.comic_loading_img, true, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object o, Target target, boolean b) {
                    return onLoadFailed(e, (String) o, target, b);
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return onImageLoaded((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                }

                public boolean onLoadFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.GONE);
                    photoView.setVisibility(View.GONE);
                    failedImage.setVisibility(View.VISIBLE);
                    // Returning false leaves Glide's own error handling in place on the target;
                    // this callback only changes visibility.
                    return false;
                }

                public boolean onImageLoaded(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    failedImage.setVisibility(View.GONE);
                    // Returning false lets Glide put the image on the target as usual; this
                    // callback only swaps which child is visible.
                    return false;
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
