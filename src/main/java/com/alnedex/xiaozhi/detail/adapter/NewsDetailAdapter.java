/*
 * Feeds a RecyclerView that shows one article's detail page as a list of typed rows: title, body,
 * web or YouTube header, share grid, mood poll, section headers, related articles, ad slots,
 * comments and a load-more footer. Each BaseDetail in the shared items list carries an itemType
 * that getItemViewType returns. onCreateViewHolder turns that type into a holder class, and for
 * types 1 and 14 it also uses the article's linkType. onBindViewHolder then dispatches on the
 * holder's class to one bind method, and most single-article rows use a bound flag so they are
 * filled once per holder. The owner must call onRecyclerItemShow and onRecyclerItemHide as rows
 * enter and leave the screen, so ad impressions and fill timeouts get reported, and call
 * releaseAds when ad rows are no longer needed.
 */
package com.alnedex.xiaozhi.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misadex.AdModel;
import com.misadex.loader.AdManager;
import com.misadex.loader.AdStatistics;
import com.misadex.setting.AdConfig;
import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.BaseDetail;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.datasdk.model.Imgs;
import com.alnedex.datasdk.model.NewsDetailInfo;
import com.alnedex.mata.R;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.se.config.MustParam;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.common.AnalyticsKeys;
import com.alnedex.xiaozhi.common.AvatarPicker;
import com.alnedex.xiaozhi.common.GuideLoginDialogHelper;
import com.alnedex.xiaozhi.common.MoodPollGuideHelper;
import com.alnedex.xiaozhi.common.PollCodeStore;
import com.alnedex.xiaozhi.common.ShareUtil;
import com.alnedex.xiaozhi.detail.model.DetailModule;
import com.alnedex.xiaozhi.detail.model.NewsDetailPollModel;
import com.alnedex.xiaozhi.detail.model.Poll;
import com.alnedex.xiaozhi.detail.navigation.DetailNavigator;
import com.alnedex.xiaozhi.detail.presenter.CommentPresenter;
import com.alnedex.xiaozhi.detail.presenter.PollPresenter;
import com.alnedex.xiaozhi.detail.ui.view.NewsAdView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailBottomSubscriptionView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailContent;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailOriginalArticleView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailPollView;
import com.alnedex.xiaozhi.detail.ui.view.NewsDetailTitleView;
import com.alnedex.xiaozhi.detail.ui.view.NewsSharedDialog;
import com.alnedex.xiaozhi.widget.CCircleImageView;
import com.alnedex.xiaozhi.widget.NewsAdContainer;
import com.alnedex.xiaozhi.widget.listview.IListViewFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The items list is stored by reference, so the caller changes rows in that same list and then
 * notifies this adapter.
 */
