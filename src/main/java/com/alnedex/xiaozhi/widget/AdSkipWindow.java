/*
 * An overlay that shows a frame animation after a delay and asks for a skip through a callback.
 * scheduleSkip posts two messages to a handler: message 100 arrives after the delay and starts the
 * animation, and message 101 arrives after delay plus duration and calls onSkip. A touch calls
 * onSkip straight away. release stops the animation and drops both queued messages, so the timed
 * skip no longer fires.
 */
package com.alnedex.xiaozhi.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;

public class AdSkipWindow extends RelativeLayout {

	private ImageView animationImage;
	private AnimationDrawable animationDrawable;

	private FloatWindowManager.SkipCallback callback;

	/**
	 * The constructors that do not take timing values keep these defaults (8000 ms shown, no
	 * delay). Their callback stays null, so skips do nothing.
	 */
	private Long durationMillis = 8*1000L;
	private Long startDelayMillis = 0L;

	public AdSkipWindow(Context context){
		super(context);
		initView(context);
	}

	public AdSkipWindow(Context context, long duration, long delay, FloatWindowManager.SkipCallback callback){
		super(context);
		initView(context);
		this.callback = callback;
		this.durationMillis = duration;
		this.startDelayMillis = delay;
	}

	public AdSkipWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AdSkipWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void  initView(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_ad_click, this);
		animationImage = (ImageView) rootView.findViewById(R.id.ad_animation_iv);
		// The image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable)animationImage.getBackground();
		// In night mode the animation is drawn at 70% opacity.
		if(XZAplication.getInstance().nightMode)
		{
			animationImage.setAlpha(0.7f);
		}
		else
		{
			animationImage.setAlpha(1.0f);
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the creating thread, so messages run
	 * on the thread that built this view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 100: // 执行动画
					startAnimation();
					break;

				case 101: // 定时跳过
					if (callback != null) callback.onSkip();
					break;
			}
		}
	};

	public void scheduleSkip(){

		// 延时执行动画
		Message startMsg = new Message();
		startMsg.what = 100;
		handler.sendMessageDelayed(startMsg, startDelayMillis);

		// 一定时间内跳过这个view
		Message skipMsg = new Message();
		skipMsg.what = 101;
		// The skip time is counted from scheduling, not from the start of the animation. With a
		// delay of 2000 and a duration of 8000, the animation starts at 2 s and the skip fires at
		// 10 s.
		handler.sendMessageDelayed(skipMsg, durationMillis+startDelayMillis);
	}

	private void startAnimation(){
		if (animationDrawable != null){
			// The content stays as the layout sets it until the animation actually starts.
			findViewById(R.id.ad_skip_content).setVisibility(View.VISIBLE);
			animationDrawable.start();
			LogFactory.createLog().i("Seiya start aniamtion");
		}
	}

	private void stopAnimation(){
		if (animationDrawable != null){
			animationDrawable.stop();
			LogFactory.createLog().i("Seiya stop aniamtion");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			// A touch-down calls onSkip, but message 101 stays queued, so onSkip can be called
			// again later unless release runs.
			case MotionEvent.ACTION_DOWN:
				if (callback != null)
					callback.onSkip();
				break;
		}
		// Returning false on the down event means the rest of the gesture is not delivered to this
		// view.
		return false;
	}

	public void release(){
		stopAnimation();
		// A null token removes every pending message, including the animation start if it has not
		// fired yet.
		handler.removeCallbacksAndMessages(null);
	}
}
