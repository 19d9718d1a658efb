/*
 * Shows a paged bookshelf as rows of book covers and turns taps and long presses on them into
 * downloads, reader launches, stop requests and deletions. Each page is fetched from the
 * ServiceClient using the current offset, sort, keyword and filter. getView then lays out
 * pageColumnCount covers per row and pads the last row with invisible placeholders. moveNext,
 * movePrevious, refreshPage and the sort and filter methods refetch the page and notify registered
 * observers, so the shelf view redraws. BookshelfListener and the dialog helpers branch on each
 * item's download status, send broadcasts for downloads and UI refreshes, and call
 * deleteDownloadedBook, which clears the book's files, bookmarks and settings.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.bowker.android.PDFReader;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.ShelfView;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.DateUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ebookdroid.common.settings.SettingsManager;

public class BookshelfAdapter implements BaseAdapter {

    /**
     * Status codes from isExpired. A findExpired result other than EXPIRED or NEARLY_EXPIRE is
     * reported as NOT_EXPIRED, so EXPIRED_TODAY and NEW never come back from isExpired; the
     * callers here only test for EXPIRED.
     */
    public static final int NOT_EXPIRED = 4;
    public static final int NEARLY_EXPIRE = 3;
    public static final int EXPIRED_TODAY = 1;
    public static final int EXPIRED = 0;
    public static final int NEW = -1;

    private String DownloadUrl;
    /**
     * Index of the first item on the current page. It moves in steps of pageItemCount, e.g. 0, 12,
     * 24 for 12 items a page.
     */
    private int offset;
    /**
     * Rows per page, as reported by getCount: pageItemCount / pageColumnCount.
     */
    private int viewCount;
    private int totalCount;
    private int currentPage = 1;
    /**
     * Number of items actually fetched for the current page. On the last page it can be fewer than
     * pageItemCount, which drives the row padding in getView and getLastPosition.
     */
    private int itemsCount;
    private int pageItemCount;
    private int pageColumnCount;
    public final DataSetObservable dataObservable = new DataSetObservable();
    public List<ShelfItem> items;
    private ServiceClient client;
    private Context context;
    private boolean deleteMode;
    private List<ShelfItem> deleteList;
    private List<ShelfItem> concurrentList;
    /**
     * Used as the row height in each column's TableRow.LayoutParams. The default -1 equals
     * MATCH_PARENT, which is what the deprecated constructor leaves in place.
     */
    private int maxRowHeight = -1;
    private String filter;
    private int sortBy;
    private String keyword;
    private String key_string, iv_string;

    RelativeLayout column;
    /**
     * getView compares these markers to report one failed download. They are set from outside
     * through setItemId and setConnectionId and reset in getView after a report.
     */
    private String ItemId = "itemId12";
    private String Connection = "networkerror";
    /**
     * Views keyed by item id, read back as CoverAd by getCoverColl.
     */
    public Map<String, View> coverAdCollection;

    /**
     * Per-book entries keyed by item id. Their "@"-separated value supplies the key and iv strings
     * handed to the readers in BookshelfListener.onClick.
     */
    protected SharedPreferences mDownloadPreferences;
    private GoogleVersionPreferences mGooglePreferences;
    /**
     * Source of the stored "Date" string that getComparedCurrentDate compares with the device
     * clock.
     */
    PersistentStorage m_urlpersist;

    /**
     * Takes the column count and page size from a throwaway inflated ShelfView row. maxRowHeight
     * stays -1 and mGooglePreferences stays unset on this path. init comes last because it needs
     * client and both page sizes.
     */
    @Deprecated
    public BookshelfAdapter(Context context, ServiceClient client) {
        this.client = client;
        this.context = context;


        LayoutInflater inflater = LayoutInflater.from(context);
        ShelfView rootView = (ShelfView) inflater.inflate(R.layout.store_bookshelf_row, null);
        pageColumnCount = rootView.getColumnCount();
        pageItemCount = rootView.getPagesize();
        mDownloadPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        m_urlpersist = PersistentStorage.newInstance(context);

        init();
    }

    static class ViewHolder {
        LinearLayout rootView;

    }

    /**
     * Creates an adapter with an explicit page layout.
     *
     * @param context
     * @param client
     * @param pageItemCount
     * @param pageColumnCount
     * @param maxRowHeight
     */

    public BookshelfAdapter(Context context, ServiceClient client, int pageItemCount, int pageColumnCount, int maxRowHeight) {
        // Uses the given page geometry as is; init must run after the sizes are stored because it
        // divides by pageColumnCount and fetches pageItemCount items.
        this.client = client;
        this.context = context;
        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        mGooglePreferences = GoogleVersionPreferences
                .getGoogleAppVersion(context);
        mDownloadPreferences = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        m_urlpersist = PersistentStorage.newInstance(context);

        init();
    }

    private Context getContext() {

        return null;
    }


    /**
     * Initializes the instance parameters
     */
    private void init() {
        // fetchData overwrites this at once with the count for the current sort, keyword and
        // filter.
        totalCount = client.getBookselfItemsCount();
        // Integer division requires pageColumnCount to be non-zero. For example, 12 items in 3
        // columns gives 4 rows, while 10 in 3 gives 3 rows and drops the remainder.
        viewCount = pageItemCount / pageColumnCount;
        // offset is still 0 here, and sortBy, keyword and filter are still at their defaults, so
        // this loads the first unfiltered page.
        fetchData(offset);
        //sets the concurrentList to ArrayList
        concurrentList = new ArrayList<ShelfItem>();
        coverAdCollection = new HashMap<String, View>();
    }


    /**
     * @param pos offset of the first item to fetch
     */
    private void fetchData(int pos) {

        // The total and the page slice use the same sortBy, keyword and filter, so the paging
        // bounds in moveNext match the list actually shown.
        int Shelfcategorycount = client.getShelfCategoryCount(sortBy, keyword, filter);
        setTotalCount(Shelfcategorycount);
        items = client.getBookselfItems(pos, pageItemCount, sortBy, keyword,
                filter);
        itemsCount = items.size();
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {

        return true;
    }

    /**
     * Counts rows, not items. It stays fixed even when the last page is short; the rows past the
     * fetched items come out as invisible placeholders.
     */
    public int getCount() {
        return viewCount;
    }

    /**
     * No per-row object is exposed; getView reads items directly by row and column.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Neither setter fetches. moveNext and movePrevious assume offset equals (currentPage - 1) *
     * pageItemCount, so set both and then call refreshPage to load the slice.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setOffSet(int offset) {
        this.offset = offset;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. Each of the row's
     * pageColumnCount cells is bound to the item at pageColumnCount * row + column_index.
     */
    public View getView(int row, View convertView, ViewGroup paramViewGroup) {
        LinearLayout view;
        LayoutInflater inflater = LayoutInflater.from(paramViewGroup.getContext());

        view = (LinearLayout) inflater.inflate(R.layout.store_bookshelf_row, null);
        LinearLayout rootView = (LinearLayout) view.getChildAt(0);
        rootView.setPadding(10, 10, 10, 10);

        for (int column_index = 0; column_index < pageColumnCount; column_index++) {
            System.out.println("pageColumnCount" + pageColumnCount);

            // With 3 columns, row 2 and column 1, the index is 3 * 2 + 1 = 7.
            int itemIndx = pageColumnCount * row + column_index;
            column = (RelativeLayout) inflater.inflate(R.layout.bookshelf_item, null);

            // The cover view that receives the bitmap, the progress and waiting state, the dimming
            // and the tap handlers.
            CoverAd img = (CoverAd) column.findViewById(R.id.bookshelf_item_booktemplate);
            img.setContainerHeight(320);
            img.setContainerWidth(220);
            int columns = pageColumnCount;
            // With 7 items and 3 columns there is 1 filled column and 2 empty ones. In row 2,
            // column 0 shows item 6, and at column 1 the two placeholders complete the row.
            int filledColumns = (itemsCount) % (columns);
            int emptyColumns = (columns) - filledColumns;

            // At the first index past the fetched items, the remaining cells get invisible
            // placeholders and the column loop stops. The cell inflated just above is not added to
            // the row.
            if (itemsCount <= itemIndx) {
                // pad the last row with invisible placeholders
                for (int emptyIndex = 0; emptyIndex < emptyColumns; emptyIndex++) {
                    img.setCover(null);
                    column = (RelativeLayout) inflater.inflate(R.layout.bookshelf_item, null);
                    TableRow.LayoutParams emptyParams = new TableRow.LayoutParams(0, maxRowHeight, 1);
                    emptyParams.setMargins(3, 3, 3, 3);
                    column.setLayoutParams(emptyParams);
                    column.setVisibility(View.INVISIBLE);
                    rootView.addView(column);
                    // With no items at all, the inner loop adds a single placeholder and stops.
                    if (itemsCount == 0) {
                        break;
                    }
                }
                break;
            } else {

                Log.i("", "getView else:start");
                ShelfItem item = items.get(itemIndx);

                // Weight 1 with width 0 splits the row width equally among the columns.
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, maxRowHeight, 1);
                layoutParams.setMargins(3, 3, 3, 3);
                column.setLayoutParams(layoutParams);
                rootView.addView(column);

                int id = column.getId();

                String imageURI = item.getMediumImageURI();
                System.out.println("INSIDE BOOKSHELF ADAPTER : " + imageURI);
                // A non-null thumbnail URI is treated as a local file and decoded from its path.
                // On any failure the stack trace is printed and the cover keeps its template.
                if (item.getThumbImageURI() != null) {
                    Uri uri = Uri.parse(item.getThumbImageURI());
                    System.out.println("INSIDE BOOKSHELF ADAPTER :medium image uri is not null " + uri);
                    try {
                        Bitmap cover = BitmapFactory.decodeStream(new FileInputStream(uri.getPath()));
                        img.setCover(cover);
                        System.gc();
                    } catch (FileNotFoundException e1) {

                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    System.out.println("INSIDE BOOKSHELF ADAPTER : thumbnail image download url is null");
                    // With no local thumbnail, a broadcast asks for the image to be downloaded,
                    // passing the book id, image type 1 and the thumbnail download URL.
                    Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadimage");
                    intent.putExtra("download.book.id", item.getId());
                    intent.putExtra("catalog.image.type", 1);
                    intent.putExtra("catalog.image.url", item.getThumbImageDownloadURL());

                    context.sendBroadcast(intent);
                }
                // Every cover gets the download action; BookshelfListener then decides from the
                // item's status whether to download, open, stop or dequeue.
                img.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DOWNLOAD,
                        item));

                img.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Ids without an underscore offer delete only in status 2; ids with one
                        // offer it in any status. The long click is consumed, so no tap follows.
                        if (!(item.getId().contains("_"))) {
                            if (item.getDownloadStatus() == 2) {
                                showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " " + "'" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), item);
                            }
                        } else {
                            showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " " + "'" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), item);

                        }
                        return true;
                    }
                });

                // Status 3 shows a progress bar filled to the item's percentage out of 100. Status
                // 5 shows the waiting state, and status 2 clears it.
                if (item.getDownloadStatus() == 3) {
                    img.setWaiting(false);
                    img.setShowDownloadProgressView(true);
                    img.setMaxDownloadProgress(100);
                    img.setMinDownloadProgress(item.getDownloadPercentage());
                } else if (item.getDownloadStatus() == 5) {
                    img.setWaiting(true);
                    img.setShowDownloadProgressView(false);
                } else if (item.getDownloadStatus() == 2) {
                    img.setWaiting(false);
                } else if (item.getDownloadStatus() == 6 && getItemId().equals(item.getId())) {
                    // report the failed download once, then reset the markers
                    setItemId("error");
                    if (getConnectionId().equals("downloadnu")) {
                        img.setWaiting(false);
                        img.setShowDownloadProgressView(false);
                        showAlertMessageError(context.getString(R.string.error_download), context.getString(R.string.error_alertbox_heading), item);
                    } else if (getConnectionId().equals("connection")) {
                        showAlertMessageError(context.getString(R.string.error_network), context.getString(R.string.error_alertbox_heading), item);
                    } else if (getConnectionId().equals("fileNotFoundException")) {
                        showAlertMessageError(context.getString(R.string.error_file_not_found), context.getString(R.string.error_alertbox_heading), item);
                    }
                    setConnectionId("xyzerror");
                }

                // Only statuses 3 and 4 keep the progress view; every other status hides it,
                // including the status 5 set above.
                if (item.getDownloadStatus() != 3 && item.getDownloadStatus() != 4) {
                    img.setShowDownloadProgressView(false);
                } else {
                    System.out.println("getDownloadPercentage()=*****  " + item.getDownloadUrl());
                }

                // Any item not in status 2 is drawn dimmed at alpha 60, and so is an expired one
                // below.
                if (item.getDownloadStatus() != 2) {
                    img.setAlpha(60);
                }

                // A ParseException leaves the item treated as not expired.
                boolean isexpired = false;
                try {
                    if (isExpired(item) == EXPIRED) {
                        isexpired = true;
                    } else {
                        isexpired = false;
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                if (isexpired) {
                    img.setAlpha(60);
                }

                ImageView delete = (ImageView) column.findViewById(R.id.bookshelf_item_delete);
                // The delete icon appears only in delete mode and only for status 2 items; each
                // time it is shown, its click listener is rebound to this row's item.
                if (deleteMode && item.getDownloadStatus() == 2) {
                    delete.setVisibility(View.VISIBLE);
                    // update the click action
                    delete.setOnClickListener(new BookshelfListener(BookshelfListener.ACTION_DELETE, item));
                } else {
                    delete.setVisibility(View.GONE);
                }
            }

        }
        Log.i("", "getView else:end");
        return view;

    }


    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isEmpty() {
        // Depends only on the page geometry, not on how many items were fetched.
        return viewCount == 0;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        dataObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataObservable.unregisterObserver(observer);
    }

    /**
     * With 12 items a page and a total of 30: page 1 checks 12 < 30 and moves to offset 12; page 2
     * checks 24 < 30 and moves to offset 24; page 3 checks 36 < 30 and stays.
     */
    public void moveNext() {
        if ((currentPage * pageItemCount) < totalCount) {
            offset += pageItemCount;
            fetchData(offset);
            currentPage += 1;
            dataObservable.notifyChanged();
        }

    }

    /**
     * offset is only lowered while positive, so it cannot go below 0 even if the page counter and
     * offset disagree.
     */
    public void movePrevious() {
        if (currentPage > 1) {
            if (offset > 0) {
                offset -= pageItemCount;
            }
            fetchData(offset);
            currentPage -= 1;
            dataObservable.notifyChanged();
        }

    }

    /**
     * Refetches at the current offset. Sort and filter changes call this without resetting offset,
     * so they reload the same page position.
     */
    public void refreshPage() {
        fetchData(offset);
        dataObservable.notifyChanged();
    }

    @Override
    public void refreshAdaper() {
        dataObservable.notifyChanged();
    }

    /**
     * Offset 0 gives 1 and offset 12 gives 13, for a "first to last of total" display.
     */
    public int getFirstPosition() {
        return (offset >= pageItemCount) ? (offset + 1) : 1;
    }

    /**
     * Offset 24 with 6 fetched items gives 30.
     */
    public int getLastPosition() {
        return offset + itemsCount;
    }

    public int getTotalItemsCount() {
        return totalCount;
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Invalidates rather than merely notifying changed, so observers drop the current views and
     * getView rebuilds the delete icons.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        dataObservable.notifyInvalidated();
    }


    /**
     * column becomes the sort key, and column values 0, 1, 2, 20 and 21 pick the filter. Column 3
     * matches every test in turn, so the last one wins and the filter ends up "four".
     */
    public void sortBy(int column, String keyword) {
        this.sortBy = column;
        this.keyword = keyword;
        if (column == 0 || column == 3) {
            this.filter = null;
        }

        if (column == 1 || column == 3) {
            this.filter = "one";
        }

        if (column == 2 || column == 3) {
            this.filter = "two";
        }

        if (column == 20 || column == 3) {
            this.filter = "three";
        }

        if (column == 21 || column == 3) {
            this.filter = "four";
        }
        refreshPage();
    }

    /**
     * Same mapping, except that column 0 sorts by order instead of by the column value.
     */
    public void sortBy(int column, String keyword, int order) {

        if (column == 0) {
            this.sortBy = order;
        } else
            this.sortBy = column;
        this.keyword = keyword;
        if (column == 0 || column == 3) {
            this.filter = null;
        }

        if (column == 1 || column == 3) {
            this.filter = "one";
        }

        if (column == 2 || column == 3) {
            this.filter = "two";
        }

        if (column == 20 || column == 3) {
            this.filter = "three";
        }

        if (column == 21 || column == 3) {
            this.filter = "four";
        }
        refreshPage();
    }

    /**
     * The keyword argument becomes the filter, and the search keyword is cleared. actualFilter 0
     * removes the filter whatever keyword holds.
     */
    public void filterByCategory(int actualFilter, String keyword) {
        this.sortBy = 0;
        this.keyword = null;
        if (actualFilter == 0)

            filter = null;
        else
            filter = keyword;
        refreshPage();
    }

    public void filterByCategory(int actualFilter, String keyword, int order) {
        this.sortBy = order;
        this.keyword = null;
        if (actualFilter == 0)

            filter = null;
        else
            filter = keyword;
        refreshPage();
    }

    /**
     * Confirms deletion of bookItem. OK deletes it with the offline flag false, broadcasts a UI
     * refresh with its id and refetches the page. The dialog is not cancelable, so only the
     * buttons close it.
     */
    public void showAlertMessage(String message, String title, final ShelfItem bookItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteDownloadedBook(bookItem, false);
                                Intent refresh = new Intent("com.zendanor.artistnetwork.android.bookstore.refresh.ui");
                                refresh.putExtra("item", bookItem.getId());
                                context.sendBroadcast(refresh);
                                refreshPage();
                            }
                        });
        alertDialogBuilder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Click handler bound to one item and one action. ACTION_DELETE always asks for confirmation;
     * ACTION_DOWNLOAD branches on the item's download status.
     */
    class BookshelfListener implements View.OnClickListener {
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;

        private ShelfItem item;
        private int action;


        public BookshelfListener(int action, ShelfItem item) {
            this.item = item;
            this.action = action;
        }

        public void onClick(View v) {
            // Expiry is computed on every click but only used for status 2 items, where an expired
            // book shows a notice instead of opening.
            boolean isexpired = false;
            try {

                if (isExpired(item) == EXPIRED) {
                    isexpired = true;
                } else {
                    isexpired = false;
                }
            } catch (ParseException e) {

                e.printStackTrace();
            }
            if (this.action == ACTION_DELETE) {
                if (Logger.isDebugLevel()) {
                    Logger.debug(this.getClass(), " Sending Bookself Item delete Intent ="
                            + v.getId());
                }
                // Creates deleteList on the first delete click, so getMarkedDeleteItems returns
                // null until then.
                if (deleteList == null) {
                    deleteList = new ArrayList<ShelfItem>();

                }
                BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " " + "'" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), item);

            } else {
                // Statuses 6, 7 and 8 start a download outside delete mode: offline, it shows a
                // network alert; online, it broadcasts the item and records a BOOK_DOWNLOAD
                // analytics event with its id.
                if (item.getDownloadStatus() == 6 || item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8) {
                    if (deleteMode == false) {
                        Logger.debug(this.getClass(), " Sending Bookself Item  file downlaod Intent ="
                                + v.getId());
                        if (!isOnline()) {
                            showAlert(context.getResources().getString(
                                    R.string.network_not_available), context
                                    .getResources().getString(
                                            R.string.network));
                        } else {
                            Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadbook");
                            intent.putExtra("book.id", item);
                            context.sendBroadcast(intent);
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("BOOK_ID", item.getId());
                            FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", param);
                        }
                    }
                } else if (item.getDownloadStatus() == 2) {
                    if (isexpired) {
                        showAlertMessage(context.getResources().getString(R.string.book_expired), context.getResources().getString(R.string.expired));

                    } else {
                        // The stored value needs at least three "@"-separated parts; parts 1 and 2
                        // become the key and iv strings. With no entry for this id both are null.
                        key_string = iv_string = null;
                        if (mDownloadPreferences.contains(item.getId())) {
                            String pref_value = mDownloadPreferences.getString(item.getId(), "");
                            // split runs twice on the same value; index 0 is not used.
                            key_string = pref_value.split("@")[1];
                            iv_string = pref_value.split("@")[2];
                        }

                        // PDFs open in PDFReader with the file path, name, id and decryption
                        // strings. In delete mode the tap asks to delete the book instead.
                        if (item.isPDF()) {
                            if (deleteMode == false) {
                                System.out.println("itemid...shelf" + item.getId());
                                Toast.makeText(context, context.getResources().getString(R.string.opening_book), 1000).show();
                                System.out.println("Inside On Post Execute  PDF Block");

                                File file = new File(item.getDownloadedFileLocation());
                                Uri path = Uri.fromFile(file);
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, path);
                                Bundle bundle = new Bundle();
                                intent.setClass(context, PDFReader.class);
                                intent.putExtras(bundle);
                                intent.putExtra("ReaderConstants.BOOK_ID", item.getId());
                                intent.putExtra("book-name", item.getName());
                                intent.putExtra("filepathbsa", item.getDownloadedFileLocation());
                                intent.putExtra("iv_string", iv_string);
                                intent.putExtra("key_string", key_string);
                                context.startActivity(intent);
                            } else {
                                BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " " + "'" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), item);

                            }
                        } else if (item.isEPUB()) {
                            if (deleteMode == false) {
                                Toast.makeText(context, context.getResources().getString(R.string.opening_book), 1000).show();
                                Intent intent = new Intent();
                                intent.setClass(context, ReaderActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("com.zendanor.artistnetwork.android.bookstore.reader.shelf", item);
                                intent.putExtra("app.bookid", item.getId());
                                intent.putExtra("app.mybookshelfitem", item);
                                intent.putExtra("iv_string", iv_string);
                                intent.putExtra("key_string", key_string);
                                context.startActivity(intent);
                            } else {
                                BookshelfAdapter.this.showAlertMessage(context.getString(R.string.delete_confirmation_msg_prefix) + " " + "'" + item.getName() + "' " + context.getString(R.string.delete_confirmation_msg_suffix), context.getString(R.string.confirm), item);

                            }
                        } else {
                            // A downloaded item that is neither PDF nor EPUB only gets a short
                            // "not supported" toast.
                            Toast.makeText(context, context.getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
                        }

                    }
                } else if (item.getDownloadStatus() == 3) {
                    if (deleteMode == false) {
                        if (!isOnline())
                            showAlert(context.getResources().getString(R.string.network_not_available), context.getResources().getString(R.string.network));
                        else {
                            String stopMessage = context.getString(R.string.stop_download_confirmation_msg_prefix) + " " + "'" + Html.fromHtml(item.getName()) + "' " + context.getString(R.string.stop_download_confirmation_msg_suffix);
                            showStop(stopMessage, context.getResources().getString(R.string.alert), item);
                        }
                    }
                } else if (item.getDownloadStatus() == 5) {

                    // A queued item in status 5 is removed from the client's queue and stored with
                    // status 7 and progress 0, and then a UI refresh broadcast redraws it. If the
                    // id is not in the queue, nothing happens.
                    if (deleteMode == false) {
                        if (client.getConcurrentLinkedQueue() != null && client.getConcurrentLinkedQueue().contains(item.getId())) {
                            client.getConcurrentLinkedQueue().remove(item.getId());
                            StorageFactory.getInstance(context).getStorage()
                                    .updateDownloadStatus(item.getId(), 7, 0, null);

                            Intent refresh = new Intent("com.zendanor.artistnetwork.android.bookstore.refresh.ui");
                            context.sendBroadcast(refresh);
                        }

                    }

                }

            }

        }

        /**
         * Notice-only dialog: OK has no action, and the dialog closes when the button is tapped.
         */
        public void showAlertMessage(String message, String title) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {


                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }


        /**
         * Confirms stopping a download. OK acts only when the client's queue exists and has a
         * head: it sets stop on the download basket and deletes the item with the offline flag
         * true.
         */
        public void showStop(String message, String title, final ShelfItem item) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);
            alertDialogBuilder.setTitle(title);

            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (client.getConcurrentLinkedQueue() != null && client.getConcurrentLinkedQueue().peek() != null) {
                                        client.getDownloadBasket().setStop(true, false);

                                        deleteDownloadedBook(item, true);
                                    }

                                }
                            });
            alertDialogBuilder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        /**
         * OK adds the listener's item to concurrentList at most once and broadcasts a download
         * request for it.
         */
        public void showAlertMessage(String message, String title, final View v) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.txt_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!concurrentList.contains(item))
                                        concurrentList.add(item);
                                    Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadbook");
                                    intent.putExtra("book.id", item);
                                    context.sendBroadcast(intent);
                                    dialog.dismiss();

                                }
                            });
            alertDialogBuilder.setNegativeButton(R.string.txt_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }


    }

    /**
     * Single-button alert used for the network-unavailable message.
     */
    public void showAlert(final String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(title);

        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Returns true only for an active network that is connected or connecting. No active network
     * or any exception gives false.
     */
    boolean isOnline() {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                isOnline = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnline;

    }


    /**
     * Reports a failed download. The single OK button, set as the negative button, dismisses and
     * then deletes the item with the offline flag true; the dialog can't be cancelled, so the user
     * must tap it.
     */
    public void showAlertMessageError(String message, String title, final ShelfItem item) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                deleteDownloadedBook(item, true);
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    public void deleteDownloadedItem() {
        concurrentList.clear();
        for (int i = 0; i < items.size(); i++) {
            try {
                ShelfItem item = items.get(i);
                if (item.getDownloadStatus() == 2 || item.getDownloadStatus() == 6) {
                    List<String> list = new ArrayList<String>();
                    list.add(item.getId());

                }
            } catch (Exception e) {
                System.out.println("Exception*******" + e);
            }
        }
    }


    /**
     * Deletes the book through the client, broadcasts a refresh with its id, and removes its
     * bookmarks and its reader settings, in that order. An exception at any step is printed and
     * skips the steps after it.
     */
    public void deleteDownloadedBook(ShelfItem item, boolean offlineflag) {
        try {
            client.deleteBook(item.getId(), item.getDownloadedFileLocation(), offlineflag);
            Intent refresh = new Intent("com.zendanor.artistnetwork.android.bookstore.refresh.ui");
            refresh.putExtra("item", item.getId());
            context.sendBroadcast(refresh);
            deleteIndividualBookmarkDatabase(item.getId());
            SettingsManager.deleteIndividualBookSettings(item.getId());

        } catch (Exception e) {
            System.out.println("Exception*******" + e);
        }
    }


    /**
     * Opens the bookmark store just for this deletion and closes it straight after.
     */
    public void deleteIndividualBookmarkDatabase(String id) {

        BookmarksDAO bookmarksDAO = new BookmarksDAO(context);
        bookmarksDAO.open();
        bookmarksDAO.deleteIndividualPdfBookmarks(id);
        bookmarksDAO.close();

    }

    /**
     * Items with no subscription end date never expire. Otherwise the later of device time and
     * stored server time is checked against the parsed end date.
     */
    public Integer isExpired(ShelfItem item) throws ParseException {
        Date comparedDate;
        Date subEndDate;
        Integer status;
        if (item.getSubscriptionEndDate() != null) {
            comparedDate = getComparedCurrentDate();
            subEndDate = DateUtility.formateDate(item.getSubscriptionEndDate());
            Logger.debug(this.getClass(), "comparedDate::" + comparedDate);
            Logger.debug(this.getClass(), "subEndDate::" + subEndDate + "::" + item.getSubscriptionEndDate());
            Integer isexpired = DateUtility.findExpired(comparedDate, subEndDate);
            if (isexpired.compareTo(EXPIRED) == 0) {
                status = EXPIRED;
            } else if (isexpired.compareTo(NEARLY_EXPIRE) == 0) {
                status = NEARLY_EXPIRE;
            } else
                status = NOT_EXPIRED;
        } else
            status = NOT_EXPIRED;
        return status;
    }


    /**
     * Formats the device time with the same "dd-MM-yy|HH:mm|z" pattern as the stored server time,
     * so both compare at minute precision. The later of the two is returned. A missing or
     * unparsable stored value raises a ParseException that is caught, and the result is null.
     */
    private Date getComparedCurrentDate() {
        Date date1 = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "dd-MM-yy|HH:mm|z");
        Calendar cal = Calendar.getInstance();
        Date currentdate = cal.getTime();
        String currentTime = sdf.format(currentdate);
        String serverTime = m_urlpersist.createPreference("uuid").getString("Date", "");

        try {
            date1 = (sdf.parse(currentTime).compareTo(sdf.parse(serverTime)) > 0) ? sdf.parse(currentTime) : sdf.parse(serverTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date1;

    }


    public List<ShelfItem> getMarkedDeleteItems() {
        return deleteList;

    }


    /**
     * Changes the page geometry and row count without fetching. items keeps the old page size
     * until the next refreshPage, moveNext or movePrevious.
     */
    public void update(int pageItemCount, int pageColumnCount, int maxRowHeight) {

        this.pageColumnCount = pageColumnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        viewCount = pageItemCount / pageColumnCount;
    }


    /**
     * Naming an item id here lets the next getView of that item in status 6 show a download error
     * once.
     */
    public void setItemId(String itemid) {
        ItemId = itemid;
    }


    public String getItemId() {
        return (ItemId);
    }

    /**
     * The value selects the message getView shows for the failed item: "downloadnu", "connection"
     * or "fileNotFoundException".
     */
    public void setConnectionId(String connection) {
        Connection = connection;
    }

    public String getConnectionId() {
        return (Connection);
    }


    /**
     * Casts the stored view, so any view that is not a CoverAd under that id throws
     * ClassCastException; a missing id returns null.
     */
    public CoverAd getCoverColl(String itemId) {
        return (CoverAd) coverAdCollection.get(itemId);
    }

    /**
     * Broadcasts the catalog entry that the client returns for bookId as the "book.id" extra.
     */
    public void downloadImageShelfConfigFile(String bookId) {
        Intent xml_download_intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadimageshelf");
        xml_download_intent.putExtra("book.id", client.getCatalogBook(bookId));
        context.sendBroadcast(xml_download_intent);
    }

}
