/*
 * Shows an inflated layout in its own window through the WindowManager and lets the user drag it
 * with a finger. Callers put a video view inside with addVideoView, then call show, and later
 * hide. The constructor builds one layout parameter object and one view. onTouch shifts that
 * object's x and y by each finger step and hands it back to the window.
 */
package com.quamelio.pengchat.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quamelio.pengchat.R;

/**
 * 自定义控件: 可拖动的本地视频悬浮窗
 */
public class LocalVideoView implements OnTouchListener {
	private WindowManager mWM;
	private WindowManager.LayoutParams mParams;
	private View mView;
	private int startX;
	private int startY;
	
	private Context mContext;
	private RelativeLayout mLocalVideoLay;

	public LocalVideoView(Context context) {
		mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		mParams.format = PixelFormat.RGBA_8888;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable, so key input keeps going to the window underneath.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		mView = View.inflate(context, R.layout.local_video_layout, null);
		mLocalVideoLay = (RelativeLayout) mView.findViewById(R.id.local_video_lay);
		mView.setOnTouchListener(this);
		
		mContext = context;
	}
	
	public void addVideoView(View view) {
		mLocalVideoLay.addView(view);
	}

	public void show() {
		mWM.addView(mView, mParams);
	}
	
	public void hide() {
		 // Removes the view only while it is attached, so calling hide twice, or before show, does
		 // nothing.
		 if (mWM != null && mView != null && mView.getParent() != null) {
		 	mWM.removeView(mView);
	 	}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("按下");
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("抬起");
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("移动");
			int moveX = (int) event.getRawX();
			int moveY = (int) event.getRawY();
			// 获取手指偏移量
			int dx = moveX - startX;
			int dy = moveY - startY;
			// 基于手指偏移量,对控件布局进行调整
			mParams.x += dx;
			mParams.y += dy;

			mWM.updateViewLayout(mView, mParams); // 告知窗体,按照mParams更新mView的布局

			// 初始化起始坐标
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			break;
		}

		return true; // 将事件处理
	}
	
}
