/*
 * Paints a green circle with a black "12" label and can copy that drawing into a 30-by-30
 * BitmapDrawable. The constructor sets both paints and the bounds, while draw uses fixed
 * coordinates rather than the bounds.
 */
package com.zalnenex.soft.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a filled circle with a number label, and can render itself into a BitmapDrawable.
 */
public class ProgressDrawable extends Drawable {
	private Paint mPaint;
	private Paint mFontPaint;

	public ProgressDrawable(){
		mPaint = new Paint();
		mPaint.setColor(0xff00ff00);
		mPaint.setAntiAlias(true);

		mFontPaint = new Paint();
		mFontPaint.setColor(0xff000000);
		mFontPaint.setAntiAlias(true);
		mFontPaint.setTextSize(12);

		setBounds(0, 0, 30, 30);
	}

	@Override
	public void draw(Canvas canvas) {
		// Centred at (30, 15) with radius 30, the circle spreads past the 30-by-30 area; in
		// getBitMapDrawable the bitmap's edges cut it off.
		canvas.drawCircle(30,15, 30, mPaint);
		// With the baseline at y 10 and size-12 text, most of each glyph rises toward the top
		// edge.
		canvas.drawText("12",10, 10, mFontPaint);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		// UNKNOWN, not OPAQUE, so getBitMapDrawable always picks ARGB_8888.
		return PixelFormat.UNKNOWN;
	}

	public Drawable getBitMapDrawable() {
		Bitmap bitmap = Bitmap.createBitmap(30, 30, getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Draws onto a new bitmap whose ARGB_8888 pixels start out transparent.
		setBounds(0, 0, 30, 30);
		draw(canvas);

		return new BitmapDrawable(bitmap);
	}
}
