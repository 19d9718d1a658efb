/*
 * Stub: plain stand-in for the maker's PDF reader (com.zendanor.bowker.android.PDFReader, another
 * product of the maker): shows the name and page count of the PDF it is given.
 */
package com.zendanor.bowker.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFReader extends Activity {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("filepathbsa");
		Uri data = getIntent().getData();
		if (path == null && data != null) {
			path = data.getPath();
		}
		String name = getIntent().getStringExtra("book-name");
		if (name == null && path != null) {
			name = new File(path).getName();
		}
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setTextSize(20);
		int pages = countPages(path);
		view.setText(name + "\n" + (pages >= 0 ? pages + " pages" : "The PDF could not be read"));
		setTitle(name);
		setContentView(view);
	}

	/**
	 * Counts the page objects of the file; -1 when it cannot be read.
	 */
	static int countPages(String path) {
		if (path == null) {
			return -1;
		}
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0)
						break;
					read += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		String text = new String(bytes, StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			return -1;
		}
		Matcher matcher = PAGE.matcher(text);
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}
}
