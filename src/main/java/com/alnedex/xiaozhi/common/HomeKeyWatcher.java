/*
 * Watches system-dialog close broadcasts to detect presses of the Home and recent-apps keys, and
 * passes each to a HomeKeyListener. The constructor builds the receiver and filter and installs a
 * default listener. register and unregister then attach and detach the receiver on the given
 * context, and the registered flag keeps either from acting twice in a row. With no listener set,
 * Home clears the application's open style.
 */
package com.alnedex.xiaozhi.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.xiaozhi.application.XZAplication;

public class HomeKeyWatcher {

    private boolean registered = false;
    private Context context;
    private SystemDialogReceiver receiver;
    private IntentFilter filter;
    private HomeKeyListener listener;

    public interface HomeKeyListener {
        void onHomeKey();
        void onRecentApps();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new SystemDialogReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        setListener(null);
    }

    /**
     * A null listener is replaced by the default, so the listener field is non-null after
     * construction.
     */
    public void setListener(HomeKeyListener listener) {
        if (listener == null) {
            listener = new DefaultHomeKeyListener();
        }
        this.listener = listener;
    }

    public void register() {
        if (receiver != null && !registered) {
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void unregister() {
        try {
            // Any exception here is swallowed, and registered then keeps its old value.
            if (receiver != null && registered) {
                context.unregisterReceiver(receiver);
                registered = false;
            }
        } catch (Exception e) {
            // receiver may already have been unregistered
        }
    }

    class SystemDialogReceiver extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                // The reason extra tells the keys apart: homekey and recentapps reach the
                // listener, while globalactions and any other value are only logged.
                if (TextUtils.isEmpty(reason)) return;
                LogFactory.createLog().i("action:" + action + ",reason:" + reason);
                if (listener == null) return;
                if (reason.equals(homeKeyValue)) {
                    listener.onHomeKey();
                } else if (reason.equals(recentAppsValue)) {
                    listener.onRecentApps();
                }
            }
        }
    }

    class DefaultHomeKeyListener implements HomeKeyListener {

        /**
         * On Home, sets the open style to false on the application context, cast to XZAplication.
         */
        @Override
        public void onHomeKey() {
            ((XZAplication) context.getApplicationContext()).setOpenStyle(false);
        }

        @Override
        public void onRecentApps() {

        }
    }

}
