/*
 * Stub: replacement of the third-party pinch-zoom helper class com.sonyericsson.zoom.AspectQuotient
 * (not served as a jar). Own code written from its callers.
 */
package com.sonyericsson.zoom;

/**
 * Aspect ratio of the content divided by the aspect ratio of the view that shows it.
 */
public class AspectQuotient {

	private float quotient = 1f;

	public float get() {
		return quotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
			float contentHeight) {
		if (viewWidth > 0 && viewHeight > 0 && contentWidth > 0 && contentHeight > 0) {
			quotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		}
	}
}
