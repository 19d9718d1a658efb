/*
 * Shows one page of catalog items as rows of a fixed number of columns, loading each page from the
 * ServiceClient by offset, page size, sort type, keyword and category filter. The constructors set
 * the layout numbers and fetch the first page; moveNext, movePrevious, refreshPage and the sort
 * and filter methods change offset or query fields, refetch, then notify registered observers so
 * the list redraws. getCount turns the fetched item count into rows, and getView builds each row
 * from scratch, giving every cell listeners that open details, start a download, open a reader or
 * go to the product page depending on the item's download status. The fields items, itemsCount,
 * offset, currentPage and totalCount are shared by paging, row building and the position getters,
 * so they must change together.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.bowker.android.PDFReader;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BookInfo;
import com.zendanor.client.android.bookstore.activity.StoreHome;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.CoverAd;
import com.zendanor.client.android.bookstore.view.RowLayout;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CatalogsAdapter implements BaseAdapter {

    /**
     * Source of catalog pages and counts, and of the signed-up, buy-button and product-page
     * behaviour that decides what each cell's button does.
     */
    private ServiceClient client;
    private Context context;
    private List<CatalogItem> items;
    /**
     * Items per page; it is both the page size requested from the client and the step that
     * moveNext and movePrevious add to or take from offset.
     */
    private int pageItemCount;
    /**
     * Cells per row; it divides in init, update, getCount and getView, so zero throws
     * ArithmeticException.
     */
    private int pageColumnCount;
    /**
     * Height given to every row; -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so rows
     * fill the parent height until a height is passed in.
     */
    private int maxRowHeight = -1;
    /**
     * Rows in a full page, pageItemCount / pageColumnCount; it is read only by isEmpty.
     */
    private int viewCount;
    /**
     * Size of the fetched page, which is below pageItemCount on a short last page; getCount,
     * getView and getLastPosition use it.
     */
    private int itemsCount;
    /**
     * Zero-based index of the page's first item in the filtered catalog.
     */
    public int offset;
    /**
     * Filtered item count; every fetchData replaces it with the category count for the current
     * query.
     */
    private int totalCount;
    /**
     * One-based page number; moveNext compares it with totalCount, so it must stay in step with
     * offset.
     */
    private int currentPage = 1;
    public StoreHome storehome;
    private int sortType;
    private String keyword;
    private String categoryFilter;

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    @Deprecated
    public CatalogsAdapter(Context ctx, ServiceClient client) {
        this.client = client;
        this.context = ctx;
        LayoutInflater inflater = LayoutInflater.from(context);
        RowLayout rootView = (RowLayout) inflater.inflate(
                R.layout.store_catalogs_row, null);

        this.pageColumnCount = rootView.getColumnCount();
        this.pageItemCount = rootView.getPagesize();
        init();
    }

    public CatalogsAdapter(Context ctx, ServiceClient client, int pageItemCount, int columnCount, int maxRowHeight, StoreHome home) {
        this.client = client;
        this.context = ctx;
        this.pageColumnCount = columnCount;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = maxRowHeight;
        this.storehome = home;
        init();
    }

    private void init() {
        // This unfiltered count lasts only until fetchData, called below, replaces it with the
        // filtered count.
        this.totalCount = client.getCatalogsCount();
        System.out.println("PAGE SIZE " + this.pageItemCount);
        System.out.println("PAGE SIZE " + this.pageColumnCount);
        viewCount = pageItemCount / pageColumnCount;
        fetchData(offset);
    }

    /**
     * Only layout numbers change here: items is not refetched, so the page still holds as many
     * items as the old page size fetched until the next fetch.
     */
    public void update(int pageItemCount, int columnsPerPage, int availableHeight) {
        this.pageColumnCount = columnsPerPage;
        this.pageItemCount = pageItemCount;
        this.maxRowHeight = availableHeight;
        viewCount = pageItemCount / pageColumnCount;
        mDataSetObservable.notifyChanged();
    }

    private void fetchData(int offset) {
        // The count and the page are queried with the same sort, keyword and filter, so paging
        // limits match the fetched items; the client must return a non-null list.
        int categorycount = client.getCategoryCount(sortType, keyword, categoryFilter);
        setTotalCount(categorycount);

        items = client.getCatalogs(offset, pageItemCount, sortType, keyword, categoryFilter);
        itemsCount = items.size();
        System.out.println("categorycount=>" + categorycount + " itemsCount=>" + itemsCount);
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Returning false keeps rows from acting as list items; clicks are handled by the listeners on
     * each cell.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public int getCount() {
        // For example, 7 items in 3 columns give 7 % 3 = 1, so 2 + 1 = 3 rows; 6 items give
        // exactly 2.
        int rowscount = 0;

        // Rows on this page: items on the page / columns per row, rounded up

        if (itemsCount % pageColumnCount > 0)
            rowscount = (itemsCount / pageColumnCount) + 1;
        else
            rowscount = itemsCount / pageColumnCount;

        return rowscount;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * convertView is ignored, so each call inflates a new row and new cells.
     */
    public View getView(int rowpos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RowLayout container = (RowLayout) inflater.inflate(R.layout.store_catalogs_row, parent, false);
        AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, maxRowHeight);
        container.setLayoutParams(rowParams);

        // Zero width with weight 1 makes every cell, including invisible padding cells, an equal
        // share of the row; this one params object is shared by all cells.
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);


        for (int i = 0; i < pageColumnCount; i++) {
            String Extrastring = "";
            View child = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
            child.setLayoutParams(columnParams);
            ImageView book_Image = (ImageView) child.findViewById(R.id.store_home_body_book_image);

            // Index within the fetched page: with 3 columns, row 1 column 2 is item 5.
            int itemNo = pageColumnCount * rowpos + i;
            int pageEmptyColoum = 0;
            // For 7 items in 3 columns this gives 3 - 1 = 2 cells still needed to fill the last
            // row.
            pageEmptyColoum = pageColumnCount - (itemsCount % pageColumnCount);

            // Past the last item, the row is padded with invisible cells so the real cells keep
            // the width they have in full rows, then the method returns without adding dividers;
            // with 7 items in 3 columns, row 2 gets item 6 and then 2 blank cells.
            if (itemsCount <= itemNo) {
                for (int j = 0; j < pageEmptyColoum; j++) {
                    child = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, null);
                    child.setLayoutParams(columnParams);
                    child.setVisibility(View.INVISIBLE);
                    container.addView(child);
                    // With no items at all, one blank cell is added and the row is returned.
                    if (itemsCount == 0) {
                        return container;
                    }
                }
                return container;
            }
            CatalogItem item = items.get(itemNo);
            System.out.println("INSIDE CATALOG ADAPTER" + item);
            // A stored thumbnail URI is read as a local file path; any failure to open or decode
            // it is only printed, and the cell keeps the image from its layout.
            if (item.getThumbImageURI() != null) {
                Uri path = Uri.parse(item.getThumbImageURI());

                System.out.println("INSIDE CATALOG ADAPTER" + path);
                try {
                    FileInputStream fs = new FileInputStream(path.getPath());
                    Bitmap image = BitmapFactory.decodeStream(fs);
                    book_Image.setImageBitmap(image);
                    fs.close();
                    System.gc();
                } catch (Exception e) {
                    // invalid image
                    e.printStackTrace();
                }
            } else {
                // With no local thumbnail, a broadcast asks for it with the item id, image type 1
                // and its download URL; this cell gets no image on this pass.
                Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadimage");
                intent.putExtra("download.book.id", item.getId());
                intent.putExtra("catalog.image.type", 1);
                intent.putExtra("catalog.image.url", item.getThumbImageDownloadURL());
                context.sendBroadcast(intent);
            }

            TextView bookNameTextView = (TextView) child.findViewById(R.id.store_home_book_title);
            if (item.getName() != null) {
                bookNameTextView.setText(item.getName());
            }

            // Extra infos become "key: value" lines in the map's iteration order, each ending in a
            // newline; the map must be non-null.
            Map<String, String> extra = item.getExtraInfos();
            Iterator<String> keyIter = extra.keySet().iterator();

            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String value = extra.get(key);
                String key_value = key + ": " + value + "\n";

                Extrastring = Extrastring + key_value;
            }

            TextView bookinfo_tv1 = (TextView) child.findViewById(R.id.store_home_book_info_1);
            TextView bookinfo_tv2 = (TextView) child.findViewById(R.id.store_home_book_info_2);

            bookinfo_tv1.setText(Extrastring);

            View left_pane = child.findViewById(R.id.store_home_book_info_leftpane);
            // The info pane and the button get listeners holding the same item, one opening
            // details and one running the download action.
            left_pane.setOnClickListener(new BookItemListener(BookItemListener.ACTION_BOOK_INFO, item));

            Button bookActionButton = (Button) child.findViewById(R.id.store_home_book_tap_text);
            bookActionButton.setOnClickListener(new BookItemListener(BookItemListener.ACTION_DOWNLOAD, item));
            // The button follows the download status only for signed-up users: 6 or 7 show the
            // download label, 3 downloading, 5 waiting and 2 read; any other status, or any status
            // when not signed up, shows buy, which is hidden when the client disables the buy
            // button. Each label is also stored on the item.
            if ((item.getDownloadStatus() == 7 || item.getDownloadStatus() == 6) && client.isSignedUp()) {
                bookActionButton.setVisibility(View.VISIBLE);
                bookActionButton.setBackgroundResource(R.drawable.store_button_selector);
                item.setbuttonStatus(context.getResources().getString(R.string.txt_download));
                bookActionButton.setText(item.getbuttonStatus());
            } else if (item.getDownloadStatus() == 3 && client.isSignedUp()) {
                bookActionButton.setVisibility(View.VISIBLE);
                bookActionButton.setBackgroundResource(R.drawable.store_read_button_selector);
                item.setbuttonStatus(context.getResources().getString(R.string.btn_downloading));
                bookActionButton.setText(item.getbuttonStatus());
            } else if (item.getDownloadStatus() == 5 && client.isSignedUp()) {
                bookActionButton.setVisibility(View.VISIBLE);
                bookActionButton.setBackgroundResource(R.drawable.store_button_selector);
                item.setbuttonStatus(context.getResources().getString(R.string.waiting));
                bookActionButton.setText(item.getbuttonStatus());
            } else if (item.getDownloadStatus() == 2 && client.isSignedUp()) {
                bookActionButton.setVisibility(View.VISIBLE);
                bookActionButton.setBackgroundResource(R.drawable.store_read_button_selector);
                bookActionButton.refreshDrawableState();
                item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_read) + "  ");
                bookActionButton.setText(item.getbuttonStatus());
            } else {
                item.setbuttonStatus("  " + context.getResources().getString(R.string.btn_buy) + "  ");
                bookActionButton.setText(item.getbuttonStatus());
                bookActionButton.setText(item.getbuttonStatus());
                bookActionButton.setBackgroundResource(R.drawable.store_buy_button_selector);
                if (client.isBuyButtonEnabled())
                    bookActionButton.setVisibility(View.VISIBLE);
                else
                    bookActionButton.setVisibility(View.GONE);
            }

            container.addView(child);
            // A 1-pixel divider follows every cell except the last, so 3 columns give dividers
            // after cells 0 and 1.
            if (pageColumnCount > 1 && (pageColumnCount - 1) != i) {
                View divider = new View(context);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundResource(com.zendanor.client.android.commons.R.color.grainsboro);
                container.addView(divider);
            }

        }

        return container;
    }

    /**
     * Click handler for one cell; the action code fixed at construction picks what a tap does with
     * the held item.
     */
    class BookItemListener implements View.OnClickListener {
        public static final int ACTION_DELETE = 0;
        public static final int ACTION_DOWNLOAD = 1;
        public static final int ACTION_BOOK_INFO = 2;

        private int action;
        private CatalogItem item;

        public BookItemListener(int action, CatalogItem item) {
            this.item = item;
            this.action = action;
        }

        /**
         * Book info opens the details screen, delete only logs, and every other action is the
         * download action, which is decided by sign-up state and download status.
         */
        public void onClick(View v) {

            if (Logger.isDebugLevel())
                Logger.debug(getClass(), " Sending Tap intent  =" + v.getId());
            if (action == ACTION_BOOK_INFO) {
                if (Logger.isDebugLevel())
                    Logger.debug(getClass(), " Show Bookinfo ");
                Intent i = new Intent(context, BookInfo.class);
                i.putExtra("app.bookid", this.item);
                context.startActivity(i);
            } else if (action == ACTION_DELETE) {
                if (Logger.isDebugLevel())
                    Logger.debug(getClass(), " Sending Bookself Item delete Intent =" + v.getId());
            } else {
                // Users who are not signed up go to the product page whatever the item's status.
                if (!client.isSignedUp()) {
                    client.openProductPage(item.getProductURL());
                } else if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 3 || item.getDownloadStatus() == 6) {
                    if (!isOnline()) {
                        showAlert(context.getResources().getString(R.string.network_not_available), context.getResources().getString(R.string.network));
                    } else {
                        Logger.debug(getClass(), " Sending Bookself Item  file downlaod Intent =" + v.getId());
                        Intent intent = new Intent(
                                "com.zendanor.artistnetwork.android.bookstore.downloadbook");
                        intent.putExtra("book.id", item);
                        context.sendBroadcast(intent);

                        //Adding Flurry Analytics Tracking
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("BOOK_ID", item.getId());
                        FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", paramsMap);
                    }
                } else if (item.getDownloadStatus() == 2) {
                    if (item.isPDF()) {
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.opening_book), 1000);
                        toast.show();
                        Bundle bundle = new Bundle();
                        System.out.println("Inside On Post Execute  PDF Block");
                        File filelocation = new File(item.getDownloadedFileLocation());
                        Uri path = Uri.fromFile(filelocation);


                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW, path);
                        pdfIntent.setClass(context, PDFReader.class);
                        Bundle bundle1 = new Bundle();
                        pdfIntent.putExtras(bundle1);
                        pdfIntent.putExtra("ReaderConstants.BOOK_ID", item.getId());
                        pdfIntent.putExtra("filepathbsa", item.getDownloadedFileLocation());
                        pdfIntent.putExtra("book-name", item.getName());
                        pdfIntent.putExtras(bundle);
                        context.startActivity(pdfIntent);
                    } else if (item.isEPUB()) {
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.opening_book), 1000);
                        toast.show();
                        Intent i = new Intent();
                        i.setClass(context, ReaderActivity.class);
                        // REORDER_TO_FRONT brings an existing reader activity forward instead of
                        // stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra(
                                "com.zendanor.artistnetwork.android.bookstore.reader.catalog",
                                item.getId());
                        i.putExtra("app.bookid", item.getId());
                        i.putExtra("app.mybookshelfitem", item);
                        context.startActivity(i);
                    } else {
                        Toast toast = Toast.makeText(context, R.string.file_not_supported, 1000);
                        toast.show();
                    }
                } else if (item.getDownloadStatus() == 5) {
                    // waiting for download: nothing to do
                } else {
                    // Any status not handled above sends the signed-up user to the product page.
                    client.openProductPage(item.getProductURL());
                }
            }
        }

        /**
         * The dialog cannot be cancelled by back or an outside tap, so only its OK button closes
         * it.
         */
        public void showAlert(String msg, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(context.getResources().getString(R.string.password_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

        /**
         * Returns false when there is no active network or when the lookup throws; a network still
         * connecting counts as online.
         */
        boolean isOnline() {
            boolean connected = false;
            try {
                ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connec.getActiveNetworkInfo();
                if (networkInfo != null) {
                    connected = networkInfo.isConnectedOrConnecting();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return connected;
        }

        /**
         * Same non-cancellable alert, but its only button is a negative button labelled OK.
         */
        public void showAlertMessage(String msg, String title) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Looks only at the configured page shape, so it is true only when pageItemCount is below
     * pageColumnCount, not when the fetched page has no items.
     */
    public boolean isEmpty() {
        return viewCount == 0;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);

    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Neither this nor setOffSet refetches or notifies, and moveNext reads currentPage while
     * fetches read offset, so callers must set both to matching values.
     */
    public void setCurrentPage(int newPage) {
        currentPage = newPage;
    }

    @Override
    public void setOffSet(int offSet) {
        this.offset = offSet;
    }

    public void moveNext() {
        // With 10 items per page and 25 in total: page 1 gives 10 < 25 and moves to offset 10;
        // page 2 gives 20 < 25 and moves to offset 20; page 3 gives 30, so nothing happens.
        if ((currentPage * pageItemCount < totalCount)) {
            offset += pageItemCount;
            fetchData(offset);
            currentPage++;
            mDataSetObservable.notifyChanged();
        }

    }

    public void movePrevious() {
        // offset shrinks only while positive, but the page is refetched and the page number
        // lowered in any case.
        if (currentPage > 1) {
            if (offset > 0)
                offset -= pageItemCount;
            fetchData(offset);
            currentPage--;
            mDataSetObservable.notifyChanged();
        }
    }

    public void refreshPage() {
        fetchData(offset);
        mDataSetObservable.notifyChanged();
    }

    /**
     * One-based number of the first shown item: offset 20 gives 21, and any offset below
     * pageItemCount gives 1.
     */
    public int getFirstPosition() {
        return offset >= pageItemCount ? (offset + 1) : 1;
    }

    public int getLastPosition() {
        // Offset 20 with 5 fetched items gives 25, the last shown item's one-based number.
        return offset + itemsCount;
    }

    public int getTotalItemsCount() {
        return this.totalCount;
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    /**
     * Types 0 and 3 clear the category filter, 1 and 2 set "one" and "two", and types outside
     * 0-3 keep the previous filter.
     */
    @Override
    public void sortBy(int sortType, String keyword) {
        // offset and currentPage are kept, so the new query is fetched from the current offset
        // rather than from the first page.
        this.sortType = sortType;
        this.keyword = keyword;
        if (sortType == 0 || sortType == 3)
            this.categoryFilter = null;
        else if (sortType == 1)
            this.categoryFilter = "one";
        else if (sortType == 2)
            this.categoryFilter = "two";

        this.refreshPage();
    }

    @Override
    public void sortBy(int sortType, String keyword, int subSortType) {

        // When sortType is 0, subSortType becomes the stored sort, but the category filter is
        // still chosen from sortType; sortBy(0, k, 2) stores sort 2 with no filter.
        if (sortType == 0)
            this.sortType = subSortType;
        else
            this.sortType = sortType;
        this.keyword = keyword;
        if (sortType == 0 || sortType == 3)
            this.categoryFilter = null;
        else if (sortType == 1)
            this.categoryFilter = "one";
        else if (sortType == 2)
            this.categoryFilter = "two";


        this.refreshPage();
    }

    @Override
    public void filterByCategory(int filterType, String filterString) {
        // Filtering clears the keyword and resets the sort to 0; filterType 0 drops the filter and
        // any other value filters by filterString.
        this.sortType = 0;
        this.keyword = null;

        if (filterType == 0)
            this.categoryFilter = null;
        else
            this.categoryFilter = filterString;
        this.refreshPage();
    }

    @Override
    public void filterByCategory(int filterType, String filterString, int filterSubType) {
        // Same as the two-argument filter, except the sort becomes filterSubType.
        this.sortType = filterSubType;
        this.keyword = null;

        if (filterType == 0)
            this.categoryFilter = null;
        else
            this.categoryFilter = filterString;
        this.refreshPage();
    }

    @Override
    public void setItemId(String id) {

    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public CoverAd getCoverColl(String itemId) {
        return null;
    }

    @Override
    public void refreshAdaper() {

    }

    public void setConnectionId(String connectionId) {

    }

    public String getConnectionId() {
        return null;
    }

    @Override
    public void downloadImageShelfConfigFile(String bookId) {
        // The book for the broadcast is looked up by the client from bookId.
        Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadimageshelf");
        // The catalog book object, not the id string, goes under "book.id", the key the download
        // action also uses for its item.
        intent.putExtra("book.id", client.getCatalogBook(bookId));
        context.sendBroadcast(intent);
    }

}
