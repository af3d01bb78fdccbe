/*
 * Click listener that passes a click to handleClick only if the previous recorded click was at
 * least a second earlier.
 */
package com.alnedex.xiaozhi.common;

import android.view.View;

import com.alnedex.core.log.LogFactory;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0L;

    @Override
    public void onClick(View view) {
        // A dropped click still resets lastClickTime, so taps less than 1000 ms apart keep being
        // dropped.
        if ((System.currentTimeMillis() - lastClickTime) > 0l && (System.currentTimeMillis() - lastClickTime) < 1000) {
            lastClickTime = System.currentTimeMillis();
            LogFactory.createLog().i("NoDoubleClickListener return");
            return;
        }
        lastClickTime = System.currentTimeMillis();
        handleClick(view);
        LogFactory.createLog().i("NoDoubleClickListener show");
    }

    protected abstract void handleClick(View view);
}
