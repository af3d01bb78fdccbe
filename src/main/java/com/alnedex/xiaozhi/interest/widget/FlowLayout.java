/*
 * View group that places its children left to right and wraps them into rows; here its children
 * are text tags created by addTag. onMeasure walks the children once, adding up row widths and
 * heights against the inner width and stopping at maxLines. onLayout repeats the same wrapping and
 * stores each visible child's bounds for the current row in childRects. At each row end it calls
 * layoutLine, which shifts the row according to gravity and places the children, with childOffset
 * carrying the next child index from row to row. Both passes test a row's running width plus the
 * child's width against the inner width, so their rows agree when the measured and laid-out widths
 * match.
 */
package com.alnedex.xiaozhi.interest.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.hotoday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可自动换行的文本流布局
 */
public class FlowLayout extends ViewGroup {
    /**
     * Texts passed to addTag in insertion order, readable by subclasses.
     */
    protected List<String> tags = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index, so indices 0 to 6 must follow the declaration order of
        // R.styleable.FlowLayout. The defaults are left-aligned gravity, no spacing and no line
        // limit.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        this.gravity = ta.getInt(0, 0);
        this.lineSpacing = ta.getDimensionPixelSize(1, 0);
        this.horizontalSpacing = ta.getDimensionPixelSize(2, 0);
        this.maxLines = ta.getInteger(3, Integer.MAX_VALUE);
        this.tagTextSize = ta.getDimensionPixelSize(4, 0);
        this.tagTextColor = ta.getColorStateList(5);
        this.tagBackground = ta.getResourceId(6, 0);
        ta.recycle();

        // Preallocates row rects, and ensureRects grows the list during layout when a row has more
        // children.
        addRects(5);

