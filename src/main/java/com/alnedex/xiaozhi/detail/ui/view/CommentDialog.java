package com.alnedex.xiaozhi.detail.ui.view;

import android.app.Dialog;

public class CommentDialog extends Dialog {

    /**
     * Protected, so only subclasses or package code can create it.
     */
    protected CommentDialog() {
        super(null);
    }
}
