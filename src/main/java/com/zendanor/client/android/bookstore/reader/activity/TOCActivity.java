/*
 * Shows the loaded EPUB's table of contents as a list and, when a row is tapped, opens EPUPReader
 * at that chapter and closes itself. The rows come from the book held by the EPUBManager
 * singleton, so a book must already be loaded there before this activity is created. The tapped
 * row's position goes to the reader as "chapter_index", along with the shelf item held by
 * ReaderActivity.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.List;

/**
 * @classname: TOCActivity.
 * 
 * @see: To view the table of content Details.
 */
public class TOCActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener {

	protected ServiceClient client;
	ListView listView;
	private GoogleVersionPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toc);
		client = BookstoreClient.getInstance(this);
		listView = (ListView) findViewById(R.id.toc_list);
		// The adapter is built straight from this list, so a row's position is its index in the
		// book's table of contents.
		List<TOCItem> items = EPUBManager.getInstance().getEPub()
				.getTableOfContents().getItems();

		TOCAdapter adapter = new TOCAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EPUPReader.class);
		intent.putExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog",
				ReaderActivity.getShelfItem());
		System.out.println("Position::" + position);
		// The row position is sent as the chapter index, which relies on the adapter keeping the
		// items in table-of-contents order.
		intent.putExtra("chapter_index", position);
		startActivity(intent);
		// Finishing here removes the list from the back stack, so leaving the reader does not
		// return to it.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
