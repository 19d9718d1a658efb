/*
 * Builds one of the store's dialogs from a numeric id. The constructor picks the theme, inflates
 * the matching layout and, for sort and categories, attaches the list adapter. Any layout that has
 * the shared close view routes it through onBackPressed, so the close button and Back behave the
 * same. Both dismiss this dialog and, when showBack is set, reopen the linked dialog.
 */
package com.zendanor.client.android.bookstore.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;

/**
 * The store's dialogs, each filling the screen: 1 account (sign in / sign out), 2 new account,
 * 3 about us, 4 FAQ, 6 sort, 7 categories, 8 book info and 10 search (a bar over the list).
 */
public class FullScreenDialog extends Dialog {

	/** The dialog to go back to (the account dialog). */
	public FullScreenDialog dialog;
	/** Whether closing this dialog goes back to {@link #dialog}. */
	public boolean showBack;
	/**
	 * Created for every id, though only the category layout (id 7) attaches it to a list.
	 */
	public CategoryAdapter category;
	public SortingAdapter sorting;
	private final int id;

	public FullScreenDialog(BaseActivity activity, int id, int currentSortOrder) {
		// Search (id 10) uses the ordinary dialog theme so its window can be resized to a bar at
		// the top below; every other id fills the screen.
		super(activity, id == 10 ? android.R.style.Theme_Material_Light_Dialog
				: android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
		this.id = id;
		category = new CategoryAdapter(activity);
		// Ids with no case, such as 5 or 9, set no layout at all.
		switch (id) {
		case 1:
			setContentView(R.layout.store_dialog_login);
			break;
		case 2:
			setContentView(R.layout.store_dialog_newaccount);
			break;
		case 3:
			setContentView(R.layout.store_dialog_about);
			break;
		case 4:
			setContentView(R.layout.store_dialog_faq);
			break;
		case 6:
			setContentView(R.layout.store_dialog_sort);
			// sorting stays null for every id except 6.
			sorting = new SortingAdapter(currentSortOrder);
			((ListView) findViewById(R.id.store_sort_list)).setAdapter(sorting);
			break;
		case 7:
			setContentView(R.layout.store_dialog_category);
			((ListView) findViewById(R.id.store_category_list)).setAdapter(category);
			break;
		case 8:
			setContentView(R.layout.store_dialog_bookinfo);
			break;
		case 10:
			setContentView(R.layout.store_dialog_search);
			getWindow().setGravity(Gravity.TOP);
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// With the dim flag cleared, the screen behind the search bar keeps its normal
			// brightness.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			break;
		}
		View close = findViewById(R.id.fullscreen_dialog_close);
		// Layouts without the close view rely on Back alone.
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	public int getDialogId() {
		return id;
	}

	@Override
	public void onBackPressed() {
		dismiss();
		// The self-check keeps a dialog linked to itself from being shown again right after it was
		// dismissed.
		if (showBack && dialog != null && dialog != this) {
			dialog.show();
		}
	}
}
