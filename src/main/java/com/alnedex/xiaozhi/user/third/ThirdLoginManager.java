/*
 * Coordinates third-party login and sharing through the Facebook, Google and Twitter helpers, and
 * turns a provider login into a server login. login and share record the active provider in
 * loginType or shareAction. onActivityResult uses those fields to pass the activity result to one
 * helper, then resets both. The helpers call back into onLogin or onLoginFailed. onLogin shows a
 * loading dialog, fetches the full account first for Twitter, and then doLogin sends the identity
 * to PiAccountManager. A server reply with code "200" is stored as the current user and announced
 * through NotificationMgr, and finishLogin always dismisses the dialog.
 */
package com.alnedex.xiaozhi.user.third;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alnedex.analytics.AnalyticsReporter;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.datasdk.model.FlowNewsinfo;
import com.alnedex.mata.R;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.Manager;
import com.alnedex.se.PiAccountManager;
import com.alnedex.se.event.NotificationMgr;
import com.alnedex.xiaozhi.common.AppInstallChecker;
import com.alnedex.xiaozhi.setting.ui.DialogHelper;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录（facebook,google,twitter）管理
 */
public class ThirdLoginManager extends Manager implements ThirdPartyProvider.ProviderCallback {

	/**
	 * One shared instance. release sets it to null, so the next getInstance builds a new one.
	 */
	private static ThirdLoginManager instance;

	private PiAccountManager accountManager;
	private FacebookHelper facebookHelper;
	private GoogleHelper googleHelper;
	private TwitterHelper twitterHelper;


	/**
	 * 1, 2 and 3 select Facebook, Google and Twitter. It is reset to 0 after each onActivityResult
	 * call, which means no login is pending.
	 */
	private int loginType;
	/**
	 * Platform key of the last share. onActivityResult reads it and then resets it to null.
	 */
	private String shareAction;

	private Handler handler;
	private Dialog loadingDialog;
	/**
	 * Keeps the context from the first getInstance call, and the Twitter composer uses it. Later
	 * calls with other contexts do not replace it.
	 */
	private Context context;

	public static void prepare(Context context) {

	}

	private ThirdLoginManager(Context context) {
		// The account manager gets the application context, not the activity passed in.
		accountManager = PiAccountManager.getInstance(context.getApplicationContext(), PiAccountManager.class.getName());
		facebookHelper = new FacebookHelper();
		googleHelper = new GoogleHelper();
		twitterHelper = new TwitterHelper();

		handler = new Handler();
		this.context = context;
	}

	/**
	 * Creates the instance only once. Every call, repeats included, also registers the given name
	 * on it.
	 */
	public synchronized static ThirdLoginManager getInstance(Context context, String name) {
		if (instance == null) {
			instance = new ThirdLoginManager(context);
		}
		instance.register(name);
		return instance;
	}

