/*
 * Renders one ad inside a news-list row and reports it to the ad's loader. bindAdModel picks a
 * numeric style from the ad's source, the ad-space config and the big-card status of nearby rows.
 * loadAdData then inflates or reuses a layout for that style and hands it to one of the load*View
 * methods, which fill titles, images, call-to-action text and platform or Facebook badges. Layouts
 * for Google native ads are wrapped in the SDK's native ad views, while the banner style is
 * rebuilt on every bind. The built view, its style and its slot type are cached in fields so a
 * recycled row keeps its view until the style or slot changes; window attachment gates the shown
 * report.
 */
package com.alnedex.xiaozhi.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.AdManager;
import com.misadex.loader.facebook.FacebookAdLoader;
import com.misadex.torrobex.TorrobexAdapter;
import com.misadex.setting.AdConfig;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.torrobex.sdk.NativeAd;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.ArrayList;

public class NewsAdContainer extends RelativeLayout {

	/**
	 * The ad currently bound. bindAdModel skips a call that passes this same object again, and
	 * onShowAd, onUnShowAd and the video controls act on it.
	 */
	private AdModel adModel;
	/**
	 * Row data for adModel, set in the same step, so it is non-null whenever adModel was set
	 * through bindAdModel.
	 */
	private FlowNewsinfo flowNewsinfo;
	private LayoutInflater layoutInflater;
	/**
	 * Root of the rendered ad. For styles inflated with this as root it is this container itself,
	 * because LayoutInflater.inflate with a non-null root attaches the layout and returns the
	 * root. For Google styles it is the native ad wrapper, and for style 51 it is the banner or
	 * media view. Null means the next render must build the view.
	 */
	private View adView;
	/**
	 * Style of the last render that reached the end of loadAdData. It starts at 0, which no
	 * switch case handles, so the first bind always inflates.
	 */
	private int adStyleType = 0;
	/**
	 * Slot type of the last render; resetViewIfArrangementChanged compares against it to decide
	 * whether a Google wrapper can be reused.
	 */
	public int adSlotType = 0;
	/**
	 * True between onAttachedToWindow and onDetachedFromWindow; a render done while detached sends
	 * no shown report.
	 */
	private boolean isAttached = false;
	/**
	 * Used for inflation and image loading; loadGoogleAdView and loadVideoMedia cast it to
	 * Activity, so those paths need an Activity context.
	 */
	private Context context;

