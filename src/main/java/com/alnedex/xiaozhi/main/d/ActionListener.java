/*
 * Single-method callback interface; implementers apply a theme when called.
 */
package com.alnedex.xiaozhi.main.d;

public interface ActionListener {

    void applyTheme();
}
