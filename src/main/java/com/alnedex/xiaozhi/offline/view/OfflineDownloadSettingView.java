/*
 * Settings panel holding a clean-cache button and an auto-download switch, whose setters pass
 * listeners straight to the inner views and keep a separate stored auto-download flag.
 */
package com.alnedex.xiaozhi.offline.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.mata.R;

public class OfflineDownloadSettingView extends RelativeLayout {
    private LinearLayout settingView;
    private TextView cleanCacheButton;
    private SwitchCompat autoDownloadSwitch;
    private RelativeLayout switchParent;

    /**
     * Changes only through setAutoDownloadState. Toggling the switch by hand does not update
     * it.
     */
    private boolean autoDownloadState = true;

    public OfflineDownloadSettingView(Context context) {
        super(context);
        initView(context);
    }

    public OfflineDownloadSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View v = inflate(context, R.layout.offline_download_setting, this);

        settingView = (LinearLayout) v.findViewById(R.id.offline_setting_view);
        cleanCacheButton = (TextView) v.findViewById(R.id.clean_offline_cache);
        autoDownloadSwitch = (SwitchCompat) v.findViewById(R.id.offline_download_auto);
        // The switch's parent row takes its own click listener, set apart from the switch's
        // checked-change listener, so a caller can handle a tap on the row and a change of the
        // switch separately.
        switchParent = (RelativeLayout) v.findViewById(R.id.swich_parent);
    }

    public boolean getAutoDownloadState() {
        // Returns the stored flag, not the switch's current checked state.
        return autoDownloadState;
    }

    /**
     * enabled goes straight to setChecked and to the stored state, so true checks the switch.
     * setChecked also fires any checked-change listener already set, when the value changes.
     */
    public void setAutoDownloadState(boolean enabled) {
        autoDownloadSwitch.setChecked(enabled);
        autoDownloadState = enabled;
    }

    public void setOfflinTouchListener(OnTouchListener listener) {
        // Set on this whole view, so touches anywhere on the panel reach the listener unless an
        // inner view consumes them first.
        this.setOnTouchListener(listener);
    }

    public void setCleanCacheListener(OnClickListener listener) {
        // A null listener clears the button's click handling.
        cleanCacheButton.setOnClickListener(listener);
    }

    public void setAutoDownloadCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Replaces any earlier checked-change listener, and it then also fires for changes made
        // through setAutoDownloadState.
        autoDownloadSwitch.setOnCheckedChangeListener(listener);
    }

    public void setAutoDownloadSwithClickListener(OnClickListener listener) {
        switchParent.setOnClickListener(listener);
    }

}
