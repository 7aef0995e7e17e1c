/*
 * The touch handlers only change dx, dy and scale and then call invalidate; onDraw rebuilds the
 * matrix from those three values each time. Every event goes to the scale detector first and then
 * to the drag logic, so one event can feed both.
 */
package com.meltator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Draws one bitmap, centred at first. One finger drags it, two fingers pinch to scale it. It draws
 * nothing else, so whatever lies under it shows around the bitmap.
 */
public class GesturesView extends View {
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/** Offset of the bitmap's centre from the view's centre, and its scale. */
	private float dx = 0, dy = 0, scale = 1;
	private float lastX, lastY;

	public GesturesView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Each factor is relative to the previous event, so the running product is the
				// total; scale has no lower or upper bound.
				scale *= detector.getScaleFactor();
				invalidate();
				return true;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		matrix.setScale(scale, scale);
		// Puts the scaled bitmap's centre at the view centre plus the offset. A 320x470 view with
		// a 120x140 bitmap at scale 1 gives 160 - 60 = 100 and 235 - 70 = 165; at scale 2 it gives
		// 40 and 95, so scaling keeps the centre still.
		matrix.postTranslate(getWidth() / 2f + dx - bitmap.getWidth() * scale / 2,
				getHeight() / 2f + dy - bitmap.getHeight() * scale / 2);
		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Only a single finger drags; two fingers belong to the pinch.
			if (event.getPointerCount() == 1) {
				dx += event.getX() - lastX;
				dy += event.getY() - lastY;
				invalidate();
			}
			// fall through
		case MotionEvent.ACTION_DOWN:
			// Also reached after every move, so each drag step is measured from the previous
			// event.
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays carries on the drag from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}
}
