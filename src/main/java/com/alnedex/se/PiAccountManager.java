/*
 * Keeps the signed-in user in a process-wide singleton, loaded from shared preferences when the
 * instance is created and written back whenever it changes. The user's ltk is pushed to DataSdk on
 * load and in setUser, and cleared after a successful logout. Login and profile edits are
 * forwarded to network helpers. The storage key is derived from the device id, falling back to the
 * Android id.
 */
package com.alnedex.se;

import android.content.Context;

import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.TelephonyManagerUtils;
import com.alnedex.datasdk.DataSdk;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class PiAccountManager extends Manager {
  /**
   * Single shared instance; release() sets it to null, so the next getInstance builds a new
   * manager and reloads the user.
   */
  private static PiAccountManager accountManager = null;
  private static final String KEY_USER = "new_user";
  private Context mcontext;

  private UserInfo user;

  private PiAccountManager(Context mContext) {
    this.mcontext = mContext;
    user = loadUserFromLocal(mContext);
    if(user != null && !StringUtils.isEmpty(user.ltk)){
      DataSdk.setLtk(user.ltk);
    }

  }

  /**
   * Synchronized so that concurrent first calls create only one instance. The context is used only
   * when the instance is created, but register runs on every call with the given cfgFile.
   */
  public static synchronized PiAccountManager getInstance(Context context, String cfgFile){
    if(accountManager == null){
      accountManager = new PiAccountManager(context);
    }
    accountManager.register(cfgFile);
    return accountManager;
  }

  public UserInfo getUser() {
    return user;
  }

  public void setUser(UserInfo user, Context context) {
    this.user = user;
    // A null user or an empty ltk leaves DataSdk's current value unchanged. A null user is also
    // not written, so the previously stored copy stays.
    if(user != null && !StringUtils.isEmpty(user.ltk)){
      DataSdk.setLtk(user.ltk);
    }
    saveUserToLocal(user, context);
  }

  public void setNick(String nickname,Context context){
    // Edits are ignored when no user is loaded.
    if(user!=null) {
      user.nickName = nickname;
      saveUserToLocal(user, context);
    }
  }
  public void setHeadUrl(String headurl,Context context){
    if(user!=null) {
      user.headUrl = headurl;
      saveUserToLocal(user, context);
    }
  }

  /**
   * 第三方账号登陆
   *
   * @param callback   回调
   */
  public void login(
          int loginType, String openId, String userName, String photoUrl, JSONObject userInfo, ResponseCallback callback) {
    // loginType is sent as its decimal string.
    NewsApi.loginThirdParty(openId, String.valueOf(loginType), userName, photoUrl, userInfo, callback);
  }

  /**
   * 修改昵称和头像
   */
  public void modifyNickName( String nick, String head, final DownloadCallback<Result> callback){
    // Uses the context kept from construction rather than a passed-in one.
    AgreeMentImplVolley.getInstance(mcontext).upUserinfo(nick, head, callback);

  }

  public void logout(final Context context, final DownloadCallback<String> callback) {
    NewsApi.logout(new ResponseCallback() {
      @Override
      public void onSuccess(JSONObject jsonObject) {
        String code = jsonObject.optString("code");
        // Local state is cleared only when the response "code" is the string "200". Any other
        // successful response leaves the user signed in and does not invoke the callback.
        if("200".equals(code)){
          clearCache(context);
          DataSdk.setLtk(null);
          user = null;
          if (callback != null) {
            callback.onSuccess(null);
          }
        }
      }

      @Override
      public void onFailed(int i, JSONObject jsonObject, String s) {
        // Failure only logs; the callback is not invoked and local user state is kept.
        PiAccountManager.this.log.i("logout onfailure");
      }
    });

  }

  private void clearCache(Context context){
    SPUtils.remove(context, getUserKey(context));
  }


  private void saveUserToLocal(UserInfo user, Context context) {
    if (user != null) {
      String jsonStr = user.toJson();
      // Stored as the JSON string from UserInfo.toJson, which loadUserFromLocal parses back with
      // UserInfo.fromJson.
      SPUtils.put(context, getUserKey(context), jsonStr);
    }
  }

  private UserInfo loadUserFromLocal(Context context) {
    String userJson = (String) SPUtils.get(context, getUserKey(context), "");
    log.d("userJson:" + userJson);
    // An absent entry reads as the "" default. Empty or unparsable JSON yields null, meaning no
    // signed-in user.
    if (!StringUtils.isEmpty(userJson)) {
      try {
        JSONObject jObject = new JSONObject(userJson);
        return UserInfo.fromJson(jObject);
      } catch (JSONException e) {
        log.e(e);
      }
    }
    return null;
  }

  private String getUserKey(Context context){
    // Example: with deviceId "abc" the key is "new_userabc". With no device id, the Android id is
    // appended instead, so the key changes once deviceId becomes set.
    return StringUtils.isNotEmpty(DeviceConfig.deviceId) ? KEY_USER + DeviceConfig.deviceId : KEY_USER + TelephonyManagerUtils.getAndroidId(context);
  }

  @Override protected void release() {
    // Clears the singleton and the stored context so that a later getInstance creates a fresh
    // manager.
    accountManager = null;
    mcontext = null;
    log.i("PiAccountManager release");
  }
}
