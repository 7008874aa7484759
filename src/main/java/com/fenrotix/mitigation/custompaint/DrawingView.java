package com.fenrotix.mitigation.custompaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing of one shape at a time, chosen by ShapeFragment: 1 line, 2 smooth line,
 * 3 rectangle, 4 square, 5 circle, 6 triangle. Finished shapes stay on a bitmap.
 */
public class DrawingView extends View {
	public int mCurrentShape = 2;
	private final Paint mPaint = new Paint();
	private final Path mPath = new Path();
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private float mStartX, mStartY, mX, mY;
	private boolean mDrawing;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
	}

	/** Drops the shape being drawn (called when the shape type changes). */
	public void reset() {
		mDrawing = false;
		mPath.reset();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
		if (mDrawing) drawShape(canvas);
	}

	private void drawShape(Canvas c) {
		float dx = mX - mStartX, dy = mY - mStartY;
		switch (mCurrentShape) {
		case 1:
			c.drawLine(mStartX, mStartY, mX, mY, mPaint);
			break;
		case 2:
			c.drawPath(mPath, mPaint);
			break;
		case 3:
			c.drawRect(Math.min(mStartX, mX), Math.min(mStartY, mY), Math.max(mStartX, mX), Math.max(mStartY, mY), mPaint);
			break;
		case 4:
			float side = Math.max(Math.abs(dx), Math.abs(dy));
			float l = dx < 0 ? mStartX - side : mStartX, t = dy < 0 ? mStartY - side : mStartY;
			c.drawRect(l, t, l + side, t + side, mPaint);
			break;
		case 5:
			c.drawCircle(mStartX, mStartY, (float) Math.hypot(dx, dy), mPaint);
			break;
		case 6:
			Path tri = new Path();
			tri.moveTo(mStartX + dx / 2, mStartY);
			tri.lineTo(mX, mY);
			tri.lineTo(mStartX, mY);
			tri.close();
			c.drawPath(tri, mPaint);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDrawing = true;
			mStartX = mX;
			mStartY = mY;
			mPath.reset();
			mPath.moveTo(mX, mY);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(mX, mY);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(mX, mY);
			if (mCanvas != null) drawShape(mCanvas);
			reset();
			return true;
		}
		invalidate();
		return true;
	}
}
