/*
 * Keeps the per-language state that decides when the feed offers the interest-feedback card:
 * cached interest items and a submitted flag. Both are read lazily from SPUtils storage under keys
 * that end with the current language name. The feed calls increaseShowCount and
 * increaseSelectCount, which raise bits in pendingFlags. shouldShowInterest consumes one bit per
 * call and answers true only while feedback is unsubmitted and items exist.
 * fetchInterestsFromServer refreshes the stored items and version, and reset drops all in-memory
 * state together with the singleton.
 */
package com.alnedex.xiaozhi.interest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.NewsApi;
import com.alnedex.datasdk.ResponseCallback;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.language.LanguageManager;
import com.alnedex.xiaozhi.application.XZAplication;
import com.alnedex.xiaozhi.interest.model.InterestItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流下次兴趣反馈逻辑
 */

public class InterestManager {
    private static InterestManager instance;

    private InterestManager() {
    }

    /**
     * Lazily creates the single instance. After reset sets instance to null, the next call builds
     * a fresh object, while code that already holds a reference keeps the old one.
     */
    public static InterestManager getInstance() {
        if (instance == null) {
            instance = new InterestManager();
        }

        return instance;
    }

    /**
     * 判断兴趣卡片数据是否已经下载
     */
    public boolean hasInterests(@NonNull Context context) {
        return getInterests(context).size() > 0;
    }

