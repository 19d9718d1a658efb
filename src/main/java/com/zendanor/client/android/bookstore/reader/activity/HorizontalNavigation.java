/*
 * Turns gestures on the reader into page turns: a fast horizontal fling goes to the next or
 * previous page through the reader's web view fragment, and a confirmed single tap toggles the
 * action bar. Vertical flings and horizontal scrolls are only logged.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.android.commons.log.Logger;

public class HorizontalNavigation implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	private EPUPReader reader;

	protected View onTouchView;

	public HorizontalNavigation(EPUPReader base) {
		reader = base;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Horizontal is tested first, so a diagonal fling passing both thresholds turns a page.
	 * Example: x from 400 to 250 at -800 px/s is 150 px left, beyond 100 px and 100 px/s, so the
	 * next page loads. The fling is reported as handled whatever its direction.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (Logger.isInfoLevel())
				Logger.info(ReaderBase.class, " Swipe Left ");
			reader.mWebViewFragment.nextPage();
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (Logger.isInfoLevel())
				Logger.info(ReaderBase.class, " Swipe Right ");

			reader.mWebViewFragment.previousPage();
		} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			if (Logger.isInfoLevel())
				Logger.info(ReaderBase.class, " Swipe Up ");
		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			if (Logger.isInfoLevel())
				Logger.info(ReaderBase.class, " Swipe Down ");
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Movement of more than 20 px either way is only logged; returning false leaves the scroll
		// unhandled.
		int scrollThreshold = 20;

		int scrollLeft = (int) (e1.getX() - e2.getX());
		int scrollRight = (int) (e2.getX() - e1.getX());

		if (scrollLeft > scrollThreshold) {
			if (Logger.isInfoLevel())
				Logger.info(ReaderBase.class, " Scroll Up ");
		} else if (scrollRight > scrollThreshold) {
			if (Logger.isInfoLevel())
				Logger.info(ReaderBase.class, " Scroll Down ");
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * The detector reports this only once the tap can no longer become a double tap.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		reader.showOrHideActionBarWithActionMode();
		return true;
	}
}
