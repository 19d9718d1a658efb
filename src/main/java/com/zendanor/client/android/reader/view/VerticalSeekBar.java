/*
 * Turns a horizontal SeekBar upright. Width and height are swapped when it is measured and sized,
 * and the canvas is turned 90 degrees before the base class draws. Touches are handled here
 * instead of by SeekBar: the touch's y position is mapped to progress, and mListener gets the
 * start and stop callbacks.
 */
package com.zendanor.client.android.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: the minimum at the top, the maximum at the bottom. It tells its
 * listener about the start and stop of a drag itself, since the drag is handled here.
 */
public class VerticalSeekBar extends SeekBar {

	public int lastProgress = 0;
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the sizes swapped, so the base class lays out its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base class measured with the specs swapped, so its two results are swapped back
		// here.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(90);
		// After the turn, the drawing lies to the left of the view; shifting by the width moves it
		// back into place.
		c.translate(0, -getWidth());
		super.onDraw(c);
	}

	/** Sets the progress and redraws the thumb at its place. */
	public void setProgressAndThumb(int progress) {
		setProgress(progress);
		// Running onSizeChanged with the current size makes the base class lay out the thumb again
		// for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int height = getHeight();
		if (height <= 0) {
			return;
		}
		// With max 100 and height 400, a touch at y 100 gives 25; the next line clamps touches
		// above or below the view to 0 or max.
		int progress = Math.round(getMax() * event.getY() / height);
		setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
	}
}