    /**
     * 从缓存中获取兴趣卡片数据
     *
     * @return 兴趣卡片数据
     */
    public List<InterestItem> getInterests(@NonNull Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        String lang = LanguageManager.getLanguageName(context);
        List<InterestItem> interests;

        // The cache is filled once per language, so items that fetchInterestsFromServer later
        // writes to storage are seen only after reset clears it.
        if (interestCache.containsKey(lang)) {
            // Callers receive the cached list itself, not a copy.
            interests = interestCache.get(lang);
        } else {
            interests = new ArrayList<>();

            String interestStr = SPUtils.getString(context, "interest_data_" + lang);
            // An absent or empty stored string yields an empty list that is not cached, so storage
            // is read again on the next call.
            if (!TextUtils.isEmpty(interestStr)) {
                try {
                    interests.addAll(InterestItem.fromJsonArray(new JSONArray(interestStr)));

                    // Only a successfully parsed list is cached. When parsing throws, addAll never
                    // runs, and the empty list is returned uncached.
                    interestCache.put(lang, interests);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return interests;
    }

    /**
     * 判断是否已经提交过反馈
     */
    public boolean isFeedbackSubmitted(@NonNull Context context) {
        if (context == null) {
            return false;
        }

        String lang = LanguageManager.getLanguageName(context);
        // The first read per language is memoized, false included, so storage writes show up here
        // only because markFeedbackSubmitted and the fetch callback also update submittedCache.
        if (submittedCache.containsKey(lang)) {
            return submittedCache.get(lang);
        }

        boolean val = SPUtils.getBoolean(context, "interest_feedback_submitted_" + lang);
        submittedCache.put(lang, val);
        return val;
    }

    /**
     * 累加信息流发现兴趣卡片的次数
     */
    public void increaseShowCount() {
        this.showCount++;

        // 出现两次时设置标记
        if (this.showCount == 2) {
            this.pendingFlags |= 1;
        }
    }

    /**
     * 累加感兴趣卡片被点击的次数
     */
    public void increaseSelectCount() {
        this.selectCount++;

        // 累计十次时设置标记
        if (this.selectCount == 10) {
            this.pendingFlags |= 4;
        }
    }

    /**
     * 标记已经提交过反馈
     */
    public void markFeedbackSubmitted() {
        // The in-memory flag is set first, so shouldShowInterest returns false at once. The value
        // is then persisted under the current language and mirrored into the cache.
        this.submitted = true;
        String lang = LanguageManager.getLanguageName(XZAplication.getInstance());

        SPUtils.putBoolean(XZAplication.getInstance(), "interest_feedback_submitted_" + lang, true);
        submittedCache.put(lang, true);
    }

    /**
     * 判断是否该显示兴趣卡片了
     */
    public boolean shouldShowInterest(@NonNull Context context) {
        // submitted is a one-way memo: once true, neither storage nor the pending flags are
        // consulted again until reset.
        if (this.submitted || context == null) {
            return false;
        }

        // This is re-read through submittedCache on each call, so a submission reported by the
        // server callback is picked up here.
        this.submitted = isFeedbackSubmitted(context);

        // 已经提交过反馈
        if (this.submitted) {
            return false;
        }

        // Only one pending bit is consumed per call, bit 1 before bit 4. For example, with
        // pendingFlags 5 the first call clears bit 1, the second clears bit 4, and the third
        // returns false.
        if ((this.pendingFlags & 1) == 1) {
            this.pendingFlags &= ~1;

            // The trigger is spent even when hasInterests is false, so that appearance or
            // selection milestone will not offer the card again.
            return hasInterests(context);
        } else if ((this.pendingFlags & 4) == 4) {
            this.pendingFlags &= ~4;

            return hasInterests(context);
        }

        return false;
    }

    /**
     * 请求获取兴趣卡片数据
     */
    public void fetchInterestsFromServer() {
        // The language is captured before the request, so the callback stores results under the
        // language that was current when the request was sent, even if it changes meanwhile. When
        // no version is stored yet, "0" is sent.
        final String lang = LanguageManager.getLanguageName(XZAplication.getInstance());
        String ver = SPUtils.getString(XZAplication.getInstance(), "interest_ver_" + lang);

        NewsApi.getRecommendCards(TextUtils.isEmpty(ver) ? "0" : ver, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Any response without code 200 is ignored and leaves stored data unchanged.
                if (jsonObject != null && jsonObject.optInt("code") == 200) {
                    // 反馈是否已提交
                    if (jsonObject.has("isSubmit") && jsonObject.optInt("isSubmit") == 1) {
                        SPUtils.putBoolean(XZAplication.getInstance(), "interest_feedback_submitted_" + lang, true);
                        submittedCache.put(lang, true);
                    }

                    // 保存兴趣卡片数据和版本号
                    if (jsonObject.has("ver")) {
                        String ver = jsonObject.optString("ver");
                        if (!TextUtils.isEmpty(ver)) {
                            SPUtils.putString(XZAplication.getInstance(), "interest_ver_" + lang, ver);

                            if (jsonObject.has("data")) {
                                JSONArray interests = jsonObject.optJSONArray("data");

                                if (interests != null && interests.length() > 0) {
                                    SPUtils.putString(XZAplication.getInstance(), "interest_data_" + lang, interests.toString());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int i, JSONObject jsonObject, String s) {
                LogFactory.createLog().e("获取兴趣失败：" + s);
            }
        });
    }

    /**
     * 重置状态，以便从新初始化
     */
    public void reset() {
        // Clears the counters, the flags, both caches and the memo, then drops the singleton.
        // Stored values remain and are re-read lazily by the next instance.
        showCount = 0;
        selectCount = 0;
        pendingFlags = 0;

        interestCache.clear();
        submittedCache.clear();

        submitted = false;
        instance = null;
    }

    private int showCount;
    private int selectCount;
    /**
     * Bit 1 is raised at the second show and bit 4 at the tenth selection. shouldShowInterest
     * clears each bit as it consumes it.
     */
    private int pendingFlags;
    private Map<String, List<InterestItem>> interestCache = new HashMap<>();
    private Map<String, Boolean> submittedCache = new HashMap<>();

    /**
     * In-memory memo of submitted feedback, set by markFeedbackSubmitted or from storage in
     * shouldShowInterest.
     */
    private boolean submitted;
}