public class NewsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// list item 加载中、已经加载
	public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

		/**
		 * The load-more layout's root view is itself cast to IListViewFooter, so that layout's
		 * root must implement it.
		 */
		private IListViewFooter footer;

		public LoadMoreViewHolder(View itemView) {
			super(itemView);

			footer = (IListViewFooter) itemView;
		}
	}

	/**
	 * Holds the empty comment placeholder row (type 10). onBindViewHolder matches it but sets
	 * nothing.
	 */
	public class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}

	}

	// 广告 item
	public class AdViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Wraps a NewsAdView for item types 2, 8 and 12. The ad is requested when the holder is
		 * created, and no bind method touches it afterwards.
		 */
		public AdViewHolder(View itemView) {
			super(itemView);
		}
	}

	// 留言 item
	public class CommentViewHolder extends RecyclerView.ViewHolder {

		public CCircleImageView avatar;
		public TextView nickName;
		public TextView time;
		public TextView content;
		public TextView source;
		public TextView praiseCount;
		public ImageView praiseIcon;
		public View divider;
		public ImageView replyIcon;
		public ImageView locationIcon;
		public TextView fromWhere;

		public CommentViewHolder(View itemView) {
			super(itemView);

			avatar = (CCircleImageView) itemView.findViewById(R.id.comment_nick_img);
			nickName = (TextView) itemView.findViewById(R.id.comment_nick_text);
			time = (TextView) itemView.findViewById(R.id.comment_time);
			content = (TextView) itemView.findViewById(R.id.comment_content);
			source = (TextView) itemView.findViewById(R.id.comment_source);
			praiseCount = (TextView) itemView.findViewById(R.id.comment_praise_num);
			praiseIcon = (ImageView) itemView.findViewById(R.id.comment_praise_img);
			divider = itemView.findViewById(R.id.comment_div);
			replyIcon = (ImageView) itemView.findViewById(R.id.comment_reply_img);
			locationIcon = (ImageView) itemView.findViewById(R.id.location_ic);
			fromWhere = (TextView) itemView.findViewById(R.id.fromWhereTv);
		}
	}

	// 相关阅读 item
	public class SearchResultViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Holds the same view as the inherited itemView. bindSearchResult sets the row's click
		 * listener on it.
		 */
		private View itemView;
		private TextView title;
		private TextView label;
		private TextView time;
		private TextView source;
		private ImageView image;

		public SearchResultViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			title = (TextView) itemView.findViewById(R.id.news_title_tv);
			label = (TextView) itemView.findViewById(R.id.news_lable);
			source = (TextView) itemView.findViewById(R.id.news_title_src);
			time = (TextView) itemView.findViewById(R.id.news_title_time);
			image = (ImageView) itemView.findViewById(R.id.news_img);
		}
	}

	// 心情 item
	public class PollViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindPoll, so the poll data, the click listener and the saved vote are
		 * applied once per holder. A recycled holder keeps the state it already shows.
		 */
		public boolean bound = false;

		private NewsDetailPollView pollView;

		public PollViewHolder(View itemView) {
			super(itemView);

			// The root of the mood layout is itself the NewsDetailPollView.
			pollView = (NewsDetailPollView) itemView;
		}
	}

	// 留言头部（评论、热门留言） item
	public class ListHeaderViewHolder extends RecyclerView.ViewHolder {

		private View colorBar;
		private TextView headerText;
		private TextView headerSubText;

		public ListHeaderViewHolder(View itemView) {
			super(itemView);

			colorBar = itemView.findViewById(R.id.news_list_header_color);
			headerText = (TextView) itemView.findViewById(R.id.news_list_header_text);
			headerSubText = (TextView) itemView.findViewById(R.id.news_list_header_subtext);
		}
	}

	// 分享 item
	public class ShareViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindShare, so the grid adapter and click listener are created only once
		 * per holder.
		 */
		public boolean bound = false;

		private GridView shareGrid;

		public ShareViewHolder(View itemView) {
			super(itemView);

			shareGrid = (GridView) itemView.findViewById(R.id.mShareGrid);
		}
	}

	// youtube item
	public class YoutubeViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindYoutube, so the title and original-link views are filled only once.
		 */
		public boolean bound = false;

		private NewsDetailTitleView titleView;
		private NewsDetailOriginalArticleView originalView;

		public YoutubeViewHolder(View itemView) {
			super(itemView);

			titleView = (NewsDetailTitleView) itemView.findViewById(R.id.news_title_view);
			originalView = (NewsDetailOriginalArticleView) itemView.findViewById(R.id.news_original_article);
		}
	}

	// webview item
	public class WebViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindWebView. That bind stores nothing else in this holder.
		 */
		public boolean bound = false;

		public WebViewHolder(View itemView) {
			super(itemView);
		}
	}

	// title + content + 底部订阅 + 原文链接 item
	public class NativeTitleViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindNativeTitle. After that, only a pending text-size refresh reaches
		 * this holder's content.
		 */
		public boolean bound = false;
		/**
		 * Holds the same view as the inherited itemView.
		 */
		public View itemView;

		private NewsDetailTitleView titleView;
		public NewsDetailContent content;
		private NewsDetailBottomSubscriptionView subscriptionView;
		private NewsDetailOriginalArticleView originalView;

		public NativeTitleViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			titleView = (NewsDetailTitleView) itemView.findViewById(R.id.news_title_view);
			content = (NewsDetailContent) itemView.findViewById(R.id.content);
			subscriptionView = (NewsDetailBottomSubscriptionView) itemView.findViewById(R.id.bottomSubscriptionView);
			originalView = (NewsDetailOriginalArticleView) itemView.findViewById(R.id.news_original_article);
		}
	}

	// 底部订阅 item
	public class BottomSubscriptionViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindBottomSubscription, so the subscription view receives its data
		 * once.
		 */
		public boolean bound = false;

		private NewsDetailBottomSubscriptionView subscriptionView;

		public BottomSubscriptionViewHolder(View itemView) {
			super(itemView);

			subscriptionView = (NewsDetailBottomSubscriptionView) itemView.findViewById(R.id.newsBottomSubscriptionView);
		}
	}

	// 原文链接 item
	public class OriginalArticleViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindOriginalArticle, so the original-link view is bound once.
		 */
		public boolean bound = false;

		private NewsDetailOriginalArticleView originalView;

		public OriginalArticleViewHolder(View itemView) {
			super(itemView);

			originalView = (NewsDetailOriginalArticleView) itemView.findViewById(R.id.news_detail_item_original);
		}
	}

	// 正文 item
	public class ContentViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindContent. Later binds can only refresh the text size.
		 */
		public boolean bound = false;
		public View itemView;
		public NewsDetailContent content;

		public ContentViewHolder(View itemView) {
			super(itemView);

			this.itemView = itemView;
			content = (NewsDetailContent) itemView.findViewById(R.id.news_detail_item_content);
		}
	}

	// title item
	public class TitleViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on the first bindTitle, so a recycled holder keeps the article it first showed.
		 */
		public boolean bound = false;

		private NewsDetailTitleView titleView;

		public TitleViewHolder(View itemView) {
			super(itemView);

			titleView = (NewsDetailTitleView) itemView.findViewById(R.id.news_detail_item_title);
		}
	}

	public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}
	}

	//------------------------------------------------------------------------------------------------------------------

	private Context context;
    /**
     * Created from the constructor's context and used for every row layout. showPraisePopup gets
     * its own inflater separately.
     */
    private LayoutInflater inflater;
	/**
	 * Rows to show, indexed by adapter position. Each row's itemType chooses its holder, and bind
	 * methods cast the row after an instanceof check.
	 */
	private ArrayList<BaseDetail> items;
	/**
	 * The article being shown. Its linkType chooses the top-row layout, and the share, poll,
	 * ad-loading and related-click code read its ids from it.
	 */
	private FlowNewsinfo newsDetail;
	/**
	 * When set to 1, ads are neither requested nor shown, and ad show and hide callbacks are
	 * skipped. It is read when holders are created, so set it before rows are laid out.
	 */
	private int viewMode;

	/**
	 * Rows that addItem registered. onRecyclerItemShow skips one impression report for each entry
	 * and then removes it.
	 */
	private List<FlowNewsinfo> trackedItems = new ArrayList<>();
	/**
	 * Every NewsAdView created here, kept so releaseAds can free all of them, including those
	 * whose holders were recycled. It becomes null after release.
	 */
	private ArrayList<NewsAdView> adViews = new ArrayList<>();

	/**
	 * Set from outside through setRefreshPending. Consumed by the next bindContent or
	 * bindNativeTitle, and cleared by any first bind of a content-bearing row.
	 */
	private boolean refreshPending = false;
	/**
	 * Passed to NewsAdView.loadAd at holder creation, so it must be set before the ad rows are
	 * created.
	 */
	private NewsAdView.OnAdViewListener adCallback;
	private String fromPage;

	private PollPresenter pollPresenter;
	private CommentPresenter commentPresenter;

	/**
	 * Numbers ad rows that have no adKey and no adspacePosition yet. Each such row takes the next
	 * value, starting at 1, and keeps it.
	 */
	private int adCounter = 0;
	/**
	 * Gates the impression tracking in bindAdContainer. Nothing in this class changes it.
	 */
	private boolean adEnabled = true;

	/**
	 * Created on the first liked tap and reused for every later popup.
	 */
	private PopupWindow popupWindow = null;

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public void setAdCallback(NewsAdView.OnAdViewListener callback) {
		adCallback = callback;
	}

	/**
	 * Nothing here is checked. newsDetail is dereferenced when rows of types 1, 2, 8, 12 and 14
	 * are created, so it must be non-null if such rows exist.
	 */
	public NewsDetailAdapter(Context context, ArrayList<BaseDetail> items, FlowNewsinfo newsDetail, String fromPage, PollPresenter pollPresenter, CommentPresenter commentPresenter) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.newsDetail = newsDetail;
		this.fromPage = fromPage;
		this.pollPresenter = pollPresenter;
		this.commentPresenter = commentPresenter;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes straight from the model. A type with no case in onCreateViewHolder
		// gets an empty placeholder view.
		return items.get(position).itemType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;

		// Types 1 and 14 also switch on newsDetail.linkType. For type 1, linkTypes 1 and 8192 get
		// the web holder, 64 gets the YouTube holder, and every other value gets the native title
		// plus content holder. For type 14, 1 and 8192 again get the web holder and every other
		// value gets a body-only holder.
		switch (viewType) {
			case 1:
				switch (newsDetail.linkType) {
					case 1:
					case 8192:
						LogFactory.createLog().i("onCreateViewHolder webview");
						holder = new WebViewHolder(inflater.inflate(R.layout.news_detail_item_title_content_web_parent, parent, false));
						break;
					case 2:
					case 4:
					case 256:
					case 4096:
						LogFactory.createLog().i("onCreateViewHolder native");
						holder = new NativeTitleViewHolder(inflater.inflate(R.layout.news_detail_item_title_content, parent, false));
						break;
					case 64:
						LogFactory.createLog().i("onCreateViewHolder youtube");
						holder = new YoutubeViewHolder(inflater.inflate(R.layout.news_detail_item_title_content_youtube, parent, false));
						break;
					default:
						holder = new NativeTitleViewHolder(inflater.inflate(R.layout.news_detail_item_title_content, parent, false));
						break;
				}
				break;
			case 2:
				// Each ad view is added to adViews as soon as it is inflated, so it stays listed
				// for releaseAds even after RecyclerView recycles its holder.
				NewsAdView adView = (NewsAdView) inflater.inflate(R.layout.news_detail_item_ad, parent, false);
				adViews.add(adView);
				// In viewMode 1 the view is still created and kept for releaseAds, but no ad is
				// requested. onRecyclerItemShow and onRecyclerItemHide also skip NewsAdView
				// callbacks in that mode.
				if (viewMode != 1) {
					// The placement strings "3", "2" and "13" for item types 2, 8 and 12 must
					// match the ones in onRecyclerItemShow and onRecyclerItemHide.
					adView.loadAd("3", newsDetail, adCallback);
				}
				holder = new AdViewHolder(adView);
				break;
			// Type 7 reuses the channel list's ad holder. In viewMode 1 its view is hidden at
			// creation, and bindRecommendAd hides it again on every bind.
			case 7:
				if (viewMode == 1) {
					View view = inflater.inflate(R.layout.channel_list_item_adx, parent, false);
					view.setVisibility(View.GONE);
					holder = new com.alnedex.xiaozhi.main.adapter.ChannelListAdapter.AdViewHolder(view); // 隐藏起来的
				} else {
					holder = new com.alnedex.xiaozhi.main.adapter.ChannelListAdapter.AdViewHolder(inflater.inflate(R.layout.channel_list_item_adx, parent, false));
				}
				break;
			case 8:
				NewsAdView adView2 = (NewsAdView) inflater.inflate(R.layout.news_detail_item_ad, parent, false);
				adViews.add(adView2);
				if (viewMode != 1) {
					adView2.loadAd("2", newsDetail, adCallback);
				}
				holder = new AdViewHolder(adView2);
				break;
			case 12:
				NewsAdView adViewThirteen = (NewsAdView) inflater.inflate(R.layout.news_detail_item_ad, parent, false);
				adViews.add(adViewThirteen);
				if (viewMode != 1) {
					adViewThirteen.loadAd("13", newsDetail, adCallback);
				}
				holder = new AdViewHolder(adViewThirteen);
				break;
			case 13:
				holder = new TitleViewHolder(inflater.inflate(R.layout.news_detail_item_title_parent, parent, false));
				break;
			case 14:
				switch (newsDetail.linkType) {
					case 1:
					case 8192:
						LogFactory.createLog().i("onCreateViewHolder webview");
						holder = new WebViewHolder(inflater.inflate(R.layout.news_detail_item_title_content_web_parent, parent, false));
						break;
					case 2:
					case 4:
					case 256:
					case 4096:
						LogFactory.createLog().i("onCreateViewHolder native");
						holder = new ContentViewHolder(inflater.inflate(R.layout.news_detail_item_content, parent, false));
						break;
					default:
						holder = new ContentViewHolder(inflater.inflate(R.layout.news_detail_item_content, parent, false));
						break;
				}
				break;
			case 15:
				holder = new OriginalArticleViewHolder(inflater.inflate(R.layout.news_detail_item_original, parent, false)); 			// 原文链接
				break;
			case 3:
				holder = new ShareViewHolder(inflater.inflate(R.layout.news_detail_item_share, parent, false)); 			// 分享
				break;
			case 4:
				holder = new ListHeaderViewHolder(inflater.inflate(R.layout.news_detail_list_header, parent, false)); 	// 评论(含热门评论)
				break;
			case 5:
				holder = new PollViewHolder(inflater.inflate(R.layout.news_detail_item_mood, parent, false)); 			// 心情
				break;
			case 6:
				holder = new SearchResultViewHolder(inflater.inflate(R.layout.item_search_news_result, parent, false)); 	// 相似推荐
				break;
			case 17:
				holder = new BottomSubscriptionViewHolder(inflater.inflate(R.layout.news_detail_item_bottom_subscription, parent, false)); 	// 底部订阅号
				break;
			case 9:
				holder = new CommentViewHolder(inflater.inflate(R.layout.item_comment_list_detail, parent, false)); 	// 用户评论
				break;
			case 10:
				holder = new EmptyViewHolder(inflater.inflate(R.layout.news_detail_empty_layout, parent, false)); 		// 评论空位
				break;
			case 11:
				holder = new LoadMoreViewHolder(inflater.inflate(R.layout.news_detail_loadmore, parent, false)); 		// 更多(留言)
				break;
			default:
				// A bare View keeps unknown types from breaking the list. No branch in
				// onBindViewHolder matches this holder, so it is never bound.
				holder = new PlaceholderViewHolder(new View(context));
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Dispatch goes by holder class rather than item type. AdViewHolder and
		// PlaceholderViewHolder match no branch, because their content is set at creation or is
		// absent.
		if (holder instanceof TitleViewHolder) {
			bindTitle(((TitleViewHolder) holder), position);
		} else if (holder instanceof ContentViewHolder) {
			bindContent(((ContentViewHolder) holder), position);
		} else if (holder instanceof OriginalArticleViewHolder) {
			bindOriginalArticle(((OriginalArticleViewHolder) holder), position);
		} else if (holder instanceof BottomSubscriptionViewHolder) {
			bindBottomSubscription(((BottomSubscriptionViewHolder) holder), position);
		} else if (holder instanceof NativeTitleViewHolder) {
			bindNativeTitle(((NativeTitleViewHolder) holder), position);
		} else if (holder instanceof WebViewHolder) {
			bindWebView(((WebViewHolder) holder), position);
		} else if (holder instanceof YoutubeViewHolder) {
			bindYoutube(((YoutubeViewHolder) holder), position);
		} else if (holder instanceof ShareViewHolder) {				// 分享
			bindShare(((ShareViewHolder) holder), position);
		} else if (holder instanceof ListHeaderViewHolder) {		// 列表头
			bindHeader(((ListHeaderViewHolder) holder), position);
		} else if (holder instanceof PollViewHolder) {				// 心情
			bindPoll(((PollViewHolder) holder), position);
		} else if (holder instanceof SearchResultViewHolder) {		// 相关推荐
			bindSearchResult(((SearchResultViewHolder) holder), position);
		} else if (holder instanceof com.alnedex.xiaozhi.main.adapter.ChannelListAdapter.AdViewHolder) {	// 广告
			bindRecommendAd(((com.alnedex.xiaozhi.main.adapter.ChannelListAdapter.AdViewHolder) holder), position);
		} else if (holder instanceof CommentViewHolder) {			// 用户评论、热门留言
			bindComment(((CommentViewHolder) holder), position);
		} else if (holder instanceof LoadMoreViewHolder) {			// 更多(留言)
			bindLoadMore(((LoadMoreViewHolder) holder), position);
		} else if (holder instanceof EmptyViewHolder) {				// 空位

		}
	}

	@Override
	public int getItemCount() {
		// Counts every row, headers and ads included, which is why bindComment's last-row check
		// sees the whole list.
		return items.size();
	}

	/**
	 * 释放广告的所有资源
	 */
	public void releaseAds() {
		// After this, adViews is null, so call it only once no more ad rows will be created. A
		// second call does nothing.
		if (adViews != null) {
			for (NewsAdView v : adViews) {
				v.release();
			}
			adViews = null;
		}
	}

	/**
	 * 绑定 title
	 * @param vh
	 * @param position
	 */
	private void bindTitle(TitleViewHolder vh, int position) {

		// The row is cast to FlowNewsinfo without a check, so a type-13 row must hold one.
		if (!vh.bound) {
			vh.bound = true;

			FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
			vh.titleView.setData(flowNewsinfo, fromPage);
		}

	}

	private void bindContent(ContentViewHolder vh, int position) {

		// The first bind clears refreshPending because bindNews lays the text out at the current
		// size. On later binds, a pending refresh only re-applies the text size to the existing
		// content. Example: setRefreshPending(true) followed by a rebind of this row calls
		// refreshTextSize once and clears the flag.
		if (items.get(position) instanceof FlowNewsinfo) {

			if (!vh.bound) {
				vh.bound = true;
				refreshPending = false;

				FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
				vh.content.bindNews(flowNewsinfo, null);
			}

			if (refreshPending) {
				refreshPending = false;

				vh.content.refreshTextSize();
			}
		}
	}

	private void bindOriginalArticle(OriginalArticleViewHolder vh, int position) {
		// Rebinding a holder that is already bound does nothing, even if its position now holds
		// another article.
		if (items.get(position) instanceof FlowNewsinfo) {
			if (!vh.bound) {
				vh.bound = true;
				FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
				vh.originalView.bind(flowNewsinfo);
			}
		}
	}

	private void bindBottomSubscription(BottomSubscriptionViewHolder vh, int position) {
		// Bound once per holder, like the other single-article rows.
		if (items.get(position) instanceof FlowNewsinfo) {
			if (!vh.bound) {
				vh.bound = true;
				FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
				vh.subscriptionView.setData(flowNewsinfo);
			}
		}
	}

	/**
	 * 绑定 title + content + 底部订阅
	 * @param vh
	 * @param position
	 */
	private void bindNativeTitle(NativeTitleViewHolder vh, int position) {
		// Applies the same once-then-refresh pattern as bindContent, but fills the title, body and
		// subscription views together.
		if (items.get(position) instanceof FlowNewsinfo) {

			if (!vh.bound) {
				vh.bound = true;
				refreshPending = false;

				FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
				vh.titleView.setData(flowNewsinfo, fromPage);
				vh.content.bindNews(flowNewsinfo, null);
				vh.subscriptionView.setData(flowNewsinfo);
			}

			if (refreshPending) {
				refreshPending = false;

				vh.content.refreshTextSize();
			}
		}
	}

	private void bindWebView(WebViewHolder vh, int position) {
		// Only marks the holder bound and clears refreshPending. Nothing from the article is set
		// on this view here.
		if (items.get(position) instanceof FlowNewsinfo) {
			if (!vh.bound) {
				vh.bound = true;
				refreshPending = false;
			}
		}
	}

	private void bindYoutube(YoutubeViewHolder vh, int position) {
		// Clears refreshPending on the first bind, the same as the other top rows, although this
		// row has no text content to refresh.
		if (items.get(position) instanceof FlowNewsinfo) {
			if (!vh.bound) {
				vh.bound = true;
				refreshPending = false;

				FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
				vh.titleView.setData(flowNewsinfo, fromPage);
				vh.originalView.bind(flowNewsinfo);
			}
		}
	}

	/**
	 * 分享
	 * @param vh
	 * @param position
     */
	private void bindShare(ShareViewHolder vh, int position) {

		// The grid adapter and click listener are created on the first bind only. The listener
		// reads newsDetail when tapped, so it always uses the current article.
		if (!vh.bound) {
			vh.bound = true;

			ShareGridAdapter adapter = new ShareGridAdapter(context);
			vh.shareGrid.setAdapter(adapter);
			vh.shareGrid.setVisibility(View.VISIBLE);
			vh.shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Sharing needs the loaded detail info for shareUrl and headImage, so taps
					// before that info arrives do nothing.
					if (newsDetail == null || newsDetail.newsDetailInfo == null) {
						return;
					}

					NewsDetailInfo info = newsDetail.newsDetailInfo;

					// Grid positions are mapped to share run types. Positions 0 and 1 pass
					// through, 2 becomes 3, 3 becomes 5, and any later position passes through
					// unchanged. Example: tapping the fourth cell (i=3) shares with runType 5.
					int runType = i;
					if(i==2){
						runType = 3;
					}else if(i==3){
						runType = 5;
					}
					try {
						NewsSharedDialog.shareToWithScenario(context,runType, "article_share", newsDetail.contentId, newsDetail.contentType,newsDetail.scenario);
						// An article with no list images gets one parsed from the detail's
						// headImage JSON, so the share carries an image. This changes newsDetail,
						// so once the parse succeeds later taps skip this step.
						if ( (newsDetail.listImages == null || newsDetail.listImages.size() == 0) && StringUtils.isNotEmpty(info.headImage)) {
							newsDetail.listImages = new ArrayList<Imgs>();
							newsDetail.listImages.add(Imgs.ImgsJsonParser.parse(new JSONObject(info.headImage)));
						}
						// Any exception in this block is caught and printed, so the tap simply
						// stops there. That includes a bad headImage JSON and a context that is
						// not an Activity.
						ShareUtil.shareNews((Activity) context,runType, newsDetail,info.shareUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void bindHeader(ListHeaderViewHolder vh, int position) {

		// No bound flag is used here, because several header rows can share recycled holders and
		// each must show its own module's color and texts.
		if (items.get(position) instanceof DetailModule) {

			DetailModule module = (DetailModule) items.get(position);
			vh.colorBar.setBackgroundColor(module.color);
			vh.headerText.setText(module.title);
			vh.headerSubText.setText(module.subTitle);
		}
	}

	/** 心情投票 */
	private void bindPoll(final PollViewHolder vh, final int position) {

		// The poll is bound once per holder. Binding sets the data, installs the tap listener,
		// then restores any earlier vote.
		if (items.get(position) instanceof Poll && !vh.bound) {

			vh.bound = true;

			final Poll poll = (Poll) items.get(position);
			vh.pollView.bindData(poll.items);
			vh.pollView.setOnPollViewClickListener(new NewsDetailPollView.PollItemClickListener() {
				@Override
				public void onItemClick(View pollItem, int selectIndex) {

					// Taps are ignored for an index past the list, for the already selected item,
					// and once the view has been locked against changes.
					if (pollPresenter == null) {
						return;
					}

					LogFactory.createLog().i("onClickPollItem() - 点击了 Poll 按钮：" + selectIndex);

					if (selectIndex >= poll.items.size() || vh.pollView.isItemSelected(selectIndex) || !vh.pollView.isModifySelect()) {
						return;
					}

					// The current selection is -1 when nothing is chosen yet, and in that case
					// there is no old choice to take a count from.
					int checkedIndex = vh.pollView.getSelectedItemIndex();

					NewsDetailPollModel pollModifyItem = poll.items.get(selectIndex);
					NewsDetailPollModel pollCancelItem = null;

					if (checkedIndex != -1) {
						pollCancelItem = poll.items.get(checkedIndex);
					}

					if (NetWorkUtil.isNetworkAvailable(context)) {
					}

					// The vote is handed to the presenter, and the counts are then changed locally
					// and the view redrawn here.
					pollPresenter.setPendingReport(String.valueOf(pollModifyItem.id), newsDetail.contentId, pollModifyItem.code);
					MobclickAgent.onEvent(context, "article_attitude_click", pollModifyItem.name);

					// The new choice gains one, and the old choice, if any, loses one but never
					// goes below zero. Example: counts [4, 2] with item 0 selected, then a tap on
					// item 1, give [3, 3].
					++pollModifyItem.count;
					if (checkedIndex != -1 && pollCancelItem.count != 0) {
						--pollCancelItem.count;
					}

					MoodPollGuideHelper.maybeShowPollGuide((Activity) context, 0);
					// Rebinding with the new counts redraws the items, so the selection is set
					// again afterwards. When there was an earlier choice, its index is passed as
					// well.
					vh.pollView.bindData(poll.items);
					if (checkedIndex != -1) {
						vh.pollView.setSelectedItemIndex(selectIndex, checkedIndex);
					} else {
						vh.pollView.setSelectedItemIndex(selectIndex);
					}

					GuideLoginDialogHelper.maybeShowGuideLogin((Activity) context, null, 3);
				}
			});
			// A stored code for this article stands for the user's earlier vote. The item with
			// that code is shown selected and locked against change, but only if its count is
			// above zero. The loop stops at the first match.
			int code = PollCodeStore.getPollCode(this.context, newsDetail.contentId);
			if (code != -1) {
				int count = poll.items.size();
				for (int i = 0; i < count; ++i) {
					NewsDetailPollModel item = poll.items.get(i);
					if (item.code == code) {
						if (item.count > 0) {
							vh.pollView.setSelectedItemIndex(i);
							vh.pollView.setIsModifySelect(false);
						}
						break;
					}
				}
			}
		}
	}
	/**
	 * 绑定"相似推荐"
	 * @param vh
	 * @param position
     */
	private void bindSearchResult(final SearchResultViewHolder vh, int position) {

		// Rebound on every call with no bound flag, since related-article rows share recycled
		// holders.
		if (items.get(position) instanceof FlowNewsinfo) {
			final FlowNewsinfo news = (FlowNewsinfo) items.get(position);
			//---------------------------------------------Image-----------------------------------------------------------
			if (news.listImages == null || news.listImages.size() == 0 || StringUtils.isEmpty(news.listImages.get(0).imgUrl)) {
				// Rows with no image list, an empty list or an empty first URL hide the image
				// view, and the text fills the row.
				vh.image.setVisibility(View.GONE);
			} else {
				// Asks for an 84x54 dp thumbnail, converted to pixels for the image URL. The
				// placeholder is chosen from the news id.
				String targetImageUrl = ImageUtils.composeSmallImgUrl(news.listImages.get(0).imgUrl, DensityUtils.dp2px(context, 84.0F), DensityUtils.dp2px(context, 54.0F));
				int placeholder = GlideImageLoader.getNormalPlaceholder((int) news.newsId);
				GlideImageLoader.getInstance().loadImage(context, vh.image, targetImageUrl, placeholder, 0, false, news.listImages.get(0).flag, false, null);
				vh.image.setVisibility(View.VISIBLE);
			}
			//---------------------------------------------title,time,src,label-----------------------------------------------------------
			vh.title.setText(news.title);
			vh.label.setVisibility(View.GONE);
			vh.source.setText(news.source);
			vh.time.setText(DatesUtils.getTimeSytle(context, MustParam.getInstance(context).getLan(), news.publishTime));

			//---------------------------------------------itemClick-----------------------------------------------------------
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the tapped related article with the current article as its parent,
					// then sends three analytics reports.
					DetailNavigator.openDetailWithRelated(context, news,newsDetail);
					AnalyticsReporter.trackEvent(context, "article_relatedArticles");
					com.appsflyer.AppsFlyerLib.getInstance().trackEvent(XZAplication.getInstance(), AnalyticsKeys.RELATED_ARTICLES_CLICK, null);
					// The click report sends the source tag "2" and the parent's content type as
					// an 8-digit hex string.
					AnalyticsReporter.reportNewsClick(news, "2", newsDetail.contentId, StringUtils.intToHexString(newsDetail.contentType,8));
				}
			});
		}
	}

	/**
	 * 绑定广告 AdViewHolder 到 AdContainer
	 * @param viewHodler
	 * @param newsinfo
	 * @param adModel
	 * @param visible
	 */
	private void bindAdContainer(com.alnedex.xiaozhi.main.adapter.ChannelListAdapter.AdViewHolder viewHodler, FlowNewsinfo newsinfo, AdModel adModel, boolean visible) {
		// Tracks the impression on the row's ad container, but only when ads are enabled and a
		// model was obtained.
		if (adEnabled && adModel != null) {
			NewsAdContainer adContainer = (NewsAdContainer) viewHodler.itemView.findViewById(R.id.channel_list_item_adX_container);
			adContainer.trackAdImpression(adModel, newsinfo);
		}
	}

	/**
	 * Fills a type-7 recommendation ad row on every bind. The row either shows an ad at full size,
	 * or collapses to zero height when no ad is available.
	 */
	private void bindRecommendAd(com.alnedex.xiaozhi.main.adapter.ChannelListAdapter.AdViewHolder viewHodler, int position) {

		// In viewMode 1 the row stays hidden, and nothing is fetched or reported.
		if(viewMode == 1){
			viewHodler.itemView.setVisibility(View.GONE);
			return;
		}

		if (items.get(position) instanceof FlowNewsinfo) {
			FlowNewsinfo recommendAd = (FlowNewsinfo) items.get(position);

			AdModel adModel = null;

			// 是否读取广告配置
			String adTag = "";
			// An ad is fetched only if the ad config has providers for this row's holder.
			// Otherwise adModel stays null and the row collapses below.
			boolean hasAdProviders = AdConfig.getInstance(context).hasAdProviders(recommendAd.adHolder);
			if (hasAdProviders) {

				// ①请求广告
				AdModel[] adModels = new AdModel[1];
				// fetchAdInto writes its result into adModels[0]. A positive code can still leave
				// that slot null, which is why the slot is checked separately.
				int code = AdManager.getInstance().fetchAdInto(recommendAd.adKey, recommendAd.adHolder, adModels);
				if (code > 0) {
					// adKey 为空时需要重新产生 id
					if (TextUtils.isEmpty(recommendAd.adKey)) {
						// A row with no adKey gets a stable position. Its first bind takes the
						// next adCounter value and keeps it, so rebinding that row rebuilds the
						// same id. Example: the first two keyless rows get positions 1 and 2, and
						// their ids are built from (holder, scenario, 1) and (holder, scenario,
						// 2).
						if (recommendAd.adspacePosition == 0) {
							adCounter++;
							recommendAd.adspacePosition = adCounter;
						}
						adTag = AdStatistics.buildAdId(recommendAd.adHolder, recommendAd.scenario, recommendAd.adspacePosition);
						// hasPending stops a rebind from sending the demand report for the same id
						// twice. The demand token is stored only when that report is sent.
						if(!AdStatistics.hasPending(recommendAd.adHolder, adTag)) {
							AdStatistics.reportOriginalDemandB(recommendAd.adHolder,  recommendAd.scenario, adTag);
							recommendAd.adDemandToken = adTag;
						}

						// A fill with count 1 is reported against the same tag, but only when a
						// model actually arrived.
						if(adModels[0]!=null){
                            AdStatistics.reportFillSuccessPending(adModels[0], recommendAd.adHolder,recommendAd.scenario, 1L, adTag);
                        }
					} else {
						// A row that already had an adKey passes an empty tag on to the preload
						// call.
						adTag = "";
					}
				}
				adModel = adModels[0];
			}

			// Stamped on every bind. onRecyclerItemHide measures the fill timeout from this
			// value.
			recommendAd.adBindTime = System.currentTimeMillis();

			if (adModel != null) {

				// The model's key is stored on the row, and onRecyclerItemShow later passes it to
				// getAd to look the ad up again.
				recommendAd.adKey = adModel.adKey;

				viewHodler.itemView.setVisibility(View.VISIBLE);

				NewsAdContainer adContainer = (NewsAdContainer) viewHodler.itemView.findViewById(R.id.channel_list_item_adX_container);
				// Ads whose source is "Google" get displayType 39 here, and further down they also
				// get side padding and a day or night background.
				if ("Google".equals(adModel.adSource)) {
					adModel.displayType = 39;
				}
				adModel.adPlaceHolder = recommendAd.adHolder;
				LogFactory.createLog().i("adModel.adPlaceHolder is : " + adModel.adPlaceHolder);
				adContainer.bindAdModel(adModel, null, 0, recommendAd, true, false);
				// A row that an earlier empty bind collapsed to height 0 gets MATCH_PARENT width
				// and WRAP_CONTENT height back before requestLayout, because a recycled holder
				// keeps those params.
				if(viewHodler.itemView.getLayoutParams().height == 0){
					ViewGroup.LayoutParams di = viewHodler.itemView.getLayoutParams();
					di.width = ViewGroup.LayoutParams.MATCH_PARENT;
					di.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					LogFactory.createLog().i("onBindRecommendAd requestLayout getLayoutParams heigith : " + viewHodler.itemView.getLayoutParams().height);
				}
				if ("Google".equals(adModel.adSource)) {
					viewHodler.itemView.setPadding(DensityUtils.dp2px(context, 12), 0, DensityUtils.dp2px(context, 12), 0);
					if(XZAplication.getInstance().nightMode) {
						viewHodler.itemView.setBackgroundResource(R.drawable.news_recommend_bg_selector_night);
					}else{
						viewHodler.itemView.setBackgroundResource(R.drawable.news_recommend_bg_selector);
					}
				}
				viewHodler.itemView.requestLayout();
				// 上报广告展现 impression
				bindAdContainer(viewHodler, recommendAd, adModel, true);
                LogFactory.createLog().i("onBindRecommendAd success");
			} else {
				// The adKey is cleared and the row collapsed to zero height, so an empty slot
				// takes no space. The next successful bind restores its size.
				recommendAd.adKey = "";

				// 无广告时隐藏该 item
				viewHodler.itemView.setVisibility(View.GONE);
				viewHodler.itemView.getLayoutParams().height = 0;
				viewHodler.itemView.requestLayout();
				LogFactory.createLog().i("onBindRecommendAd failure");
			}

			// 预加载
			AdManager.getInstance().preLoadAfterGetAd(XZAplication.getInstance(), "MAINHOME_LIST", recommendAd.adHolder, recommendAd.scenario, adModel, adTag);
		}
	}

	/**
	 * 绑定留言数据评论(含热门评论)
	 * @param vh
	 * @param position
	 */
	private void bindComment(final CommentViewHolder vh, int position) {

		// Rebound on every call, since comment rows share recycled holders. Every view that a
		// branch sets is also reset in the other branch.
		if (items.get(position) instanceof NewsDetailComment) {

			final NewsDetailComment comment = (NewsDetailComment) items.get(position);
			vh.avatar.refreshDrawableState();
			boolean isLiked;
			// When a comment has replies, the first reply is shown as the main text and the parent
			// as a quoted source line of the form "@name: content". The reply's likes, avatar,
			// time and address are used in that case.
			if (comment.subComments != null && comment.subComments.size() > 0) {

				vh.source.setVisibility(View.VISIBLE);

				final NewsDetailComment subComment = comment.subComments.get(0);
				// A missing reply name falls back to the default nickname string.
				String nickName = TextUtils.isEmpty(subComment.userSimpleName) ? context.getString(R.string.news_detail_nick_name) : subComment.userSimpleName;
				String portraitUrl = subComment.userPhoto;
				// With no photo or no name, a built-in avatar is picked from the hash of the
				// parent comment's id, so the same id always gives the same index. A null id uses
				// index 0.
				if (TextUtils.isEmpty(portraitUrl) || TextUtils.isEmpty(subComment.userSimpleName)) {
					int avatarIndex = 0;
					if (comment.commentId != null) {
						avatarIndex = comment.commentId.hashCode();
					}
					vh.avatar.setImageResource(AvatarPicker.avatarAt(avatarIndex));
				} else {	// 头像会展现圆角
					GlideImageLoader.getInstance().loadImage(context, vh.avatar, portraitUrl, R.drawable.user_center_head_default, 0, false, true, false, null);
				}

				isLiked = subComment.isLiked;
				vh.praiseCount.setText(StringUtils.formatCount(subComment.likeCount));
				vh.nickName.setText(nickName);
				String wrappedSource = "@" + comment.userSimpleName + ": " + comment.content;
				vh.source.setText(wrappedSource);
				vh.content.setText(subComment.content);
				vh.time.setText(StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), subComment.insertTime));

				if (StringUtils.isEmpty(subComment.userAddress)) {
					vh.locationIcon.setVisibility(View.GONE);
					vh.fromWhere.setText("");
				} else {
					vh.locationIcon.setVisibility(View.VISIBLE);
					vh.fromWhere.setText(subComment.userAddress);
				}

			} else {
				isLiked = comment.isLiked;
				vh.praiseCount.setText(StringUtils.formatCount(comment.likeCount));
				// A top-level comment with a null or empty photo URL gets a built-in avatar picked
				// from its id's hash, the same way as a reply.
				if (vh == null || vh.avatar == null || (comment.userPhoto == null || comment.userPhoto.equalsIgnoreCase(""))
						) {
					int avatarIndex = 0;
					if (comment.commentId != null) {
						avatarIndex = comment.commentId.hashCode();
					}
					vh.avatar.setImageResource(AvatarPicker.avatarAt(avatarIndex));
				} else {	// 头像会展现圆角
					GlideImageLoader.getInstance().loadImage(context, vh.avatar, comment.userPhoto, R.drawable.user_center_head_default, 0, false, true, false, null);
				}
				// A null name falls back to the default nickname string. An empty name is shown as
				// it is.
				if (comment.userSimpleName != null) {
					vh.nickName.setText(comment.userSimpleName);
				} else {
					vh.nickName.setText(context.getResources().getString(R.string.news_detail_nick_name));
				}
				vh.source.setVisibility(View.GONE);
				vh.content.setText(comment.content);
				vh.time.setText(StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), comment.insertTime));

				if (StringUtils.isEmpty(comment.userAddress)) {
					vh.locationIcon.setVisibility(View.GONE);
					vh.fromWhere.setText("");
				} else {
					vh.locationIcon.setVisibility(View.VISIBLE);
					vh.fromWhere.setText(comment.userAddress);
				}
			}
			// The divider is reset to visible on every bind because holders are recycled. It is
			// hidden at the end only for the final row.
			vh.divider.setVisibility(View.VISIBLE);
			// The spacing is set on each bind, so a recycled holder always ends up with the same
			// spacing.
			vh.content.setLineSpacing(10.5f, 1.1f);

			if (isLiked) {
				vh.praiseIcon.setImageResource(R.drawable.channel_list_icon_zan_big_p);
			} else {
				vh.praiseIcon.setImageResource(R.drawable.channel_list_icon_zan_big_n);
			}

			// The like target is the first reply when there is one, matching what the row shows.
			// With a presenter, the presenter updates it, and otherwise updatePraise flips it
			// locally. The icon and count are then read back from the comment, and the popup
			// appears only if the result is liked.
			vh.praiseIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!NetWorkUtil.isNetworkAvailable(context)) {
						ToastUtils.showShort(context, context.getResources().getString(R.string.app_net_failed));
					} else {
						final NewsDetailComment cmt = comment.subComments != null && comment.subComments.size() > 0 ? comment.subComments.get(0) : comment;
						if (commentPresenter != null) {
							commentPresenter.setCommentLiked(cmt, !cmt.isLiked);
						} else {
							updatePraise(cmt, !cmt.isLiked);
						}
						boolean isLiked = cmt.isLiked;
						if (isLiked) {
							vh.praiseIcon.setImageResource(R.drawable.channel_list_icon_zan_big_p);
						} else {
							vh.praiseIcon.setImageResource(R.drawable.channel_list_icon_zan_big_n);
						}
						vh.praiseCount.setText(StringUtils.formatCount(cmt.likeCount));

						if (isLiked) {
							showPraisePopup(vh.praiseIcon);
						}

						AnalyticsReporter.trackEvent(context, "article_like");
					}
				}
			});
			// Replies go to the same comment whose text the row shows. Without a presenter the tap
			// does nothing.
			vh.replyIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NewsDetailComment replyToComment = comment;
					if (comment.subComments != null && comment.subComments.size() > 0) {
						vh.source.setVisibility(View.VISIBLE);
						replyToComment = comment.subComments.get(0);
					}
					if (commentPresenter != null) {
						commentPresenter.showReplyDialog(replyToComment);
					}
				}
			});

			// 最后一条留言隐藏 divider
			if (getItemCount() == position + 1) {
				vh.divider.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * list item 加载中、已经加载
	 * @param vh
	 * @param position
     */
	private void bindLoadMore(LoadMoreViewHolder vh, int position) {
		// The spinner shows only while the presenter is loading and has not reached the end.
		// commentPresenter must be non-null whenever a load-more row exists.
		if (commentPresenter.loadingMore && !commentPresenter.endReached) {
			vh.footer.showLoading();
		} else {
			vh.footer.showNormal();
		}
	}
//---------------------------------------------------tools-----------------------------------------------------------------------------
	public void setRefreshPending(boolean refreshPending) {
		// Callers set this and then rebind a content row to refresh its text size. A first bind of
		// any content-bearing row clears it.
		this.refreshPending = refreshPending;
	}

	/**
	 * Registers a row whose impression is already accounted for, so the next onRecyclerItemShow
	 * for that row skips the report once.
	 */
	public void addItem(FlowNewsinfo flowNewsinfo) {
		trackedItems.add(flowNewsinfo);
	}

	/**
	 * Unliking never takes the count below zero. Example: likeCount 0 with like=false stays 0, and
	 * likeCount 5 with like=true becomes 6.
	 */
	private void updatePraise(NewsDetailComment comment, boolean like) {
		comment.isLiked = like;
		if (like) {
			++comment.likeCount;
		} else {
			comment.likeCount = Math.max(0, comment.likeCount - 1);
		}
	}

	/**
	 * Shows a short-lived popup above a liked icon.
	 */
	private void showPraisePopup(View anchor) {
		// The popup view and window are built on the first call and reused after that.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.news_comment_praise_pop, null);

			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.praise_popwindow);
		}

		// The negative y offset lifts the popup by the anchor's height plus 18 dp, so it appears
		// over the icon instead of below it.
		popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + DensityUtils.dp2px(context, 18)));
		// The popup is dismissed 400 ms later through a Handler on the calling thread, which is
		// the UI thread when this comes from a click.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hidePraisePopup();
			}
		}, 400);
	}

	private void hidePraisePopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Positions outside the list return early.
	 */
	public void onRecyclerItemShow(RecyclerView parent, View itemView, int position) {

		if (position < 0 || position >= items.size()) {
			return;
		}

		BaseDetail baseDetail = items.get(position);
		// Ad views map item type to the same placement strings used when the ads were loaded. Any
		// other type is only logged.
		if (itemView instanceof NewsAdView && viewMode != 1) {
			NewsAdView newsAdView = (NewsAdView) itemView;
			switch (baseDetail.itemType) {
				case 2:
					newsAdView.onItemShow("3");
					break;
				case 8:
					newsAdView.onItemShow("2");
					break;
				case 12:
					newsAdView.onItemShow("13");
					break;
				default:
					LogFactory.createLog().d("onRecyclerItemShow - unknow NewsAdView: baseDetail.item_type = " + baseDetail.itemType);
					break;
			}
		} else if (itemView instanceof NewsDetailContent) {
			((NewsDetailContent) itemView).onAdShow("14");	// main content
		} else if (baseDetail instanceof FlowNewsinfo) {
			FlowNewsinfo flowNewsinfo = (FlowNewsinfo) items.get(position);
			// Related-article rows (type 6) and recommendation ad rows (type 7) are reported as
			// news shows.
			if(flowNewsinfo.itemType == 6 || flowNewsinfo.itemType == 7){
				AnalyticsReporter.reportNewsShow(flowNewsinfo, flowNewsinfo.contentId, StringUtils.intToHexString(flowNewsinfo.contentType, 8));
			}
			// For list-ad rows outside viewMode 1, an impression is reported unless addItem
			// registered the row or the cached ad says its impression was already reported. In
			// either of those cases the row is removed from trackedItems, so only one show is
			// skipped.
			if (flowNewsinfo.isListDisplay() && viewMode != 1) {
				AdModel adModel = AdManager.getInstance().
						getAd(flowNewsinfo.adKey, flowNewsinfo.adHolder, flowNewsinfo.scenario, false, false);

				// 未记录且未上报过的广告，上报曝光
				LogFactory.createLog().d("onRecyclerItemShow - flowNewsinfo.isAd: flowNewsinfo.adKey = " + flowNewsinfo.adKey
						+ ", adHolder = " + flowNewsinfo.adHolder + ", adModel = " + adModel);
				if (trackedItems.contains(flowNewsinfo) || (adModel != null && adModel.impressionReported)) {
					trackedItems.remove(flowNewsinfo);
				} else {
					AdStatistics.reportImpression(flowNewsinfo.adHolder, 0);
				}

				// The container's own show hook runs after the reporting decision, whichever way
				// it went.
				if (itemView instanceof NewsAdContainer) {
					((NewsAdContainer) itemView).onShowAd();
				}
			}
		}
	}

	/**
	 * Mirrors onRecyclerItemShow: placement strings for ad views, the content hook, and then
	 * fill-timeout reporting for type-7 rows.
	 */
	public void onRecyclerItemHide(RecyclerView parent, View itemView, int position) {

		if (position < 0 || position >= items.size()) {
			return;
		}

		LogFactory.createLog().d("onRecyclerItemHide() - position = " + position);
		if (itemView instanceof NewsAdView && viewMode != 1) {
			NewsAdView newsAdView = (NewsAdView) itemView;
			switch (items.get(position).itemType) {
				case 2:
					newsAdView.onItemUnShow("3");
					break;
				case 8:
					newsAdView.onItemUnShow("2");
					break;
				case 12:
					newsAdView.onItemUnShow("13");
					break;
			}
		} else if (itemView instanceof NewsDetailContent) {
			((NewsDetailContent) itemView).onAdHide("14");
		}


		// A type-7 list-ad row that still has no adKey when it leaves the screen reports a fill
		// timeout measured from its last bind. Example: bound at 1000 ms and hidden at 4500 ms
		// reports 3500 ms along with the row's demand token.
		BaseDetail baseDetail = items.get(position);
		if (baseDetail.itemType == 7 && baseDetail instanceof FlowNewsinfo) {
			FlowNewsinfo flowNewsinfo = (FlowNewsinfo) baseDetail;
			if (flowNewsinfo.isListDisplay() && viewMode != 1) {
				if(!flowNewsinfo.hasAdKey()){
					AdStatistics.reportFillTimeout(flowNewsinfo.adHolder, flowNewsinfo.scenario, System.currentTimeMillis() - flowNewsinfo.adBindTime, flowNewsinfo.adDemandToken);
				}

				if (itemView instanceof NewsAdContainer) {
					((NewsAdContainer) itemView).onUnShowAd();
				}
			}
		}

	}

}
