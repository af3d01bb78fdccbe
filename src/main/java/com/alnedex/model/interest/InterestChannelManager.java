/*
 * Loads, caches and syncs three lists of interest channels (the user's own, all available, and
 * video) as UserInterest lists built from JSON. Each list comes from a language-specific asset
 * file on first use, from a cached JSON string later, or from NewsApi, and the parse paths can
 * write the raw array back through SPUtils under keys that end with the language code. Results are
 * returned, passed to InterestCallback, or both. Parsing the all-channel list reads the cached
 * user list, drops channels the user already has and counts entries for a red point. When a
 * user-list fetch yields nothing, the cached user list is uploaded on a background thread.
 */
package com.alnedex.model.interest;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.Base64Code;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.NetWorkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.language.LanguageManager;
import com.alnedex.se.config.Const;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares the same SPUtils-backed cache and the same public
 * switches below.
 */
public class InterestChannelManager {
	
	/**
	 * Public, mutable and process-wide, each of these three switches starts as true; nothing in
	 * this class reads or changes them.
	 */
	public static boolean userChannelEnabled = true;
	public static boolean allChannelEnabled = true;
    public static boolean videoChannelEnabled = true;
	
    /**
     * Only an envelope whose "code" is exactly 200 is processed; a missing, different or
     * non-numeric code returns without touching the list or the cache. The "ch_ver" value is
     * stored as a string and later sent back by fetchUserInterestsFromNet, so a response without
     * it leaves the older version in place.
     */
    public static void parseUserInterests(Context context, JSONObject jsonObject,
                                          List<UserInterest> interestList, boolean updateLocalData) {
        try {
            if (jsonObject == null || !jsonObject.has("code") ||
                    jsonObject.getInt("code") !=  200) {
                LogFactory.createLog().e("parseUserInterests : jsonObject error") ;
                return;
            }
            LogFactory.createLog().i("Json user channel : " + jsonObject.toString());
            if(jsonObject.has("ch_ver")) {
                LogFactory.createLog().i("getCurrentUserVersionName : " + jsonObject.optInt("ch_ver"));
                SPUtils.putString(context, getUserChannelVersionKey(context), jsonObject.optString("ch_ver"));
            }

            if (jsonObject.has("data")) {
                // A "data" value that is not an array makes getJSONArray throw, which is caught
                // below and leaves the list unchanged.
                parseUserInterestArray(context, jsonObject.getJSONArray("data"), interestList, updateLocalData);
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("parseUserInterests : " + e.toString());
        }
    }

    /**
     * Appends parsed channels to interestList rather than replacing it. An empty or null array
     * returns before anything is cached, so an empty server answer never clears the stored user
     * list.
     */
    public static void parseUserInterestArray(Context context, JSONArray jsonArray, List<UserInterest> interestList,
                                              boolean updateLocalData) {

        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        // The raw array is cached before any filtering, so entries skipped below stay in the cache
        // and are skipped again each time it is reparsed.
        if (updateLocalData) {
            SPUtils.putString(context, getUserChannelDataKey(context),
                    jsonArray.toString());
        }
        int length = jsonArray.length();
        try {
            for (int i = 0; i < length; i++) {
                // A non-object element makes getJSONObject throw; the catch sits outside the loop,
                // so parsing stops there and only the channels before it are kept.
                JSONObject js = jsonArray.getJSONObject(i);
                if (js == null) {
                    continue;
                }
                // entries with scenario 0x010100 or id 1 are skipped
                if (js.has("scenario") && js.has("id")) {
                    // Both keys must be present for the test to run; an entry missing either one
                    // is never skipped here.
                    if ("0x010100".equals(js.getString("scenario")) || js.getInt("id") == 1) {
                        continue;
                    }

                }
                UserInterest c = new UserInterest();

                if (js.has("name")) {
                    c.name = js.getString("name");
                }
                if (js.has("id")) {
                    c.id = js.getInt("id");
                }
                if(js.has("scenario")) {
                    c.scenario = js.getString("scenario");
                }
                if(js.has("seq")) {
                    c.seq = js.getInt("seq");
                }
                // A flag of 1 and a missing flag both end as 0, while other values such as 2 are
                // kept. For input flag 1 the result is 0, so parseAllInterestArray never sees 1 on
                // a channel taken from the user cache.
                if (js.has("flag")) {
                    c.flag = js.getInt("flag");
                    if(c.flag == 1) {
                        c.flag = 0;
                    }
                } else {
                    c.flag = 0;
                }
                // The object is added before its icon and ad fields are filled; the list holds the
                // same reference, so those later assignments still show up in the list entry.
                // Entries without a name are built but never added.
                if (!StringUtils.isEmpty(c.name)) {
                    interestList.add(c);
                }
                if(js.has("sicon")) {
                    c.selectedIcon = js.getString("sicon");
                }
                if(js.has("unsicon")) {
                    c.unselectedIcon = js.getString("unsicon");
                }
                if(js.has("adUnitId")) {
                	c.adUnitId = js.getString("adUnitId");
                }
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("JSONException e: " + e.toString());
        } catch (ClassCastException e) {
            LogFactory.createLog().e("ClassCastException e: " + e.toString());
        }
    }

    /**
     * Writes two cache entries from one growing array. The user entries go to the user-data key,
     * then allInterests are appended to that same array and the combined array goes to the
     * all-data key. Example: interests [A], allInterests [B, C] gives user data [A] and all data
     * [A, B, C]. An empty interests list skips the user write but still stores allInterests; a
     * null one returns before anything is written.
     */
    public static void saveUserInterests(Context context, List<UserInterest> interests, List<UserInterest> allInterests) {
        if (interests == null) {
            return;
        }
        JSONArray array = new JSONArray();
        JSONObject js = null;
        try {
            if (interests != null && interests.size() > 0) {
                for (UserInterest item : interests) {
                    if (item != null) {
                        // Empty-named items are dropped after the object is created, so the object
                        // is simply discarded; "seq" is never written here.
                        js = new JSONObject();
                        
                        if (TextUtils.isEmpty(item.name)) {
                        	continue;
                        }
                        js.put("name", item.name);
                        js.put("id", item.id);
                        js.put("scenario", item.scenario);
                        js.put("flag", item.flag);
                        if (!TextUtils.isEmpty(item.selectedIcon)) {
                            js.put("sicon", item.selectedIcon);
                        }
                        if (!TextUtils.isEmpty(item.unselectedIcon)) {
                            js.put("unsicon", item.unselectedIcon);
                        }
                        if (!TextUtils.isEmpty(item.adUnitId)) {
                            js.put("adUnitId", item.adUnitId);
                        }
                        array.put(js);
                    }
                }
                // Stored only when interests has at least one element, so an empty list leaves the
                // previous user cache untouched.
                SPUtils.putString(context, getUserChannelDataKey(context), array.toString());
            }
            if (allInterests != null && allInterests.size() > 0) {
                for (UserInterest item : allInterests) {
                    if (item != null) {
                        js = new JSONObject();
                        
                        if (TextUtils.isEmpty(item.name)) {
                        	continue;
                        }
                        js.put("name", item.name);
                        js.put("id", item.id);
                        js.put("scenario", item.scenario);
                        js.put("flag", item.flag);
                        if (!TextUtils.isEmpty(item.selectedIcon)) {
                            js.put("sicon", item.selectedIcon);
                        }
                        if (!TextUtils.isEmpty(item.unselectedIcon)) {
                            js.put("unsicon", item.unselectedIcon);
                        }
                        if (!TextUtils.isEmpty(item.adUnitId)) {
                            js.put("adUnitId", item.adUnitId);
                        }
                        array.put(js);
                    }
                }
            }
            // A JSONException from any put jumps past this write, so neither the partial array nor
            // allInterests reaches the all-data key in that case.
            SPUtils.putString(context, getAllChannelDataKey(context), array.toString());
        } catch (JSONException e) {
            LogFactory.createLog().e("JSONException e: " + e.toString());
        }
    }

    /**
     * 保存视频频道列表（只保存 name、id、scenario、flag）
     */
    public static void saveVideoInterests(Context context, List<UserInterest> interests) {
        // Icons, ad unit and seq are not written, so a later getVideoInterests returns channels
        // without them. The array is stored even after a JSONException, so the cache then holds
        // only the entries written before the failure.
        JSONArray array = new JSONArray();
        try {
            for (UserInterest item : interests) {
                if (item != null && !TextUtils.isEmpty(item.name)) {
                    JSONObject js = new JSONObject();
                    js.put("name", item.name);
                    js.put("id", item.id);
                    js.put("scenario", item.scenario);
                    js.put("flag", item.flag);
                    array.put(js);
                }
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("JSONException e: " + e.toString());
        }
        SPUtils.putString(context, getVideoChannelDataKey(context), array.toString());
    }

    /**
     * Appends the cached user channels to interestList without invoking any callback. When nothing
     * is cached or the text is not valid JSON, the null array makes parseUserInterestArray return
     * and the list stays unchanged.
     */
    public static void loadLocalUserInterests(Context context,
                                              List<UserInterest> interestList) {
        String str = SPUtils.getString(context, getUserChannelDataKey(context));

        if (!TextUtils.isEmpty(str)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                LogFactory.createLog().e("JSONException e: " + e.toString());
            }
            // The false flag stops the parse from rewriting the cache it was just read from.
            parseUserInterestArray(context, jsonArray, interestList, false);
        }
    }

    /**
     * Same as the user loader but for the video cache, with the video parse rules.
     */
    public static void loadLocalVideoInterests(Context context,
                                               List<UserInterest> interestList) {
        String str = SPUtils.getString(context, getVideoChannelDataKey(context));

        if (!TextUtils.isEmpty(str)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                LogFactory.createLog().e("JSONException e: " + e.toString());
            }
            parseVideoInterestArray(context, jsonArray, interestList, false);
        }
    }

    /**
     * Same envelope check as parseUserInterests, but the version goes to the all-channel key and
     * the array goes through the filtering and red-point logic of parseAllInterestArray.
     */
    public static void parseAllInterests(Context context, JSONObject jsonObject,
                                         List<UserInterest> interestList, boolean updateLocalData) {
        try {
            if (jsonObject == null || !jsonObject.has("code") ||
                    jsonObject.getInt("code") !=  200) {
                LogFactory.createLog().e("parseUserInterests : jsonObject error") ;
                return;
            }
            LogFactory.createLog().i("Json all channel : " + jsonObject.toString());
            if(jsonObject.has("ch_ver")) {
                SPUtils.putString(context, getAllChannelVersionKey(context), jsonObject.optString("ch_ver"));
            }
            if (jsonObject.has("data")) {
                parseAllInterestArray(context, jsonObject.getJSONArray("data"), interestList, updateLocalData);
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("parseUserInterests : " + e.toString());
        }
    }

    /**
     * Adds to interestList only the channels the user does not already have, and stores how many
     * entries need a red point under the red-point key. The user list is read from the cache each
     * time, so the result depends on what the user cache holds at this moment.
     */
    public static void parseAllInterestArray(Context context, JSONArray jsonArray, List<UserInterest> interestList, boolean updateLocalData) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        if (updateLocalData) {
            // The full array is cached, so channels the user already has stay in the all-data
            // cache and are filtered again on each reparse.
            SPUtils.putString(context, getAllChannelDataKey(context), jsonArray.toString());
        }
        LogFactory.createLog().i("parseAllInterests : " + jsonArray.toString());
        int length = jsonArray.length();
        List<UserInterest> list = new ArrayList<UserInterest>();
        loadLocalUserInterests(context, list);
        Boolean hasItem = false;
        try {
            int redPointCount = 0;
            for (int i = 0; i < length; i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                // getString throws on an entry without "name"; the exception is caught outside the
                // loop, so the rest of the array is skipped and the red-point count is not saved.
                if (js == null || StringUtils.isEmpty(js.getString("name"))) {
                    continue;
                }
                // entries with scenario 0x010100 or id 1 are skipped
                if (js.has("scenario") && js.has("id")) {
                    if ("0x010100".equals(js.getString("scenario")) || js.getInt("id") == 1) {
                        continue;
                    }
                }
                UserInterest c = new UserInterest();
                if (js.has("name")) {
                    c.name = js.getString("name");
                }
                if (js.has("id")) {
                    c.id = js.getInt("id");
                }
                if(js.has("scenario")) {
                    c.scenario = js.getString("scenario");
                }
                // Unlike the user and video parsers, the flag is kept as given and a missing flag
                // stays at the field default.
                if(js.has("flag")) {
                    c.flag = js.getInt("flag");
                }
                if(js.has("sicon")) {
                    c.selectedIcon = js.getString("sicon");
                }
                if(js.has("unsicon")) {
                    c.unselectedIcon = js.getString("unsicon");
                }
                if(js.has("adUnitId")) {
                	c.adUnitId = js.getString("adUnitId");
                }

                // channels already chosen by the user are not added again
                for (UserInterest item : list) {
                    if (item != null) {
                    	if (item.scenario.equals(c.scenario) || item.name.equals(c.name)) {
							hasItem = true;
                    		// Matched channels count only when either side has flag 2. Example:
                    		// user list [Sports flag 0]; all list [Sports flag 2, Tech flag 3].
                    		// Sports matches and makes the count 1 but is not added; Tech has no
                    		// match, has flag above 0, makes the count 2 and is added. The list
                    		// gets [Tech] and 2 is stored.
                    		if (c.flag == 2 || item.flag == 2) {
                    			redPointCount++;
                    			LogFactory.createLog().i("redPointCount flag 2: " + c.name + c.flag);
                    		}
                    	}
                    }
                }

                if (!hasItem) {
                    // An unmatched channel counts for any positive flag, not just 2.
                    if (c.flag > 0) {
                        redPointCount++;
                        LogFactory.createLog().i("redPointCount flag > 0: " + c.name + c.flag);
                    }

                    interestList.add(c);
                }
                // Reset for the next entry; without it one match would hide all later channels.
                hasItem = false;
            }
            LogFactory.createLog().i("KEY_REDPOINTCOUNT : " + redPointCount);
            // Written only when the loop finishes; an exception leaves the previously stored count
            // in place.
            SPUtils.putInt(context, getUserRedPointCountKey(context), redPointCount);
        } catch (JSONException e) {
            LogFactory.createLog().e("JSONException e: " + e.toString());
        } catch (Exception e) {
            // This wider catch also takes runtime errors from the match loop, such as a cached
            // user entry with no scenario or name, and ends the loop at that entry.
            LogFactory.createLog().e("Exception e : " + e.toString());
        }
    }

    /**
     * Builds the upload form of a channel list. "seq" is the position among written entries, and
     * it is taken after the empty-name check, so skipped items use no number. Example: [A,
     * unnamed, B] gives A seq 0 and B seq 1. "flag" is not written.
     */
    public static String serializeInterests(List<UserInterest> list) {
        JSONObject js = null;
        JSONArray array = new JSONArray();
        try {
            int seq = 0;
            for (UserInterest item : list) {
                if (item != null) {
                    js = new JSONObject();

                    if (TextUtils.isEmpty(item.name)) {
                        continue;
                    }
                    js.put("name", item.name);
                    js.put("id", item.id);
                    js.put("seq", seq++);
                    js.put("scenario", item.scenario);
                    if (!TextUtils.isEmpty(item.selectedIcon)) {
                        js.put("sicon", item.selectedIcon);
                    }
                    if (!TextUtils.isEmpty(item.unselectedIcon)) {
                        js.put("unsicon", item.unselectedIcon);
                    }
                    if (!TextUtils.isEmpty(item.adUnitId)) {
                        js.put("adUnitId", item.adUnitId);
                    }
                    array.put(js);
                }
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("JSONException e: " + e.toString());
        }
        // The JSON text is passed through Base64Code.base64Encode before it is returned.
        return Base64Code.base64Encode(array.toString());
    }

    /**
     * Uses the asset file until the first-load key is set, and the cached user data afterwards; a
     * set key with an empty cache also goes back to the assets. The callback is invoked on the
     * same call, and the list is also returned.
     */
    public static ArrayList<UserInterest> getUserInterests(Context context, InterestCallback callback) {
        if (!SPUtils.getBoolean(context, getUserChannelFirstKey(context))) {
            return loadUserInterestsFromAssets(context, callback);
        } else {
            String str = SPUtils.getString(context, getUserChannelDataKey(context));
            if (!TextUtils.isEmpty(str)) {
                ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(str);
                } catch (JSONException e) {
                    LogFactory.createLog().e("JSONException e: " + e.toString());
                }
                parseUserInterestArray(context, jsonArray, interestList, false);
                if (callback != null) {
                    callback.onUserInterestsLoaded(interestList);
                }
                return interestList;
            } else {
                LogFactory.createLog().i("local user channel is null");
                return loadUserInterestsFromAssets(context, callback);
            }
        }
    }

    /**
     * Reads "<language>_user_channel.json" from the app assets and parses it with caching on, so
     * the asset content becomes the cached user list and its "ch_ver" the stored version. The
     * language code is taken directly, without getLanguage's "en" fallback.
     */
    public static ArrayList<UserInterest> loadUserInterestsFromAssets(Context context, InterestCallback callback) {
        ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
        String language = LanguageManager.getLanguageCode(context.getApplicationContext());
        String userChannelName = language + "_user_channel.json";
        AssetManager mAsset = context.getAssets();
        try {
            InputStream is = mAsset.open(userChannelName);
            // available() is taken as the whole file length and read is called once, so the parse
            // relies on that single read filling the buffer.
            int fileLen = is.available();
            byte[] bytes = new byte[fileLen];
            is.read(bytes);
            parseUserInterests(context, new JSONObject(new String(bytes, "utf-8")), interestList, true);
            if (callback != null) {
                callback.onUserInterestsLoaded(interestList);
            }

            // Set only after a parse that threw nothing. A missing asset or bad JSON skips this
            // line and the callback, returning an empty list, so the next getUserInterests tries
            // the assets again.
            SPUtils.putBoolean(context, getUserChannelFirstKey(context), true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogFactory.createLog().i("getUserInterest from assert");
        return interestList;
    }

    /**
     * Sends the stored user-channel version, or "0" when none is stored, and handles the reply
     * asynchronously; nothing is returned.
     */
    public static void fetchUserInterestsFromNet(final Context context, final InterestCallback callback) {
        String version = SPUtils.getString(context, getUserChannelVersionKey(context));
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        LogFactory.createLog().i("getUserChannelByNet 1 + ch_ver : "
                + version);
        NewsApi.getUserChannels(version, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
                LogFactory.createLog().i("getUserChannelByNet response : " + response.toString());
                // Caching is on, so a non-empty "data" array replaces the stored user list and a
                // "ch_ver" replaces the stored version.
                parseUserInterests(context, response, interestList, true);

                // The time is recorded even when the envelope was rejected and nothing was parsed.
                SPUtils.putLong(context, getUserChannelTimeKey(context), System.currentTimeMillis());
                if (callback != null) {
                    callback.onUserInterestsLoaded(interestList);
                }
                // A non-empty list marks the sync as done. An empty one, for example when the
                // server sends no data for the current version, makes updateUserChannel upload the
                // cached list unless a success is already stored.
                if (interestList.size() > 0) {
                    setUpdateSuccess(context, true);
                } else {
                    updateUserChannel(context);
                }
            }

            @Override
            public void onFailed(int code, JSONObject response, String msg) {
                // Failures are only logged: no callback runs and neither the time nor the success
                // flag changes.
                LogFactory.createLog().i("Get interest list fail, errMsg: " + msg);
            }
        });
    }

    /**
     * Does nothing while isUpdateSuccess reports true, so after a successful fetch or upload the
     * cached list is not sent again. Otherwise the cached user array is re-serialized and
     * submitted from a background thread.
     */
    public static void updateUserChannel(final Context context) {
        if (isUpdateSuccess(context)) {
            return;
        }
        String userInterestsStr = SPUtils.getString(context, getUserChannelDataKey(context));
        if (!TextUtils.isEmpty(userInterestsStr)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(userInterestsStr);
            } catch (JSONException e) {
                LogFactory.createLog().e("JSONException e: " + e.toString());
            }

            LogFactory.createLog().i("updateUserChannel jsonArray : " + jsonArray.toString());
            LogFactory.createLog().i("updateUserChannel userInterestsStr" + userInterestsStr);
            // The cached array is re-serialized and passed through Base64Code.base64Encode, as
            // serializeInterests does.
            submitUpdateChannel(context.getApplicationContext(), Base64Code.base64Encode(jsonArray.toString()));
        }
    }

