/*
 * A horizontal swipe container holding one content view that can be dragged to the right, then
 * settling either at page 0 (content in place) or page 1 (content scrolled a full width to the
 * right). onInterceptTouchEvent and detectDrag decide whether a rightward horizontal move past the
 * paging slop becomes a drag. onTouchEvent then scrolls between minus the content width and 0 and,
 * on release, picks a page from fling speed and distance and animates there with the Scroller
 * through computeScroll. Every scrollTo reports progress through updatePageOffset to an external
 * listener and to an internal one that stores shadow values and redraws, and dispatchDraw paints
 * the fading shadow. setContent must be called before touch handling, because the scroll bounds
 * and page offsets read the content view.
 */
package com.alnedex.xiaozhi.widget.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 功能模块: 侧滑视图
 *
 * 描述：<br/>
 *  1.初始化时设置setWillNotDraw(false)，使dispatchDraw会执行<br/>
 */
public class SlidingView extends FrameLayout {

    /**
     * Quintic ease-out: shifting t by -1 and computing (t-1)^5 + 1 goes from 0 at t=0 to 1 at t=1,
     * moving fast at first and slowly at the end; t=0.5 gives 0.96875.
     */
    private static final Interpolator interpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
    /**
     * Measured in dp and multiplied by the display density in initialize; at density 2 it becomes
     * 12 px.
     */
    private final int edgeSize = 6;
    /**
     * Set by the internal listener to the pixel offset of the current scroll; it is the width of
     * the shadow rectangle drawn in drawShadow.
     */
    private int shadowOffset;
    private int shadowWidth;
    /**
     * -1 means no pointer is tracked; resetTouch and getPointerIndex set it back to -1 when the
     * gesture ends or the pointer leaves the event.
     */
    protected int activePointerId = -1;
    /**
     * Paging slop in pixels: horizontal travel must exceed it before detectDrag either starts a
     * drag or rejects the gesture.
     */
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * A release counts as a fling only when the total horizontal travel exceeds this distance and
     * the velocity exceeds minFlingVelocity.
     */
    private int minFlingDistance;
    private boolean enabled = true;
    private Scroller scroller;
    private float lastX;
    private float lastY;
    private float initialX;
    private boolean dragging;
    /**
     * True after the movement passed the slop in a direction that is not accepted; the rest of the
     * gesture is then ignored until the next ACTION_DOWN.
     */
    private boolean unhandled;
    private boolean animating;
    /**
     * The page last passed to goToPage; it is reused on release when the active pointer can no
     * longer be found in the event.
     */
    private int targetPage = 0;
    private OnPageChangeListener pageChangeListener;
    /**
     * Always receives scroll and selection callbacks after the external listener; it keeps the
     * shadow state current.
     */
    private OnPageChangeListener internalListener;
    private View content;
    private View filterView;
    /**
     * When false, dispatchDraw skips the shadow and RedrawPageListener stops updating shadow
     * state; SlidingLayout clears it once an animation listener is set.
     */
    private boolean shouldDraw = true;

    private Paint shadowPaint;
    /**
     * Fraction from 0 to 1 of the current page offset; drawShadow derives the shadow alpha from
     * it.
     */
    private float shadowProgress;
    protected VelocityTracker velocityTracker;

