/*
 * Holds a response code, one configuration object per feature and two lists of settings as plain
 * public fields, with no parsing or checks of its own.
 */
package com.alnedex.model.config;

import java.util.List;

public class ConfigBundle {

    public String code;
    public GcmConfig gcmConfig;
    public ScreenSaverConfig screenSaverConfig;
    public UpdateUid updateUidConfig;
    public LabelSwitch labelSwitch;
    public ConfigLockScreenSourceCard lockScreenSourceCard;

    public List<AdAnimation> adAnimations;
    public List<H5NativeStyle> h5NativeStyles;
    public DuplicateRemoval duplicateRemoval;
}
