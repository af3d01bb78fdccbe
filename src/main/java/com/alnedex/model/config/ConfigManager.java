/*
 * Keeps one process-wide holder of two config sets: a full config parsed from a per-language
 * string in SPUtils, and an incremental bundle that applyIncrConfig fills from a server response
 * and persists entry by entry under a per-language preference file. getInstance builds the holder
 * and restores the full config at once, while restoreIncrConfig reloads the incremental bundle
 * from storage once per instance; reset drops the holder so the next getInstance reads storage
 * again. The getters return null until the matching part has been loaded. downloadH5NativeStyles
 * uses the context set by restoreCfgs or saveCfgs to sync CSS and JS files named by the H5 style
 * list into app storage.
 */
package com.alnedex.model.config;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.language.LanguageManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {

    private static ConfigManager instance;
    /**
     * Set by saveCfgs and restoreCfgs; downloadH5NativeStyles reads its files directory, so one of
     * them must have run first, which getInstance ensures through restoreCfgs.
     */
    private Context context;

    /**
     * Parsed full config; stays null when nothing is stored for the language or the stored JSON
     * fails to parse, and the full-config getters then return null.
     */
    public ConfigResponse fullConfig;
    /**
     * Guards restoreIncrConfig so storage is read into incrConfig at most once per instance.
     */
    public boolean restored = false;
    /**
     * Incremental bundle, created lazily by applyIncrConfig or restoreIncrConfig; both write into
     * the same object, so a later apply replaces restored fields only for the config names present
     * in its response.
     */
    public ConfigBundle incrConfig;

    private ConfigManager() {
    }

    /**
     * Lazily creates the instance under a class lock, checking twice so only the first caller
     * constructs it, and restores the full config for the current language code before returning.
     * ctx is used only on that first call; later calls ignore it.
     */
    public static ConfigManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                    instance.restoreCfgs(ctx, LanguageManager.getLanguageCode(ctx));
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance and the ConfigFlag cache; the next getInstance builds a new
     * instance with restored false, so restoreIncrConfig reads storage again.
     */
    public static void reset() {
        instance = null;
        ConfigFlag.clearCache();
    }

    /**
     * Stores the raw string under the key lang + "_cfgs", for example "en_cfgs" for lang "en",
     * without parsing it, so fullConfig keeps its old value until restoreCfgs runs for that
     * language.
     */
    public void saveCfgs(Context ctx, String lang, String cfgs) {
        this.context = ctx;
        SPUtils.putString(ctx, lang + "_cfgs", cfgs);
        LogFactory.createLog("Seiya").i("store cfgs : " + cfgs);
    }

    /**
     * Reads the string saved by saveCfgs for lang and parses it into fullConfig; an empty value
     * leaves fullConfig as it was, and a parse failure is printed and likewise leaves it
     * unchanged.
     */
    public void restoreCfgs(Context ctx, String lang) {
        this.context = ctx;
        String content = SPUtils.getString(ctx, lang + "_cfgs");
        LogFactory.createLog("Seiya").i("restore cfgs : " + content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                this.fullConfig = ConfigResponse.ConfigResponseParser.parse(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the following full-config getters return null while fullConfig is null, otherwise
     * the matching field of fullConfig.
     */
    public ConfigFeedBack getFeedBack() {
        return (this.fullConfig != null) ? this.fullConfig.feedBack : null;
    }

    /**
     * Returns the detail-page feedback settings rather than the main feedback settings.
     */
    public ConfigFeedBack getFeedBackSecondary() {
        return (this.fullConfig != null) ? this.fullConfig.detailPageFeedBack : null;
    }

    public ConfigReportAlive getReportAlive() {
        return (this.fullConfig != null) ? this.fullConfig.reportAlive : null;
    }

    public ConfigSplash getSplash() {
        return (this.fullConfig != null) ? this.fullConfig.splash : null;
    }

    public ConfigIcon getIcon() {
        return (this.fullConfig != null) ? this.fullConfig.icon : null;
    }

    public ConfigReportListTime getReportListTime() {
        return (this.fullConfig != null) ? this.fullConfig.reportListTime : null;
    }

    public ConfigNotificationBar getNotificationBar() {
        return (this.fullConfig != null) ? this.fullConfig.notificationBar : null;
    }

    public ConfigFlag getFlag() {
        return (this.fullConfig != null) ? this.fullConfig.flagMapping : null;
    }

    /**
     * Reads an incremental config response, updates incrConfig for each known configName in the
     * data array, then persists the raw JSON of each updated entry. Returns a bitmask of what
     * changed: 1 gcm, 2 updateUID with updateUid equal to 1, 4 screenSaver, 8
     * screenSaverSourceCard, 0x10 labelSwitch; for example a response with gcm and labelSwitch
     * entries returns 0x11. adAnimation, H5NativeStyle and duplicateRemoval update the bundle but
     * set no bit.
     */
    public int applyIncrConfig(Context context, JSONObject json) {
        int ret = 0;
        // json must be non-null: this call runs before the try, so a null would throw out of the
        // method.
        LogFactory.createLog().i("IncrConfigSet response : " + json.toString());

        try {
            if (this.incrConfig == null) {
                this.incrConfig = new ConfigBundle();
            }

            // 缓存数据，最后再保存
            String ver = "";
            // Because the raw strings are written only after the loop, an exception partway
            // through leaves storage untouched while incrConfig keeps the fields already parsed
            // and the bits already set are returned.
            String senderId = "";
            String lockScreen = "";
            String slockScreenSourceCard = "";
            String slabelSwitch = "";
            String sadAnimation = "";
            String sh5NativeStyle = "";
            String sduplicateRemoval = "";

            // A missing ver gives an empty string, which skips saving below and keeps any
            // previously stored ver.
            ver = json.optString("ver", "");
            JSONArray datas = json.optJSONArray("data");
            if (datas != null) {
                int count = datas.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // getJSONObject throws on a non-object element, which jumps to the catch
                        // and skips all saving for this response.
                        JSONObject jsonObject = datas.getJSONObject(i);
                        // Entries without configName fall to "default", which matches no branch
                        // and is ignored. Name matching ignores case except for H5NativeStyle,
                        // which must match exactly.
                        String configName = jsonObject.optString("configName", "default");
                        if ("gcm".equalsIgnoreCase(configName)) {
                            senderId = jsonObject.toString();
                            this.incrConfig.gcmConfig = GcmConfig.GcmConfigParser.parse(jsonObject);
                            ret |= 1;
                        } else if ("updateUID".equalsIgnoreCase(configName)) {
                            // updateUID is parsed but not persisted, so restoreIncrConfig never
                            // brings it back; bit 2 is set only when its value is 1.
                            this.incrConfig.updateUidConfig = UpdateUid.UpdateUidParser.parse(jsonObject);
                            if (this.incrConfig.updateUidConfig != null) {
                                if (this.incrConfig.updateUidConfig.updateUid == 1) {
                                    ret |= 2;
                                }
                            }
                        } else if ("screenSaver".equalsIgnoreCase(configName)) {
                            lockScreen = jsonObject.toString();
                            this.incrConfig.screenSaverConfig = ScreenSaverConfig.ScreenSaverConfigParser.parse(jsonObject);
                            ret |= 4;
                        } else if ("screenSaverSourceCard".equalsIgnoreCase(configName)) {
                            slockScreenSourceCard = jsonObject.toString();
                            this.incrConfig.lockScreenSourceCard = ConfigLockScreenSourceCard.Parser.parse(jsonObject);
                            ret |= 8;
                        } else if ("labelSwitch".equalsIgnoreCase(configName)) {
                            slabelSwitch = jsonObject.toString();
                            this.incrConfig.labelSwitch = LabelSwitch.LabelSwitchParser.parse(jsonObject);
                            ret |= 0x10;
                        } else if ("adAnimation".equalsIgnoreCase(configName)) {
                            sadAnimation = jsonObject.toString();
                            this.incrConfig.adAnimations = AdAnimation.AdAnimationParser.parse(jsonObject);
                        } else if ("H5NativeStyle".equals(configName)) {
                            sh5NativeStyle = jsonObject.toString();
                            this.incrConfig.h5NativeStyles = H5NativeStyle.H5NativeStyleParser.parse(jsonObject);
                        } else if ("duplicateRemoval".equalsIgnoreCase(configName)) {
                            sduplicateRemoval = jsonObject.toString();
                            this.incrConfig.duplicateRemoval = DuplicateRemoval.DuplicateRemovalParser.parse(jsonObject);
                        }
                    }
                }
            }

            // Preference file name is the language code plus "_incrConfig", the same name
            // restoreIncrConfig reads, so configs for different languages are kept apart.
            String SETTINGS_NAME = LanguageManager.getLanguageCode(context) + "_incrConfig";
            // 统一保存配置项
            if (!TextUtils.isEmpty(ver)) {
                // Each value is saved only when this response carried it, so entries absent from
                // the response keep their strings stored by earlier calls.
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "ver", ver);
            }
            if (!TextUtils.isEmpty(senderId)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "gcm", senderId);
            }
            if (!TextUtils.isEmpty(lockScreen)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "lockScreen", lockScreen);
            }
            if (!TextUtils.isEmpty(slockScreenSourceCard)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "lockScreenSourceCard", slockScreenSourceCard);
            }
            if (!TextUtils.isEmpty(slabelSwitch)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "labelSwitch", slabelSwitch);
            }
            if (!TextUtils.isEmpty(sadAnimation)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "adAnimation", sadAnimation);
            }
            if (!TextUtils.isEmpty(sh5NativeStyle)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "H5NativeStyle", sh5NativeStyle);
                LogFactory.createLog("Seiya").i("h5NativeStyle : " + sh5NativeStyle);
            }
            if (!TextUtils.isEmpty(sduplicateRemoval)) {
                SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, SETTINGS_NAME, "duplicateRemoval", sduplicateRemoval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Rebuilds incrConfig from the strings applyIncrConfig saved for the current language, once
     * per instance; the stored ver goes to incrConfig.code. Each entry is parsed in its own try so
     * a corrupt one is logged and skipped without losing the rest. restored is set even when
     * nothing was stored, so later calls do nothing until reset.
     */
    public void restoreIncrConfig(Context ctx) {
        if (!this.restored) {
            if (this.incrConfig == null) {
                this.incrConfig = new ConfigBundle();
            }
            String SETTINGS_NAME = LanguageManager.getLanguageCode(ctx) + "_incrConfig";
            this.incrConfig.code = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "ver");
            String gcm = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "gcm");
            String lockScreen = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "lockScreen");
            String lockScreenSourceCard = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "lockScreenSourceCard");
            String labelSwitch = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "labelSwitch");
            String adAnimation = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "adAnimation");
            String h5NativeStyle = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "H5NativeStyle");
            String duplicateRemoval = SharedPreferenceHelp.getStringFromSharedPreference(ctx, SETTINGS_NAME, "duplicateRemoval");
            LogFactory.createLog().i("restoreIncrConfig duplicateRemoval : " + duplicateRemoval);

            if (!TextUtils.isEmpty(gcm)) {
                try {
                    this.incrConfig.gcmConfig = GcmConfig.GcmConfigParser.parse(new JSONObject(gcm));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }
            if (!TextUtils.isEmpty(lockScreen)) {
                try {
                    this.incrConfig.screenSaverConfig = ScreenSaverConfig.ScreenSaverConfigParser.parse(new JSONObject(lockScreen));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }
            if (!TextUtils.isEmpty(lockScreenSourceCard)) {
                try {
                    this.incrConfig.lockScreenSourceCard = ConfigLockScreenSourceCard.Parser.parse(new JSONObject(lockScreenSourceCard));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }
            if (!TextUtils.isEmpty(labelSwitch)) {
                try {
                    this.incrConfig.labelSwitch = LabelSwitch.LabelSwitchParser.parse(new JSONObject(labelSwitch));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }
            if (!TextUtils.isEmpty(adAnimation)) {
                try {
                    this.incrConfig.adAnimations = AdAnimation.AdAnimationParser.parse(new JSONObject(adAnimation));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }
            if (!TextUtils.isEmpty(h5NativeStyle)) {
                try {
                    this.incrConfig.h5NativeStyles = H5NativeStyle.H5NativeStyleParser.parse(new JSONObject(h5NativeStyle));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }
            if (!TextUtils.isEmpty(duplicateRemoval)) {
                try {
                    this.incrConfig.duplicateRemoval = DuplicateRemoval.DuplicateRemovalParser.parse(new JSONObject(duplicateRemoval));
                } catch (Exception e) {
                    LogFactory.createLog().e(e);
                }
            }

            this.restored = true;
        }
    }

    /**
     * Incremental-config getters return null while incrConfig has not been created by
     * applyIncrConfig or restoreIncrConfig.
     */
    public GcmConfig getGcmConfig() {
        return this.incrConfig != null ? this.incrConfig.gcmConfig : null;
    }

    public ScreenSaverConfig getScreenSaverConfig() {
        return this.incrConfig != null ? this.incrConfig.screenSaverConfig : null;
    }

    public ConfigLockScreenSourceCard getLockScreenSourceCard() {
        return this.incrConfig != null ? this.incrConfig.lockScreenSourceCard : null;
    }

    public LabelSwitch getLabelSwitch() {
        return (this.incrConfig != null) ? this.incrConfig.labelSwitch : null;
    }

    public List<AdAnimation> getAdAnimations() {
        return (this.incrConfig != null) ? this.incrConfig.adAnimations : null;
    }

    public DuplicateRemoval getDuplicateRemoval() {
        return this.incrConfig != null ? this.incrConfig.duplicateRemoval : null;
    }

    public List<H5NativeStyle> getH5NativeStyles() {
        return this.incrConfig != null ? this.incrConfig.h5NativeStyles : null;
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved first; the appended
     * separator keeps a sibling such as css2 from passing as inside css. For example a fileName of
     * ../x.js under the css directory resolves to the files directory itself and returns false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Starts a background thread that, for each H5 style entry, makes sure a file named fileName
     * exists under files/css or files/js with the configured MD5, downloading from url when it is
     * missing or its MD5 differs. Returns at once; the style list is read on the worker thread
     * when it runs.
     */
    public void downloadH5NativeStyles() {
        // Directory strings are built on the calling thread from context and end in a separator so
        // fileName can be appended directly.
        String cssPath = context.getFilesDir() + File.separator + "css" + File.separator;
        String jsPath = context.getFilesDir() + File.separator + "js" + File.separator;
        LogFactory.createLog().i("downLoadH5NativeStyles...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<H5NativeStyle> configH5NativeStyles = getH5NativeStyles();
                    if (configH5NativeStyles != null) {
                        for (H5NativeStyle configH5NativeStyle : configH5NativeStyles) {
                            LogFactory.createLog().i("downLoadH5NativeStyles Thread name :" + Thread.currentThread().getName());
                            if (configH5NativeStyle != null) {
                                LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle : " + configH5NativeStyle.toString());
                                File tmpFile = null;
                                String path = "";
                                switch (configH5NativeStyle.style) {
                                    case "css":
                                        tmpFile = new File(cssPath + configH5NativeStyle.fileName);
                                        path = cssPath;
                                        break;
                                    case "js":
                                        tmpFile = new File(jsPath + configH5NativeStyle.fileName);
                                        path = jsPath;
                                        break;
                                }

                                // A style other than css or js leaves tmpFile null and returns
                                // from run, so entries after it in the list are not processed.
                                if (tmpFile == null) {
                                    return;
                                }
                                // Entries whose fileName resolves outside the target directory are
                                // logged and skipped, and the loop moves on to the next one.
                                if (!isInsideDir(new File(path), tmpFile)) {
                                    LogFactory.createLog().i("downLoadH5NativeStyles skip fileName : " + configH5NativeStyle.fileName);
                                    continue;
                                }
                                if (tmpFile.exists()) {
                                    String md5 = MD5Util.getMD5(tmpFile);
                                    LogFactory.createLog().i("downLoadH5NativeStyles: tmpFile " + tmpFile.toString());
                                    LogFactory.createLog().i("downLoadH5NativeStyles MD5 : " + md5);
                                    // equals is case-sensitive, so the local and configured MD5
                                    // strings must match in letter case as well; any difference
                                    // deletes the file and downloads it again.
                                    if (!md5.equals(configH5NativeStyle.md5)) {
                                        tmpFile.delete();
                                        FileUtil.downloadFile(configH5NativeStyle.url, path, configH5NativeStyle.fileName);
                                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the diff file");
                                    } else {
                                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the same file");
                                    }
                                } else {
                                    FileUtil.downloadFile(configH5NativeStyle.url, path, configH5NativeStyle.fileName);
                                    LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyle the file not exists");
                                }
                            }
                        }
                    } else {
                        LogFactory.createLog().i("downLoadH5NativeStyles configH5NativeStyles is null ");
                    }
                } catch (Exception e) {
                    // Any exception, including one from a download or a canonical path lookup, is
                    // logged and ends the thread, so remaining entries are not processed.
                    LogFactory.createLog().e(e.toString());

                }
            }
        }).start();
    }
}