    public SlidingView(Context context) {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Despite its name, the third argument is passed to FrameLayout as its default style
     * attribute.
     */
    public SlidingView(Context context, AttributeSet attrs, int firstPageIndex) {
        super(context, attrs, firstPageIndex);
        initialize(context);
    }
    /**
     * 对象初始化
     */
    private void initialize(Context context) {
        // 初始化时设置setWillNotDraw(false)，使dispatchDraw会执行
        setWillNotDraw(false);
        // Scroller控制器，用于平滑滚动
        scroller = new Scroller(context, interpolator);
        // 内部默认监听器，滚动时更新阴影
        internalListener = new RedrawPageListener();
        // Black with anti-aliasing; the alpha is recomputed on every drawShadow call.
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 25 dp in pixels, for example 75 px at density 3.
        minFlingDistance = (int) (25 * metrics.density);
        shadowWidth = (int) (edgeSize * metrics.density);
    }

    /**
     * 事件拦截函数
     * <br/>
     * 判断这个事件是否属于这次的滑动触碰事件
     * <br/>
     * 若是，则调用dragging方法并拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, nothing is intercepted, so the children receive the whole gesture.
        if (!enabled) {
            return false;
        }
        // 获取触发这个事件的Action，同时包含这个触屏点的index
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // At the end of a gesture all drag state is cleared, and false is returned so the child
        // still receives the UP or CANCEL.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            resetTouch();
            return false;
        }
        // Once a gesture has been rejected, only a new ACTION_DOWN is looked at again.
        if (action != MotionEvent.ACTION_DOWN && unhandled) {
            return false;
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // 检查滑动
            detectDrag(ev);
            break;

        case MotionEvent.ACTION_DOWN:
            // 得到触点的index
            final int activePointerIndex = MotionEventCompat.getActionIndex(ev);
            // 取得点击位置的id
            activePointerId = MotionEventCompat.getPointerId(ev, activePointerIndex);
            if (activePointerId == -1) {
                break;
            }
            // initialX keeps the gesture's starting x for the total travel measured at release;
            // lastX and lastY are the baseline detectDrag compares against.
            initialX = lastX = MotionEventCompat
                    .getX(ev, activePointerIndex);
            lastY = MotionEventCompat.getY(ev, activePointerIndex);
            // 判断是否可滑动
            if (isDragAllowed(ev)) {
                dragging = false;
                unhandled = false;
            } else {
                //假如当前的滑动状态为UnHandled, 则dragging==false, 不会拦截后续的touch事件。
                //假如当前的滑动状态为dragging, 则将会拦截后续的touch事件
                unhandled = true;
            }
            // A DOWN that arrives while the settle animation is still running is intercepted
            // immediately, so the finger takes over the moving content, and onTouchEvent then
            // stops the animation.
            if (!scroller.isFinished()) {
                // 启动完整拖动
                startDragging();
            }
            break;

        case MotionEventCompat.ACTION_POINTER_UP:
            onPointerUp(ev);
            break;

        default:
            break;
        }
        // 使用VelocityTracker获取按键的速率
        if (!dragging) {
            // Velocity samples are collected here only before a drag starts; after that
            // onTouchEvent feeds the tracker. Returning true from this method sends the rest of
            // the gesture to onTouchEvent.
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(ev);
        }
        // 如果拖动，拦截该事件
        return dragging;
    }

    /**
     * 触碰函数.
     * <br/>
     * 如果dragging这个状态为true, 则执行完整的拖动.
     * <br/>
     * 否则先判断是否开始拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }

        // isDragAllowed returns true, so this check lets every event through.
        if (!dragging) {
            if (!isDragAllowed(ev)) {
                return false;
            }
        }

        // The raw action still carries the pointer index bits; the switch masks them off.
        final int action = ev.getAction();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // 动态获得当前点的x速度
        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A DOWN handled here halts any settle animation, so the content stays where the
            // finger caught it.
            stopAnimation();
            activePointerId = MotionEventCompat.getPointerId(ev,
                    MotionEventCompat.getActionIndex(ev));
            initialX = lastX = ev.getX();
            break;

        case MotionEvent.ACTION_MOVE:
            // 尚未开始拖动时（如没有收到ACTION_DOWN），先检查滑动
            if (!dragging) {
                detectDrag(ev);
                // The movement went in a direction that is not accepted, so the gesture is given
                // up and the view below keeps it.
                if (unhandled)
                    return false;
            }
            if (dragging) {
                // getPointerIndex sets activePointerId to -1 when the pointer is gone, which is
                // why the field is tested rather than the index.
                final int activePointerIndex = getPointerIndex(ev, activePointerId);
                if (activePointerId == -1) {
                    break;
                }
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                // deltaX is positive when the finger moves left. If the finger moves right by 10
                // px, deltaX is -10 and scrollX goes from 0 to -10, which shifts the content 10 px
                // to the right.
                float deltaX = lastX - x;
                lastX = x;
                float startX = getScrollX() + deltaX;
                final float leftBound = getLeftBound();
                final float rightBound = getRightBound();
                // The scroll is clamped to the range from minus the content width to 0. With a
                // width of 1080 and scrollX at -1075, a further 20 px to the right gives -1095,
                // which is clamped to -1080.
                if (startX < leftBound) {
                    startX = leftBound;
                } else if (startX > rightBound) {
                    startX = rightBound;
                }
                // Carry the fractional part over to lastX.
                lastX += startX - (int) startX;
                // Example: a startX of -10.6 is truncated to -10 here, and lastX was lowered by
                // 0.6 just above, so the next deltaX includes that 0.6 instead of losing it.
                scrollTo((int) startX, getScrollY());
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {// 正在拖动时，根据速率和距离决定要滑到的页面
                dragging = false;
                final VelocityTracker velocityTracker = this.velocityTracker;
                // 计算当前速率
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // 跟踪处理速率
                int initialVelocity = (int) VelocityTrackerCompat
                        .getXVelocity(velocityTracker, activePointerId);

                // The fraction of the content width already uncovered; a scrollX of -540 with a
                // width of 1080 gives 0.5.
                final float scrollOffset = (float) -getScrollX() / getContentWidth();
                final int activePointerIndex = getPointerIndex(ev, activePointerId);
                if (activePointerId == -1) {
                    goToPage(targetPage, true, initialVelocity);
                } else {
                    final float x = MotionEventCompat.getX(ev, activePointerIndex);
                    // totalDelta is positive when the gesture moved right overall since
                    // ACTION_DOWN.
                    final int totalDelta = (int) (x - initialX);
                    int nextPage = computeTargetPage(scrollOffset, initialVelocity, totalDelta);
                    goToPage(nextPage, true, initialVelocity);
                }
                activePointerId = -1;
                // 查找后释放
                resetTouch();

            } else {
                // Scrolling to the current position changes nothing but sends the page offset to
                // the listeners again.
                scrollTo(getScrollX(), getScrollY());
                resetTouch();
            }

            break;

        case MotionEventCompat.ACTION_POINTER_DOWN: {
            final int index = MotionEventCompat.getActionIndex(ev);
            // A new finger becomes the active one, and lastX is rebased to it so the scroll does
            // not jump by the distance between the fingers.
            lastX = MotionEventCompat.getX(ev, index);
            activePointerId = MotionEventCompat.getPointerId(ev, index);
            break;
        }

        case MotionEventCompat.ACTION_POINTER_UP:
            onPointerUp(ev);
            final int index = getPointerIndex(ev, activePointerId);
            if (activePointerId == -1) {
                break;
            }
            // After onPointerUp has chosen another active pointer, lastX is taken from that
            // pointer to avoid a jump.
            lastX = MotionEventCompat.getX(ev, index);
            break;
        default:
            break;
        }

        // Once past the gate at the top of this method, every event is consumed.
        return true;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Return the left bound of the scroll.
     *
     * @return the left bound of the scroll
     */
    private float getLeftBound() {
        // The content can be pushed right until it is completely off its own width.
        return -content.getWidth();
    }

    /**
     * Return the right bound the of scroll.
     *
     * @return the right bound of the scroll
     */
    private float getRightBound() {
        // A bound of 0 keeps the content from moving left of its resting place.
        return 0;
    }

    /**
     * Get the width of the scroll content.
     *
     * @return the width of the scroll content.
     */
    private int getContentWidth() {
        return content.getWidth();
    }

    /**
     * Set true to enable to take actions, false to disable. If it is set true,
     * the scroll also can work.
     *
     * @param enabled determine enable to take actions or not.
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param ev
     * @param pointerId
     * @return find pointerIndex by pointerId in MotionEvent
     */
    private int getPointerIndex(MotionEvent ev, int pointerId) {
        // findPointerIndex returns -1 when the id is not in this event; clearing activePointerId
        // lets callers test the field.
        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (activePointerIndex == -1) {
            activePointerId = -1;
        }
        return activePointerIndex;
    }

    /**
     * 清除所有现有速率，并且无效的当前被跟踪的PointerId。
     */
    private void resetTouch() {
        // Called at the end of both intercepted and handled gestures. Recycling the tracker
        // returns it to the framework pool, and a new one is obtained on the next event.
        dragging = false;
        unhandled = false;
        activePointerId = -1;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 开始完整拖动
     */
    private void startDragging() {
        dragging = true;
    }

    /**
     * @param ev
     */
    private void onPointerUp(MotionEvent ev) {
        // When the lifted pointer is the active one, the other of the first two pointers takes
        // over. The tracker is cleared so that the release velocity does not mix samples from two
        // fingers.
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // 该指针正被调出。选择一个新的活动点保持平滑滚动.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = MotionEventCompat.getX(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * 如果超过阈值但不是向右的水平滑动，unhandled设置为true，则之后就不会拦截后续的滑动事件
     * <br/>
     * 只有向右的水平滑动，才会执行完整拖动
     *
     * @param ev
     */
    private void detectDrag(MotionEvent ev) {
        //得到当前的touch事件的index
        int pointerIndex = MotionEventCompat.getActionIndex(ev);
        // Events whose pointer has no valid id are ignored.
        if (MotionEventCompat.getPointerId(ev, pointerIndex) == -1) {
            return;
        }
        //得到当前的touch事件的位置
        float x = MotionEventCompat.getX(ev, pointerIndex);
        float y = MotionEventCompat.getY(ev, pointerIndex);
        //获得滑动距离
        float dx = x - lastX;//横向
        float dy = y - lastY;//纵向
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);
        //检测是否达到滑动的阈值,并且判断是真正执行的滑动事件如水平滑动。
        if (absDx > touchSlop && absDx > absDy && isMovingRight(dx)) {
            // Accepted: the baseline moves to the point of acceptance, so the drag scroll starts
            // from here. With a slop of 24, dx 30 and dy 10 start a drag.
            startDragging();
            lastX = x;
            lastY = y;
        } else if (absDx > touchSlop) {
            // Past the slop but leftward or mostly vertical, for example dx -30, or dx 30 with dy
            // 40, so the gesture is marked unhandled.
            unhandled = true;
        }
    }

    /**
     * 判断是否可滑动
     * @param ev
     * @return 默认是true
     */
    private boolean isDragAllowed(MotionEvent ev) {
        // Returns true in every case, so each new DOWN clears the dragging and unhandled flags.
        return true;
    }

    /**
     * 判断是否是向右滑动
     * @param dx 为负值表示向左滑动
     * @return
     */
    private boolean isMovingRight(float dx) {
        return dx > 0;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. While the Scroller runs, each frame applies its
        // current position and invalidates to ask for the next frame; once it is done, the
        // animating flag is cleared.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                //当滚动距离大于0时触发，根据事件的情况来移动content的距离
                if (oldX != x || oldY != y) {
                    // Scrolling only when the position changed avoids sending listeners a repeated
                    // offset.
                    scrollTo(x, y);
                }
                invalidate();
            } else {
                stopAnimation();
            }
        } else {
            stopAnimation();
        }

    }

