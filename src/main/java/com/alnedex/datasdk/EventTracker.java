package com.alnedex.datasdk;

import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import org.json.JSONObject;

/**
 * 上报引擎：取出事件池中的全部事件，连同公共信息打成一次上报发往 reportUrl。
 * 失败的上报存入数据库，之后每次上报成功都重传最近一次失败的缓存。
 */
class EventTracker {
    private static EventTracker instance;
    private CommonLog log = LogFactory.createLog();

    private EventTracker() {
    }

    static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * @param reason 触发原因：7 事件池满 30 条，8 十分钟心跳，1 事件要求立即上报，0 获取到 uid，5 用户语言变化
     */
    void track(int reason) {
        // 没有 uid 时事件留在池中，获取到 uid 后（状态 0）再上报
        SdkConfig config = SdkConfig.getInstance();
        if (TextUtils.isEmpty(config.getUid())) {
            return;
        }
        String data;
        EventBuffer buffer = EventBuffer.getInstance();
        synchronized (buffer) {
            data = buffer.drainToJson();
        }
        if (data == null) {
            return;
        }
        SessionManager session = SessionManager.getInstance();
        ReportData.ReportDataBuilder builder = new ReportData.ReportDataBuilder(0, reason, config.getProductId(),
                config.getPromotion(), config.getUid(), config.getAppVer(), config.getApiVer(), session.getSessionId(),
                session.nextSeq(), config.getImei(), config.getAid(), config.getBrand(), config.getModel(),
                config.getPlatform(), config.getAppLan(), config.getUpack(), data);
        builder.setFuid(config.getFuid());
        builder.setSdkVer(config.getSdkVer());
        builder.setOsv(config.getOsv());
        builder.setLanguage(config.getLanguage());
        builder.setMcc(config.getMcc());
        builder.setMnc(config.getMnc());
        builder.setNmcc(config.getNmcc());
        builder.setNmnc(config.getNmnc());
        report(builder.build());
    }

    void onStateChanged(int state) {
        track(state);
    }

    /**
     * 发送一次上报；id 大于 0 的是从数据库取出的失败缓存
     */
    void report(final ReportData reportData) {
        // 心跳从最近一次上报重新计时
        HeartbeatTimer.getInstance().restart();
        ApiDispatcher.dispatch(ApiUrls.getInstance().reportUrl, reportData.toParams(), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                log.i("DataSDK 上报成功：" + reportData);
                ReportWorkerThread worker = ReportWorkerThread.getInstance();
                if (reportData.id > 0) {
                    worker.enqueue(new ReportOperation.DeleteReportDataOperation(reportData));
                }
                worker.enqueue(new ReportOperation.RetryFailedReportOperation());
            }

            @Override
            public void onFailed(int errorNumber, JSONObject response, String errorString) {
                log.e("DataSDK 上报失败：" + errorNumber + " " + errorString);
                if (reportData.id == 0) {
                    ReportWorkerThread.getInstance().enqueue(new ReportOperation.InsertReportDataOperation(reportData));
                }
            }
        });
    }
}
