package com.zendanor.client.android.bookstore.webservice.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

/**
 * Starts the downloads the screens ask for: a book ("...bookstore.downloadbook", extra book.id)
 * goes to the client's download basket, a cover ("...bookstore.downloadimage") to its image
 * basket.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constants.INTENT_DOWNLOAD_BOOK.equals(intent.getAction())) {
			BookstoreClient.getInstance(context).addToDownloadBasket(
					(CatalogItem) intent.getSerializableExtra(Constants.DOWNLOAD_ITEM_BOOK));
		} else if (Constants.INTENT_DOWNLOAD_IMAGE.equals(intent.getAction())) {
			BookstoreClient.getInstance(context).addToImageDownloadBasket(new ImageDownloadTask(
					intent.getStringExtra(Constants.DOWNLOAD_BOOK_ID),
					intent.getStringExtra(Constants.DOWNLOAD_IMAGE_URL),
					intent.getIntExtra(Constants.DOWNLOAD_IMAGE_TYPE, 1)));
		}
	}
}
