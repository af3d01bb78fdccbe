/*
 * Draws a horizontal slider with count evenly spaced ticks, a small and a large "A" at its ends
 * and a bitmap thumb, and reports the chosen tick index to an OnSelectListener. onSizeChanged
 * computes the tick positions and puts the thumb on the selected tick. onTouchEvent drags the
 * thumb when a press lands within touchRadius of it, and on release, any other final action or a
 * short tap it snaps to the nearest tick. Colours and the thumb bitmap follow the application's
 * night mode at construction time.
 */
package com.alnedex.xiaozhi.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.alnedex.hotoday.R;
import com.alnedex.xiaozhi.application.XZAplication;

public class FontSelectView extends View {

	private float width;
	private float height;
	private String[] labels;
	private int count;
	private int selection;
	private float stepWidth;
	/**
	 * X coordinate of each tick, rebuilt whenever the view's size changes.
	 */
	private float[] tickPositions;
	private float downX;
	/**
	 * Current thumb centre in pixels; it sits between ticks while dragging and on a tick
	 * otherwise.
	 */
	private float thumbX;
	/**
	 * True only when the press started within touchRadius of the thumb; it decides whether moves
	 * drag the thumb.
	 */
	private boolean dragging;
	private Paint linePaint;
	private TextPaint textPaint;
	private Bitmap thumbBitmap;
	private float textSize;
	private Context context;
	private float textWidth;
	private OnSelectListener selectListener;

    /**
     * These sizes are static, so every constructor overwrites them for all instances with its own
     * padding and dp values.
     */
    private static float tickHalfHeight = 15f;
	private static float touchRadius = 30f;
	private static float labelOffset = 16f;
    private static float paddingStart = 0f;

	/**
	 * Labels must match the tick count or an IllegalArgumentException is thrown, although
	 * this.labels is already replaced at that point.
	 */
	public void setString(String[] labels) {
		this.labels = labels;
		textWidth = textPaint.measureText(this.labels[0]);
		
		if(count != this.labels.length) {
			throw new IllegalArgumentException("the count of small circle must be equal to the text array length !");
		}
	}
	