    /**
     * The all-channel counterpart of fetchUserInterestsFromNet, using the all-channel version key
     * and no upload fallback.
     */
    public static void fetchAllInterestsFromNet(final Context context, final InterestCallback callback) {

        String version = SPUtils.getString(context, getAllChannelVersionKey(context));
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        LogFactory.createLog().i("getAllChannelByNet 1 + ch_ver : "
                + version);
        NewsApi.getAllChannels(version, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
                LogFactory.createLog().i("getAllChannelByNet response : " + response.toString());
                parseAllInterests(context, response, interestList, true);
                // This timestamp is what getAllInterests compares with today to decide whether to
                // skip the network.
                SPUtils.putLong(context, getAllChannelTimeKey(context), System.currentTimeMillis());
                if (callback != null) {
                    callback.onAllInterestsLoaded(interestList);
                }
            }

            @Override
            public void onFailed(int code, JSONObject response, String msg) {
                LogFactory.createLog().i("load all channel onFail" + msg);

            }
        });
    }
    
    
    /**
     * Once a fetch has stored a time on the current day, only the cache is used. Otherwise first
     * use goes to the assets, which then fetch as well, and later calls deliver the cache at once
     * and fetch a fresher list, so the callback can fire twice.
     */
    public static void getAllInterests(Context context, InterestCallback callback) {
    	if ( DatesUtils.areSameDayMill( System.currentTimeMillis(),  SPUtils.getLong(context, getAllChannelTimeKey(context)))) {
    		loadLocalAllInterests(context, callback);
            return ;
        }
    	
    	if (!SPUtils.getBoolean(context, getAllChannelFirstKey(context))) {
    		loadAllInterestsFromAssets(context, callback);
        } else {
        	loadLocalAllInterests(context, callback);
        	fetchAllInterestsFromNet(context, callback);
        }
    }
    
    
    /**
     * Parses the cached all-channel data with caching off and always calls back, even when
     * filtering leaves the list empty; an empty cache goes to the assets instead.
     */
    public static void loadLocalAllInterests(Context context, InterestCallback callback) {
    	String str = SPUtils.getString(context, getAllChannelDataKey(context));
        if (!TextUtils.isEmpty(str)) {
            ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                LogFactory.createLog().e("JSONException e: " + e.toString());
            }
            parseAllInterestArray(context, jsonArray, interestList, false);
            if (callback != null) {
                callback.onAllInterestsLoaded(interestList);
            }
        } else {
            LogFactory.createLog().i("local user channel is null");
            loadAllInterestsFromAssets(context, callback);
        }
    	
    }
    
    /**
     * Delivers the asset list, marks the first load as done and starts a network fetch, so the
     * callback normally fires a second time with server data. If the asset cannot be read or
     * parsed, none of those three steps runs.
     */
    public static void loadAllInterestsFromAssets(Context context, InterestCallback callback) {
    	ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
        String language = LanguageManager.getLanguageCode(context.getApplicationContext());
        String allChannelName = language + "_all_channel.json";
        AssetManager mAsset = context.getAssets();
        try {
            InputStream is = mAsset.open(allChannelName);
            int fileLen = is.available();
            byte[] bytes = new byte[fileLen];
            is.read(bytes);
            parseAllInterests(context, new JSONObject(new String(bytes, "utf-8")), interestList, true);
            if (callback != null) {
                callback.onAllInterestsLoaded(interestList);
            }

            SPUtils.putBoolean(context, getAllChannelFirstKey(context), true);
            
            fetchAllInterestsFromNet(context, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogFactory.createLog().i("getUserInterest from assert");
    }

    /**
     * Same envelope rules as parseUserInterests, with the video version key and the video parser.
     */
    public static void parseVideoInterests(Context context, JSONObject jsonObject,
                                           List<UserInterest> interestList, boolean updateLocalData) {
        try {
            if (jsonObject == null || !jsonObject.has("code") ||
                    jsonObject.getInt("code") !=  200) {
                LogFactory.createLog().e("parseVideoInterests : jsonObject error") ;
                return;
            }
            LogFactory.createLog().i("Json Video channel : " + jsonObject.toString());
            if(jsonObject.has("ch_ver")) {
                LogFactory.createLog().i("getCurrentVideoVersionName : " + jsonObject.optInt("ch_ver"));
                SPUtils.putString(context, getVideoChannelVersionKey(context), jsonObject.optString("ch_ver"));
            }

            if (jsonObject.has("data")) {
                parseVideoInterestArray(context, jsonObject.getJSONArray("data"), interestList, updateLocalData);
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("parseVideoInterests : " + e.toString());
        }
    }

    /**
     * Follows the same rules as parseUserInterestArray (raw array cached first, flag 1 and missing
     * flag become 0, unnamed entries not added) but writes to the video-data key.
     */
    public static void parseVideoInterestArray(Context context, JSONArray jsonArray, List<UserInterest> interestList,
                                               boolean updateLocalData) {

        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        if (updateLocalData) {
            SPUtils.putString(context, getVideoChannelDataKey(context), jsonArray.toString());
        }
        int length = jsonArray.length();
        try {
            for (int i = 0; i < length; i++) {
                JSONObject js = jsonArray.getJSONObject(i);
                if (js == null) {
                    continue;
                }
                // entries with scenario 0x010100 or id 1 are skipped
                if (js.has("scenario") && js.has("id")) {
                    if ("0x010100".equals(js.getString("scenario")) || js.getInt("id") == 1) {
                        continue;
                    }

                }
                UserInterest c = new UserInterest();

                if (js.has("name")) {
                    c.name = js.getString("name");
                }
                if (js.has("id")) {
                    c.id = js.getInt("id");
                }
                if(js.has("scenario")) {
                    c.scenario = js.getString("scenario");
                }
                if(js.has("seq")) {
                    c.seq = js.getInt("seq");
                }
                if (js.has("flag")) {
                    c.flag = js.getInt("flag");
                    if(c.flag == 1) {
                        c.flag = 0;
                    }
                } else {
                    c.flag = 0;
                }
                if (!StringUtils.isEmpty(c.name)) {
                    interestList.add(c);
                }
                if(js.has("sicon")) {
                    c.selectedIcon = js.getString("sicon");
                }
                if(js.has("unsicon")) {
                    c.unselectedIcon = js.getString("unsicon");
                }
                if(js.has("adUnitId")) {
                    c.adUnitId = js.getString("adUnitId");
                }
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("JSONException e: " + e.toString());
        } catch (ClassCastException e) {
            LogFactory.createLog().e("ClassCastException e: " + e.toString());
        }
    }

    /**
     * Unlike getUserInterests, no first-load key is checked: any non-empty cache is used, and only
     * an empty cache goes to the assets.
     */
    public static ArrayList<UserInterest> getVideoInterests(Context context, InterestCallback callback) {

        String str = SPUtils.getString(context, getVideoChannelDataKey(context));
        if (!TextUtils.isEmpty(str)) {
            ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                LogFactory.createLog().e("JSONException e: " + e.toString());
            }
            parseVideoInterestArray(context, jsonArray, interestList, false);
            if (callback != null) {
                callback.onVideoInterestsLoaded(interestList);
            }
            return interestList;
        } else {

            LogFactory.createLog().i("local user channel is null");
            return loadVideoInterestsFromAssets(context, callback);
        }

    }

    /**
     * Reads "<language>_video_channel.json" with the same single-read approach as the user loader
     * and caches the parsed array and version on success.
     */
    public static ArrayList<UserInterest> loadVideoInterestsFromAssets(Context context, InterestCallback callback) {
        ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
        String language = LanguageManager.getLanguageCode(context.getApplicationContext());
        String userChannelName = language + "_video_channel.json";
        AssetManager mAsset = context.getAssets();
        try {
            InputStream is = mAsset.open(userChannelName);
            int fileLen = is.available();
            byte[] bytes = new byte[fileLen];
            is.read(bytes);
            parseVideoInterests(context, new JSONObject(new String(bytes, "utf-8")), interestList, true);
            if (callback != null) {
                callback.onVideoInterestsLoaded(interestList);
            }

            SPUtils.putBoolean(context, getVideoChannelFirstKey(context), true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogFactory.createLog().i("getVideoInterest from assert");
        return interestList;
    }

    /**
     * Asks for video channels newer than the stored video version, or "0"; a successful reply
     * refreshes the cache, version and time before calling back.
     */
    public static void fetchVideoInterestsFromNet(final Context context, final InterestCallback callback) {
        String version = SPUtils.getString(context, getVideoChannelVersionKey(context));
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        LogFactory.createLog().i("getVideoChannelByNet 1 + ch_ver : "
                + version);
        NewsApi.getVideoChannels(version, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                ArrayList<UserInterest> interestList = new ArrayList<UserInterest>();
                LogFactory.createLog().i("getVideoChannel response : " + response.toString());
                parseVideoInterests(context, response, interestList, true);
                SPUtils.putLong(context, getVideoChannelTimeKey(context), System.currentTimeMillis());
                if (callback != null) {
                    callback.onVideoInterestsLoaded(interestList);
                }
            }

            @Override
            public void onFailed(int code, JSONObject response, String msg) {
                LogFactory.createLog().i("load all channel onFail" + msg);

            }
        });
    }
    /**
     * The language code, or "en" when it is empty; every key below ends with it, so each language
     * keeps its own caches. Example: code "fr" gives user data under "user_channeldatafr".
     */
    public static String getLanguage(Context context) {
        return  TextUtils.isEmpty(LanguageManager.getLanguageCode(
                context.getApplicationContext())) ? "en" : LanguageManager.getLanguageCode(
                context.getApplicationContext());
    }

    public static String getUserChannelTimeKey(Context context) {
        return "user_channeltime" + getLanguage(context);
    }

    public static String getAllChannelTimeKey(Context context) {
        return "all_channeltime" + getLanguage(context);
    }
    public static String getVideoChannelTimeKey(Context context) {
        return "video_channeltime" + getLanguage(context);
    }
    public static String getUserRedPointCountKey(Context context) {
        return "user_channelredPointCount" + getLanguage(context);
    }
    public static String getUserChannelVersionKey(Context context) {
        return "user_channel" + getLanguage(context);
    }
    public static String getAllChannelVersionKey(Context context) {
        // Const.VERSION is only logged; the key itself is prefix plus language.
        LogFactory.createLog().i("Const.VERSION : " + Const.VERSION );
        return "all_channel" + getLanguage(context);
    }
    public static String getVideoChannelVersionKey(Context context) {
        LogFactory.createLog().i("Const.VERSION : " + Const.VERSION );
        return "video_channel" + getLanguage(context);
    }
    public static String getUserChannelDataKey(Context context) {
        return "user_channeldata" + getLanguage(context);
    }
    public static String getAllChannelDataKey(Context context) {
        return "all_channeldata" + getLanguage(context);
    }
    public static String getVideoChannelDataKey(Context context) {
        return "video_channeldata" + getLanguage(context);
    }
    public static String getUserChannelFirstKey(Context context) {
        return "user_channelisfirst" + getLanguage(context);
    }
    public static String getAllChannelFirstKey(Context context) {
        return "all_channelisfirst" + getLanguage(context);
    }
    public static String getVideoChannelFirstKey(Context context) {
        return "video_channelisfirst" + getLanguage(context);
    }
    public static String getUpdateSuccessKey(Context context) {
        return "key_update_success" + getLanguage(context);
    }

    /**
     * SPUtils.getBoolean is passed true as its last argument, so the result depends on that
     * default whenever no value has been stored.
     */
    public static boolean isUpdateSuccess(Context context) {
        return SPUtils.getBoolean(context, getUpdateSuccessKey(context), true);
    }

    public static void setUpdateSuccess(Context context, boolean isSuccess) {
        SPUtils.putBoolean(context, getUpdateSuccessKey(context), isSuccess);
    }

    /**
     * Each loader reports through the one method that matches its list type, and the network
     * loaders can call the same method again after a cached or asset delivery.
     */
    public interface InterestCallback {
        public void onUserInterestsLoaded(ArrayList<UserInterest> interestList);
        public void onAllInterestsLoaded(ArrayList<UserInterest> interestList);
        public void onVideoInterestsLoaded(ArrayList<UserInterest> interestList);
    }

    /**
     * Runs on a new thread. With no network it records failure at once, so a later
     * updateUserChannel tries again; otherwise the success flag follows the NewsApi result.
     */
    public static void submitUpdateChannel(final Context context,
                                           final String downs) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!NetWorkUtil.isNetworkAvailable(context.getApplicationContext())) {
                    setUpdateSuccess(context.getApplicationContext(), false);
                    return;
                }
                NewsApi.updateChannels(downs, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The context was already used on this path, so this check never stops the
                        // flag update.
                        if (context != null) {
                            setUpdateSuccess(context.getApplicationContext(), true);
                        }
                    }

                    @Override
                    public void onFailed(int code, JSONObject response, String msg) {
                        if (context != null) {
                            setUpdateSuccess(context.getApplicationContext(), false);
                        }
                    }
                });

            }
        }).start();
    }

}
