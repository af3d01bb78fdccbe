package com.alnedex.xiaozhi.detail.ui.aligendText;

/**
 * One laid-out line of AlignedTextView: its text, position and horizontal stretch.
 */
public class TextLine {

    private final String text;
    private final float x;
    private final float y;
    private final float scale;

    public TextLine(String text, float x, float y, float scale) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }
}
