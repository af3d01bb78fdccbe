/*
 * Draws its text itself as justified lines. On the first draw after the text or size changes,
 * onDraw reads the view width and getTextInfo breaks the text into TextLine entries, each with a
 * baseline and a horizontal scale factor. applyLayoutParams then sizes the view to fit those
 * lines, and drawLines paints every entry with the shared paint, stretching or squeezing each
 * wrapped line to span the width. setText and setTextSize clear textInfoReady to force a new
 * layout, while setTextColor only repaints. The text is kept in its own field rather than in
 * TextView's, so it must be set through setText(String) before the first draw.
 */
package com.alnedex.xiaozhi.detail.ui.aligendText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.DensityUtils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义两端对齐TextView
 */
public class AlignedTextView extends TextView {

    /**
     * False until getTextInfo and applyLayoutParams have run for the current text, width and size;
     * onDraw checks it so the text is broken into lines once rather than on every frame.
     */
    private boolean textInfoReady;
    private int maxWidth;
    private String text;
    /**
     * Laid-out lines in drawing order; getTextInfo clears and rebuilds this list.
     */
    private Vector<TextLine> lines = new Vector<TextLine>();
    /**
     * Counts line slots, including blank gaps after newlines; it sets each line's baseline and the
     * view height.
     */
    private int lineCount;
    private Paint paint = new Paint();
    /**
     * Pixel height from the font top to the descent, plus 2; each line slot is this plus 10
     * pixels.
     */
    private int lineHeight;
    private float textSize;
    private int textColor;
    protected int dirtyFlag;
    private Context context;

