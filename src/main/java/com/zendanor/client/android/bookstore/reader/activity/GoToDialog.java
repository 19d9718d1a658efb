/*
 * Left-aligned, non-modal chapter picker over an EPUPReader: a vertical seek bar spans chapter
 * indexes from 0 to the chapter count, and two arrows step by one. Releasing the thumb or tapping
 * an arrow calls updateChanges, which sets the reader's chapter index, moves the thumb, updates
 * the arrows, looks up that spine item and reloads the reader's page. Window height is the screen
 * height minus two action bar heights; touches outside the window go to the reader behind it.
 * Cancelling dismisses the dialog and removes it from the reader.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.reader.view.VerticalSeekBar;

public class GoToDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * Stays 0 when the theme has no actionBarSize, and then the dialog takes the full screen
	 * height.
	 */
	private int actionBarHeight = 0;
	private ViewGroup.MarginLayoutParams params;
	EPUPReader reader;
	public VerticalSeekBar seekBar;
	private int totalpage;
	private int totalchapter;
	private Button prev;
	private Button next;
	private ImageView nextPage;
	private ImageView previousPage;
	private TextView seekbarStatus;
	private TextView pgNo;
	private EPUBManager manager;
	private ServiceClient client;

	public GoToDialog(EPUPReader context) {

		super(context, R.style.epub_reader_goto_dialog);
		reader = context;
		setView();
	}

	private void setView() {
		client = BookstoreClient.getInstance(reader);
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}

		TypedValue tv = new TypedValue();
		if (reader.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			// The theme value is a complex dimension, converted to pixels with the display
			// metrics.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, reader.getResources().getDisplayMetrics());
		}
		setContentView(R.layout.epub_goto_dialog);
		Window window = getWindow();
		// Example: a 1280 px tall screen with a 96 px action bar gives 1280 - 192 = 1088 px.
		int height = reader.getWindowManager().getDefaultDisplay().getHeight()
				- actionBarHeight * 2;
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.LEFT;
		window.setAttributes(wlp);
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Without dimming, the reader page stays fully visible next to the picker.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setOnCancelListener(this);
		setCanceledOnTouchOutside(true);
		seekBar = (VerticalSeekBar) findViewById(R.id.epub_goto_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		nextPage = (ImageView) findViewById(R.id.epub_page_down);
		previousPage = (ImageView) findViewById(R.id.epub_page_up);

		nextPage.setOnClickListener(this);
		previousPage.setOnClickListener(this);
		seekbarSetup();

	}

	public void seekbarSetup() {
		totalchapter = manager.getChaptersCount();
		int index = reader.getChapterIndex();
		// Max is the chapter count rather than count - 1; with 10 chapters the thumb runs 0 to 10
		// and the next arrow disables only at 10.
		seekBar.setMax(totalchapter);
        seekBar.setFocusable(true);
		seekBar.setProgressAndThumb(index);
		seekBar.lastProgress = index;
		enableNextPage(index);
		enablePreviousPage(index);
	}

	@Override
	public void onAttachedToWindow() {
		totalchapter = manager.getChaptersCount();
		int index = reader.getChapterIndex();
		seekBar.setProgressAndThumb(index);

		super.onAttachedToWindow();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Acting only on release means dragging does not reload a page for each step passed.
		int value = seekBar.getProgress();
		updateChanges(value);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.epub_page_down) {

			int value = seekBar.getProgress();
			// No clamping here; staying inside 0 to max depends on the arrows being disabled at
			// the ends by enableNextPage and enablePreviousPage.
			updateChanges(value + 1);

		} else if (v.getId() == R.id.epub_page_up) {
			int value = seekBar.getProgress();
			updateChanges(value - 1);
		}
	}

	/**
	 * The reader's index is set first, and mSpineItem is assigned before loadBookPage, which is
	 * the step that loads the chosen chapter.
	 */
	void updateChanges(int value) {

		reader.setChapterIndex(value);
		seekBar.setProgressAndThumb(value);
		seekBar.lastProgress = value;
		enableNextPage(value);
		enablePreviousPage(value);
		reader.mSpineItem = reader.manager.getSpineItemFromIndex(value);
		reader.mWebViewFragment.loadBookPage();
	}

	/**
	 * Moves the thumb to the reader's current chapter without loading a page or changing the
	 * arrows.
	 */
	void updateSeekbarText() {

		seekBar.setProgressAndThumb(reader.getChapterIndex());
		seekBar.lastProgress = reader.getChapterIndex();

	}

	void enableNextPage(int index) {
		if (index == totalchapter) {
			nextPage.setEnabled(false);
		} else {
			nextPage.setEnabled(true);

		}

	}

	void enablePreviousPage(int index) {

		if (index <= 0) {
			previousPage.setEnabled(false);
		} else {
			previousPage.setEnabled(true);
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Inside GoToDialog onCancel");
		}
		dismiss();
		// removeDialog drops the reader's managed dialog with id 3, so showing that id again
		// builds a new GoToDialog.
		reader.removeDialog(3);
	}

}
