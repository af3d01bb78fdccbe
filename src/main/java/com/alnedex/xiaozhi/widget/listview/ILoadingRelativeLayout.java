/*
 * Wraps a loading ImageView, inflated from a layout, whose frame animation is hidden until
 * showLoading starts it. hideLoading stops the animation and hides the view again.
 */
package com.alnedex.xiaozhi.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnedex.mata.R;

public class ILoadingRelativeLayout extends RelativeLayout {

	private ImageView loadImage;
	private AnimationDrawable loadingAnimation;

	public ILoadingRelativeLayout(Context context) {
		this(context, null);
	}

	public ILoadingRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ILoadingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this layout, so the lookup searches the inflated
		// children.
		View rl = inflater.inflate(R.layout.lib_listview_loading, this, true);
		loadImage = (ImageView) rl.findViewById(R.id.load_image);
		loadImage.setBackgroundResource(R.drawable.lib_loading);
		// The background set from the lib_loading resource is cast to AnimationDrawable so it can
		// be started and stopped.
		loadingAnimation = (AnimationDrawable) loadImage.getBackground();
		loadImage.setVisibility(View.GONE);

		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[] { R.attr.img_loading_alpha });
		// Falls back to fully opaque when the theme does not define img_loading_alpha.
		float alpha = typedArray.getFloat(0, 1.0f);
		typedArray.recycle();

		loadImage.setAlpha(alpha);
	}

	public void showLoading() {
		loadingAnimation.start();
		loadImage.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingAnimation.stop();
		loadImage.setVisibility(View.GONE);
	}

}
