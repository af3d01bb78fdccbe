/*
 * Declares three no-argument callbacks that return nothing, for implementers to handle.
 */
package com.alnedex.xiaozhi.setting;

/**
 * 含三个回调方法的监听器
 */
public interface SettingActionListener {
    public abstract void onPrimaryAction();
    public abstract void onSecondaryAction();
    public abstract void onTertiaryAction();
}