    public AlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks the text one character at a time, adding up ceiled glyph widths until the total passes
     * maxWidth, then closes the line and starts counting again at the character that overflowed.
     * Each TextLine gets the baseline (lineHeight + 10) * lineCount + 1, so with lineHeight 40 the
     * third line sits at 151.
     */
    private void getTextInfo() {
        lineCount = 0;
        lines.clear();
        getFontHeight();

        int lineWidth = 0;
        float oldWidth = 0f;
        char charToCheck;
        float[] singleCharWidth;
        int startIndex = 0;
        int textLength = this.text.length();

        for (int i = 0; i < textLength; i++) {
            charToCheck = text.charAt(i);
            singleCharWidth = new float[1];
            String str = String.valueOf(charToCheck);
            paint.getTextWidths(str, singleCharWidth);

            // A newline ends the current line at its natural width with scale 1; unless it is the
            // first or last character, lineCount is raised again so a blank slot separates
            // paragraphs.
            if (charToCheck == '\n') {
                lineCount++;
                TextLine textLine = new TextLine(text.substring(startIndex, i), 0, (lineHeight + 10f) * lineCount + 1f, 1f);
                lines.addElement(textLine);
                startIndex = i + 1;
                lineWidth = 0;
                oldWidth = 0;
                if (i != 0 && i != textLength - 1)
                    lineCount++;
            } else {
                lineWidth += Math.ceil(singleCharWidth[0]);

                if (lineWidth > maxWidth) {
                    // Stretch factor that makes the line, without the overflowing character, fill
                    // the width: with maxWidth 300 and 22-pixel glyphs, 13 glyphs sum to 286, the
                    // 14th pushes the total to 308, and d = 300 / 286 ≈ 1.049.
                    float d = (float) (1.0f * maxWidth / (lineWidth - Math.ceil(singleCharWidth[0])));
                    oldWidth = 0;
                    boolean needOneMoreLine = false;
                    try {
                        // pull up to three non-word characters (e.g. punctuation) onto the current line
                        // instead of starting the next line with them
                        if (!isSimpleChar(str)) {
                            i++;
                            if (i < textLength) {
                                float[] nextCharWidth = new float[1];
                                String str1 = String.valueOf(text.charAt(i));
                                needOneMoreLine = text.charAt(i) == '\n';
                                if (!isSimpleChar(str1)) {
                                    paint.getTextWidths(str1, nextCharWidth);
                                    lineWidth += Math.ceil(nextCharWidth[0]);
                                    i++;
                                    if (i < textLength) {
                                        String str2 = String.valueOf(text.charAt(i));
                                        if (text.charAt(i) == '\n') {
                                            needOneMoreLine = true;
                                        }
                                        if (!isSimpleChar(str2)) {
                                            paint.getTextWidths(str2, nextCharWidth);
                                            lineWidth += Math.ceil(nextCharWidth[0]);
                                            if (++i < textLength && text.charAt(i) == '\n') {
                                                needOneMoreLine = true;
                                            }
                                        }
                                    }
                                }
                            }
                            // Once punctuation has been pulled onto the line the factor squeezes
                            // instead: in the example above, a 14th glyph that is punctuation
                            // gives d = 300 / 308 ≈ 0.974.
                            d = (float) (1.0f * maxWidth / lineWidth);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lineCount++;
                    // The end index i is the first character of the next line. When the
                    // overflowing character is simple, it is left out of this line; when
                    // punctuation was pulled in, i already points past it.
                    TextLine textLine = new TextLine(text.substring(Math.min(startIndex, i), i).toString(), 0, (lineHeight + 10f) * lineCount + 1f, d);
                    lines.addElement(textLine);
                    // Step back so the loop's increment lands on the first character of the next
                    // line, which also becomes startIndex.
                    i--;
                    if (needOneMoreLine)
                        lineCount++;
                    startIndex = i + 1;
                    lineWidth = 0;
                } else {
                    oldWidth += (int) Math.ceil(singleCharWidth[0]);
                    // The last character closes the remaining text as a final line at natural
                    // width; without this, the tail after the last break would never be drawn.
                    if (i == textLength - 1) {
                        lineCount++;
                        TextLine textLine = new TextLine(text.substring(startIndex, textLength), 0, (lineHeight + 10f) * lineCount + 1f, 1f);
                        lines.addElement(textLine);
                    }
                }

            }

        }
    }

    // letters, digits, CJK ideographs and spaces
    private boolean isSimpleChar(String str1) {
        boolean b = false;
        try {
            // matches() needs the whole string to be one such character, so any other input gives
            // false, as does any exception.
            Pattern p = Pattern.compile("[a-zA-Z0-9\u4e00-\u9fa5\u3000 ]");
            Matcher m = p.matcher(str1);
            b = m.matches();
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Each line is drawn at x 0 under a horizontal scale equal to its factor, so glyphs and gaps
     * stretch from the left edge; save and restore keep one line's scale from carrying into the
     * next.
     */
    private void drawLines(Canvas canvas) {
        TextLine tempLine;
        for (int i = 0; i < lines.size(); i++) {
            tempLine = lines.elementAt(i);
            canvas.save();
            canvas.scale(tempLine.getScale(), 1f);
            canvas.drawText(tempLine.getText(), tempLine.getX(), tempLine.getY(), paint);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour and size are pushed into the shared paint on every draw, before any measuring,
        // because getTextInfo measures with this same paint.
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        if (!textInfoReady) {
            // The width is read here because the view only has one after layout.
            maxWidth = getWidth();
            getTextInfo();
            applyLayoutParams();
            textInfoReady = true;
        }

        drawLines(canvas);
    }

    private void getFontHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative, so descent minus top is the full glyph height; top -30 and descent 8
        // give 38, plus 2 makes 40.
        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * An overload taking String, separate from TextView's own setText; it stores the text, forces
     * a new line layout and repaints.
     */
    public void setText(String text) {
        textInfoReady = false;
        dirtyFlag = 1;
        this.text = text;
        invalidate();
    }

    private void applyLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = maxWidth;
        // The height covers every line slot plus the gap between lineHeight and textSize:
        // lineHeight 40, textSize 36 and lineCount 3 give 150 + 4 = 154 pixels.
        lp.height = (int) ((lineHeight + 10f) * lineCount) + (int) ((lineHeight - textSize));
        setLayoutParams(lp);
    }

    @Override
    public void setTextColor(int color) {
        // Colour does not change glyph widths, so the line layout is kept and only a repaint is
        // requested.
        textColor = color;
        dirtyFlag = 1;
        invalidate();
    }

    @Override
    public void setTextSize(float textSize) {
        textInfoReady = false;
        dirtyFlag = 1;
        // The value passes through DensityUtils.dp2px before it is stored; widths change with
        // size, so the lines are laid out again on the next draw.
        this.textSize = DensityUtils.dp2px(getContext(), textSize);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
