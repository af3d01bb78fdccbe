/*
 * Draws its image clipped to a circle, with optional inner and outer ring strokes and an optional
 * translucent overlay. Each image setter turns the image into a bitmap and calls updateShader.
 * updateShader rebuilds the bitmap shader, the paints and the radii from the current view size and
 * border widths. updateShaderMatrix then scales the bitmap to cover the content area and centres
 * it. onDraw only draws circles with the prepared paints. The ready and pendingUpdate pair defers
 * that work when the superclass constructor sets an image before this class's constructor body has
 * run.
 */
package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnedex.hotoday.R;

/**
 * 圆形imageview
*/
public class CCircleImageView extends ImageView {

    /**
     * Only this scale type is allowed, because the shader matrix does its own cover-and-centre
     * scaling.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.FIT_CENTER;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    private float outerBorderRadius;
    private float innerBorderRadius; // 内边框半径
    private boolean isBgMode;

    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint innerBorderPaint = new Paint(); // 内边框画笔
    private final Paint backgroundPaint = new Paint();

    // 外边框颜色
    private int borderColor = Color.WHITE;
    // 外边框宽度
    private int borderWidth = 0;
    // 内边框宽度
    private int innerBorderWidth;
    // 内边框颜色
    private int innerBorderColor;

    /**
     * These two fields have no initializers, so values set while the superclass constructor runs
     * are not overwritten afterwards.
     */
    private boolean ready;
    private boolean pendingUpdate;


    public CCircleImageView(Context context) {
        super(context);
        ready = true;
    }
    public CCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly, because this class's override accepts FIT_CENTER but does
        // not apply it.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        // Attributes are read by position within the styleable: 0 is the border width, 1 the
        // border colour, 2 the inner colour and 3 the inner width. Missing widths default to 0 and
        // missing colours to white.
        TypedArray circleImageView = context.obtainStyledAttributes(attrs, R.styleable.CCircleImageView, defStyle, 0);

        borderWidth = circleImageView.getDimensionPixelSize(0, 0);
        borderColor = circleImageView.getColor(1, Color.WHITE);

        innerBorderWidth = circleImageView.getDimensionPixelSize(3, 0);
        innerBorderColor = circleImageView.getColor(2, Color.WHITE);
        circleImageView.recycle();
        ready = true;
        // Replays an update deferred by an image the superclass constructor set, now that the
        // border values are loaded.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type throws. FIT_CENTER is accepted but changes nothing, since it is
        // already in effect.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // Drawn in order: the image one pixel beyond its radius, then the inner ring, then the
        // outer ring, then the overlay on top. The centre uses integer division of the size.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius + 1.0f, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerBorderRadius, innerBorderPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerBorderRadius, borderPaint);
        if(isBgMode)
        {
            // backgroundPaint never gets a colour, so it stays the default black. At alpha 100 of
            // 255 it darkens the image at about 39% opacity.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius + 1.0f, backgroundPaint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes every radius and the content rectangle, so all geometry is rebuilt.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // A colour change only needs a redraw, while a width change alters the geometry and goes
        // through updateShader.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap =toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The superclass resolves the resource, so the bitmap is taken from the drawable it now
        // holds.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }



    /**
     * Uses the drawable's own bitmap when it has one. Otherwise it draws into a new ARGB_8888
     * bitmap, 1x1 for a solid color or at the intrinsic size (at least 1x1) for anything else. Returns null when
     * memory runs out.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                // Drawables without an intrinsic size report -1, which Math.max raises to 1 pixel.
                bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds match the bitmap so the drawable fills it completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        // While the constructor has not finished, only the request is recorded, and the
        // constructor replays it later.
        if (!ready) {
            pendingUpdate = true;
            return;
        }
        if (bitmap == null) {
            return;
        }

        // CLAMP repeats the edge pixels wherever the circle reaches past the scaled bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);
        // Adds a fixed-colour shadow of radius 7, offset 2 pixels downward, around the image
        // circle.
        imagePaint.setShadowLayer(7, Color.parseColor("#d07404"), 0, 2);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setAlpha(100);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // 初始化内边框画笔
        innerBorderPaint.setStyle(Paint.Style.STROKE);
        innerBorderPaint.setAntiAlias(true);
        innerBorderPaint.setColor(innerBorderColor);
        innerBorderPaint.setStrokeWidth(innerBorderWidth);


        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0f, 0f, getWidth(), getHeight());

        // Strokes are centred on their radius. For a 100x100 view with border 4 and inner width 2,
        // the inner radius is 44 and the outer radius 46, so the outer stroke spans 44 to 48.
        innerBorderRadius = Math.min(viewRect.height() / 2 - borderWidth-innerBorderWidth, viewRect.width() / 2 - borderWidth-innerBorderWidth);
        outerBorderRadius = Math.min(viewRect.height() / 2 - borderWidth, viewRect.width() / 2 - borderWidth);

        // The content area is inset by both borders. In the same example it runs from 6 to 94, so
        // it is 88 wide and circleRadius is 44.
        contentRect.set(borderWidth+innerBorderWidth, borderWidth+innerBorderWidth, viewRect.width() - borderWidth-innerBorderWidth, viewRect.height() - borderWidth-innerBorderWidth);
        circleRadius = Math.min(contentRect.height() / 2, contentRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // Resets to the identity so scales from earlier updates do not pile up.
        shaderMatrix.set(null);

        // Cross-multiplying compares aspect ratios without dividing. A 200x100 bitmap in 88x88
        // gives 17600 > 8800, so the scale is 88/100 = 0.88, the width becomes 176, and dx = -44
        // trims the overflow equally on both sides.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scale = contentRect.height() / bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offset is converted to whole pixels and then shifted by both border widths so the
        // image lines up with contentRect.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth+innerBorderWidth, (int) (dy + 0.5f) + borderWidth+innerBorderWidth);
        // The shader is not null here, because updateShader creates it just before calling this.
        shader.setLocalMatrix(shaderMatrix);
    }

    public void setIsBgMode(boolean mode)
    {
        this.isBgMode = mode;
        // Goes through updateShader to trigger the redraw, which only happens when a bitmap is set
        // and construction has finished.
        updateShader();
    }
}
