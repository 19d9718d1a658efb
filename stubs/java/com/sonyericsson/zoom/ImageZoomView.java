/*
 * Stub: replacement of the third-party pinch-zoom helper class com.sonyericsson.zoom.ImageZoomView
 * (not served as a jar). Own code written from its callers.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws a bitmap as its ZoomState says: zoom 1 fits it into the view, the pan point at the centre.
 */
public class ImageZoomView extends View implements Observer {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();
	private final AspectQuotient aspectQuotient = new AspectQuotient();
	private Bitmap bitmap;
	private ZoomState zoomState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return aspectQuotient;
	}

	public void setZoomState(ZoomState state) {
		if (zoomState != null) {
			zoomState.deleteObserver(this);
		}
		zoomState = state;
		zoomState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (bitmap != null) {
			aspectQuotient.updateAspectQuotient(getWidth(), getHeight(), bitmap.getWidth(),
					bitmap.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || zoomState == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float scale = Math.min(getWidth() / bw, getHeight() / bh) * zoomState.getZoom();
		matrix.setScale(scale, scale);
		matrix.postTranslate(getWidth() / 2f - zoomState.getPanX() * bw * scale,
				getHeight() / 2f - zoomState.getPanY() * bh * scale);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
