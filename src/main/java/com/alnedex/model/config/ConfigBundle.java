package com.alnedex.model.config;

import java.util.List;

/**
 * Plain holder with no parsing of its own. Every field is null until assigned.
 */
public class ConfigBundle {

    public String code;
    public GcmConfig bannerConfig;
    public ScreenSaverConfig footerConfig;
    public UpdateUid headerConfig;
    public LabelSwitch extraConfig;
    public ConfigLockScreenSourceCard lockScreenSourceCard;

    public List<AdAnimation> firstList;
    public List<H5NativeStyle> secondList;
    public DuplicateRemoval thirdConfig;
}
