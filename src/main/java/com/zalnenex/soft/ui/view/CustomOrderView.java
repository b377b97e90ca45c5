/*
 * Spins a bitmap about the view's centre while started, as a wait indicator. A Handler message
 * loop raises the angle and invalidates, and onDraw rotates the canvas by that angle and draws the
 * bitmap into the padded area. start begins the loop; stop or detaching from the window ends it.
 */
package com.zalnenex.soft.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zalnenex.soft.R;

/**
 * @ClassName： (CustomOrderView)
 * @Description： (Rotating wait indicator bitmap)
 */
public class CustomOrderView extends View {
	private Bitmap mBitmap;
	private float rotate = 0;

	/**
	 * Each message turns 10 degrees and posts the next after 40 ms, so one full turn takes 36
	 * steps, about 1.44 s; at 360 the angle wraps to 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			rotate = rotate + 10;
			if (rotate % 360 == 0) {
				rotate = 0;
			}
			invalidate();
			handler.sendEmptyMessageDelayed(0, 40);
		}
	};

	public CustomOrderView(Context context) {
		super(context);

	}

	public CustomOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomOrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The bitmap is loaded only when the view is inflated from a layout, and onDraw needs it.
		mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wait_line);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// save and restore keep the rotation from reaching anything drawn on this canvas
		// afterwards.
		canvas.save();
		canvas.rotate(rotate, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.right = mBitmap.getWidth();
		src.bottom = mBitmap.getHeight();
		// The whole bitmap is scaled into the area inside the padding, so its aspect ratio follows
		// the view's size.
		Rect dst = new Rect();
		dst.left = getPaddingLeft();
		dst.top = getPaddingTop();
		dst.right = getMeasuredWidth() - getPaddingRight();
		dst.bottom = getMeasuredHeight() - getPaddingBottom();
		canvas.drawBitmap(mBitmap, src, dst, null);
		canvas.restore();
	}

	public void start() {
		// Posts the first message at once; stop removes the pending message, which ends the loop.
		handler.sendEmptyMessageDelayed(0, 0);
	}

	public void stop() {
		handler.removeMessages(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(0);
	}
}