	/**
	 * Any other value is still stored in loginType, but starts no login.
	 */
	public void login(Activity activity, int loginType) {
		this.loginType = loginType;
		switch (loginType) {
		case 1:
			facebookHelper.login(activity, loginType, this);
			break;
		case 2:
			googleHelper.login(activity, loginType, this);
			break;
		case 3:
			twitterHelper.login(activity, loginType, this);
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	public void share(Activity activity, String platform, String title, String description, String link, List<String> imageUrl) {
		// A null or finishing activity returns before shareAction is set, so a pending result is
		// still routed by the earlier state.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String image;
		// Only the first image URL is used. An empty or null list gives "", which FacebookHelper
		// treats as no image.
		if (imageUrl == null || imageUrl.size() == 0) {
			image = "";
		} else {
			image = imageUrl.get(0);
		}
		this.shareAction = platform;
		switch (platform) {
		case "share_facebook":
			facebookHelper.share(activity, platform, title, description, link, image, handler, null, null);
			break;
		case "share_google":
			// The Google+ share starts only when the client package is installed; otherwise a
			// toast is shown.
			if (AppInstallChecker.isInstalled(activity, "com.google.android.apps.plus")) {
				googleHelper.share(activity, platform, title, description, link, image);
			} else {
				ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_google));
			}
			break;
		case "share_twitter":
			// Twitter sharing opens the tweet composer with the stored context. A link that is not
			// a valid URL is only logged and nothing is shown. "share_twitter" matches no branch
			// in onActivityResult.
			URL url = null;
			try {
				url = new URL(link);
			} catch (Exception e) {
				log.e(e.toString());
			}
			if (url != null) {
				new TweetComposer.Builder(context).text(title).url(url).show();
			}
			break;
		case "share_whatsapp":
			if (AppInstallChecker.isInstalled(activity, "com.whatsapp")) {
				AnalyticsReporter.trackEvent(activity, "share_success_w");
				Intent waIntent = new Intent();
				waIntent.setPackage("com.whatsapp");
				waIntent.setAction(Intent.ACTION_SEND);
				waIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, description, link));
				waIntent.setType("text/plain");
				// resolveActivity checks that the package has an activity for text ACTION_SEND
				// before starting it with request code 1003. onActivityResult has no branch for
				// this platform.
				if (activity.getPackageManager().resolveActivity(waIntent, 0) != null) {
					activity.startActivityForResult(waIntent, 1003);
				} else {
					ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
				}
			} else {
				ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Same dispatch as the overload above, but it passes the news info and the source on, so
	 * success events for Facebook, Google and this branch can carry content details.
	 */
	public void share(Activity activity, String platform, String title, String description, String link, List<String> imageUrl, FlowNewsinfo newsInfo, String fromSource) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String image;
		if (imageUrl == null || imageUrl.size() == 0) {
			image = "";
		} else {
			image = imageUrl.get(0);
		}
		this.shareAction = platform;
		switch (platform) {
		case "share_facebook":
			facebookHelper.share(activity, platform, title, description, link, image, handler, newsInfo, fromSource);
			break;
		case "share_google":
			if (AppInstallChecker.isInstalled(activity, "com.google.android.apps.plus")) {
				googleHelper.share(activity, platform, title, description, link, image, newsInfo, fromSource);
			} else {
				ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_google));
			}
			break;
		case "share_twitter":
			URL url = null;
			try {
				url = new URL(link);
			} catch (Exception e) {
				log.e(e.toString());
			}
			if (url != null) {
				new TweetComposer.Builder(context).text(title).url(url).show();
			}
			break;
		case "share_whatsapp":
			if (AppInstallChecker.isInstalled(activity, "com.whatsapp")) {
				// The detailed event is built only when news info and a non-empty source are both
				// given. It is sent before the intent is started.
				if (newsInfo != null && !TextUtils.isEmpty(fromSource)) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("from", fromSource);
						jsonObject.put("content_id", newsInfo.contentId);
						jsonObject.put("content_type", StringUtils.intToHexString(newsInfo.contentType, 8));
						jsonObject.put("scenario", newsInfo.scenario);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LogFactory.createLog("tj").i("统计成功与否 ：" + "share_success_w");
					AnalyticsReporter.trackEventJson(activity, "share_success_w",jsonObject);
				} else {
					AnalyticsReporter.trackEvent(activity, "share_success_w");
				}
				Intent waIntent = new Intent();
				waIntent.setPackage("com.whatsapp");
				waIntent.setAction(Intent.ACTION_SEND);
				waIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, description, link));
				waIntent.setType("text/plain");
				if (activity.getPackageManager().resolveActivity(waIntent, 0) != null) {
					activity.startActivityForResult(waIntent, 1003);
				} else {
					ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
				}
			} else {
				ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
			}
			break;
		default:
			break;
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The checks run in the order Facebook, Google, Twitter, and the first match wins. Both
		// fields are reset below, so each result goes to at most one helper.
		if (1 == loginType || "share_facebook".equals(shareAction)) {
			facebookHelper.onActivityResult(requestCode, resultCode, intent);
		} else if (2 == loginType || "share_google".equals(shareAction)) {
			googleHelper.onActivityResult(requestCode, resultCode, intent);
		} else if (3 == loginType) {
			twitterHelper.onActivityResult(requestCode, resultCode, intent);
		}

		// Reset after every result, including one with an unrelated request code. Later results
		// reach no helper until a new login or share sets the state again.
		loginType = 0;
		shareAction = null;
	}

	public void logout() {
		// Calls logout on all three helpers, whichever provider was used.
		facebookHelper.logout();
		googleHelper.logout();
		twitterHelper.logout();
	}

	@Override
	public void onLogin(final Activity activity, final int loginType, String userId,String userName, String photoUrl, JSONObject userInfo) {
		//加载进度框
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = DialogHelper.createProgressDialog(activity, activity.getString(R.string.app_load));
				if (loadingDialog != null){
					loadingDialog.show();
				}
			}
		});
		// Twitter login passes only an id and a name, so the full account is fetched with
		// verifyCredentials, with email requested by its last argument, before the server login.
		if (loginType == 3) {
			TwitterCore.getInstance().getApiClient().getAccountService()
					.verifyCredentials(false, false, true)
					.enqueue(new com.twitter.sdk.android.core.Callback<User>() {

						@Override
						public void failure(TwitterException exception) {
							// If the activity is gone, the method returns and the dialog is left
							// as it is.
							if (activity == null || activity.isFinishing()) {
								return;
							}
							DialogHelper.dismissDialog(loadingDialog);
							loadingDialog = null;
							log.e(exception);
							ToastUtils.showShort(activity, R.string.login_fail);
						}

						@Override
						public void success(Result<User> result) {
							String info = "Name: " + result.data.name
									+ "\nScreenName: " + result.data.screenName
									+ "\nProfileImage: " + result.data.profileImageUrl
									+ "\nBackgroungUrl" + result.data.profileBackgroundImageUrl
									+ "\nCreated at" + result.data.createdAt
									+ "\nDescription" + result.data.description  //个人自述
									+ "\nEmail" + result.data.email   //邮箱地址
									+ "\nFriends Count" + result.data.friendsCount;
							System.out.println(result.data.profileImageUrl);
							LogFactory.createLog("@@").i(info);

							// Values from this response replace the parameters onLogin received.
							// friendCount is taken from followersCount, and buildUserInfo stores
							// it under the "followersCount" key.
							String userId = String.valueOf(result.data.id);
							String userName = result.data.name;
							String photoUrl = result.data.profileImageUrl;
							String email = result.data.email;
							String friendCount = String.valueOf(result.data.followersCount);
							boolean geoEnabled = result.data.geoEnabled;
							String location = result.data.location;
							JSONObject userInfo = TwitterHelper.buildUserInfo(email, geoEnabled, location,friendCount);
							doLogin(activity, loginType, userId,userName, photoUrl, userInfo);
						}
					});

		} else {
			doLogin(activity, loginType, userId,userName, photoUrl, userInfo);
		}

	}

	/**
	 * Sends the provider identity to the server. Every outcome ends in finishLogin, which
	 * dismisses the loading dialog.
	 */
	private void doLogin(final Activity activity, final int loginType, String userId, String userName, String photoUrl, JSONObject userInfo) {
		//执行服务器登录
		accountManager.login(loginType, userId, userName, photoUrl, userInfo,
				new ResponseCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						LogFactory.createLog("@h").i(response.toString());
						// Only a response whose code field is the string "200" counts as success.
						// Any other code, or a JSONException while parsing the user, goes to
						// finishLogin(false).
						if (response != null  && "200".equals(response.optString("code"))) {
							log.i("onSuccess:" + response.toString());
							try {
								switch (loginType) {
								case 1:
									AnalyticsReporter.trackEvent(activity, "login_success_f");
									break;
								case 2:
									AnalyticsReporter.trackEvent(activity, "login_success_g");
									break;
								case 3:
									AnalyticsReporter.trackEvent(activity, "login_success_t");
									break;
								default:
									break;
								}
								//保存登录信息
								UserInfo t = UserInfo.fromJson(response);
								// The provider type is set on the user before setUser, so it is
								// saved with the account.
								t.thirdLoginType = loginType;
								accountManager.setUser(t, activity);
								//同步通知其他模块
								NotificationMgr.getInstance().notify(
										"LOGIN_STATE_CHANGE", null);

								NotificationMgr.getInstance().notify(
										"LOGIN_SUC_STATU", null);
								finishLogin(activity, true);
							} catch (JSONException e) {
								finishLogin(activity, false);
								log.e(e);
							}
						} else {
							//服务器登录失败
							finishLogin(activity, false);
							log.i("t is null !!!");
						}
					}

					@Override
					public void onFailed(int statusCode, JSONObject response,
							String error) {
						finishLogin(activity, false);
					}


				});
	}

	@Override
	public void onLoginFailed(Activity activity, Throwable throwable) {
		// Provider failures arrive before onLogin has shown the loading dialog, so this shows only
		// a toast.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		log.e(throwable);
		ToastUtils.showShort(activity, R.string.login_fail);
	}

	private void finishLogin(Activity activity, boolean success) {
		// A toast is shown only on failure, but the dialog is dismissed and set to null in both
		// cases.
		if (!success) {
			ToastUtils.showShort(activity, R.string.login_fail);
		}
		DialogHelper.dismissDialog(loadingDialog);
		loadingDialog = null;
	}

	public void signOutGoogle(FragmentActivity activity){
		// Passes the FragmentActivity on so the helper can stop the auto-managed Google client it
		// is bound to.
		if(googleHelper != null){
			googleHelper.disconnect(activity);
		}
	}

	@Override
	protected void release() {
		// Pending callbacks and messages on the handler are removed, and instance is set to null,
		// so this object is no longer used for later getInstance calls.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		loadingDialog = null;
		instance = null;
	}
}
