/*
 * Adds no behavior to RelativeLayout; its three constructors forward to the matching super
 * constructors used from code and XML inflation.
 */
package com.alnedex.xiaozhi.lock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LockAdContainer extends RelativeLayout {

    public LockAdContainer(Context context) {
        super(context);
    }

    public LockAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
