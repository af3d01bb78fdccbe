package com.alnedex.xiaozhi.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Article paragraph whose text can be selected; copying adds the extra text (the author) after
 * the selection.
 */
public class SelectionTextView extends TextView {

    private String extraText;

    public SelectionTextView(Context context) {
        super(context);
        setTextIsSelectable(true);
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.copy && !TextUtils.isEmpty(extraText)) {
            int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
            int end = Math.max(getSelectionStart(), getSelectionEnd());
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, getText().subSequence(start, end) + "\n" + extraText));
            clearFocus();
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