        setClickable(false);
    }

    /**
     * 设置标签文本
     */
    public void setTags(String[] tagStrings) {
        clearTags();

        for (String tag : tagStrings) {
            addTag(tag);
        }
    }

    /**
     * 逐个添加标签文本
     */
    public TextView addTag(String tagString) {
        tags.add(tagString);
        TextView tagView = createTagView(tagString);
        addView(tagView);
        return tagView;
    }

    /**
     * 清除标签文本
     */
    public void clearTags() {
        removeAllViews();
    }

    /**
     * 创建标签文字对应的TextView
     */
    @NonNull
    private TextView createTagView(String tagString) {
        TextView tagView = new TextView(getContext());
        tagView.setText(tagString);
        tagView.setGravity(Gravity.CENTER_VERTICAL);
        tagView.setLines(1);

        if (tagTextColor != null) {
            tagView.setTextColor(tagTextColor);
        }

        // A size of 0 means unset and keeps the TextView's default size. Otherwise the value is
        // applied in pixels as read from the attribute.
        if (tagTextSize != 0) {
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        }

        // A resource id of 0, the default, leaves the tag without a background.
        tagView.setBackgroundResource(tagBackground);

        // MarginLayoutParams with zero margins makes onMeasure take the measureChildWithMargins
        // branch for tags.
        ViewGroup.LayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(lp);

        return tagView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // lineWidth includes a trailing horizontalSpacing after each placed child, so the fit test
        // below already counts the gap before the next child.
        int lineWidth = 0;
        int lineHeight = 0;

        int childCount = getChildCount();
        int lineCount = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // A GONE child takes no space. When it is the last child it still has to close the
            // pending row, because the end-of-loop check below is skipped for it.
            if (child.getVisibility() == View.GONE) {
                if (i == childCount - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }

                continue;
            }

            int childWidth = 0;
            int childHeight = 0;

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                // heightUsed is the height accumulated so far, so each child is measured against
                // the height still remaining.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, height);
                MarginLayoutParams margin = (MarginLayoutParams) lp;
                childWidth += margin.leftMargin + margin.rightMargin;
                childHeight += margin.topMargin + margin.bottomMargin;
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }

            childWidth += child.getMeasuredWidth();
            childHeight += child.getMeasuredHeight();

            // 判断能否放到一行里
            if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth - horizontalSpacing);
                height += lineHeight;
                lineCount++;

                // At maxLines, the child that did not fit and all later children add nothing to
                // the size. lineSpacing is added only before a row that will follow.
                if (lineCount == maxLines) {
                    break;
                } else {
                    height += lineSpacing;
                }

                lineWidth = childWidth + horizontalSpacing;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth + horizontalSpacing;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last child closes its row here, since no later child can trigger the wrap.
            if (i == childCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // EXACTLY uses the given size. AT_MOST and UNSPECIFIED use the content size plus padding,
        // without clamping to the spec size.
        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight();
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int lineWidth = 0;
        int lineHeight = 0;

        // This inner width is the same limit the measure pass compares each row against.
        int lineMaxWidth = r - l - paddingLeft - getPaddingRight();
        // layoutLine() advances childOffset past each finished row's children; childRects is
        // indexed from the start of the current row.
        childOffset = 0;

        int lineChildCount = 0;
        int lineCount = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // As in onMeasure, a trailing GONE child must still flush the pending row, with the
            // trailing spacing removed.
            if (child.getVisibility() == View.GONE) {
                if (i == childCount - 1) {
                    layoutLine(lineWidth - horizontalSpacing, lineMaxWidth, lineChildCount, true);
                }
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int childHorizontalMargin = 0;
            int childVerticalMargin = 0;

            int childChildLeftMargin = 0;
            int childChildTopMargin = 0;
            int childChildRightMargin = 0;
            int childChildBottomMargin = 0;

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams margin = (MarginLayoutParams) lp;
                childChildLeftMargin = margin.leftMargin;
                childChildTopMargin = margin.topMargin;
                childChildRightMargin = margin.rightMargin;
                childChildBottomMargin = margin.bottomMargin;
                childHorizontalMargin += childChildLeftMargin + childChildRightMargin;
                childVerticalMargin += childChildTopMargin + childChildBottomMargin;
            }

            childWidth += childHorizontalMargin;
            childHeight += childVerticalMargin;

            // A child that does not fit closes the current row. layoutLine receives the row width
            // without its trailing spacing and with lastLine false, so justify gravity may spread
            // that row.
            if (lineWidth + childWidth > lineMaxWidth) {
                layoutLine(lineWidth - horizontalSpacing, lineMaxWidth, lineChildCount, false);
                lineCount++;

                // Children after the last allowed row get no new position in this pass.
                if (lineCount == maxLines) {
                    break;
                }

                // The next row starts below the tallest child of the finished row, margins
                // included, plus lineSpacing.
                paddingTop += lineSpacing + lineHeight;
                paddingLeft = getPaddingLeft();
                lineWidth = 0;
                lineHeight = 0;
                lineChildCount = 0;
            }

            // Bounds exclude margins: left and top move in by the leading margins, and the size is
            // the measured size. The x values are provisional, and layoutLine adds the gravity
            // offset.
            int childLeft = paddingLeft + childChildLeftMargin;
            int childTop = paddingTop + childChildTopMargin;
            int childRight = childLeft + childWidth - childHorizontalMargin;
            int childBottom = childTop + childHeight - childVerticalMargin;

            // Index within the current row, counting only the visible children placed in it.
            int childIndex = lineChildCount;
            // lineChildCount grows by one per placed child, so the index never exceeds the list
            // size, and growing by two always covers it.
            ensureRects(childIndex);
            childRects.get(childIndex).set(childLeft, childTop, childRight, childBottom);

            lineChildCount++;
            lineHeight = childHeight > lineHeight ? childHeight : lineHeight;
            lineWidth += childWidth + horizontalSpacing;
            paddingLeft += childWidth + horizontalSpacing;

            // The last child closes its row with lastLine true, which stops justify gravity from
            // spreading the final row.
            if (i == childCount - 1) {
                lineWidth -= horizontalSpacing;
                layoutLine(lineWidth, lineMaxWidth, lineChildCount, true);
            }
        }
    }

    /**
     * 分line对所有child进行布局
     */
    private void layoutLine(int lineWidth, int lineMaxWidth, int childrenCount, boolean lastLine) {
        int left = 0;
        int space = 0;

        // gravity: 0 左对齐, 1 居中, 2 右对齐, 3 两端对齐
        if (gravity == 0) {
        } else if (gravity == 1) {
            // For centering, lineMaxWidth 100 and lineWidth 90 give left 5. Integer division drops
            // an odd leftover pixel.
            left = (lineMaxWidth - lineWidth) / 2;
        } else if (gravity == 2) {
            left = lineMaxWidth - lineWidth;
        } else if (gravity == 3) {
            if (childrenCount > 1 && !lastLine) {
                // For justify, the leftover width is split into childrenCount - 1 gaps and child i
                // shifts by space * i. For example, a leftover of 10 with 3 children gives space 5
                // and shifts of 0, 5 and 10. Single-child rows and the last row stay left-aligned.
                space = (lineMaxWidth - lineWidth) / (childrenCount - 1);
            }
        }

        // childRects holds only visible children, so GONE children are skipped while row position
        // i is mapped to a child index, starting at childOffset.
        int index = childOffset;
        for (int i = 0; i < childrenCount; i++) {
            while (getChildAt(index).getVisibility() == View.GONE) {
                index++;
            }
            Rect rect = childRects.get(i);
            getChildAt(index).layout(left + space * i + rect.left, rect.top, left + space * i + rect.right, rect.bottom);
            index++;
        }

        // The next row's children begin just after this row's last placed child.
        childOffset = index;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * All three overrides produce MarginLayoutParams, so children inflated from XML or added
     * without params take the margin branches in onMeasure and onLayout.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    private void addRects(int extraSize) {
        if (extraSize > 0) {
            for (int i = 0; i < extraSize; i++) {
                Rect rect = new Rect();
                childRects.add(rect);
            }
        }
    }

    private void ensureRects(int index) {
        if (index >= childRects.size()) {
            addRects(2);
        }
    }

    /**
     * Values outside 0 to 3 leave rows left-aligned, because layoutLine then keeps both left and
     * space at 0.
     */
    private int gravity;
    private int lineSpacing;
    private int horizontalSpacing;
    /**
     * Integer.MAX_VALUE when unset, so the lineCount test in both passes never stops wrapping in
     * practice.
     */
    private int maxLines;
    private int tagTextSize;
    private int tagBackground;
    private ColorStateList tagTextColor;

    /**
     * Index of the first child of the row being placed. It is reset to 0 in onLayout and advanced
     * by layoutLine.
     */
    private int childOffset;

    /**
     * Row-relative bounds of the current row's visible children, reused for every row and every
     * layout pass.
     */
    private List<Rect> childRects = new ArrayList<>(5);
}
