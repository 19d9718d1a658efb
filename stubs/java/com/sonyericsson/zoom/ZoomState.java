/*
 * Stub: replacement of the third-party pinch-zoom helper class com.sonyericsson.zoom.ZoomState
 * (not served as a jar). Own code written from its callers.
 */
package com.sonyericsson.zoom;

import java.util.Observable;

/**
 * Zoom and pan of an image: zoom 1 fits the image into the view; pan (0..1, 0..1) is the point of
 * the image shown at the centre of the view. Observers are told on notifyObservers().
 */
public class ZoomState extends Observable {

	private float panX = 0.5f;
	private float panY = 0.5f;
	private float zoom = 1f;

	public float getPanX() {
		return panX;
	}

	public float getPanY() {
		return panY;
	}

	public float getZoom() {
		return zoom;
	}

	/** Zoom across, as a share of the view width per image width. */
	public float getZoomX(float aspectQuotient) {
		return zoom * Math.min(1f, aspectQuotient);
	}

	/** Zoom down, as a share of the view height per image height. */
	public float getZoomY(float aspectQuotient) {
		return zoom * Math.min(1f, 1f / aspectQuotient);
	}

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}
}
