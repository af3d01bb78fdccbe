/*
 * Inflates the news_detail_header layout into this RelativeLayout and hands its buttons,
 * smart-view switch, URL field and web progress bar to the hosting screen. Callers wire clicks
 * either per button through the set...ClickListener methods or through setHeadClickListener, which
 * puts one debounced listener on the left and right buttons. A view keeps a single click listener,
 * so whichever of these is called last wins. setProgress and dismissProgress show and hide the
 * progress bar, and a long press on the URL field copies its text to the clipboard.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.mata.R;
import com.alnedex.xiaozhi.application.XZAplication;

/**
 * 新闻详情页头
 */
public class NewsDetailHeader extends RelativeLayout {

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private ImageButton danmakuBtn;
	private NewsDetailSmartViewSwitchButton smartViewSwitchBtn;
	private EditText smartViewUrlText;
	private ProgressBar webProgressBar;

	public NewsDetailHeader(Context context) {
		super(context);
		initView(context);
	}

	public NewsDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Runs from both constructors and assigns every view field, so the other methods depend on it
	 * having completed.
	 */
	private void initView(final Context context) {
		View view = inflate(context, R.layout.news_detail_header, this);
		leftBtn = (ImageButton) view.findViewById(R.id.left_btn);
		rightBtn = (ImageButton) view.findViewById(R.id.right_btn);
		danmakuBtn = (ImageButton) view.findViewById(R.id.right_danmaku);
		smartViewSwitchBtn = (NewsDetailSmartViewSwitchButton) view.findViewById(R.id.right_smart_view_switch);
		smartViewUrlText = (EditText) view.findViewById(R.id.smart_view_url_tv);
		smartViewUrlText.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Copies the field's current text and shows a confirmation toast. It then returns
				// false, so the long press is not consumed and the view's own long-click handling
				// can still run.
				ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(smartViewUrlText.getText().toString());
				LogFactory.createLog().i("onLongClick : "+smartViewUrlText.getText().toString());
				ToastUtils.showLong(context, context.getResources().getString(R.string.copy_link_ok));
				return false;
			}
		});
		webProgressBar = (ProgressBar) findViewById(R.id.header_web_pb);
		// Night mode is read only once, at construction: the bar is drawn at half opacity in night
		// mode and at full opacity otherwise.
		if(XZAplication.getInstance().nightMode){
			webProgressBar.setAlpha(0.5f);
		}else{
			webProgressBar.setAlpha(1f);
		}
	}

	public void setLeftClickListener(View.OnClickListener l) {
		leftBtn.setOnClickListener(l);
	}

	public void setRightClickListener(View.OnClickListener l) {
		rightBtn.setOnClickListener(l);
	}

	public void setDanmakuClickListener(View.OnClickListener l) {
		danmakuBtn.setOnClickListener(l);
	}

	/**
	 * An empty or null url still replaces the text but does not hide the field; this method only
	 * ever makes it VISIBLE.
	 */
	public void setSmartViewUrl(String url) {
		smartViewUrlText.setText(url);
		if (!TextUtils.isEmpty(url)) {
			smartViewUrlText.setVisibility(View.VISIBLE);
		}
	}

	public void setRightDrawable(Drawable drawable) {
		rightBtn.setImageDrawable(drawable);
	}

	public void setLeftDrawable(final int resID) {
		leftBtn.setImageResource(resID);
	}

	public ImageButton getRightBtn() {
		return rightBtn;
	}

	public ImageButton getmDanmakuBtn() {
		return danmakuBtn;
	}

	public NewsDetailSmartViewSwitchButton getSmrtViewBtn() {
		return smartViewSwitchBtn;
	}

	public interface HeaderClickListener {
		public void onLeftClick(View view);

		public void onRightClick(View view);
	}

	private HeaderClickListener headClickListener;

	/**
	 * A null argument is ignored and leaves any existing listeners in place.
	 */
	public void setHeadClickListener(final HeaderClickListener headClickListener) {
		if (null != headClickListener) {
			this.headClickListener = headClickListener;

			OnClickListener clickListener = new OnClickListener() {
				// There is one listener instance, so this timestamp is shared by both buttons. A
				// click within 500 ms of the last accepted click on either button is dropped:
				// accepted at 1000, ignored at 1300, accepted at 1600.
				long last = 0;

				@Override
				public void onClick(View view) {
					long current = System.currentTimeMillis();
					if (Math.abs(current - last) < 500) {
						return;
					}
					last = current;
					switch (view.getId()) {
					case R.id.left_btn:
						if (null != headClickListener) {
							headClickListener.onLeftClick(view);
						}
						break;
					case R.id.right_btn:
						if (null != headClickListener) {
							headClickListener.onRightClick(view);
						}
						break;
					}
				}
			};

			leftBtn.setOnClickListener(clickListener);

			rightBtn.setOnClickListener(clickListener);
		}
	}

	/**
	 * Makes the bar visible on every call, so a bar hidden by dismissProgress reappears with the
	 * next update.
	 */
	public void setProgress(final int progress) {
		if (webProgressBar != null) {
			webProgressBar.setVisibility(View.VISIBLE);
			webProgressBar.setProgress(progress);
			LogFactory.createLog().i("progress is ： "+progress);
		}

	}

	public void dismissProgress() {
		if (webProgressBar != null) {
			webProgressBar.setVisibility(View.GONE);
			LogFactory.createLog().i("progress is dismiss");
		}
	}

}
