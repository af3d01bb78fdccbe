/*
 * A Dialog subclass whose protected constructor only passes the context on.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Dialog;
import android.content.Context;

public class CommentDialog extends Dialog {

    protected CommentDialog(Context context) {
        super(context);
    }
}
