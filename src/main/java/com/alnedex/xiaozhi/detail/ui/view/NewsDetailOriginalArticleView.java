/*
 * Fills a strip with two optional actions for a FlowNewsinfo. One opens the article's source URL
 * in NewsDetailNativeActivity; the other opens NewsDetailFeedbackActivity with the content id.
 * bind decides which buttons to show and attaches their click handlers. Each click also reports an
 * analytics event carrying the content id and publisher.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.detail.ui.NewsDetailFeedbackActivity;
import com.alnedex.xiaozhi.detail.ui.NewsDetailNativeActivity;

import org.json.JSONObject;

public class NewsDetailOriginalArticleView extends RelativeLayout{

	private Context context;
	private TextView openSrcBtn,openReportBtn;
	
	public NewsDetailOriginalArticleView(Context context) {
		super(context);
		initView(context);
	}
	
	public NewsDetailOriginalArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		this.context = context;
		View v = inflate(context, R.layout.news_open_src_layout, this);
		openSrcBtn = (TextView) v.findViewById(R.id.open_src_btn);
		openReportBtn = (TextView) v.findViewById(R.id.open_report_btn);
	}
	
	/**
	 * 绑定打开原文的逻辑
	 * @param newsInfo 新闻数据
	 */
	public void bind(final FlowNewsinfo newsInfo){
		
		// Null data leaves the view untouched; otherwise the whole view becomes visible. Neither
		// button is hidden here, so each stays as the layout or an earlier bind left it.
		if(newsInfo == null){
			return;
		}
		
		setVisibility(View.VISIBLE);
		
		//linkType为256并且有源链接的时候，才显示原文连接
		if(newsInfo.linkType == 256 && newsInfo.linkType == 256 && newsInfo.newsDetailInfo != null 
				&& !TextUtils.isEmpty(newsInfo.newsDetailInfo.url)){
			openSrcBtn.setVisibility(View.VISIBLE);
			openSrcBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Asks the parent and grandparent not to intercept the rest of this touch
					// sequence.
					if (v.getParent() != null && v.getParent().getParent() != null) {
						v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
					}

					if (v.getParent() != null) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
					}
					
					// linkType is set to 1 only around startActivity and then restored. The extras
					// sent with the intent therefore carry 1, while this shared object keeps its
					// original value afterwards.
					int linkType = newsInfo.linkType;
					newsInfo.linkType =  1;
					
					//打开内置浏览器
					Intent intent = new Intent(context,NewsDetailNativeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("extra_info", newsInfo);
					bundle.putString("url", newsInfo.newsDetailInfo.url);
					intent.putExtras(bundle);
					intent.putExtra("from_open_original", true);
					context.startActivity(intent);
					newsInfo.linkType = linkType;
					
					//打点,只打，content_id和publisher
					JSONObject object = new JSONObject();
					
					// Tracking runs after the activity launch, and any failure building or sending
					// the event is only printed, so it does not block the navigation.
					try {
						object.put("content_id", newsInfo.contentId);
						object.put("publisher", newsInfo.source);
						AnalyticsReporter.trackEventJson(context, "originalarticle_button_click", object);
					} catch (Exception e) {
	                    e.printStackTrace();
	                }
				}
			});
		}
		
		//举报
		if((newsInfo.contentType & 1) == 1){
			// Shown only when the lowest bit of contentType is set: a contentType of 3 shows the
			// button, and 2 does not.
			openReportBtn.setVisibility(View.VISIBLE);
			openReportBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("", "onClick: hehe");
					if(newsInfo != null){
						Intent report = new Intent(context,NewsDetailFeedbackActivity.class);
						// Only the content id is passed under the EXTRA_FLOW_NEWS_INFO key, not
						// the whole news object.
						report.putExtra(NewsDetailFeedbackActivity.EXTRA_FLOW_NEWS_INFO, newsInfo.contentId);
						context.startActivity(report);
						
						//打点,只打，content_id和publisher
						JSONObject object = new JSONObject();
						
						try {
							object.put("content_id", newsInfo.contentId);
							object.put("publisher", newsInfo.source);
							AnalyticsReporter.trackEventJson(context, "report_bottom_click", object);
						} catch (Exception e) {
		                    e.printStackTrace();
		                }
					}
				}
			});
		}
	}
}
