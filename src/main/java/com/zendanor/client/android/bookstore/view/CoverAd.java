/*
 * Draws a book cover capped at an optional container size, with an optional download bar along its
 * bottom and a dimmed "waiting" label over the whole view. The container setters request a new
 * layout because they change measurement, while the progress and waiting setters only request a
 * redraw. onMeasure lets ImageView measure first and then applies the caps. onDraw paints over the
 * image: first the bar, then the overlay, so the overlay also dims the bar.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendanor.artistnetwork.android.bookstore.R;

/**
 * A book cover on the shelf: the cover scaled into its container, a download progress bar and a
 * "waiting" (queued) overlay drawn over it.
 */
public class CoverAd extends ImageView {

	/**
	 * Zero or less means no cap on this dimension; the same rule holds for containerWidth (see
	 * onMeasure).
	 */
	private int containerHeight;
	private int containerWidth;
	private boolean waiting;
	private boolean showDownloadProgressView;
	/**
	 * The bar is skipped when this is zero or negative, which also keeps the division in onDraw
	 * from dividing by zero.
	 */
	private int maxDownloadProgress = 100;
	private int downloadProgress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CoverAd(Context context) {
		super(context);
	}

	public CoverAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContainerHeight(int height) {
		containerHeight = height;
		requestLayout();
	}

	public void setContainerWidth(int width) {
		containerWidth = width;
		requestLayout();
	}

	/**
	 * A null cover leaves the placeholder background.
	 */
	public void setCover(Bitmap cover) {
		setImageBitmap(cover);
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
		invalidate();
	}

	public void setShowDownloadProgressView(boolean show) {
		showDownloadProgressView = show;
		invalidate();
	}

	public void setMaxDownloadProgress(int max) {
		maxDownloadProgress = max;
		invalidate();
	}

	/**
	 * The current progress, out of the maximum.
	 */
	public void setMinDownloadProgress(int progress) {
		// Values above the maximum draw a full bar, because onDraw clamps them.
		downloadProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// The caps only shrink: a container larger than the measured size leaves that size as
		// measured.
		if (containerWidth > 0 && w > containerWidth)
			w = containerWidth;
		if (containerHeight > 0 && h > containerHeight)
			h = containerHeight;
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (showDownloadProgressView && maxDownloadProgress > 0) {
			// The bar is a twelfth of the height with a floor of 6 px, e.g. h = 240 gives 20 px
			// and h = 60 gives 6 px.
			int barHeight = Math.max(h / 12, 6);
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(4, h - barHeight - 4, w - 4, h - 4, paint);
			paint.setColor(Color.rgb(0x2E, 0x9E, 0x3E));
			// Multiplying before dividing keeps integer precision, e.g. w = 200 and progress 50 of
			// 100 give 4 + 192 * 50 / 100 = 100, half the inner width.
			canvas.drawRect(4, h - barHeight - 4, 4 + (w - 8) * Math.min(downloadProgress, maxDownloadProgress)
					/ maxDownloadProgress, h - 4, paint);
		}
		if (waiting) {
			// Black at alpha 150 of 255 dims the cover while leaving it visible.
			paint.setColor(Color.argb(150, 0, 0, 0));
			canvas.drawRect(0, 0, w, h, paint);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			// Text scales with the width and has a 12 px floor, e.g. w = 140 gives 20.
			paint.setTextSize(Math.max(w / 7, 12));
			// The y argument is the text baseline, so the label sits slightly above the vertical
			// centre.
			canvas.drawText(getContext().getString(R.string.waiting).trim(), w / 2f, h / 2f, paint);
		}
	}
}
