/*
 * Runs the comment section of one news item. It fetches hot comments and 10-item pages of all
 * comments through NewsApi, then passes both to NewsDetailCallback on the first load, or passes
 * later pages to CommentListener. The shared flags hotLoaded and allLoaded gate every delivery:
 * data goes out only after both requests have answered. Posts made in the reply and comment
 * dialogs become local entries, which are queued in pendingReplies until the list has loaded. Like
 * toggles are collected and sent as one batch by release. The paging state can be copied into a
 * Parcelable and restored from it.
 */
package com.alnedex.xiaozhi.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.detail.DetailCommentParser;
import com.alnedex.model.detail.NewsDetailComment;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.PiAccountManager;
import com.alnedex.se.config.MustParam;
import com.alnedex.xiaozhi.detail.model.NewsDetailCallback;
import com.alnedex.xiaozhi.detail.ui.view.CommentReplyDialog;
import com.alnedex.xiaozhi.detail.ui.view.CommentReplyDialog.CommentReplyDialogBuilder;
import com.alnedex.xiaozhi.report.RequestTimeReporter;
import com.alnedex.xiaozhi.setting.UserMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenter {

	/**
	 * Receives results after the first load: local posts made once the list has loaded, and each
	 * load-more page.
	 */
	public static interface CommentListener{
		public void onLocalReplyAdded(NewsDetailComment comment);
		
		/**
		 * newComments is null when the request failed or the page was empty.
		 */
		public void onAllCommentsLoaded(List<NewsDetailComment> newComments, int totalCount, boolean isLastPage);
	}
	
	/**
	 * Server total taken from the latest successful list response; it is 0 until then unless
	 * restoreState sets it.
	 */
	public int totalCount = 0;
	/**
	 * Next page to request, counted from 1; it advances only when a response has at least one
	 * item.
	 */
	public int page = 1;
	/**
	 * Starts true, so loadMore does nothing until a list response with 10 items sets it false.
	 */
	public boolean endReached = true;	// 是否到最后一页（最终的）
	/**
	 * Both this flag and hotLoaded must be true before either deliver method passes data on; each
	 * is set on success and on failure alike.
	 */
	public boolean allLoaded = false;	// 全部数据（不分页的所有数据）是否拉取完毕
	public boolean hotLoaded = false;	// 热点评论是否拉取完毕
	/**
	 * Keeps loadMore from starting a second request while one is running; deliverToListener clears
	 * it whether or not it delivered.
	 */
	public boolean loadingMore = false;
	
	private CommonLog log = LogFactory.createLog();
	private String logTag = "CommDialogPresenter";
	private Context context = null;
	private FlowNewsinfo newsInfo = null;
	
	/**
	 * Latest fetched results, held only until delivered; each request nulls its list before it
	 * starts.
	 */
	private ArrayList<NewsDetailComment> hotComments;
	private ArrayList<NewsDetailComment> newComments;
	/**
	 * Comments handed in by the caller. If either list has entries, loadInitial skips fetching;
	 * initialComments is also the duplicate reference for fetched pages and receives merged
	 * pending replies.
	 */
	private ArrayList<NewsDetailComment> initialHotComments;
	private ArrayList<NewsDetailComment> initialComments;
	/**
	 * Local posts made before allLoaded is true, newest at index 0, waiting to be merged into
	 * initialComments.
	 */
	private ArrayList<NewsDetailComment> pendingReplies;
	private NewsDetailCallback detailCallback;
	private CommentListener listener;
	
	/**
	 * Maps a comment id to its like state when first touched, only for comments liked now that
	 * were not liked at first; flushLikes sends these ids.
	 */
	private HashMap<String, Integer> likedComments;
	/**
	 * Set by the first addLocalReply call; release unregisters it only if that call happened.
	 */
	private PiAccountManager accountManager = null;
	
	/**
	 * Both are replaced each time a dialog is shown, so dismissDialog and closeReplyHelper act on
	 * the latest one only.
	 */
	private CommentReplyDialog.CommentReplyDialogBuilder replyHelper;
	private CommentReplyDialog replyDialog = null;
	
	// 评论发送的目标
	private NewsDetailComment replyTarget;
	
	/**
	 * Lists are kept by reference. Every response handler casts context to Activity, so a non-null
	 * context must be an Activity.
	 */
	public CommentPresenter(Context context, FlowNewsinfo newsInfo, ArrayList<NewsDetailComment> hotComments, ArrayList<NewsDetailComment> newComments,
			CommentListener listener, NewsDetailCallback callback) {
		
		this.context = context;
		this.newsInfo = newsInfo;
		this.initialHotComments = hotComments;
		this.initialComments = newComments;
		this.pendingReplies = new ArrayList<NewsDetailComment>(1);
		likedComments = new HashMap<String, Integer>();
		this.listener = listener;
		this.detailCallback = callback;
	}
	
	/**
	 * Fetches hot comments and page 1 only when both given lists are null or empty; otherwise it
	 * opens the gate and reports at once.
	 */
	public void loadInitial() {
		// 如果通过传进来数据，就不再去请求了，并且设置成全部完成状态，以待请求更多的时候调用
		if ((null == initialHotComments || initialHotComments.size() <= 0) &&
				(null == initialComments || initialComments.size() <= 0)) {
			
			// Reset so both requests below start from page 1 and the gate waits for the two
			// answers.
			this.page = 1;
			this.endReached = true;
			this.allLoaded = false;
			this.hotLoaded = false;
			
			// 请求热点评论和首页评论
			loadHotComments();
			// false routes this page to detailCallback together with the hot comments.
			loadAllComments(false);
			
		} else {
			// 设置加载成功状态
			this.allLoaded = true;
			this.hotLoaded = true;
			this.loadingMore = false;
			
			// Nothing was fetched, so both lists go out as null, with totalCount (0 unless
			// restored) and endReached.
			if (null != detailCallback) {
				detailCallback.onCommentsLoaded(null, null, totalCount, endReached);
			}
		}
	}
	
	/**
	 * One request for hot comments; either answer sets hotLoaded and tries deliverToDetail, which
	 * still waits for allLoaded. With a null newsInfo no request is made and hotLoaded stays
	 * false.
	 */
	private void loadHotComments() {
		hotComments = null;
		
		if (null != newsInfo) {
			
			final long startTime = System.nanoTime();
			NewsApi.getHotComments(newsInfo.contentId, "1", "",
					new ResponseCallback() {

							@Override
							public void onSuccess(JSONObject obj) {
								// Responses that arrive after the Activity is finishing are only
								// logged; flags and lists stay as they were.
								boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
								log.i("\nActivity " + (closed ? "Destroy" : " Active") + " loadDataHotComment onSuccess: " + (null != obj ? obj.toString() : "null"));
								
								if(!closed){									
									// Converts nanoseconds to milliseconds, e.g. 250,000,000 ns /
									// 1,000,000 = 250 ms.
									long time = (System.nanoTime() - startTime) / 1000000;
									RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "request_hot_comment", time);
									
									hotComments = DetailCommentParser.parseCommentList(context, obj);
									hotLoaded = true;
									deliverToDetail();
								}
							}

							@Override
							public void onFailed(int errCode, JSONObject obj, String errMsg) {
								// A failure leaves hotComments null but still counts as loaded, so
								// the page list can be delivered.
								boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
								log.i("\nActivity " + (closed ? "Destroy" : " Active") + " loadDataHotComment onFail: " + (null == errMsg ? "null" : errMsg));

								if(!closed){
									hotLoaded = true;
									deliverToDetail();
								}
							}
					});
		}
	}
	
	/**
	 * isLoadMore false delivers to detailCallback (first load); true delivers to listener (load more).
	 * newComments is cleared first, so a failed or empty page delivers null.
	 */
	private void loadAllComments(final boolean isLoadMore) {
		newComments = null;

		if (null != newsInfo) {
		
			final long startTime = System.nanoTime();
			// Asks for 10 items of the current page; the endReached test below relies on this size
			// of 10.
			NewsApi.getCommentList(newsInfo.contentId, "1", "", page, 10, 
					new ResponseCallback() {

							@Override
							public void onSuccess(JSONObject obj) {
								boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
								log.i("\nActivity " + (closed ? "Destroy" : " Active") + " loadDataAllComment onSuccess: " + (null != obj ? obj.toString() : "null"));
								
								int listCount = 0;
								if(!closed){		
									long time = (System.nanoTime() - startTime) / 1000000;
									RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "request_all_comment", time);
									
									try {
										// A response without code 200 leaves listCount at 0, so
										// page stays the same and endReached becomes true.
										if (null != obj && obj.has("code")
												&& obj.getInt("code") == 200) {
											
											// A missing total key throws JSONException, which
											// skips parsing and leaves listCount at 0.
											totalCount = obj.getInt(DetailCommentParser.keyTotalCnt);
											
											// 解析数据，并过滤掉与已有评论重复的数据
											ArrayList<NewsDetailComment> allList = DetailCommentParser.parseCommentList(context, obj);
											int size = allList.size();
											// An empty page leaves newComments null.
											if (size > 0) {
												// 检测重复
												if (initialComments.size() > 0) {
													// 重新构建评论列表（已过滤相同的第一条回复）
													newComments = new ArrayList<NewsDetailComment>(size);
													NewsDetailComment item;
													
													for (int index = 0; index < size; ++index) {
														item = allList.get(index);
														// 检测是否与之前的首页评论重复
														boolean isRepeated = false;
														
														// A fetched item is dropped when its id equals an
														// initial comment's first reply id, or that
														// comment's own id when it has no non-empty first
														// reply. Example: an initial entry whose first reply
														// has id r1 removes a fetched item r1, but not a
														// fetched item with the entry's own id.
														for (int j = 0; j < initialComments.size(); ++j) {
															NewsDetailComment temp = initialComments.get(j);
															// 以评论下的第一条回复为准
															String key = (null != temp.subComments && temp.subComments.size() > 0 && null != temp.subComments.get(0) &&
																	!TextUtils.isEmpty(temp.subComments.get(0).commentId)) ? temp.subComments.get(0).commentId : temp.commentId;
															// A fetched item with a null id is never treated as
															// a duplicate.
															if (null != item.commentId && item.commentId.equals(key)) {
																isRepeated = true;
																break;
															}
														}
														
														// 没有重复，说明是新增的数据
														if (!isRepeated) {															
															newComments.add(item);
														}
													}
												} else {
													// With no initial comments, the parsed list is used
													// as it is.
													newComments = allList;
												}
												
												// Counted before filtering: 10 fetched with 2
												// duplicates still gives 10.
												listCount = size;
											}
										}
									} catch  (JSONException e) {
										// The parse error is only logged; the flags below are
										// still updated so the gate can open.
										log.e("JsonException e : " + e.toString());
									}
									
									// 下拉加载更多，如果列表不为空，则页数加1
									if (listCount > 0) {
										page++;
									}
									
									// A short page ends paging: 7 items gives true, exactly 10
									// gives false. After a full last page, one more request is
									// needed; it returns 0 items, which sets true and leaves page
									// unchanged.
									endReached = (listCount < 10);
									allLoaded = true;
									
									// 如果pending列表不空，则填入到之前的评论列表中
									if (pendingReplies.size() > 0) {
										initialComments.addAll(0, pendingReplies);
										// Cleared after the merge so each pending reply is added
										// to initialComments only once.
										pendingReplies.clear();
									}
									
									// Uses the same flag the request was made with to choose the
									// receiver.
									if (!isLoadMore) {
										deliverToDetail();
									} else {
										deliverToListener();
									}
								}
							}

							@Override
							public void onFailed(int errCode, JSONObject obj, String errMsg) {
									boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
									log.i("\nActivity " + (closed ? "Destroy" : " Active") + " loadDataAllComment onFail: " + (null == errMsg ? "null" : errMsg));

								// Failure still opens the gate with newComments null; page,
								// totalCount and endReached keep their values, so a failed
								// load-more can be retried.
								if (!closed) {
									allLoaded = true;
									
									if (!isLoadMore) {
										deliverToDetail();
									} else {
										deliverToListener();
									}
								}
							}
					});
		}
	}
	
	/**
	 * Called after each first-load answer, it sends data only once both have arrived. Example: hot
	 * answers first, so hotLoaded is true, allLoaded false and nothing is sent; the page answer
	 * then sends both lists.
	 */
	private void deliverToDetail() {
		if (allLoaded && hotLoaded) {
			if(null != detailCallback) {
				detailCallback.onCommentsLoaded(hotComments, newComments, totalCount, endReached);
			}

			this.hotComments = null;
			this.newComments = null;
		}
	}
	
	/**
	 * hotLoaded is already true after the first load, so in practice this waits only on the page
	 * answer.
	 */
	private void deliverToListener() {
		if (allLoaded && hotLoaded) {
			if (null != listener) {
				listener.onAllCommentsLoaded(newComments, totalCount, endReached);
			}
			
			this.newComments = null;
		}
		
		// Cleared even when the gate is closed, so loadMore is not blocked for good.
		loadingMore = false;
	}
	
	/**
	 * Ignored while a request is running or after a short page; the previous successful response
	 * has already advanced page.
	 */
	public void loadMore() {
		if (!loadingMore && !endReached) {
			loadingMore = true;
			loadAllComments(true);
		}
	}
	
	/**
	 * Builds one batch entry per id in likedComments; ids that were unliked again were removed and
	 * are not sent. It runs even with no likes and then sends an empty array.
	 */
	private void flushLikes() {
		JSONArray array = new JSONArray();

		if (likedComments.size() > 0) {
			Set<String> commentIds = likedComments.keySet();
			JSONObject data = null;
			// An exception stops adding entries, but the partial array is still sent.
			try {
				for (String commentId : commentIds) {
					data = new JSONObject();
					data.put("commId", commentId);
					data.put("optType", "1");
					array.put(data);
				}
			} catch (Exception e) {
				LogFactory.createLog().w(e);
			}
		}
		
		String token = MustParam.getInstance(context).getLocalToken();
		NewsApi.updateComments(array, token, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject obj) {
				LogFactory.createLog().i("批量更新评论 成功：" + obj.toString());
			}

			@Override
			public void onFailed(int errCode, JSONObject obj, String errMsg) {
				LogFactory.createLog().i("批量更新评论 失败：" + errMsg);
			}
		});
	}
	
	/**
	 * position records the like state when first touched: -1 means not yet touched, then it
	 * becomes 1 if liked or 0 if not. Example: an unliked comment with 3 likes. Liking sets
	 * position 0, stores id to 0 and raises the count to 4. Unliking removes the id and lowers the
	 * count to 3.
	 */
	public void setCommentLiked(NewsDetailComment comment, boolean isLike) {
		// 首次改变时记录原始的点赞状态
		if (comment.position == -1) {
			comment.position = comment.isLiked ? 1 : 0;
		}
		
		comment.isLiked = isLike;
		if (isLike) {
			// Re-liking a comment that was liked at first adds nothing to the batch.
			if (comment.position != 1) {
				likedComments.put(comment.commentId, comment.position);
			}

			comment.likeCount += 1;
		} else {
			likedComments.remove(comment.commentId);

			// The count never goes below 0.
			if (comment.likeCount > 0) {				
				comment.likeCount -= 1;
			} else {
				comment.likeCount = 0;
			}
		}
	}
	
	/**
	 * Both dialog methods overwrite replyTarget; submitReply and addLocalReply read whatever it
	 * holds when the post is submitted.
	 */
	public void showReplyDialog(NewsDetailComment target) {
		this.replyTarget = target;
		replyHelper = new CommentReplyDialogBuilder(context, new CommentReplyDialogBuilder.OnSubmitListener() {
			
			@Override
			public void onSubmit(String content) {
				submitReply(content);
			}
		});
		
		replyDialog = replyHelper.buildWithSource(target, true);
		// With a null dialog, neither the dialog nor the keyboard is shown.
		if (null != replyDialog) {
			replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling hides the keyboard opened by showKeyboard below.
					replyHelper.hideKeyboard();
				}
			});
			
			replyDialog.show();
			replyHelper.showKeyboard();
		}
	}
	
	/**
	 * Posts content as a reply to replyTarget's id; a response carrying a data object becomes a
	 * local entry and a toast of the server msg.
	 */
	private void submitReply(String content) {
		if (null != newsInfo) {
			final long startTime = System.nanoTime();
			
			NewsApi.postReply(newsInfo.contentId, "1", content, replyTarget.commentId, MustParam.getInstance(context).getLocalToken(),
					new ResponseCallback() {

						@Override
						public void onSuccess(JSONObject obj) {
							boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
							log.i("\nActivity " + (closed ? "Destroy" : " Active") + " reply onSuccess : " + (null != obj ? obj.toString() : "null"));
					
							if(!closed){		
								long time = (System.nanoTime() - startTime) / 1000000;
								RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "request_replay_comment", time);

								try {	
									JSONObject data = obj.optJSONObject("data");
									if (null != data) {
										boolean isUserpage = true;
										// From UserMessageActivity, neither the local entry nor
										// the toast is made.
										if (context instanceof UserMessageActivity) {
											isUserpage = false;
										}

										if(isUserpage){
											String commId = data.optString("commId", "");
											String userName = data.optString("userName", "");
											String userSimpleName = data.optString("userSimpleName", "");
											String userAddress = data.optString("userAddress", "");

											addLocalReply(content, commId, userName, userSimpleName, userAddress);

											ToastUtils.showShort(context.getApplicationContext(), obj.optString("msg"));
											log.i("评论成功msg : "+obj.optString("msg"));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailed(int errCode, JSONObject obj, String errMsg) {
									boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
									log.i("\nActivity " + (closed ? "Destroy" : " Active") + " reply onFail : " + (null != errMsg ? errMsg : "null") );

							if(!closed){
								try {
									// The error text is read as JSON with a msg field; text that
									// does not parse shows the timeout string resource instead.
									JSONObject jsonObj = new JSONObject(errMsg);
									String message = jsonObj.optString("msg");
									ToastUtils.showShort(context.getApplicationContext(), message);
									log.i("评论失败msg : "+message);
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.showShort(context.getApplicationContext(), context.getResources().getString(R.string.timeout));
								}
							}
						}
					});
		}
	}
	
	/**
	 * Builds a display entry for a post that was just made. Names and photo come from the
	 * signed-in user, or the default nickname resource when there is none, and a non-empty server
	 * userName replaces the name. When replyTarget is set, the post becomes the only sub-comment
	 * of a copy of the target.
	 */
	public void addLocalReply(String content, String commId, String userName, String userSimpleName, String userAddress) {
		// 添加新评论
		NewsDetailComment comment = new NewsDetailComment();
		// Fetching the manager here also stores it, so release can unregister it.
		accountManager = PiAccountManager.getInstance(context.getApplicationContext(), logTag);
		UserInfo userInfo = accountManager.getUser();
		if (null != userInfo) {
			comment.userName = userInfo.nickName;
			comment.userSimpleName = userInfo.nickName;
			comment.userAddress = userAddress;
			comment.userPhoto = userInfo.headUrl;
			comment.userId = userInfo.userId;
		} else {
			comment.userName = context.getString(R.string.news_detail_nick_name);
			comment.userSimpleName = context.getString(R.string.news_detail_nick_name);
			comment.userAddress = userAddress;
		} 

		if (!TextUtils.isEmpty(userName)) {    //服务器修正昵称
			comment.userName = userName;
		}
		
		comment.commentId = commId;
		comment.content = content;
		comment.insertTime = System.currentTimeMillis();
		comment.likeCount = 0;
		comment.isLiked = false;
		
		if (null != replyTarget) {
			// The wrapper takes the new post's id and the current time, not the target's.
			NewsDetailComment parent = new NewsDetailComment();
			parent.commentId = commId;
			parent.userName = replyTarget.userName;
			parent.userSimpleName = replyTarget.userSimpleName;
			parent.userAddress = replyTarget.userAddress;
			parent.userPhoto = replyTarget.userPhoto;
			parent.userId = replyTarget.userId;
			parent.content = replyTarget.content;
			parent.insertTime = System.currentTimeMillis();
			parent.likeCount = 0;
			parent.isLiked = false;
			
			ArrayList<NewsDetailComment> subList = new ArrayList<NewsDetailComment>();
			subList.add(comment);
			
			parent.subComments = subList;
			
			comment = parent;
		}
		
		// Once the list has loaded, the listener shows the entry at once; before that the entry
		// waits at the front of pendingReplies until a page response merges it.
		if (allLoaded) {
			listener.onLocalReplyAdded(comment);
		} else {
			comment.itemType = 9; // a comment row, as onLocalReplyAdded makes it
			pendingReplies.add(0, comment);
		}
	}
	
	
	// ----------------------------------------评论相关-------------------------------------------

	public void showCommentDialog() {
		// A null target makes addLocalReply add the post as a top-level entry.
		replyTarget = null;
		replyHelper = new CommentReplyDialogBuilder(context, new CommentReplyDialogBuilder.OnSubmitListener() {
			@Override
			public void onSubmit(String content) {
				submitComment(content);
			}
		});
		
		replyDialog = replyHelper.build(null);
		if (null != replyDialog) {
			replyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					replyHelper.hideKeyboard();
				}
			});
			
			replyDialog.show();
			replyHelper.showKeyboard();
		}
	}
	
	/**
	 * Works like submitReply, but posts a top-level comment on the news item with no parent id.
	 */
	private void submitComment(String content) {

		if (null != newsInfo) {
			final long startTime = System.nanoTime();
			
			String token = MustParam.getInstance(context).getLocalToken();
			NewsApi.postComment(newsInfo.contentId, "1", content, token, new ResponseCallback() {

				@Override
				public void onSuccess(JSONObject obj) {
					boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
					log.i("\nActivity " + (closed ? "Destroy" : " Active") + " submit onSuccess: " + (null != obj ? obj.toString() : "null"));
			
					if(!closed){							
						long time = (System.nanoTime() - startTime) / 1000000;
						RequestTimeReporter.reportRequestTime(context.getApplicationContext(), "request_add_comment", time);
						
						try {
							JSONObject data = obj.optJSONObject("data");
							if (null != data) {											
								boolean isUserpage = true;
								if(context instanceof UserMessageActivity) {			
									isUserpage = false;
								}

								if(isUserpage){
									String commId = data.optString("commId", "");
									String userName = data.optString("userName", "");
									String userSimpleName = data.optString("userSimpleName", "");
									String userAddress = data.optString("userAddress", "");

									addLocalReply(content, commId, userName, userSimpleName, userAddress);

									ToastUtils.showShort(context.getApplicationContext(), obj.optString("msg"));
									log.i("评论成功msg : "+obj.optString("msg"));
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailed(int errCode, JSONObject obj, String errMsg) {
							boolean closed = (null == context || ((Activity) context).isFinishing()) ? true : false;
							log.i("\nActivity " + (closed ? "Destroy" : " Active") + " submit onFail : " + (null != errMsg ? errMsg : "null"));
					if(!closed){
						try {
							// As in submitReply, error text that is not JSON falls back to the
							// timeout string.
							JSONObject jsonObj = new JSONObject(errMsg);
							String message = jsonObj.optString("msg");
							ToastUtils.showShort(context.getApplicationContext(), message);
							LogFactory.createLog().i("评论失败msg : "+message);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(context.getApplicationContext(), context.getResources().getString(R.string.timeout));
						} 
					}
				}
			});
		}
	}
	
	/**
	 * Dismisses only the dialog built most recently.
	 */
	public void dismissDialog() {
	    if (null != replyDialog) {
	        replyDialog.dismiss();
        }
	}
	
	/**
	 * Does nothing before any dialog has been shown.
	 */
	public void closeReplyHelper() {
		if (null != replyHelper) {			
			replyHelper.hideKeyboard();
		}
	}
	
	/**
	 * Intended for teardown. likedComments is not cleared, so a second call sends the same like
	 * batch again.
	 */
	public void release() {
		if(null != accountManager){
			accountManager.unRegister(logTag);
		}
        flushLikes();
        dismissDialog();
	}
	
	/**
	 * Snapshot of the paging counters and gate flags only; lists, likes and pending replies are
	 * not kept.
	 */
	public static class ICommentPresenterSaveState implements Parcelable {
		
		public int total = 0;
		public int page = 1;
		public boolean endReached = true;	// 是否到最后一页（最终的）
		public boolean allLoaded = false;	// 全部数据（不分页的所有数据）是否拉取完毕
		public boolean hotLoaded = false;	// 热点评论是否拉取完毕

		public ICommentPresenterSaveState() {}
		
		/**
		 * Reads two ints, then three bytes, in the same order writeToParcel writes them; changing
		 * one order without the other mixes up the fields.
		 */
		protected ICommentPresenterSaveState(Parcel in) {
			total = in.readInt();
			page = in.readInt();
			endReached = in.readByte() != 0;
			allLoaded = in.readByte() != 0;
			hotLoaded = in.readByte() != 0;
		}

		public static final Creator<ICommentPresenterSaveState> CREATOR = new Creator<ICommentPresenterSaveState>() {
			@Override
			public ICommentPresenterSaveState createFromParcel(Parcel in) {
				return new ICommentPresenterSaveState(in);
			}

			@Override
			public ICommentPresenterSaveState[] newArray(int size) {
				return new ICommentPresenterSaveState[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
			dest.writeInt(total);
			dest.writeInt(page);
			dest.writeByte((byte) (endReached ? 1 : 0));
			dest.writeByte((byte) (allLoaded ? 1 : 0));
			dest.writeByte((byte) (hotLoaded ? 1 : 0));
		}
	}
	
	/**
	 * Copies the counters into target; a null target is ignored.
	 */
	public void saveState(ICommentPresenterSaveState target) {
		if (null != target) {
			target.total = totalCount;
			target.page = page;
			target.endReached = this.endReached;
			target.allLoaded = this.allLoaded;
			target.hotLoaded = this.hotLoaded;
		}
	}
	
	/**
	 * Restoring both flags as true with endReached false lets loadMore continue from the saved
	 * page without a new first load.
	 */
	public void restoreState(ICommentPresenterSaveState source) {
		if (null != source) {
			totalCount = source.total;
			page = source.page;
			endReached = source.endReached;
			allLoaded = source.allLoaded;
			hotLoaded = source.hotLoaded;
		}
	}
}
