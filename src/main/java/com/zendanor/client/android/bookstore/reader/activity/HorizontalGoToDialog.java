/*
 * Shows a bottom-anchored, undimmed seek bar over the whole book, where each position is one page
 * counted across all chapters. getBookCurrentPage and setSeekbarProgress turn the reader's chapter
 * index and in-chapter page into that flat index by summing the page counts of earlier chapters,
 * and findChapterAndPage reverses the mapping to load a page. Dragging loads a page only on
 * release, while the arrow icons step one page through the web view fragment. totalpage and the
 * enabled state of both arrows must be refreshed together, which seekbarSetup and updateChanges
 * do.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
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

import java.util.List;

public class HorizontalGoToDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,View.OnClickListener,DialogInterface.OnCancelListener {

	private ImageView nextPage;
	private ImageView previousPage;
	private ServiceClient client;
	private EPUBManager manager;
	private int totalpage;
	private int totalchapter;
	EPUPReader reader;
	public SeekBar seekBar;
	private Button prev;
	private Button next;
	private TextView pgNo;
	private TextView seekbarStatus;

	public HorizontalGoToDialog(EPUPReader context) {
		super(context,R.style.reader_goto_dialog);
		reader = context;
		setView();
	}

	private void setView() {
		client = BookstoreClient.getInstance(reader);
		if (manager == null) {
			manager = EPUBManager.getInstance();
		}
		setContentView(R.layout.epub_horizontal_goto);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		
		getWindow().setBackgroundDrawable(reader.getResources().getDrawable(R.drawable.actionbar_bg));
		
		// Not touch-modal lets touches outside the dialog reach the reader window behind it, and
		// clearing the dim keeps the page fully visible while the bar is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setOnCancelListener(this);
		setCanceledOnTouchOutside(true);

		seekBar = (SeekBar) findViewById(R.id.goto_seekbar);
		nextPage = (ImageView) findViewById(R.id.icon_last_page);
		previousPage = (ImageView) findViewById(R.id.icon_first_page);
		pgNo = (TextView)findViewById(R.id.goto_page);
		nextPage.setOnClickListener(this);
		previousPage.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		seekbarSetup();
	}

	public void seekbarSetup() {

		totalchapter = manager.getChaptersCount();
		totalpage = manager.getBookPageCount();
		int current_page = getBookCurrentPage();
		// Progress is a zero-based page index, so a 16-page book runs from 0 to 15.
		seekBar.setMax(totalpage - 1);
		seekBar.setProgress(current_page);

		enableNextPage(current_page);
		enablePreviousPage(current_page);
	}
	/**
	 * Sums the page counts of the chapters before the current one and adds the page within it;
	 * counts [5, 8, 3] at chapter 2, page 1 give 5 + 8 + 1 = 14. With a null list only the
	 * in-chapter page is returned.
	 */
	public int getBookCurrentPage(){
		reader.manager.getPageCountList();
		List<Integer>pagecntlist= manager.getPageCountList();
		int pgcount=0;
		int pg=0;
		int chapterindex=reader.manager.getChapterindex();
		for (int i=0;i<chapterindex;i++){
			if(pagecntlist!=null){
				pg=pagecntlist.get(i);
				pgcount+=pg;
			}
		}
		return pgcount+reader.manager.getCurrentpage();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The book page is loaded only when the thumb is released; onProgressChanged does nothing, so
	 * dragging does not reload pages on every step.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int value = seekBar.getProgress();
		updateChanges(value);
	}

	@Override
	public void onClick(View v) {
		
		// The seek bar is moved by one locally instead of being reread from the manager, and the
		// fragment turns the page itself.
		if (v.getId()==R.id.icon_last_page) {
			int value = seekBar.getProgress();
			seekBar.setProgress(value + 1);
			enableNextPage(value + 1);
			enablePreviousPage(value + 1);
			reader.mWebViewFragment.nextPage();
		} else if (v.getId()==R.id.icon_first_page) {
			int value = seekBar.getProgress();
			seekBar.setProgress(value - 1);
			enableNextPage(value - 1);
			enablePreviousPage(value - 1);
			reader.mWebViewFragment.previousPage();
		}
	}

	void updateChanges(int index) {
		enableNextPage(index);
		enablePreviousPage(index);
		findChapterAndPage(index);
		seekBar.setProgress(index);
	}

	/**
	 * Inverse of getBookCurrentPage. The chapter is the first one whose running total passes
	 * index, and the page is index minus the earlier chapters. Example: counts [5, 8, 3], index 9
	 * gives chapter 1, page 4. With a null list nothing is loaded.
	 */
	public void findChapterAndPage(int index){
		List<Integer>pagecntlist= reader.manager.getPageCountList();
		int pgcount=0;
		int pg=0;
		int chapterindex=0;
		if(pagecntlist!=null){
			for (int i=0;i<pagecntlist.size();i++){
				pg=pagecntlist.get(i);
				pgcount+=pg;
				if(pgcount>index){
					chapterindex=i;
					pgcount-=pg;
					break;
				}
			}
			int currentpage = index - pgcount;
			reader.mSpineItem = manager.getSpineItemFromIndex(chapterindex);
			reader.mWebViewFragment.loadBookPage(currentpage);
		}
	}
	/**
	 * Same sum as getBookCurrentPage, but size() is read without a null check, so the page-count
	 * list must already be loaded.
	 */
	public void setSeekbarProgress(int chapterindex,int currentpage){
		List<Integer>pagecntlist= reader.manager.getPageCountList();
		int pgcount=0;
		int pg=0;
		int total_ch = pagecntlist.size();
		// sum the pages of all chapters before the current one
		for (int i=0;i<total_ch;i++){
			if(i<chapterindex){
				pgcount+=pagecntlist.get(i);
			}
			
		}
		seekBar.setProgress(pgcount+currentpage);
	}

	void updateSeekbarText() {
		seekBar.setProgress(reader.getChapterIndex());
	}

	/**
	 * Rereads the counts and position each time the dialog is shown, so page turns made while it
	 * was hidden are reflected; the arrow states are not refreshed here.
	 */
	@Override
	public void onAttachedToWindow() {
		totalchapter = manager.getChaptersCount();
		totalpage = manager.getBookPageCount();
		int current_page = getBookCurrentPage();
		seekBar.setProgress(current_page);
		super.onAttachedToWindow();
	}
	
	/**
	 * Only an exact match with the last index, totalpage - 1, disables the forward arrow.
	 */
	void enableNextPage(int currentIndex) {
		if (currentIndex == totalpage-1) {
			nextPage.setEnabled(false);
		} else {
			nextPage.setEnabled(true);
		}
	}

	void enablePreviousPage(int currentIndex) {
		if (currentIndex == 0) {
			previousPage.setEnabled(false);
		} else {
			previousPage.setEnabled(true);
		}
	}


	/**
	 * A touch outside cancels the dialog, which ends here in a dismiss.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "Inside GoToDialog onCancel");
		dismiss();
	}
}
