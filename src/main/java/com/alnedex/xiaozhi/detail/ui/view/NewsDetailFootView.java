/*
 * Footer bar of the article page with back, comment entry, collect, comment-count badge and share
 * controls. The child views are looked up once at construction; bind then sets the collected state
 * and attaches click handlers that forward to a FootActionListener, and setCollected and
 * setCommentCount update the icon and badge later. The collected state lives in the collect view's
 * tag, which setCollected writes and the collect click reads. The context must be an Activity,
 * since both construction and the back button cast it.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.DebouncedClickListener;
import com.alnedex.xiaozhi.detail.presenter.CollectAnimator;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.widget.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFootView extends RelativeLayout {
	private Context context;
    private ImageView collectView;
    private TextView commentEdit;
    private ImageView backView;
    private BadgeView badgeView;
	private CollectAnimator favoritePresenter;
	private ImageView shareView;
	private ImageView commentCountView;

    /**
     * Callbacks for the footer buttons; every handler checks for a null listener before calling
     * one.
     */
    public interface FootActionListener {
        void onShareClick(View view);
        void onCommentClick();
        void onCollectClick();
        void onCommentCountClick();
        void onBackClick();
    }

    /**
     * Inflates the bar and looks up its views, then creates the animator that the collect click
     * checks.
     */
    public NewsDetailFootView(Context context) {
        super(context);
        init(context);
        favoritePresenter = new CollectAnimator(context);
    }

    public NewsDetailFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Creates the collect animator that the collect click reads.
        favoritePresenter = new CollectAnimator(context);
    }

    /**
     * Inflates the bar into this layout and caches its child views; the badge is attached to the
     * comment count container and dimmed in night mode.
     */
    private void init(Context context) {
    	this.context = context;
		inflate(context, R.layout.layout_news_detail_foot_bar, this);
		RelativeLayout commentsCountContainer = (RelativeLayout) findViewById(R.id.detail_footer_comment_count_container);
		badgeView = new BadgeView(context, commentsCountContainer);
		badgeView.setBadgePosition(2);
		badgeView.setTextSize(8);
		backView = (ImageView)findViewById(R.id.detail_footer_home_back);
		
		if(((XZAplication)((Activity)context).getApplication()).nightMode){
			badgeView.setAlpha(0.5f);
        }
		
		collectView = (ImageView)findViewById(R.id.detail_footer_collect);
        shareView = (ImageView) findViewById(R.id.detail_footer_share);
		commentEdit = (TextView)findViewById(R.id.detail_footer_comment_edittext);
		commentCountView = (ImageView)findViewById(R.id.detail_footer_comment_count);
    }

    /**
     * bind dereferences newsinfo and info, so both must be non-null. Scenario "0x0106ff" forces
     * detailMode 1, and detailMode 1 stores info on newsinfo. The comment hint text is sized to
     * 60% of its line height, converted from px to sp.
     */
    public void bind(final FlowNewsinfo newsinfo, NewsDetailInfo info, final FootActionListener listener) {
        this.setVisibility(View.VISIBLE);
		float size = (float) (commentEdit.getLineHeight()*0.6);
		commentEdit.setTextSize(DensityUtils.px2sp(context, size));
		if(newsinfo != null && "0x0106ff".equals(newsinfo.scenario) ){
			info.detailMode = 1;
		}
		if(info.detailMode == 1){
			newsinfo.newsDetailInfo = info;
		}
		// Sets the tag that the collect handler casts to Boolean, so that cast has a value to
		// read.
		setCollected(newsinfo.isCollected());
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity)context).finish();
				Intent intent = new Intent(context,MainHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				if(listener != null){
					listener.onBackClick();
				}
				AnalyticsReporter.trackEvent(context, "article_back_to_index");
			}
		});

		// With comments allowed, the hint text is cleared and the background follows night mode;
		// otherwise the layout's own text and background stay.
		if(info.allowComment != 0){
			commentEdit.setText("");
			if(((XZAplication)context.getApplicationContext()).nightMode){
	            commentEdit.setBackgroundResource(R.color.write_comment_bg_color);
	        }else{
				commentEdit.setBackgroundResource(R.color.news_detail_comm_text_bg);
	        }
		}
		
		commentEdit.setOnClickListener(new DebouncedClickListener() {
			@Override
			protected void handleClick(View v) {
				if(listener != null){
					listener.onCommentClick();
					LogFactory.createLog().i("NoDoubleClickListener");
				}
			}
		});
        
		collectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat clicks and clicks made while the animation is still
				// running.
				if(CommonUtils.isQuickClick(collectView.getId()) || favoritePresenter.animating) return;
				favoritePresenter.playCollectAnimation(collectView);
				if(listener != null){
					listener.onCollectClick();
					// The tag is read after onCollectClick returns, so the add-to-favorites event
					// is sent only if the tag is true at that moment; a missing or empty scenario
					// is reported as "0".
					if((Boolean) collectView.getTag()){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("content_id", newsinfo.contentId);
							jsonObject.put("content_type", StringUtils.intToHexString(newsinfo.contentType,8));
							jsonObject.put("from", "article_bottom_addtofav");
							if(newsinfo.scenario != null && !newsinfo.scenario.isEmpty()){
								jsonObject.put("scenario", newsinfo.scenario);
							}else{
								jsonObject.put("scenario", "0");
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AnalyticsReporter.trackEventJson(context, "article_addtofav", jsonObject);
					}
				}
			}
		});
		
		commentCountView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onCommentCountClick();
			 }
			}
		});
		commentCountView.setFocusable(false);
		
		shareView.setVisibility(View.VISIBLE);
		this.shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onShareClick(view);
				}
			}
		});
    }

    /**
     * Switches the icon and stores the state as a Boolean tag; does nothing if the collect view is
     * missing.
     */
    public void setCollected( boolean b){
		if(collectView != null){
			if( b ){
				this.collectView.setImageResource(R.drawable.news_detail_collection_icon_pressed);
				collectView.setTag(true);
			}else{
				this.collectView.setImageResource(R.drawable.news_detail_collection_icon_normal);
				collectView.setTag( false);
			}
		}
	}

	/**
	 * Shifts the badge margin by digit count: 15 dp for one digit, 11 for two, 7 for three and 3
	 * for more, with 4 dp vertical each time. Empty input is ignored, and "0" sets the margins but
	 * neither sets the text nor shows the badge, so a badge already shown keeps its old count.
	 */
	public void setCommentCount(String commentCount) {
		if(StringUtils.isEmpty(commentCount)) return;
		switch (commentCount.length()) {
		case 1:
			badgeView.setBadgeMargin(DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 4));
			break;
		case 2:
			badgeView.setBadgeMargin(DensityUtils.dp2px(context, 11), DensityUtils.dp2px(context, 4));
			break;
		case 3:
			badgeView.setBadgeMargin(DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 4));
			break;
		default:
			badgeView.setBadgeMargin(DensityUtils.dp2px(context, 3), DensityUtils.dp2px(context, 4));
			break;
		}
		if(!commentCount.equals("0")){
			badgeView.setText(commentCount);
			badgeView.show();
		}
	}
	
}
