/*
 * Full-screen dialog with a transparent background that lists the loaded EPUB's table of contents
 * over an EPUPReader. The layout and list are built in the constructor, so a book must already be
 * loaded in EPUBManager. Tapping a row only closes the dialog; the position is not used for
 * navigation.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.epub.vo.TOCItem;

import java.util.List;

public class TocDialog extends Dialog implements AdapterView.OnItemClickListener {

	ListView listView;
	TextView toc_header;

	EPUPReader reader;

	public TocDialog(EPUPReader context) {
		super(context, R.style.epub_toc_dialog);
		// With a transparent window background, only the backgrounds drawn by the inflated layout
		// are visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.reader = context;
		setView();
	}

	private void setView() {
		View dlgView = LayoutInflater.from(reader).inflate(R.layout.toc, null);
		setContentView(dlgView);
		// The window size is set after setContentView, so the dialog fills the screen and its
		// content is anchored to the top.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		getWindow().setGravity(Gravity.TOP);
		BookstoreClient.getInstance(reader);
		listView = (ListView) findViewById(R.id.toc_list);
		toc_header = (TextView) findViewById(R.id.search_header);
		// The font is loaded from the app assets each time the dialog is built, so
		// fonts/Roboto-Bold.ttf must exist under assets.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Roboto-Bold.ttf");
		toc_header.setTypeface(tf);

		List<TOCItem> items = EPUBManager.getInstance().getEPub()
				.getTableOfContents().getItems();

		TOCAdapter adapter = new TOCAdapter(getContext(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any row closes the dialog. The chosen position is dropped and the reader's page stays
		// the same.
		dismiss();
	}

}