    /**
     * 根据滚动位置计算页面偏移，并通知滑动监听器
     * @param scrollPos 移动的距离
     */
    private void updatePageOffset(int scrollPos) {
        // 获取页面的宽度
        final int width = getWidth();
        // Example with a width of 1080: scrollPos -540 gives position 0, 540 px and offset 0.5,
        // while -1080 gives position 1, 0 px and offset 0. During a drag the position is reported
        // as 0, so a full-width drag does not report page 1 until the settle animation reaches it.
        final int offsetPos = Math.abs(scrollPos);
        final int position = offsetPos / width;
        final int offsetPixels = offsetPos % width;
        final float offset = (float) offsetPixels / width;
        dispatchPageScrolled(dragging ? 0 : position, offset, offsetPixels);
    }

    protected void dispatchPageScrolled(int position, float offset,
            int offsetPixels) {
        // The external listener is called before the internal shadow listener.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        internalListener.onPageScrolled(position, offset, offsetPixels);
    }

    private void goToPage(int page, boolean smoothScroll, int velocity) {
        targetPage = page;
        int dest = getPageOffset(page);

        // Listeners learn the selected page before the scroll to it starts, so onPageSelected
        // comes before the animation completes.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(targetPage);
        }
        internalListener.onPageSelected(targetPage);

