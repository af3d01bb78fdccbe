/*
 * An image button that tracks whether the web page or the native view is showing and flips between
 * the two on click. Each accepted click asks the SwitchListener to show the other mode, then
 * toggleMode flips the flag and swaps the icon. setButtonRes sets the state directly without
 * notifying the listener.
 */
package com.alnedex.xiaozhi.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.alnedex.core.log.LogFactory;
import com.alnedex.mata.R;

public class NewsDetailSmartViewSwitchButton extends ImageButton {

	public interface SwitchListener {
		public void onWebShow();

		public void onNativeShow();
	}

	/**
	 * Starts true, so the first accepted click requests the native view.
	 */
	private Boolean isWebShow = true; //记录web页面是否正在显示
	public NewsDetailSmartViewSwitchButton(Context context) {
		super(context);
	}

	public NewsDetailSmartViewSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchListener(final SwitchListener listener) {
		this.setOnClickListener(new OnClickListener() {
			long last = 0;

			@Override
			public void onClick(View arg0) {

				// 500毫秒内只能点击一次
				long current = System.currentTimeMillis();
				if (Math.abs(current - last) < 500) {
					return;
				}
				last = current;
				
				if(isWebShow) {
					if(listener != null) {
						listener.onNativeShow();
						LogFactory.createLog().i("Native is show");
					}
				}else {
					if(listener != null) {
						listener.onWebShow();
						LogFactory.createLog().i("Web is show");
					}
					
				}
				// Runs even when the listener is null, so the icon and the flag still flip.
				NewsDetailSmartViewSwitchButton.this.toggleMode();		
			}
		});
	}
	
	public void toggleMode() {
		if (isWebShow) {
			isWebShow = false;
			this.setImageResource(R.drawable.news_detail_smart_view_icon_pressed);
		}else {
			isWebShow = true;
			this.setImageResource(R.drawable.news_detail_smart_view_icon_normal);
		}
	}
	
	/**
	 * Unlike toggleMode, this sets the state directly: true shows the normal icon, and false shows
	 * the pressed one.
	 */
	public void setButtonRes(boolean webShown){
	    isWebShow = webShown;
	    if(isWebShow){
	        this.setImageResource(R.drawable.news_detail_smart_view_icon_normal);
        }else {
            this.setImageResource(R.drawable.news_detail_smart_view_icon_pressed);
        }
	}
	
	public boolean getIsWebShow(){
		return isWebShow;
	}
}
