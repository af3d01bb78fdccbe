/*
 * A floating debug panel that appends pretty-printed JSON event logs to a scrolling text view. A
 * drag button moves the window vertically by updating the WindowManager.LayoutParams supplied
 * through setLayoutParams. The close button hides it through LogWindowManager, and the clear
 * button empties the text.
 */
package com.alnedex.datasdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.core.log.LogFactory;

import org.json.JSONException;
import org.json.JSONObject;

class LogWindow extends LinearLayout implements View.OnClickListener {

    private ScrollView scrollView;
    private TextView logText;
    private WindowManager windowManager;

    public LogWindow(Context context) {
        super(context);
        initViews();
    }

    public LogWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LogWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Uses DataSdk.appContext, so building the view before DataSdk.init would fail with a null
        // reference.
        windowManager = (WindowManager) DataSdk.appContext.getSystemService(Context.WINDOW_SERVICE);

        // Inflates into this LinearLayout, so the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.layout_log_window, this);

        scrollView = (ScrollView) findViewById(ResourceIds.ViewIds.eventSV);
        logText = (TextView) findViewById(ResourceIds.ViewIds.eventTV);
        Button closeButton = (Button) findViewById(ResourceIds.ViewIds.closeBtn);
        Button dragButton = (Button) findViewById(ResourceIds.ViewIds.dragBtn);
        Button clearButton = (Button) findViewById(ResourceIds.ViewIds.clearBtn);

        clearButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        // Dragging the button moves the floating window vertically
        dragButton.setOnTouchListener(new View.OnTouchListener() {

            private float mTouchStartRawY;
            private float mStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored and not consumed until setLayoutParams has supplied the
                // params.
                if (layoutParams == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window y and the raw finger y at touch down as the drag
                        // origin.
                        mStartY = layoutParams.y;
                        mTouchStartRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The window moves by the finger's travel, e.g. start y 100, down at raw
                        // 400, move to raw 460 gives y 160.
                        layoutParams.y = (int) (mStartY + event.getRawY() - mTouchStartRawY);
                        windowManager.updateViewLayout(LogWindow.this, layoutParams);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.ViewIds.closeBtn) {
            LogWindowManager.hide();
        } else if (v.getId() == ResourceIds.ViewIds.clearBtn) {
            logText.setText("");
        }
    }

    private WindowManager.LayoutParams layoutParams;

    /**
     * This overload takes WindowManager.LayoutParams and only stores them for dragging, without
     * calling the View method of the same name.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    void appendLog(JSONObject log) {
        if (log == null) {
            return;
        }
        try {
            // Reparsing makes a copy, so adding decoded_cpack leaves the caller's object
            // unchanged.
            JSONObject eventObj = new JSONObject(log.toString());
            // 解码cpack
            if (eventObj.has("cpack")) {
                try {
                    // Decodes the field as Base64 without line wrapping and parses it as JSON; on
                    // failure it logs and shows the entry without the decoded field.
                    String cpackStr = new String(Base64.decode(eventObj.optString("cpack"), Base64.NO_WRAP));
                    eventObj.put("decoded_cpack", new JSONObject(cpackStr));
                } catch (Exception e) {
                    LogFactory.createLog("DataSDK").e("解码cpack失败：" + eventObj + "，原因：" + e);
                }
            }
            // Indents four spaces for readability.
            final String text = eventObj.toString(4);
            // The update is posted to the view's queue, and the scroll is posted again so it runs
            // after the text change.
            logText.post(new Runnable() {
                @Override
                public void run() {
                    // Each entry is appended after a blank line; the text only shrinks when
                    // cleared.
                    logText.setText(logText.getText() + "\n\n" + text);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and nothing is appended.
            e.printStackTrace();
        }
    }
}
