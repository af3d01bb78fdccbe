package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key while the keyboard is up.
 */
public class KeyBackEditText extends EditText {

    public interface OnKeyBackUpListener {
        void onKeyBackUp();
    }

    private OnKeyBackUpListener keyBackUpListener;

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBackUpListener(OnKeyBackUpListener listener) {
        keyBackUpListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyBackUpListener != null) {
            keyBackUpListener.onKeyBackUp();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
