/*
 * Draws a 200-degree arc that turns while the view is attached, stroked with a sweep gradient
 * whose angle also turns. Attaching starts a Handler loop that steps both angles and invalidates;
 * detaching removes the pending message. Paint, shader and matrix are built in onFinishInflate, so
 * drawing relies on inflation from a layout.
 */
package com.zalnenex.soft.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * @ClassName： (MyOrderView)
 * @Description： (Animated rotating arc)
 */
public class MyOrderView extends View {
	/**
	 * Arc start angle in degrees, from 0 to 350 in steps of 10.
	 */
	private int start = 0;
	/**
	 * Shader rotation in degrees: starting at -90, it reaches 0 after nine ticks and from then on
	 * runs 0 to 350 like start.
	 */
	private int rotate = -90;

	/**
	 * Every 50 ms both angles advance by 10 and wrap to 0 at multiples of 360, then the view
	 * redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			start = start + 10;
			rotate = rotate + 10;
			if (start % 360 == 0) {
				start = 0;
			}
			if (rotate % 360 == 0) {
				rotate =  0;
			}
			invalidate();
			handler.sendMessageDelayed(handler.obtainMessage(1), 50);
		}
	};
	private Paint mPaint = new Paint();
	private Shader mShader = null;
	private Matrix mMatrix = null;
	public MyOrderView(Context context) {
		super(context);

	}

	public MyOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyOrderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mPaint = new Paint();
		mPaint.setColor(0xff000000);
		mPaint.setStrokeWidth(3);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mMatrix = new Matrix();

		// The sweep runs from opaque black to fully transparent around the fixed point (300, 300),
		// the bottom-right corner of the arc's oval, not the view's centre.
		mShader = new SweepGradient(300, 300, 0xff000000, 0x00000000);
		mPaint.setShader(mShader);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The first tick comes after 100 ms; later ticks use the 50 ms delay set in the handler.
		handler.sendMessageDelayed(handler.obtainMessage(1), 100);

	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		handler.removeMessages(1);

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mMatrix.reset();

		//rotating arc
		Path path = new Path();
		path.reset();

		RectF oval;
		oval = new RectF(10, 10, 300, 300);

		// The arc spans 200 degrees from start inside a fixed 10-to-300 pixel box, whatever the
		// view's size.
		path.addArc(oval,start, 200f);

		canvas.drawPath(path, mPaint);

		// Rotating the shader's local matrix turns the gradient's starting line by rotate degrees.
		mMatrix.setRotate(rotate);
		mShader.setLocalMatrix(mMatrix);
		path.close();


		Log.d("tag",start+"");
	}
}
