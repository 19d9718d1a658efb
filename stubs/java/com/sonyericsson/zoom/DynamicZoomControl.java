/*
 * Stub: replacement of the third-party pinch-zoom helper class com.sonyericsson.zoom.DynamicZoomControl
 * (not served as a jar). Own code written from its callers.
 */
package com.sonyericsson.zoom;

import android.content.Context;

/**
 * Changes a ZoomState: zoom about a point and pan, keeping the zoom within limits and the image
 * centre point on the image.
 */
public class DynamicZoomControl {

	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 8f;

	private final ZoomState zoomState = new ZoomState();
	private AspectQuotient aspectQuotient = new AspectQuotient();
	private Context context;

	public void setmContext(Context context) {
		this.context = context;
	}

	public ZoomState getZoomState() {
		return zoomState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		this.aspectQuotient = aspectQuotient;
	}

	/**
	 * Multiplies the zoom by factor, keeping the image point under (x, y) (shares of the view
	 * size) in place.
	 */
	public void zoom(float factor, float x, float y) {
		float aq = aspectQuotient.get();
		float prevZoomX = zoomState.getZoomX(aq);
		float prevZoomY = zoomState.getZoomY(aq);
		float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomState.getZoom() * factor));
		zoomState.setZoom(newZoom);
		float newZoomX = zoomState.getZoomX(aq);
		float newZoomY = zoomState.getZoomY(aq);
		float imageX = zoomState.getPanX() + (x - 0.5f) / prevZoomX;
		float imageY = zoomState.getPanY() + (y - 0.5f) / prevZoomY;
		zoomState.setPanX(clamp(imageX - (x - 0.5f) / newZoomX));
		zoomState.setPanY(clamp(imageY - (y - 0.5f) / newZoomY));
		zoomState.notifyObservers();
	}

	/**
	 * Moves the image by (dx, dy), shares of the view size.
	 */
	public void pan(float dx, float dy) {
		float aq = aspectQuotient.get();
		zoomState.setPanX(clamp(zoomState.getPanX() + dx / zoomState.getZoomX(aq)));
		zoomState.setPanY(clamp(zoomState.getPanY() + dy / zoomState.getZoomY(aq)));
		zoomState.notifyObservers();
	}

	private static float clamp(float pan) {
		return Math.max(0f, Math.min(1f, pan));
	}
}
