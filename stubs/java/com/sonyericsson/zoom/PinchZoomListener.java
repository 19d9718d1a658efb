/*
 * Stub: replacement of the third-party pinch-zoom helper class com.sonyericsson.zoom.PinchZoomListener
 * (not served as a jar). Own code written from its callers.
 */
package com.sonyericsson.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener: two fingers pinch to zoom about their middle, one finger drags the image.
 */
public class PinchZoomListener implements View.OnTouchListener {

	private DynamicZoomControl zoomControl;
	private float lastX;
	private float lastY;
	private float lastDistance;

	public PinchZoomListener(Context context) {
	}

	public void setZoomControl(DynamicZoomControl zoomControl) {
		this.zoomControl = zoomControl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (zoomControl == null || v.getWidth() == 0 || v.getHeight() == 0) {
			return false;
		}
		float width = v.getWidth();
		float height = v.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				lastDistance = distance(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float distance = distance(event);
				if (lastDistance > 0 && distance > 0) {
					float midX = (event.getX(0) + event.getX(1)) / 2;
					float midY = (event.getY(0) + event.getY(1)) / 2;
					zoomControl.zoom(distance / lastDistance, midX / width, midY / height);
				}
				lastDistance = distance;
			} else {
				float x = event.getX();
				float y = event.getY();
				zoomControl.pan((lastX - x) / width, (lastY - y) / height);
				lastX = x;
				lastY = y;
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
