/*
 * Loads a book's saved selections of type 1, 2 or 3 on a background thread, optionally deleting
 * marked items first or narrowing the list by color or search text, and reports through an
 * EpubSelectionHandler. The request type fixed in the constructor picks the branch in run.
 * filterEpubSlectionItems, removeEpubSelection and searchEpubSlectionItem only store their
 * argument and call start, so one instance serves one such call, since Thread.start throws if
 * called twice. Callers read results afterwards through the getters; the color code is static and
 * shared by all instances.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpubSelectionThread extends Thread implements EpubSelectionCall, Handler.Callback{

	private Context mContext;
	private ServiceClient mController;
	private List<EpubSelectionItem> mEpubSlectionList, mEpubSlectionColorList, mEpubSlectionSearchList, mEpubSelectionDeleteList;
	/**
	 * Read by filterEpubListToColor, where "all_color" disables filtering; it must be non-null
	 * before request 2 or 8, because equals is called on it directly.
	 */
	private static String currentColorCode;
	private String searchString = "";
	public boolean isDeleteRequested;
	private EpubSelectionHandler mHandler;
	private ShelfItem mBookItem;
	int requestType;

	public EpubSelectionThread(Context context, EpubSelectionHandler handler,
			int requestType, String currentBookId) {
		mHandler = handler;
		mContext = context;
		this.requestType = requestType;
		mController = BookstoreClient.getInstance(context);
		// The book row is looked up once, on the constructing thread; run only uses its id.
		mBookItem = mController.getBookItemFromBooksTable(currentBookId);

	}

	@Override
	public void run() {
		// Message 7 is sent before the work starts, the request type once it is done
		switch (requestType) {
		// Request types map to selection types: 0, 2, 3 and 9 load type 1; 6, 8, 10 and 12 load
		// type 2; 5, 11 and 13 load type 3.
		case 0:
			sendMessage(7);
			init(mBookItem.getId(), 1);
			sendMessage(0);
			break;
		case 2:
			sendMessage(7);
			init(mBookItem.getId(), 1);
			filterEpubListToColor(1);
			sendMessage(2);
			break;
		case 3:
			sendMessage(7);
			// Deleting before init means the reloaded list no longer shows locally removed rows.
			deleteEpubNotebookList(1);
			init(mBookItem.getId(), 1);
			sendMessage(3);
			break;
		case 5:
			sendMessage(7);
			init(mBookItem.getId(), 3);
			sendMessage(5);
			break;
		case 6:
			sendMessage(7);
			init(mBookItem.getId(), 2);
			sendMessage(6);
			break;
		case 8:
			sendMessage(7);
			init(mBookItem.getId(), 2);
			filterEpubListToColor(2);
			sendMessage(8);
			break;
		case 9:
			sendMessage(7);
			init(mBookItem.getId(), 1);
			searchEpubListForString(1);
			sendMessage(9);
			break;
		case 10:
			sendMessage(7);
			init(mBookItem.getId(), 2);
			searchEpubListForString(2);
			sendMessage(10);
			break;
		case 11:
			sendMessage(7);
			init(mBookItem.getId(), 3);
			searchEpubListForString(3);
			sendMessage(11);
			break;
		case 12:
			sendMessage(7);
			deleteEpubNotebookList(2);
			init(mBookItem.getId(), 2);
			sendMessage(12);
			break;
		case 13:
			sendMessage(7);
			deleteEpubNotebookList(3);
			init(mBookItem.getId(), 3);
			sendMessage(13);
			break;
		default:
			break;
		}
		super.run();
	}
	@Override
	public void filterEpubSlectionItems(String colorCode) {
		currentColorCode = colorCode;
		// The argument only feeds the color filter; which work run does still depends on the
		// constructor's request type.
		this.start();
	}

	@Override
	public List<EpubSelectionItem> syncEpubSelecttionItem(int selectiontype) {

		return null;
	}

	@Override
	public boolean removeEpubSelection(List<EpubSelectionItem> selectionList, int selectiontype) {
		// The delete happens later on the worker thread, so the return value is always false and
		// says nothing about the outcome.
		mEpubSelectionDeleteList = selectionList;
		this.start();
		return false;
	}

	/**
	 * Acts only on items marked selected and of the given type; items with a server id above 0 are
	 * kept but saved with updated false and status 0, while items without one are deleted
	 * outright. Both paths notify the activity, before the delete for local items.
	 */
	private void deleteEpubNotebookList(int selectionType) {

		for (int i = 0; mEpubSelectionDeleteList != null
				&& i < mEpubSelectionDeleteList.size(); i++) {

			EpubSelectionItem item = mEpubSelectionDeleteList.get(i);
			if (item.getSelected()) {
				if (selectionType == item.getSelectionType()) {

					if (item.getServerId() > 0) {

						item.setUpdated(false);
						item.setStatus(0);
						mController.updateEpubSelection(item);
						callBackForDelete(item);

					} else {
						callBackForDelete(item);
						mController.deleteEpubSelection(item.getSelectionId());

					}
				}

			}

		}

	}
	/**
	 * mContext must be a NotebookActivity or this cast throws; it runs on the worker thread, not
	 * the UI thread.
	 */
	private void callBackForDelete(EpubSelectionItem item) {
		((NotebookActivity) mContext).onDelete(item,
				item.getSelectionType(), item.getOpfId());
	}

	@Override
	public void searchEpubSlectionItem(int selectiontype, String searchString) {
		this.searchString = searchString;
		this.start();
	}

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}
	@Override
	public void init(String bookId, int selectiontype) {

		
		// Sorted in the reverse of EpubDateComparator's order; the filter and search methods then
		// keep that order.
		mEpubSlectionList = mController.getAllEpubSelectionsForBook(bookId,
				selectiontype);
		Collections
				.sort(mEpubSlectionList, Collections.reverseOrder(new EpubDateComparator()));

	}
	/**
	 * Obtaining the message from the handler delivers it on that handler's thread, not on this
	 * worker.
	 */
	private void sendMessage(int messagetype) {
		Message msg = mHandler.obtainMessage();
		msg.what = messagetype;
		mHandler.sendMessage(msg);
	}
	/*
	 * This method is use to get initial data
	 */
	public List<EpubSelectionItem> getEpubSlectionList() {
		return mEpubSlectionList;
	}

	public List<EpubSelectionItem> getEpubSlectionColorList() {
		return mEpubSlectionColorList;
	}

	public List<EpubSelectionItem> getEpubSlectionSearchList() {
		return mEpubSlectionSearchList;
	}
	/**
	 * "all_color" returns the full list itself, all types included; otherwise items need an exact
	 * color match and the given type. A null item color counts as "", so the code "yellow" never
	 * matches it.
	 */
	private List<EpubSelectionItem> filterEpubListToColor(int selectionType) {
		mEpubSlectionColorList = new ArrayList<EpubSelectionItem>();
		if (currentColorCode.equals("all_color")) {
			mEpubSlectionColorList = mEpubSlectionList;
		} else {
			for (int i = 0; mEpubSlectionList != null
					&& i < mEpubSlectionList.size(); i++) {
				EpubSelectionItem listItem = mEpubSlectionList.get(i);
				String itemColor = listItem.getSelectionColor();
				if (currentColorCode != null
						&& currentColorCode.equals(itemColor != null ? itemColor
								: "") && selectionType == listItem.getSelectionType()) {
					mEpubSlectionColorList.add(listItem);
				}

			}

		}
		return mEpubSlectionColorList;
	}

	/**
	 * An empty search string returns the full list; otherwise only the display text is lowercased,
	 * so "the" matches "The end" while "The" matches nothing beginning with capital T.
	 */
	public List<EpubSelectionItem> searchEpubListForString(int selectionType) {
		mEpubSlectionSearchList = new ArrayList<EpubSelectionItem>();
		if (searchString.equals("")) {
			mEpubSlectionSearchList = mEpubSlectionList;
		} else {
			for (int i = 0; mEpubSlectionList != null
					&& i < mEpubSlectionList.size(); i++) {
				EpubSelectionItem listItem = mEpubSlectionList.get(i);
				String itemDisplayText = listItem.getSelectionDisplayText();
				if (itemDisplayText != null
						&& itemDisplayText.toLowerCase().contains(searchString)
						&& selectionType == listItem.getSelectionType()) {
					mEpubSlectionSearchList.add(listItem);
				}

			}

		}
		return mEpubSlectionSearchList;
	}

	public static String getCurrentColorCode() {
		return currentColorCode;
	}

	public static void setCurrentColorCode(String currentColorCode) {
		EpubSelectionThread.currentColorCode = currentColorCode;
	}
}