	public NewsAdContainer(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public NewsAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/** 列表页添加广告调用 */
	public void bindAdModel(AdModel ad, ArrayList<FlowNewsinfo> list, int index, FlowNewsinfo entity, boolean isLoadImage, boolean isTorrobexSite) {
		// Rebinding the same ad object does nothing, so a row that is bound again does not render
		// or report twice. entity must be non-null, because its scenario is read before the try
		// block.
		if (adModel != ad && ad != null && ad.getLoader() != null) {
			adModel = ad;// 设置model
			adModel.scenario = entity.scenario;
			// The chosen style is written onto the model itself, so loadAdData and later binds of
			// this ad see it; an ad already set to 51 keeps 51 through getAdArrangement.
			adModel.adStyleType = getAdArrangement(ad, list, index, entity, isTorrobexSite);// 设置布局类型
			flowNewsinfo = entity;
			LogFactory.createLog().i("列表页开始加载广告  " + ad.adStyleType + "   mFlowNewsinfo.adHolder = " + entity.adHolder);
			// When the new style differs from the cached one, the old children and adView are
			// dropped so loadAdData builds fresh. The alpha reset undoes the 0.5 that a style-51
			// banner sets in night mode.
			if (adStyleType != adModel.adStyleType) {// 利用这个去缓存当前view的布局类型
				LogFactory.createLog().d("adStyleType != mAdModel.adStyleType，removeAllViews()");
				this.removeAllViews();
				adView = null;
				setAlpha(1);
			}
			// Render failures are logged and swallowed, so the model and entity stay recorded even
			// if the view was left partly filled.
			try {
				loadAdData(adModel, entity, isLoadImage);
			} catch (Exception e) {
				LogFactory.createLog().e(e);
			}

		}

	}

	private int getAdArrangement(AdModel ad, ArrayList<FlowNewsinfo> list, int index, FlowNewsinfo entity, boolean isTorrobexSite) {
		int arrangement;
		// Precedence: an existing 51 stays 51, an Torrobex source always gets 43, an Torrobex site
		// gets 53, and only then does the ad-space config decide. Arrangement 2 uses the
		// neighbouring rows; any other value uses the default mapping.
		if (ad.adStyleType == 51) {// 已是51类型时保持不变
			arrangement = 51;
		} else if ("Torrobex".equalsIgnoreCase(ad.source)) {
			arrangement = 43;
		} else if (isTorrobexSite) {
			arrangement = 53;
		} else {
			// The arrangement mode is read per ad space from AdConfig; only the value 2 triggers
			// the neighbour-based choice.
			if (2 == AdConfig.getInstance(context).getArrangement(ad.adSpaceId)) {
				LogFactory.createLog().i("getAdArrangementByHolder 2");
				arrangement = getAdArrangementByHolder(ad, list, index, entity);
			} else {
				LogFactory.createLog().i("getAdArrangementByHolder 1");
				arrangement = getDefaultAdArrangement(ad);
			}
		}
		return arrangement;
	}

	/**
	 * Google native ads are registered with the wrapper (the first child) only once per
	 * attachment, because isViewRegistered is cleared only in onDetachedFromWindow. Every other ad
	 * registers the whole container on each call, stamped with the current time in milliseconds as
	 * a string.
	 */
	public void trackAdImpression(AdModel ad, FlowNewsinfo entity) {
		if (ad.getNativeAd() instanceof NativeContentAd
				|| ad.getNativeAd() instanceof NativeAppInstallAd) {
			if(!ad.isViewRegistered) {
				ad.getLoader().registerView(ad, entity.scenario, System.currentTimeMillis() + "", entity.contentId, getChildAt(0));
				ad.isViewRegistered = true;
			}
		} else {
			ad.getLoader().registerView(ad, entity.scenario, System.currentTimeMillis() + "", entity.contentId, this);
		}
	}

	// 核心方法，直接把对应的广告, 根据类型渲染到当前这个视图去
	private void loadAdData(AdModel ad, FlowNewsinfo entity, boolean isLoadImage) {
		// Renders ad by its adStyleType, then records the style and slot type and may report the
		// ad as shown.
		LogFactory.createLog().d("loadAdData() - isImageCanLoading:" + isLoadImage + ", NewsAdView:" + this + ", adModel:" + ad);
		// Each case reuses adView when it is set and otherwise builds the layout for its style,
		// then fills it. Cases that inflate into this leave adView equal to this container, so the
		// fill methods search the whole row.
		switch (ad.adStyleType) {
		case 15:

			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_list_item_ad4, this);
			}
			loadBigImageAdView(entity, ad, this, isLoadImage);
			break;
		case 11:
			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_list_item_ad3, this);
			}
			loadNormalAdView(entity, ad, this, isLoadImage);
			break;
		case 43:

			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_list_item_ad_fullimage, this);
			}
			loadFullImageAdView(entity, ad, this, isLoadImage);
			break;
		case 21:

			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_list_item_ad6, this);
			}
			loadCardAdView(entity, ad, this, isLoadImage);
			break;
		case 17:
			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_list_item_ad5, this);
			}
			loadImageAdView(entity, ad, this, isLoadImage);
			break;
		case 37:
			// Google styles first drop the cached wrapper if the slot type changed, since one
			// style can be served in different slot templates.
			resetViewIfArrangementChanged(ad);
			if (adView == null) {
				// Inflated without a root so it can be placed inside the native ad wrapper. A null
				// wrap result means the native ad is neither a content ad nor an app-install ad.
				adView = wrapWithNativeAdView(ad, LayoutInflater.from(context).inflate(R.layout.channel_list_item_google_ad1, null));
				if (adView == null) {
					// This break still records the style and can send the shown report with
					// nothing added to the row; the 45, 49 and 53 cases return at the same point
					// and skip both.
					break;
				}
				addView(adView);
			}
			loadGoogleAdView(entity, ad, this, isLoadImage);
			break;
		case 39:
			resetViewIfArrangementChanged(ad);
			if (adView == null) {
				adView = wrapWithNativeAdView(ad, LayoutInflater.from(context).inflate(R.layout.channel_ad_detail_recommend_g_mix, null));
				if (adView == null) {
					break;
				}
				addView(adView);
			}
			loadGMixAdView(entity, ad, this, isLoadImage);
			break;
		case 45:
			resetViewIfArrangementChanged(ad);
			if (adView == null) {
				adView = wrapWithNativeAdView(ad, LayoutInflater.from(context).inflate(R.layout.channel_list_item_ad_g_fullimage, null));
				if (adView == null) {
					return;
				}
				addView(adView);
			}
			// Style 45 shares loadFullImageAdView with 43; only the layout root and the Google
			// wrapper differ.
			loadFullImageAdView(entity, ad, this, isLoadImage);
			break;
		case 51:
			// The banner style rebuilds its view on every call and reads the adModel field rather
			// than ad; bindAdModel passes the same object.
			loadAdViewBanner(entity, adModel, this);
			break;
		case 47:
			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_list_item_ad_text_image, this);
			}
			loadTextImageAdView(entity, ad, this, isLoadImage);
			break;
		case 49:
			resetViewIfArrangementChanged(ad);
			if (adView == null) {
				adView = wrapWithNativeAdView(ad, LayoutInflater.from(context).inflate(R.layout.channel_list_item_ad_g_text_image, null));
				if (adView == null) {
					return;
				}
				addView(adView);
			}
			loadTextImageAdView(entity, ad, this, isLoadImage);
			break;
		case 27:
			if (adView == null) {
				adView = layoutInflater.inflate(R.layout.channel_ad_detail_recommend, this);
			}
			loadTextAdView(entity, ad, this, isLoadImage);
			break;
		case 53:
			// Style 53 wraps the layout for Google sources and inflates straight into this for
			// others; both then go through loadVideoStyleAd.
			if ("Google".equals(ad.source)) {
				resetViewIfArrangementChanged(ad);
				if (adView == null) {
					adView = wrapWithNativeAdView(ad, LayoutInflater.from(context).inflate(R.layout.channel_list_item_ad_video_style, null));
					if (adView == null) {
						return;
					}
					addView(adView);
				}
			} else {
				if (adView == null) {
					adView = layoutInflater.inflate(R.layout.channel_list_item_ad_video_style, this);
				}
			}
			loadVideoStyleAd(ad, isLoadImage);

			break;
		// Unknown styles, including the 0 that getAdArrangementByHolder can return, exit before
		// the cache fields are updated, so nothing is shown or reported.
		default:
			LogFactory.createLog().i("TYPE_AD_STYLE DEFAULT");
			return;
		}
		// Recorded only after a handled case, so bindAdModel's comparison and
		// resetViewIfArrangementChanged see the layout actually in the row.
		adStyleType = ad.adStyleType;
		adSlotType = ad.slotType;

		// When the row is already on screen, the shown report goes out at once. onAttachedToWindow
		// does not report, so a bind done while detached is reported only if the caller invokes
		// onShowAd.
		if(isAttached) {
			onShowAd();
		}
	}

	/**
	 * Picks the wrapper from the class of the model's native ad: content ads get
	 * NativeContentAdView, app-install ads get NativeAppInstallAdView, and anything else returns
	 * null.
	 */
	private View wrapWithNativeAdView(AdModel ad, View adView) {
		boolean isGoogleAd = false;
		if (ad.getNativeAd() instanceof NativeContentAd
				|| ad.getNativeAd() instanceof NativeAppInstallAd) {
			isGoogleAd = true;
		}
		return isGoogleAd && ad.getNativeAd() instanceof NativeContentAd ? wrapInContentAdView(adView)
				: (isGoogleAd && ad.getNativeAd() instanceof NativeAppInstallAd ? wrapInAppInstallAdView(adView)
				: null);
	}

	/**
	 * Style 11 fill. With an empty description the title is shown in the description view and
	 * ad_title is not written. With iscanLoad false the main image only gets a placeholder
	 * resource instead of a Glide request; the other fill methods use the same switch.
	 */
	public void loadNormalAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		if (ad == null || adView == null) {
			return;
		}
		if(TextUtils.isEmpty(ad.description)){
			((TextView) adView.findViewById(R.id.ad_news_desc)).setText(ad.title);
		}else{
			((TextView) adView.findViewById(R.id.ad_title)).setText(ad.title);
			((TextView) adView.findViewById(R.id.ad_news_desc)).setText(ad.description);
		}
		bindFacebookChoices(ad);
		// One placeholder serves both branches: it is set directly when loading is off, or passed
		// to loadImage when it is on.
		int img = GlideImageLoader.getNormalPlaceholder(ad.imageUrl);
		if (!iscanLoad) {
			ImageView imageView = ((ImageView) adView.findViewById(R.id.ad_news_icon_iv));
			imageView.setImageResource(img);
		} else {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.imageUrl, img, 0, true, false, true, null);
		}
	}
	/**
	 * Style 15 fill. The main image here comes from iconUrl, not imageUrl. The call-to-action
	 * falls back to the ad_learn_more string. The ad_news_ad_icon view is made visible for every
	 * source but is loaded only for Malacca.
	 */
	public void loadBigImageAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		if (ad == null || adView == null) {
			return;
		}
		((TextView) adView.findViewById(R.id.ad_title)).setText(ad.title);
		((TextView) adView.findViewById(R.id.ad_news_desc)).setText(ad.description);
		int img = GlideImageLoader.getBigPlaceholder(ad.iconUrl);
		if (!iscanLoad) {
			((ImageView) adView.findViewById(R.id.ad_news_icon_iv)).setImageResource(img);
		} else {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.iconUrl, img, 0, true, false, true, null);
		}

		adView.findViewById(R.id.ad_news_ad_icon).setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(ad.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(ad.callToAction);
		} else {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(context.getResources().getString(R.string.ad_learn_more));
		}
		if ("Malacca".equals(ad.source)) {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_ad_icon), ad.adIconUrl, -1, null);
		}

		// 加载平台icon
		if (!TextUtils.isEmpty(ad.platformIconUrl)) {
			ImageView ad_platform_icon = (ImageView) adView.findViewById(R.id.ad_platform_icon);
			ad_platform_icon.setVisibility(View.VISIBLE);
			GlideImageLoader.getInstance().loadImage(context, ad_platform_icon, ad.platformIconUrl, -1, null);

		}

	}

	/**
	 * Style 17 fill. The big image is sized to the full screen width, with height equal to width *
	 * 100 / 191 in integer pixels; a 1080-pixel screen gives 108000 / 191 = 565.
	 */
	public void loadImageAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		if (ad == null || adView == null) {
			return;
		}
		((TextView) adView.findViewById(R.id.ad_title)).setText(ad.title);
		((TextView) adView.findViewById(R.id.ad_news_desc)).setText(ad.description);
		int img;
		if (!iscanLoad) {
			// In the no-load branch, the icon placeholder is chosen through the int overload from
			// the URL's hash code, or from 1 when iconUrl is null.
			img = GlideImageLoader.getBigPlaceholder(ad.iconUrl != null ? ad.iconUrl.hashCode() : 1);
			((ImageView) adView.findViewById(R.id.ad_news_icon_iv)).setImageResource(img);
			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_news_image);
			RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = (params.width * 100 / 191);
			imageView.setLayoutParams(params);
			img = GlideImageLoader.getBigPlaceholder(ad.imageUrl);
			imageView.setImageResource(img);
		} else {
			img = GlideImageLoader.getNormalPlaceholder(ad.iconUrl);
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.iconUrl, img, 0, true, false, true, null);
			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_news_image);
			RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = (params.width * 100 / 191);
			imageView.setLayoutParams(params);
			LogFactory.createLog().i("params.width : " + params.width);
			LogFactory.createLog().i("params.height : " + params.height);
			img = GlideImageLoader.getBigPlaceholder(ad.imageUrl);
			GlideImageLoader.getInstance().loadImage(context, imageView, ad.imageUrl, img, 0, true, false, true, null);
		}

		if (!TextUtils.isEmpty(ad.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(ad.callToAction);
		} else {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(context.getResources().getString(R.string.ad_learn_more));
		}

		if ("Malacca".equals(ad.source) && !TextUtils.isEmpty(ad.adIconUrl)) {
			// 设置广告商图标
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_icon_flag), ad.adIconUrl, -1, null);
		}

		// 加载平台icon
		if (!TextUtils.isEmpty(ad.platformIconUrl)) {
			ImageView imageView2 = (ImageView) adView.findViewById(R.id.ad_platform_icon);
			GlideImageLoader.getInstance().loadImage(context, imageView2, ad.platformIconUrl, -1, null);

		}
	}

	/**
	 * Style 21 fill, with the same width-based image sizing as loadImageAdView. It also shows
	 * ad_icon_flag and the Facebook choices badge, but loads no Malacca or platform icon.
	 */
	public void loadCardAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		if (ad == null || adView == null) {
			return;
		}
		((TextView) adView.findViewById(R.id.ad_title)).setText(ad.title);
		((TextView) adView.findViewById(R.id.ad_news_desc)).setText(ad.description);
		int img;
		bindFacebookChoices(ad);
		LogFactory.createLog("@@").i("loadAdView6 执行了吗");
		ImageView img_ad_icon = (ImageView) adView.findViewById(R.id.ad_icon_flag);
		img_ad_icon.setVisibility(View.VISIBLE);
		if (!iscanLoad) {
			img = GlideImageLoader.getBigPlaceholder(ad.iconUrl);
			((ImageView) adView.findViewById(R.id.ad_news_icon_iv)).setImageResource(img);
			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_news_image);
			RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = (params.width * 100 / 191);
			imageView.setLayoutParams(params);
			img = GlideImageLoader.getBigPlaceholder(ad.imageUrl);
			imageView.setImageResource(img);
		} else {
			img = GlideImageLoader.getBigPlaceholder(ad.iconUrl);
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.iconUrl, img, 0, true, false, true, null);

			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_news_image);
			RelativeLayout.LayoutParams params = (LayoutParams) imageView.getLayoutParams();
			params.width = ScreenUtils.getScreenWidth(context);
			params.height = (params.width * 100 / 191);
			imageView.setLayoutParams(params);
			LogFactory.createLog().i("params.width : " + params.width);
			LogFactory.createLog().i("params.height : " + params.height);
			img = GlideImageLoader.getBigPlaceholder(ad.imageUrl);
			GlideImageLoader.getInstance().loadImage(context, imageView, ad.imageUrl, img, 0, true, false, true, null);
		}

		if (!TextUtils.isEmpty(ad.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(ad.callToAction);
		} else {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(context.getResources().getString(R.string.ad_learn_more));
		}
	}

	/**
	 * Style 27 fill: a single text line showing the description, or the title when the description
	 * is empty, beside a small image from imageUrl.
	 */
	public void loadTextAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		if (ad == null || adView == null) {
			return;
		}
		((TextView) adView.findViewById(R.id.ad_news_desc)).setText(TextUtils.isEmpty(ad.description) ? ad.title : ad.description);
		int img;
		img = GlideImageLoader.getNormalPlaceholder(ad.imageUrl);
		if (!iscanLoad) {
			((ImageView) adView.findViewById(R.id.ad_news_icon_iv)).setImageResource(img);
		} else {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.imageUrl, img, 0, true, false, true, null);

		}
		if ("Malacca".equals(ad.source) && !TextUtils.isEmpty(ad.adIconUrl)) {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_icon_flag), ad.adIconUrl, -1, null);
		}
		// 加载平台icon
		if (!TextUtils.isEmpty(ad.platformIconUrl)) {
			ImageView imageView2 = (ImageView) adView.findViewById(R.id.ad_platform_icon);
			GlideImageLoader.getInstance().loadImage(context, imageView2, ad.platformIconUrl, -1, null);

		}

		bindFacebookChoices(ad);

	}

	/** 上报当前广告的展示，并从广告管理中移除 */
	public void onShowAd() {
		// Requires a model, its row data and a loader. The row's ad-space position is copied onto
		// the model before reporting, and afterwards the model is removed from AdManager, so
		// AdManager no longer holds an ad once it has been shown.
		if (adModel != null && flowNewsinfo != null && adModel.getLoader() != null) {
			adModel.adSpacePosition = flowNewsinfo.adspacePosition;
			// 对广告商进行上报
			adModel.getLoader().reportAdShown(adModel, flowNewsinfo.scenario, System.currentTimeMillis() + "", flowNewsinfo.contentId);
			AdManager.getInstance().removeAd(adModel);
			LogFactory.createLog().i("onShowAd()");
		}
	}

	/**
	 * flowNewsinfo is read without a null check; bindAdModel sets it together with adModel, so any
	 * model bound that way has it.
	 */
	public void onUnShowAd() {
		if (adModel != null && adModel.getLoader() != null) {
			adModel.adSpacePosition = flowNewsinfo.adspacePosition;
			adModel.getLoader().onUnshown();
			LogFactory.createLog().i("onUnShowAd");
		}
	}

	/**
	 * Style 37 fill. Images are skipped when context is null or the Activity is finishing, but the
	 * texts are still set. context is cast to Activity before isFinishing is called.
	 */
	private void loadGoogleAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {

		if (ad == null || adView == null) {
			return;
		}
		if (context == null || ((Activity) context).isFinishing()) {
			// 页面已结束，不加载图片
		} else {
			ImageView imageView = (ImageView) adView.findViewById(R.id.ad_news_image);
			ImageView imageView2 = (ImageView) adView.findViewById(R.id.ad_news_icon_iv);
			if (!iscanLoad) {
				// Reads the adModel field, which is the same object as ad when called from
				// loadAdData.
				imageView.setImageResource(GlideImageLoader.getBigPlaceholder(adModel.imageUrl));
				imageView2.setImageResource(GlideImageLoader.getBigPlaceholder(adModel.iconUrl));
			} else {
				GlideImageLoader.getInstance().loadImage(context, imageView, adModel.imageUrl, GlideImageLoader.getNormalPlaceholder(adModel.imageUrl), 0, true, false, true, null);
				GlideImageLoader.getInstance().loadImage(context, imageView2, adModel.iconUrl, GlideImageLoader.getNormalPlaceholder(adModel.iconUrl), 0, true, false, true, null);
			}
		}

		// When the ad has no call-to-action, the button keeps its previous text.
		if (!TextUtils.isEmpty(adModel.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(adModel.callToAction);
		}
		((TextView) adView.findViewById(R.id.ad_title)).setText(adModel.title);
		((TextView) adView.findViewById(R.id.ad_news_desc)).setText(adModel.description);

		((ImageView) adView.findViewById(R.id.ad_platform_icon)).setVisibility(View.GONE);
		if (!TextUtils.isEmpty(adModel.platformIconUrl)) {
			adView.findViewById(R.id.ad_platform_icon).setVisibility(View.VISIBLE);
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_platform_icon), adModel.platformIconUrl, -1, null);

		}

	}

	/**
	 * Style 39 fill. It checks and reads the adModel field but registers the ad parameter, which
	 * is the same object when called from loadAdData. Registration targets the first child, the
	 * Google wrapper, and runs on every call regardless of the isViewRegistered flag that
	 * trackAdImpression uses.
	 */
	private void loadGMixAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {

		if (adModel == null || adView == null) {
			return;
		}

		((TextView) adView.findViewById(R.id.ad_news_desc)).setText(adModel.description);
		int img;
		if (!iscanLoad) {
			img = GlideImageLoader.getBigPlaceholder(adModel.imageUrl);
			((ImageView) adView.findViewById(R.id.ad_news_icon_iv)).setImageResource(img);
		} else {
			img = GlideImageLoader.getNormalPlaceholder(adModel.imageUrl);
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), adModel.imageUrl, img, 0, true, false, true, null);
		}
		if ("Malacca".equals(adModel.source) && !TextUtils.isEmpty(adModel.adIconUrl)) {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_icon_flag), adModel.adIconUrl, -1, null);

		}
		if (!TextUtils.isEmpty(adModel.platformIconUrl)) {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_platform_icon), adModel.platformIconUrl, -1, null);
		}
		bindFacebookChoices(adModel);

		ad.getLoader().registerView(ad, entity.scenario, System.currentTimeMillis() + "", entity.contentId, getChildAt(0));
	}

	/** 为大图类广告绑定数据内容 */
	public void loadFullImageAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		// Shared by styles 43 and 45. loadVideoMedia either plays a Torrobex video or shows
		// imageUrl. The logo shows only Malacca ad icons, and its background is cleared on every
		// bind. The call-to-action falls back to news_ad_install.
		if (ad == null || adView == null) {
			return;
		}

		((TextView) adView.findViewById(R.id.ad_title)).setText(ad.title);
		// 图片
		loadVideoMedia(ad, (ImageView) adView.findViewById(R.id.ad_news_image), iscanLoad, (RelativeLayout) adView.findViewById(R.id.ad_news_ad_video_rl));

		// logo
		ImageView iconView = (ImageView) adView.findViewById(R.id.ad_news_icon_iv);
		iconView.setBackgroundResource(0);
		if ("Malacca".equals(ad.source) && !TextUtils.isEmpty(ad.adIconUrl)) {
			// 设置廣告图标
			iconView.setVisibility(View.VISIBLE);
			GlideImageLoader.getInstance().loadImage(context, iconView, ad.adIconUrl, 0, null);
		} else {
			iconView.setVisibility(View.GONE);
		}
		// cta
		if (!TextUtils.isEmpty(ad.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(ad.callToAction);
		} else {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(context.getResources().getString(R.string.news_ad_install));
		}
		// fb choices
		bindFacebookChoices(ad);

	}

	/** 绑定广告视频或封面图 */
	private void loadVideoMedia(AdModel adModel, ImageView imageView, boolean iscanLoad, ViewGroup adGroup) {
		/** 创建feed类型MediaView */
		NativeAd.MediaView mediaView = null;
		// One MediaView is created per media container on the first bind and is reused from child
		// 0 afterwards. With no container, a Torrobex ad only hides the image, and other sources
		// only show it.
		if (adGroup != null) {
			if (adGroup.getChildCount() == 0) {
				mediaView = TorrobexAdapter.createMediaView((Activity) context);
				adGroup.addView(mediaView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				mediaView = (NativeAd.MediaView) adGroup.getChildAt(0);
			}
		}
		// Torrobex ads play in the media view and hide the static image. Every other source stops
		// playback and shows the image instead.
		if ("Torrobex".equalsIgnoreCase(adModel.source)) {
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.GONE);
			if (adGroup != null) {
				adGroup.setVisibility(View.VISIBLE);
				// A model whose native ad is not an Torrobex NativeAd leaves the media view showing
				// its previous content.
				if (adModel.getNativeAd() instanceof NativeAd) {
					mediaView.setNativeAd((NativeAd) adModel.getNativeAd());
				}
			}
		} else {
			if (adGroup != null) {
				// The reused media view may still hold an earlier Torrobex ad, so it is stopped
				// before the container is hidden.
				mediaView.stop();
				adGroup.setVisibility(View.GONE);
			}
			imageView.setVisibility(View.VISIBLE);
			int img = GlideImageLoader.getBigPlaceholder(adModel.imageUrl);
			if (!iscanLoad) {
				imageView.setImageResource(img);
			} else {
				GlideImageLoader.getInstance().loadImage(context, imageView, adModel.imageUrl, img, 0, true, false, true, null);
			}
		}
	}

	/** 绑定fb的choices控件 */
	private void bindFacebookChoices(AdModel adModel) {
		// Relies on adView being set, which each caller checks first. Layouts without an
		// ad_fb_choice view skip this. For Facebook ads the choices view is added only while the
		// container is empty, so it is built once per row view; other sources hide the container.
		RelativeLayout ad_choices = (RelativeLayout) adView.findViewById(R.id.ad_fb_choice);
		if (ad_choices == null) {
			return;
		}
		if ("Facebook".equals(adModel.source)) {
			ad_choices.setVisibility(View.VISIBLE);
			if (ad_choices.getChildCount() == 0) {
				com.facebook.ads.NativeAd fbAd = FacebookAdLoader.getNativeAd(adModel);
				if (fbAd != null) {
					AdChoicesView ad_choices_fb = new AdChoicesView(context, fbAd, true);
					ad_choices.addView(ad_choices_fb);
				}
			}
		} else {
			ad_choices.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by styles 47 and 49, the styles chosen when a big card is near the ad. Google ads
	 * show ad_space_view. Only Malacca ads with an icon URL load the small icon; for others it is
	 * hidden.
	 */
	public void loadTextImageAdView(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer, boolean iscanLoad) {
		if (ad == null || adView == null) {
			return;
		}

		// The title view is looked up with a null check, so a layout without ad_title still
		// renders.
		TextView tv_title = (TextView) adView.findViewById(R.id.ad_title);
		if (tv_title != null) {
			tv_title.setText(ad.title);
		}
		int img;
		img = GlideImageLoader.getNormalPlaceholder(ad.imageUrl);
		if (!iscanLoad) {
			((ImageView) adView.findViewById(R.id.ad_news_image)).setImageResource(img);
		} else {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_image), ad.imageUrl, img, 0, true, false, true, null);

		}

		if ("Malacca".equals(ad.source) && !TextUtils.isEmpty(ad.adIconUrl)) {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.adIconUrl, -1, null);
		} else {
			adView.findViewById(R.id.ad_news_icon_iv).setVisibility(View.GONE);
		}

		if ("Google".equals(ad.source)) {
			adView.findViewById(R.id.ad_space_view).setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(ad.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(ad.callToAction);
		} else {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(context.getResources().getString(R.string.news_ad_install));
		}
		bindFacebookChoices(ad);

	}

	/** 加载banner类广告视图，intowow按类型加载视频或banner */
	public void loadAdViewBanner(FlowNewsinfo entity, AdModel ad, ViewGroup adContainer) {
		// Style 51 always starts from an empty row, so no view is kept between binds.
		LogFactory.createLog().d("loadAdViewBanner()");

		this.removeAllViews();
		adView = null;
		if ("Torrobex".equalsIgnoreCase(ad.source)) {
			if (context instanceof Activity) {
				// mediaType 1 gives an Torrobex video and 2 a banner. Any other value, or a
				// non-Activity context, leaves the row empty.
				if (1 == ad.mediaType && adModel.getNativeAd() != null) {
					// 视频
					NativeAd.MediaView mediaView = TorrobexAdapter.createMediaView((Activity) context);
					mediaView.setNativeAd((NativeAd) adModel.getNativeAd());
					adView = mediaView;
				} else if (2 == ad.mediaType) {
					adView = TorrobexAdapter.getBannerView((Activity) context, ad);
				}
			}
		} else {
			adView = ad.getBannerView();
		}

		if (adView != null) {
			// A view can have only one parent in Android, so a banner view that still sits in
			// another parent is detached before it is added here.
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
			boolean nightMode = XZAplication.getInstance().nightMode;
			adView.setBackgroundResource(nightMode ? R.drawable.xz_fragment_item_selector_night : R.drawable.xz_fragment_item_selector);
			addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Night mode dims the whole row to half opacity; bindAdModel restores 1 when a different
		// style takes over.
		setAlpha(XZAplication.getInstance().nightMode ? 0.5f : 1);

	}

	/** 视频样式广告：非Malacca广告隐藏图标和平台icon */
	public void loadVideoStyleAd(AdModel ad, boolean iscanLoad) {
		// Style 53 fill. Malacca ads load the ad icon and platform icon when their URLs are
		// present; every other source hides both views.
		if (ad == null || adView == null) {
			return;
		}

		TextView tv_title = (TextView) adView.findViewById(R.id.ad_title);
		if (tv_title != null) {
			tv_title.setText(ad.title);
		}
		int img;
		img = GlideImageLoader.getNormalPlaceholder(ad.imageUrl);
		if (!iscanLoad) {
			((ImageView) adView.findViewById(R.id.ad_news_image)).setImageResource(img);
		} else {
			GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_image), ad.imageUrl, img, 0, false, false, true, null);

		}

		if ("Malacca".equals(ad.source)) {
			if (!TextUtils.isEmpty(ad.adIconUrl)) {
				GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_news_icon_iv), ad.adIconUrl, -1, null);
			}
			if (!TextUtils.isEmpty(ad.platformIconUrl)) {
				GlideImageLoader.getInstance().loadImage(context, (ImageView) adView.findViewById(R.id.ad_platform_icon), ad.platformIconUrl, -1, null);
			}
		} else {
			adView.findViewById(R.id.ad_news_icon_iv).setVisibility(View.GONE);
			adView.findViewById(R.id.ad_platform_icon).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(ad.callToAction)) {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(ad.callToAction);
		} else {
			((TextView) adView.findViewById(R.id.ad_news_install_tv)).setText(context.getResources().getString(R.string.news_ad_install));
		}
		bindFacebookChoices(ad);

	}

	/**
	 * Adds the inflated layout to a NativeContentAdView and registers its subviews by id as the
	 * ad's asset views; the small icon is registered as the content ad's logo.
	 */
	private NativeContentAdView wrapInContentAdView(View view) {
		NativeContentAdView container = new NativeContentAdView(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container.addView(view);
		container.setHeadlineView(container.findViewById(R.id.ad_title));
		container.setImageView(container.findViewById(R.id.ad_news_image));
		container.setBodyView(container.findViewById(R.id.ad_google_container)); // body
		container.setCallToActionView(container.findViewById(R.id.ad_news_install_tv));
		container.setLogoView(container.findViewById(R.id.ad_news_icon_iv));
		return container;
	}

	/**
	 * App-install counterpart with the same ids, except that the small image is registered as the
	 * icon view.
	 */
	private NativeAppInstallAdView wrapInAppInstallAdView(View view) {
		NativeAppInstallAdView container = new NativeAppInstallAdView(context);
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container.addView(view);
		container.setHeadlineView(container.findViewById(R.id.ad_title));
		container.setBodyView(container.findViewById(R.id.ad_google_container)); // body
		container.setCallToActionView(container.findViewById(R.id.ad_news_install_tv));
		container.setIconView(container.findViewById(R.id.ad_news_icon_iv));
		container.setImageView(container.findViewById(R.id.ad_news_image));
		return container;
	}

	/**
	 * Only logs the visibility change; rendering and reporting do not depend on it.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			LogFactory.createLog().i("onWindowVisibilityChanged VISIBLE: " + visibility);
		} else {
			LogFactory.createLog().i("onWindowVisibilityChanged INVISIBLE: " + visibility);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Gates the show report in loadAdData.
		isAttached = true;
		LogFactory.createLog("Seiya").i("onAttachedToWindow 1");
	}

	/**
	 * Clearing isViewRegistered lets trackAdImpression register a Google ad's wrapper again after
	 * the row is re-attached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;
		if(adModel != null) {
			adModel.isViewRegistered = false;
		}
		LogFactory.createLog().i("onDetachedFromWindow 1");
	}

	/**
	 * Acts only when the loader is an TorrobexAdapter. Any other ad is left untouched.
	 */
	public void resumeAd() {
		if (isMediaAdView()) {
			((TorrobexAdapter) adModel.getLoader()).playVideo();
		}
	}

	public void pauseAd() {
		if (isMediaAdView()) {
			((TorrobexAdapter) adModel.getLoader()).stopVideo();
		}
	}

	/**
	 * For Torrobex loaders this mutes the video; the view and model stay in place.
	 */
	public void destroyAd() {
		if (isMediaAdView()) {
			((TorrobexAdapter) adModel.getLoader()).muteVideo();
		}
	}

	private boolean isMediaAdView() {
		return adModel != null && adModel.getLoader() instanceof TorrobexAdapter;
	}

	/**
	 * Also updates adSlotType, so consecutive Google binds of the same style and slot type reuse
	 * the wrapper even when the native ad object differs.
	 */
	private void resetViewIfArrangementChanged(AdModel ad) {
		// google排列布局，相同的模版复用同一个view
		if (adSlotType != ad.slotType) {
			this.removeAllViews();
			adView = null;
			adSlotType = ad.slotType;
		}
	}

	/** 根据相邻条目决定广告的排列布局 */
	private int getAdArrangementByHolder(AdModel ad, ArrayList<FlowNewsinfo> list, int index, FlowNewsinfo entity) {
		// adSpaceId "15" keeps the model's style. For the listed scenario codes, a big card up to
		// two rows before or after the ad selects text-image (49 for Google, 47 otherwise); if
		// there is none, full-image is used (45 or 43). Example: at index 5, if row 4 is not a big
		// card but row 3 is, a Facebook ad gets 47. Other scenarios use the default mapping, and a
		// null list or ad gives 0.
		int arrangement;

		if (ad != null && "15".equals(ad.adSpaceId)) {
			arrangement = ad.adStyleType;
		} else {
			if (list != null && ad != null) {
				if ("0x010100".equalsIgnoreCase(entity.scenario) || "0x010105".equalsIgnoreCase(entity.scenario) || "0x010103".equalsIgnoreCase(entity.scenario) || "0x010108".equalsIgnoreCase(entity.scenario) || "0x010104".equalsIgnoreCase(entity.scenario) || "0x010180".equalsIgnoreCase(entity.scenario) || "0x010110".equalsIgnoreCase(entity.scenario) || "0x01011e".equalsIgnoreCase(entity.scenario) || "0x01010d".equalsIgnoreCase(entity.scenario) || "0x010128".equalsIgnoreCase(entity.scenario) || "0x010115".equalsIgnoreCase(entity.scenario) || "0x010118".equalsIgnoreCase(entity.scenario) || "0x010103".equalsIgnoreCase(entity.scenario) || "0x01010c".equalsIgnoreCase(entity.scenario) || "0x010104".equalsIgnoreCase(entity.scenario) || "0x01011f".equalsIgnoreCase(entity.scenario) || "0x010111".equalsIgnoreCase(entity.scenario)) {
					int size = list.size();
					if (index - 1 >= 0 && list.get(index - 1).isBigCardDisplay()) {
						arrangement = "Google".equals(ad.source) ? 49 : 47;
					} else if (index - 2 >= 0 && list.get(index - 2).isBigCardDisplay()) {
						arrangement = "Google".equals(ad.source) ? 49 : 47;
					} else if (index + 1 < size && list.get(index + 1).isBigCardDisplay()) {
						arrangement = "Google".equals(ad.source) ? 49 : 47;
					} else if (index + 2 < size && list.get(index + 2).isBigCardDisplay()) {
						arrangement = "Google".equals(ad.source) ? 49 : 47;
					} else {
						arrangement = "Google".equals(ad.source) ? 45 : 43;
					}
				} else {
					arrangement = getDefaultAdArrangement(ad);
				}
			} else {
				arrangement = 0;
			}
		}
		return arrangement;
	}

	/**
	 * Keeps styles 27, 39, 43, 45 and 49, and keeps any style when mediaType is 47. Styles 37, 17
	 * and 21 become full-image (45 for Google, 43 otherwise); all others become text-image (49 or
	 * 47). Example: a Facebook ad with style 15 and mediaType 0 maps to 47.
	 */
	private int getDefaultAdArrangement(AdModel ad) {
		int view;
		if (27 == ad.adStyleType || 39 == ad.adStyleType || 43 == ad.adStyleType || 47 == ad.mediaType || 45 == ad.adStyleType || 49 == ad.adStyleType) {
			view = ad.adStyleType;
		} else {
			if (37 == ad.adStyleType || 17 == ad.adStyleType || 21 == ad.adStyleType) {
				view = "Google".equals(ad.source) ? 45 : 43;
			} else {
				view = "Google".equals(ad.source) ? 49 : 47;
			}
		}
		return view;
	}

}