        if (smoothScroll) {
            animateScrollTo(dest, 0, velocity);
        } else {
            stopAnimation();
            scrollTo(dest, 0);
        }
    }

    /**
     * 根据page值获取移动的距离
     * @param page 页面索引
     * @return 左部的位置
     */
    public int getPageOffset(int page) {
        // Page 0 scrolls to the content's left edge. Page 1 scrolls by minus its right edge,
        // moving the content a full width to the right. Any other page gives 0.
        switch (page) {
        case 0:
            return content.getLeft();
        case 1:
            return -content.getRight();
        }

        return 0;
    }

    /**
     * A fling, meaning travel beyond minFlingDistance and speed beyond minFlingVelocity, picks
     * page 1 only when both the velocity and the travel point right; a fling to the left gives 0.
     * Otherwise the scroll fraction is rounded, so 0.6 gives page 1 and 0.4 gives page 0.
     */
    private int computeTargetPage(float scrollOffset, int velocity, int totalDelta) {
        int targetPage = 0;
        if (Math.abs(totalDelta) > minFlingDistance
                && Math.abs(velocity) > minFlingVelocity) {
            if (velocity > 0 && totalDelta > 0) {
                targetPage += 1;
            }
        } else {
            // 四舍五入取整
            targetPage = Math.round(targetPage + scrollOffset);
        }
        return targetPage;
    }

    private void stopAnimation() {
        // 取消所有scroller关联的动画
        if (animating) {
            // Aborting marks the Scroller finished, so computeScroll stops moving the view, which
            // stays at the last position it applied.
            scroller.abortAnimation();
            getScrollX();
            getScrollY();
            scroller.getCurrX();
            scroller.getCurrY();
        }
        animating = false;

    }

    @Override
    public void scrollTo(int x, int y) {
        // Drag, animation and direct scrolls all pass through this override, so listener updates
        // follow every movement.
        super.scrollTo(x, y);
        updatePageOffset(x);
    }

    /**
     * 在一个duration过程中, 移动距离Scroll到指定的点。
     * @param x 移动到的x轴的目的地
     * @param y 移动到的y轴的目的地
     * @param velocity 之前的滑动手势产生的速率
     */
    private void animateScrollTo(int x, int y, int velocity) {
        // With no children there is nothing to scroll or animate.
        if (getChildCount() == 0) {
            return;
        }

        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // When already at the destination, scrollTo still runs so that listeners receive the final
        // offset.
        if (dx == 0 && dy == 0) {
            stopAnimation();
            scrollTo(sx, sy);
            return;
        }

        animating = true;

        final int width = getContentWidth();
        final int halfWidth = width / 2;
        // The ratio of the scroll distance to the content width, at most 1.
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = halfWidth + halfWidth
                * sinEase(distanceRatio);

        int duration = 0;
        velocity = Math.abs(velocity);// 有正负之分，取绝对值
        if (velocity > 0) {
            // Example with a width of 1080 and dx of 540: the ratio is 0.5, sinEase returns 0 and
            // distance is 540. At 5000 px/s this gives 4 * 108 = 432 ms; at 2000 px/s it gives
            // 1080 ms, which the cap below cuts to 500.
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));//毫秒
        } else {
            final float pageDelta = (float) Math.abs(dx) / width;
            final float page = pageDelta + 1;
            final float multiplier = 100;
            final int scaledDuration = (int) (multiplier * page);
            // Without velocity the duration is a fixed 500 ms.
            duration = 500;
        }

        duration = Math.min(duration, 500);
        // invalidate starts the frame loop in computeScroll that moves the view along the
        // Scroller's path.
        scroller.startScroll(sx, sy, dx, dy, duration);
        invalidate();
    }

    /**
     * Returns 0 at t = 0.5, a negative value below that and a positive value above it, so the
     * derived distance varies around half the content width.
     */
    float sinEase(float t) {
        return (float) Math.sin((float) ((t - .5f) * 0.4712389167638204));
    }

    /**
     * The previous content is removed first, so at most one content child exists; bounds, page
     * offsets and the animation width all read this view.
     */
    public void setContent(View content) {
        if (this.content != null) {
            removeView(this.content);
        }
        this.content = content;
        addView(this.content);
    }

    public View getContentView() {
        return content;
    }

    public void setShouldDraw(boolean should) {
        shouldDraw = should;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 直接调用dispatchDraw，重新绘制对应的子View
        super.dispatchDraw(canvas);
        // Children are drawn first, so the shadow is painted on top of them.
        if (shouldDraw) {
            drawShadow(canvas);
        }
    }

    /**
     *绘制一个带有阴影的透明度变化过程
     *@param canvas
     */
    private void drawShadow(Canvas canvas) {
        // Alpha falls from 180 of 255 at offset 0 to 90 at offset 0.5, so the shadow fades as the
        // content moves away.
        final int alpha = (int) ((1.0f - shadowProgress) * 180.0f);
        shadowPaint.setAlpha(alpha);
        // In scrolled coordinates, the rectangle runs from the content's left edge back by
        // shadowOffset, covering the strip the scroll has uncovered.
        canvas.drawRect(-shadowOffset, 0, 0, getHeight(), shadowPaint);
    }

    public void setFilterView(View filter) {
        filterView = filter;
    }

    private class RedrawPageListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            // Shadow state changes only while shadow drawing is on; invalidate triggers
            // dispatchDraw with the new values.
            if (shouldDraw) {
                shadowProgress = positionOffset;
                shadowOffset = positionOffsetPixels;
                invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * For callbacks from updatePageOffset, position is the absolute scroll divided by the view
     * width, and the offsets are the remainder.
     */
    public interface OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either
         * as part of a programmatically initiated smooth scroll or a user
         * initiated touch scroll.
         *
         * @param position Position index of the first page currently being
         *            displayed. Page position+1 will be visible if
         *            positionOffset is nonzero.
         * @param positionOffset Value from [0, 1) indicating the offset from
         *            the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset
         *            from position.
         */
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels);

        /**
         * This method will be invoked when a new page becomes selected.
         * Animation is not necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        public void onPageSelected(int position);
    }

}