	/**
	 * Notifies the listener and redraws but leaves thumbX unchanged; the thumb moves to the new
	 * tick when onSizeChanged next runs.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
		if(selectListener != null) {
			selectListener.onSelect(selection);
		}
		invalidate();
	}
	
	public void setOnSelectListener(OnSelectListener listener) {
		selectListener = listener;
	}

	public FontSelectView(Context context) {
		this(context, null);
	}
	
	public FontSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FontSelectView);
		// The tick count comes from the first styleable attribute and defaults to 4.
		count = ta.getInt(0, 4);
		textSize = ta.getInt(1, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, getResources().getDisplayMetrics()));
		ta.recycle();
		
		linePaint = new Paint();
		if(((XZAplication)this.context.getApplicationContext()).nightMode){
			linePaint.setColor(0x66FFFFFF);
		} else {
			linePaint.setColor(0xffaaaaaa);
		}
		linePaint.setAntiAlias(true);
		
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,10f, getResources().getDisplayMetrics());;
		textPaint = new TextPaint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

		if(((XZAplication)this.context.getApplicationContext()).nightMode){
			textPaint.setColor(0x66FFFFFF);
		} else {
			textPaint.setColor(0xff000000);
		}
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

		if(((XZAplication)this.context.getApplicationContext()).nightMode){
			thumbBitmap = BitmapFactory.decodeResource(getResources(), com.alnedex.mata.R.drawable.setting_text_size_choose_btn_night);
		} else {
			thumbBitmap = BitmapFactory.decodeResource(getResources(), com.alnedex.mata.R.drawable.setting_text_size_choose_btn);
		}

		// The initial tick is the middle one; with count 4 that is index 2.
		selection = count / 2;

        // Only the left padding is read, and it is used as the inset at both ends of the track.
        paddingStart = getPaddingLeft();
 		// Converts the fixed dp sizes to pixels; at density 2, for example, touchRadius becomes 30
 		// px.
 		tickHalfHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		touchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		labelOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        // draw line
        float centerHeight = height / 2;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        // The track runs from the left inset to the same inset from the right edge, at half the
        // view height.
        canvas.drawLine(paddingStart, centerHeight, width - paddingStart, centerHeight, linePaint);
        linePaint.setStyle(Paint.Style.FILL);

        // draw ticks
        for (int n = 0; n < count; n++) {
            // Each tick is a vertical line tickHalfHeight above and below the track.
            canvas.drawLine(tickPositions[n], centerHeight - tickHalfHeight, tickPositions[n], centerHeight + tickHalfHeight, linePaint);
        }

        // draw label
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		int textWidth = (int) textPaint.measureText("A");
		// The small 12sp "A" is right-aligned labelOffset left of the first tick, and the 18sp "A"
		// below starts labelOffset right of the last tick.
		canvas.drawText("A", tickPositions[0] - labelOffset - textWidth, getTextBaseline(textPaint), textPaint);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		canvas.drawText("A", tickPositions[count - 1] + labelOffset, getTextBaseline(textPaint), textPaint);

        // draw thumb
		int lineColor = linePaint.getColor();
		// The paint colour is swapped only while the thumb bitmap is drawn and restored
		// afterwards, so the line colour for the next frame is unchanged.
		linePaint.setColor(0xffaaaaaa);
		// The bitmap is centred on thumbX and on the track line.
		canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2, centerHeight - thumbBitmap.getHeight() / 2, linePaint);
		linePaint.setColor(lineColor);
	}

	private float getTextBaseline(Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		// Centres the font's full height in the view; for example, height 100, top -20 and bottom
		// 5 give a total of 25 and a baseline at 100 - 37.5 - 5 = 57.5.
		float yPos = height - (height - fontTotalHeight) / 2 - fontMetrics.bottom;
		return yPos;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// this is very important, it is useful for that the parent component like ListView, which are instance to ViewGroup but not deal with ACTION_MOVE event
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}

		// Masked actions make secondary-pointer events fall into the default branch and snap as
		// well.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// A press more than touchRadius away from the thumb does not start a drag and can only
			// select by tapping.
			dragging = Math.abs(downX - thumbX) <= touchRadius;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
                // Positions outside the track are ignored rather than clamped, so the thumb stays
                // at its last in-range position.
                if (event.getX() >= paddingStart && event.getX() <= (width - paddingStart)) {
                    thumbX = event.getX();
                    invalidate();
                }
			}
			break;
		default:
            // Snapping happens when a drag ends or when the finger moved less than 10 px since the
            // press. For example, a press at 100 released at 104 is a tap and selects the tick
            // nearest 104, while a non-drag released at 150 does nothing.
            if (!dragging && !(Math.abs(event.getX() - downX) < 10)) {
                break;
            }
			// find the nearest tick
			float x = event.getX();
			// A linear scan keeps the index of the smallest distance, so on a tie the lower index
			// wins.
			float minDistance = Float.MAX_VALUE;
			float distance = 0;
			for (int i = 0; i < tickPositions.length; i++) {
				distance = Math.abs(x - tickPositions[i]);
				if (distance < minDistance) {
					minDistance = distance;
					selection = i;
				}
			}
			// Both branches snap thumbX to the chosen tick, redraw and notify the listener; only
			// the first one clears dragging.
			if ((selection != 0 || distance > 0) && (selection != count - 1 || distance < 0)) {
				thumbX = tickPositions[selection];
				invalidate();
				if (selectListener != null) {
					selectListener.onSelect(selection);
				}
				dragging = false;
			} else {
				// at an end tick: snap without resetting the drag state
				if (selectListener != null) {
					selectListener.onSelect(selection);
				}
				thumbX = tickPositions[selection];
				invalidate();
			}
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		height = h;
		width = w;

		// Ticks are spread evenly across the inset track; for example, width 400, inset 0 and
		// count 4 give a step of 133.3 and ticks at 0, 133.3, 266.7 and 400.
		tickPositions = new float[count];
        stepWidth = (width - paddingStart * 2) / (count - 1);
		for (int i = 0; i < count; i++) {
			tickPositions[i] = i * stepWidth + paddingStart;
		}

		// This is the only place besides touch handling that moves the thumb onto the current
		// selection.
		thumbX = tickPositions[selection];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view must be created with an Activity context, because the context is cast to read
		// the screen size.
		int[] screenSize = getScreenSize((Activity) context);
		int screenWidth = screenSize[0];

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
		// The width defaults to the screen width when the parent sets no limit, and to the smaller
		// of the limit and the screen width under AT_MOST.
		int width = screenWidth;
		if (widthMeasureMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if(widthMeasureMode == MeasureSpec.AT_MOST) {
			width = Math.min(widthSize, screenWidth);
		}

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
		// The default height is six touch radii; at density 2 that is 6 * 30 = 180 px.
		int height = (int) (6 * touchRadius);
		if (heightMeasureMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if(heightMeasureMode == MeasureSpec.AT_MOST) {
			height = Math.min(heightSize, height);
		}
		
		setMeasuredDimension(width, height);
	}
	
	/**
	 * 获取屏幕的宽、高
	 * 
	 * @param context
	 * @return width:screen[0] height:screen[1]
	 */
	private static int[] getScreenSize(Activity context){
		// Reads the default display's metrics through the Activity's WindowManager and returns its
		// width and height in pixels.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		return new int[]{dm.widthPixels,dm.heightPixels};
	}

	/**
	 * Receives the chosen tick index from 0 to count-1, both from taps and drags and from
	 * setSelection.
	 */
	public interface OnSelectListener {
		public void onSelect(int index);
	}
}
