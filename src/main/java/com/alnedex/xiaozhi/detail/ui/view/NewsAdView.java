/*
 * Hosts one native ad inside a list item and reports its lifecycle to AdStatistics. loadAd chooses
 * a scenario from the placeholder index, records a demand and asks AdManager for ads; on load the
 * first ad's view replaces the children, padding is set and success is reported, and on failure a
 * no-fill is reported. onItemShow and onItemUnShow, called as the item enters and leaves the
 * screen, report requests, exposures and fill timeouts, gated by demandState and the shown and
 * placeholderReported flags. release sets released so later callbacks stop, and destroys the
 * loader.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.misadex.AdModel;
import com.misadex.loader.AdLoadCallback;
import com.misadex.loader.AdLoader;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.setting.AdConfig;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.xiaozhi.application.XZAplication;

import java.util.ArrayList;

public class NewsAdView extends LinearLayout
{
	private Context context;

	public interface OnAdViewListener
	{
		void onAdLoaded(AdModel adModel);
	}

	private String scenario = "";
	private String trackingId = "";

	private FlowNewsinfo newsInfo = null;

	private boolean shown = false;
	private boolean adReady = false;
	private AdModel adModel = null;
	private boolean placeholderReported = false;

	/**
	 * Moves NONE to SEND in reportOriginalAdDemand, SEND to SUCCESS or NO_FILL on the result, and
	 * back to NONE in reportFillTimeOut so a later onItemShow can send a new demand.
	 */
	private int demandState = DEMAND_STATE_NONE;
	private static final int DEMAND_STATE_NONE = 0;
	private static final int DEMAND_STATE_SEND = 1;
	private static final int DEMAND_STATE_SUCCESS = 2;
	private static final int DEMAND_STATE_NO_FILL = 3;
	/**
	 * Base for every elapsed time in fill reports; reset each time a demand is sent.
	 */
	private Long demandStartTime = System.currentTimeMillis();

	public NewsAdView(Context context)
	{
		super(context);
		this.context = context;

	}

	public NewsAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

	}

	public void loadAd(final String adIndex,FlowNewsinfo newsInfo, final OnAdViewListener listener)
	{

		if (context == null) { return; }
		this.newsInfo = newsInfo;
		// Placeholders "2" and "3" use fixed scenarios; any other index reads newsInfo.scenario,
		// so newsInfo must be non-null there.
		switch (adIndex) {
			case "2":
				scenario = "0x050cff";

				break;
			case "3":
				scenario = "0x070dff";

				break;
			default:
				scenario = newsInfo.scenario;
                break;

		}

		LogFactory.createLog().i("initData");

		final String finalAdIndex = adIndex;
		String adId = AdStatistics.buildAdId(adIndex, scenario, -1);
		boolean isAdPlaceHolderEnable = isAdPlaceHolderEnabled(adIndex);
		//检查有没有开广告
		if (isAdPlaceHolderEnable) {
			reportOriginalAdDemand(adIndex);
			AdManager.getInstance().loadAdView("",context, scenario, adIndex, -1, adId, new AdLoadCallback() {
				@Override
				public void onAdLoaded(ArrayList<AdModel> adModels, String extra) {
					// context is cast to Activity. A finishing Activity, an empty result or an
					// earlier release makes the view release itself and ignore the ads.
					if (((Activity) context).isFinishing()
							|| adModels == null
							|| adModels.size() == 0
							|| released)
					{
						release();
						return;
					}

					// Only the first ad is used; the others are ignored.
					adModel = adModels.get(0);
					if (adModel!=null){
						adModel.scenario = scenario;
						adModel.placeholder = finalAdIndex;
						try {
							View adView = adModel.getAdView();
							if (adView != null)
							{
								int padding12 = DensityUtils.dp2px(context, 12);
								removeAllViews();
								addView(adView);
								// Placeholder "14" keeps its current padding; adType 1 gets 12 dp
								// on all sides, ads whose platform matches the named string get
								// none, and the rest get 12 dp top and bottom only.
								if (!"14".equals(adModel.placeholder))
								{
									if (adModel.adType == 1)
									{
										setPadding(padding12, padding12, padding12, padding12);
									}
									else if ("Torrobex".equalsIgnoreCase(adModel.platform))
									{
										setPadding(0, 0, 0, 0);
									}
									else
									{
										setPadding(0, padding12, 0, padding12);
									}
								}
								// A positive fixed height on the ad view is copied to this view's
								// own layout params.
								LayoutParams lp = (LayoutParams) adView.getLayoutParams();
								lp.gravity = Gravity.CENTER;

								setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams params = getLayoutParams();
								if (params != null && lp.height > 0)
								{
									params.height = lp.height;
								}
								if (listener != null)
								{
									listener.onAdLoaded(adModel);
								}
								reportDemandSuccess(finalAdIndex);
								// Reporting and exposure happen here only when the view is already
								// attached. Otherwise onItemShow does them when the item scrolls
								// in.
								if (getParent() != null)
								{
									if (!placeholderReported)
									{
										reportAdRequest(finalAdIndex);
									}
									showAd();
								}

								LogFactory.createLog().i("load ad add view. adType=" + adModel.adType);
							} else {
								setVisibility(GONE);
								LogFactory.createLog().i("load ad return view is null");
							}
						}catch (IndexOutOfBoundsException e)
						{
							setVisibility(GONE);
							LogFactory.createLog().e("load ad IndexOutOfBoundsException : " + e.toString());
						}catch (NoSuchMethodError e)
						{
							setVisibility(GONE);
							LogFactory.createLog().e("load ad NoSuchMethodError" + e.toString());
						}catch (Exception e)
						{
							setVisibility(GONE);
							LogFactory.createLog().e("load ad Exception" + e.toString());
						}catch (Error e)
						{
							setVisibility(GONE);
							LogFactory.createLog().e("load ad Error" + e.toString());
						}

						// If the view could not be built or an error was caught, demandState is
						// not SUCCESS, so the failure path below reports a no-fill for this
						// demand.
						if (demandState != DEMAND_STATE_SUCCESS) {
							onAdFailed("Get ad success, create adView failed!", extra);
						}

					}


				}

				@Override
				public void onAdFailed(String reason, String extra) {
					// Failures after release or while finishing only release; otherwise a no-fill
					// is recorded, and the request is counted if onItemShow had not already
					// counted it.
					if (((Activity) context).isFinishing() || released)
					{
						release();
						return;
					}

					reportDemandNoFill(finalAdIndex);
					if (!placeholderReported)
					{
						reportAdRequest(finalAdIndex);
					}

					LogFactory.createLog().e("load ad Error" + reason);

				}

				@Override
				public void onAdClicked(AdModel adModel, String extra) {

				}

				@Override
				public void onAdShown(AdModel adModel, String extra) {
					NewsAdView.this.trackingId = adModel.trackingId;
				}

				@Override
				public void onLoaderAttached(AdLoader adLoader) {
					// Kept so release can destroy the loader.
					NewsAdView.this.adHandle = adLoader;
				}
			});
		}else{
			LogFactory.createLog().i("AdProvider is null return");
		}
	}

	/**
	 * 列表项滑入屏幕
	 */
	public void onItemShow(final String adIndex){
		LogFactory.createLog().i("onItemShow() - placeHolder = " + adIndex +", isShow = " + shown);
		if (!shown) {
			boolean isAdPlaceHolderEnable = isAdPlaceHolderEnabled(adIndex);
			LogFactory.createLog().i("onItemShow() - isAdPlaceHolderEnable = " + isAdPlaceHolderEnable);

			// After a no-fill, no new request or demand is reported. reportOriginalAdDemand also
			// does nothing unless the state is NONE.
			if (isAdPlaceHolderEnable && demandState != DEMAND_STATE_NO_FILL) {
				reportAdRequest(adIndex);
				reportOriginalAdDemand(adIndex);
			}
			showAd();

			// shown turns true here only if showAd succeeded in this call, so this fill report
			// goes out once, with the time since the demand started.
			if (shown && isAdPlaceHolderEnable) {
				String adId = AdStatistics.buildAdId(adIndex,scenario,-1);
				AdStatistics.reportFillSuccessPending(adModel, adIndex, scenario,
						System.currentTimeMillis() - demandStartTime, adId);
			}
		}
	}

	/**
	 * 滑出屏幕
	 */
	public void onItemUnShow(final String adIndex){
		LogFactory.createLog().i("onItemUnShow() - placeHolder = " + adIndex);
		if (isAdPlaceHolderEnabled(adIndex)) {
			// Leaving the screen unshown reports a timeout and resets the state to NONE, except
			// after a no-fill.
			if (!shown && demandState != DEMAND_STATE_NO_FILL) {
				reportFillTimeOut(adIndex);
			}
		}

		if (!shown && adModel != null) {
			if (adModel.getReporter() != null) {
				adModel.getReporter().onUnshown();
			}
		}
	}

	/**
	 * 展示广告并上报曝光，只执行一次
	 */
	private void showAd()
	{
		// Returns without setting shown, so a later call, e.g. after the ad loads, can still show
		// it.
		if (adModel == null || TextUtils.isEmpty(adModel.scenario) || TextUtils.isEmpty(adModel.adId + ""))
		{
			LogFactory.createLog().i("showAd return");
			return;
		}

		if (!shown)
		{
			try
			{
				if (adModel != null && newsInfo != null && adModel.getReporter() != null)
				{
					adModel.getReporter().reportAdShown(adModel, scenario, System.currentTimeMillis() + "",
							newsInfo.contentId);
					LogFactory.createLog().i(
							"NewsAdView malacca show************************");
				}
				LogFactory.createLog()
						.i("NewsAdView all show************************");
			} catch (NumberFormatException e)
			{
				LogFactory.createLog().e(e.toString());
			}
			// Set even when no reporter or newsInfo was there, so the exposure is never retried
			// for this view.
			shown = true;

		}

	}


	private AdLoader adHandle = null;
	private boolean released = false;

	public void release()
	{
		// Callbacks check released; the loader is destroyed and adModel cleared only if a loader
		// was attached.
		released = true;
		if (adHandle != null)
		{
			adHandle.destroy();
			adHandle = null;
			adModel = null;
		}


	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Dims the ad to half opacity in night mode each time the view is attached.
		if (((XZAplication)context.getApplicationContext()).nightMode)
		{
			setAlpha(0.5f);
		} else
		{
			setAlpha(1.0f);
		}
		LogFactory.createLog().i("onAttachedToWindow");
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.VISIBLE)
		{
			LogFactory.createLog().i("onWindowVisibilityChanged VISIBLE: " + visibility);
		} else
		{
			LogFactory.createLog().i("onWindowVisibilityChanged INVISIBLE: " + visibility);
		}
	}


	private static boolean isAdPlaceHolderEnabled(String placeholder)
	{
		return AdConfig.getInstance(XZAplication.getInstance()).hasAdProviders(placeholder);
	}


	/**
	 * Sends at most one demand per cycle: it needs a scenario and the NONE state.
	 */
	private void reportOriginalAdDemand(final String placeholder){
		if (TextUtils.isEmpty(scenario)) {
			LogFactory.createLog().d("reportOriginalAdDemand() - return: mAdScenario = null");
			return;
		}

		if (demandState != DEMAND_STATE_NONE) {
			LogFactory.createLog().d("reportOriginalAdDemand() - return: mAdDemandState = " + demandState);
			return;
		}

		LogFactory.createLog().d("reportOriginalAdDemand()");

		demandState = DEMAND_STATE_SEND;
		demandStartTime = System.currentTimeMillis();
		String adId = AdStatistics.buildAdId(placeholder,scenario,-1);
		AdStatistics.reportOriginalDemandB(placeholder, scenario, adId);
	}

	/**
	 * 广告填充超时
	 */
	private void reportFillTimeOut(final String placeholder) {
		if(TextUtils.isEmpty(scenario))  {
			LogFactory.createLog().d("reportAdDemandFillTimeOut() - return: mAdScenario = " + scenario
					+", isShow = " + shown);
			return;
		}

		LogFactory.createLog().d("reportAdDemandFillTimeOut()");
		demandState = DEMAND_STATE_NONE;
		String adId = AdStatistics.buildAdId(placeholder,scenario,-1);
		long wastTime = System.currentTimeMillis()-demandStartTime;
		AdStatistics.reportFillTimeout(placeholder, scenario, wastTime, adId);
	}

	private void reportDemandSuccess(final String placeholder) {
		LogFactory.createLog().d("reportAdDemandSuccess -");
		if (demandState == DEMAND_STATE_SEND)  {
			String adId = AdStatistics.buildAdId(placeholder,scenario,-1);
			AdStatistics.reportFillSuccessPending(adModel, placeholder, scenario,
					System.currentTimeMillis() - demandStartTime, adId);
			demandState = DEMAND_STATE_SUCCESS;
		}
	}

	private void reportAdRequest(final String placeholder) {

		// Marks the request as counted so the load callbacks do not count it again after
		// onItemShow has.
		placeholderReported = true;
		AdStatistics.reportImpression(placeholder, 0);
	}

	private void reportDemandNoFill(final String placeholder) {
		LogFactory.createLog().d("reportAdDemandNoFill -");

		// Only the first result after a demand is reported; later calls leave the state unchanged.
		if (demandState == DEMAND_STATE_SEND)  {
			String adId = AdStatistics.buildAdId(placeholder,scenario,-1);
			AdStatistics.reportNoFill(placeholder, scenario, System.currentTimeMillis()-demandStartTime, adId);
			demandState = DEMAND_STATE_NO_FILL;
		}
	}
}
