/*
 * Builds the shelf on the paging support it inherits: createView lays out the paged grid and binds
 * a BookshelfAdapter sized to it, and every later action (menu filter, arrow tap, resume) changes
 * the adapter's page or filter and then redraws the two navigator texts and the arrows. onCreate
 * needs navigationStatus and the adapter from createView by the time super.onCreate returns,
 * because the .ipef filter it may apply writes to both. Delete mode is kept in the adapter; the
 * menu label follows it, and deleteDownloaded leaves it after deleting.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.adapters.BookshelfAdapter;
import com.zendanor.client.android.bookstore.view.MultiPageListView;

/**
 * The user's bookshelf: the books owned (store books) and opened from .ipef files, in pages, with
 * sort, categories, search, filters, delete mode, the account and the way back to the store.
 * Extras: "launch" ("ipef" shows the .ipef books), "Splash", "UserName" and "app_upgrade" (the app
 * was revoked).
 */
public class Bookshelf extends BaseActivity {

	/**
	 * Kept across createView calls, so a rebuilt view reuses the same adapter with the new page
	 * geometry.
	 */
	private BookshelfAdapter shelfAdapter;

	/**
	 * Second navigator text: the page range and total, or the empty-shelf text. Tapping it turns
	 * to the next page.
	 */
	private TextView pageStatus;

	private MultiPageListView pageListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = getString(R.string.bookshelf_title);
		if (intent.hasExtra("UserName")) {
			title = title + " - " + intent.getStringExtra("UserName");
		}
		setTitle(title);
		// Opened for an .ipef file, the shelf starts on filter 21, the .ipef books.
		if ("ipef".equals(intent.getStringExtra(SplashScreen.LAUNCH))) {
			showFilter(21, R.string.bookshelf_ipef_books);
		}
		if (intent.getBooleanExtra("app_upgrade", false)) {
			showAlert(getString(R.string.app_revoked_msg), getString(R.string.app_revoked_title));
		}
	}

	@Override
	protected void createView(Bundle savedInstanceState) {
		setContentView(R.layout.store_bookshelf);
		pageListView = (MultiPageListView) findViewById(R.id.bookshelf_body_grid);
		navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
		pageStatus = (TextView) findViewById(R.id.store_navigator_text2);
		setleftArrow((ImageView) findViewById(R.id.store_page_leftnavigator));
		setrightArrow((ImageView) findViewById(R.id.store_page_rightnavigator));
		// The first view gets a new adapter, which is also passed to setAdapter so the inherited
		// paging calls use it. A later rebuild only passes the new item count, column count and
		// row height.
		if (shelfAdapter == null) {
			shelfAdapter = new BookshelfAdapter(this, client,
					pageListView.getPageItemCount(),
					pageListView.getPageColumnCount(),
					pageListView.getMaxRowHeight());
			setAdapter(shelfAdapter);
		} else {
			shelfAdapter.update(pageListView.getPageItemCount(),
					pageListView.getPageColumnCount(),
					pageListView.getMaxRowHeight());
		}
		pageListView.setAdapter(shelfAdapter);
		updateNavigationStatus();
		// Puts the category name back in the first navigator text, which findViewById has just
		// replaced.
		createView();
		setNavigation();
	}

	@Override
	public void createView() {
		navigationStatus.setText(catename);
	}

	/**
	 * Goes back to page 1 at offset 0 before the filter is applied, so the filtered list opens at
	 * its start. The first navigator text then shows the filter's label.
	 */
	private void showFilter(int filter, int label) {
		catename = getString(label);
		adapter.setOffSet(0);
		adapter.setCurrentPage(1);
		adapter.sortBy(filter, null);
		navigationStatus.setText(catename);
		updateNavigationStatus();
		setNavigation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bookshelfmenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.bookshelf_delete).setTitle(shelfAdapter.isDeleteMode()
				? R.string.bookshelf_delete_done : R.string.bookshelf_delete);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.bookshelf_store:
			startActivity(new Intent(this, StoreHome.class));
			// The shelf closes after starting the store, returning RESULT_OK to any activity
			// waiting on it.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.bookshelf_all:
			// defaultSort rebuilds the list; the catename set after it appears at the next
			// createView.
			defaultSort();
			catename = getString(R.string.all);
			break;
		case R.id.bookshelf_store_books:
			showFilter(20, R.string.bookshelf_store_books);
			break;
		case R.id.bookshelf_ipef_books:
			showFilter(21, R.string.bookshelf_ipef_books);
			break;
		case R.id.bookshelf_sort:
			// Dialog ids 6, 7, 10 and 1 are built by the base class: sort, category, search and
			// account, as the menu items name them.
			showDialog(6);
			break;
		case R.id.bookshelf_category:
			showDialog(7);
			break;
		case R.id.bookshelf_search:
			showDialog(10);
			break;
		case R.id.bookshelf_delete:
			// Only flips the adapter's flag; onPrepareOptionsMenu relabels the item the next time
			// the menu is shown.
			shelfAdapter.setDeleteMode(!shelfAdapter.isDeleteMode());
			break;
		case R.id.bookshelf_account:
			showBackOnDialog = false;
			showDialog(1);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void handleClickEvents(View view) {
		switch (view.getId()) {
		// The right arrow and the range text both move forward, and the left arrow and the
		// category text move back. Each move is followed by the status and arrow refresh.
		case R.id.store_page_rightnavigator:
		case R.id.store_navigator_text2:
			adapter.moveNext();
			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.store_page_leftnavigator:
		case R.id.store_navigator_text1:
			adapter.movePrevious();
			updateNavigationStatus();
			setNavigation();
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateNavigationStatus() {
		// Example: items 13 to 24 of 40 read "13 - 24", the of_store text, then "40". A total of
		// zero shows the empty-shelf text instead.
		if (adapter.getTotalItemsCount() != 0) {
			pageStatus.setText(adapter.getFirstPosition() + " - "
					+ adapter.getLastPosition() + " "
					+ getString(R.string.of_store) + " "
					+ adapter.getTotalItemsCount());
		} else {
			pageStatus.setText(R.string.bookshelf_empty);
		}
	}

	@Override
	protected void resume() {
		// Reloads the current page on return, so changes made while the shelf was hidden show,
		// then redraws the range and arrows.
		adapter.refreshPage();
		updateNavigationStatus();
		setNavigation();
	}

	@Override
	public void pause() {
	}

	@Override
	protected void destroyView() {
	}

	@Override
	public void setConnectionAlert() {
	}

	@Override
	public void deleteDownloaded() {
		// The adapter deletes first; delete mode is then switched off, so the shelf goes back to
		// browsing and the menu label resets.
		shelfAdapter.deleteDownloadedItem();
		shelfAdapter.setDeleteMode(false);
	}
}
