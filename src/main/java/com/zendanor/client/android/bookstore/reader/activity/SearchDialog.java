/*
 * Searches every chapter of the open EPUB for a term and lists the chapters that contain it, in a
 * full-screen dialog over the reader. A click or the keyboard's search action escapes the term and
 * starts a SearchTask, which decrypts each spine chapter in turn, loads it into a hidden WebView
 * on the UI thread and runs a JavaScript search there, waiting on flags set by the page-load
 * callback and the script interface. Chapters with hits reach the list one at a time through
 * updateListView. A finished list is stored in EPUBManager, so reopening the dialog shows it
 * again.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.SearchAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SearchDialog extends Dialog implements
	OnItemClickListener, OnClickListener, OnEditorActionListener, TextWatcher {
    TOCAdapter adapter;
    ListView listView;
    EPUBManager manager;
    RelativeLayout progress_view;
    JavaScript scriptinterface;
    Button search_button;
    EditText search_text;
    TextView search_result;
    TextView search_header;
    ProgressBar search_progressbar;
    TextView search_result_progress;
    /**
     * Hits of the current search, one entry per chapter; it is shared by the list adapters, the
     * UI-thread updates and the background task, and it is handed to EPUBManager when a search
     * completes.
     */
    ArrayList<SearchData> search_data_list;
    /**
     * The current term, already escaped once a search starts; both the page-load callback and the
     * search script call read it.
     */
    String search_word = " ";
    /**
     * This WebView only loads chapters for searching; the shown code never places it in the
     * dialog's layout.
     */
    WebView temp_webview;
    /**
     * Set true on the UI thread when a chapter finishes loading and polled by the worker thread,
     * hence volatile; the task resets it to false before the next chapter.
     */
    volatile boolean isloaded = false;
    /**
     * The number of chapters with at least one hit in the running search; zero at the end means
     * the 'no results' text is shown.
     */
    private int chapter_counts = 0;
    /**
     * True from execute until the task completes, fails or is cancelled; it decides whether a new
     * search starts directly or first cancels the running one.
     */
    private boolean search_task_running = false;
    private SearchTask search_task;
    EPUPReader reader;
    List<Itemref> spineItems;

    Security mSecurity;

    /**
     * The whole view is built here, so the dialog is usable as soon as it is constructed; the
     * reader activity supplies the Context, the book item, the key material and the page view.
     */
    public SearchDialog(EPUPReader reader) {

	super(reader, R.style.epub_toc_dialog);
	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	this.reader = reader;
	mSecurity = SecurityProvider.getSecurityModule(reader, 0);
	setView();

    }

    private void setView() {

	View contentView =
		LayoutInflater.from(reader).inflate(
			R.layout.epub_reader_search, null);
	setContentView(contentView);
	// The window is full width and height and anchored at the top; it pans instead of resizing
	// when the keyboard opens.
	getWindow().setLayout(LayoutParams.MATCH_PARENT,
		LayoutParams.MATCH_PARENT);
	getWindow().setGravity(Gravity.TOP);

	getWindow()
		.setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	BookstoreClient.getInstance(reader);

	manager = EPUBManager.getInstance();
	Typeface tf =
		Typeface.createFromAsset(getContext().getAssets(),
			"fonts/Roboto-Bold.ttf");
	progress_view = (RelativeLayout) findViewById(R.id.progress_view);
	listView = (ListView) findViewById(R.id.search_list);
	search_result = (TextView) findViewById(R.id.search_result);
	search_result.setTypeface(tf);
	search_header = (TextView) findViewById(R.id.search_header);
	search_header.setTypeface(tf);

	// Spine order fixes the order in which chapters are searched and therefore the order of rows.
	spineItems = manager.getSpineList();

	listView.setOnItemClickListener(this);
	search_text = (EditText) findViewById(R.id.search_edit);
	search_text.setOnEditorActionListener(this);
	search_text.addTextChangedListener(this);
	search_result_progress =
		(TextView) findViewById(R.id.search_result_status);
	search_result_progress.setTypeface(tf);
	search_progressbar = (ProgressBar) findViewById(R.id.search_progresss);
	search_button = (Button) findViewById(R.id.search_button);
	search_button.setOnClickListener(this);

	temp_webview = new WebView(getContext());
	temp_webview.getSettings().setJavaScriptEnabled(true);
	scriptinterface = new JavaScript(temp_webview);
	temp_webview.addJavascriptInterface(scriptinterface, "AndroidFunction");
	// Each finished load first hands the current term to the script interface's injectJavascript
	// and then raises isloaded, which releases the waiting SearchTask.
	temp_webview.setWebViewClient(new WebViewClient() {

	    @Override
	    public void onPageFinished(WebView view, String url) {
		scriptinterface.injectJavascript(search_word);
		isloaded = true;
	    }
	});

	// Results of the previous search are restored from EPUBManager; with none, an empty list is
	// created so later add and clear calls have a target.
	search_data_list = manager.getSearchData();

	if (search_data_list != null) {
	    showSearchListData(search_data_list);
	} else {
	    search_data_list = new ArrayList<SearchData>();
	}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

	manager.getEPub();
	// position indexes search_data_list directly; this matches the rows because every adapter set
	// here is built on that same list.
	SearchData item = search_data_list.get(position);
	dismiss();
	reader.mWebViewFragment.mWebview.flingScroll(0, 20);
	// The reader's spine item is replaced before loadBookPage, so the page that loads is the
	// chosen chapter, and the escaped term is passed along.
	reader.mSpineItem = item.getRef();

	Logger.debug(getClass(), "onItemClick::"
		+ reader.mSpineItem.getIndex() + ":: "
		+ item.getChapterName());

	reader.mWebViewFragment.loadBookPage(search_word);

    }

    public void setSelectionToc(int position) {
	View view = (View) adapter.getItem(position);
	view.setBackgroundColor(R.color.theme_color);
    }

    /**
     * Called from the background task, so all view work is posted to the UI thread. With data, the
     * hit is appended and a fresh adapter over the whole list is set. With null, noResults true
     * shows the 'no results' text, and false only hides it, as at the start of a search.
     */
    public void updateListView(final SearchData data, final boolean noResults) {

	reader.runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		if (data != null) {
		    search_data_list.add(data);
		    SearchAdapter adapter =
			    new SearchAdapter(search_data_list);
		    if (adapter.getCount() > 0) {
			search_result.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
		    } else {
			listView.setVisibility(View.GONE);
			search_result.setVisibility(View.VISIBLE);
		    }

		} else {
		    if (noResults) {
			listView.setVisibility(View.GONE);
			search_result.setVisibility(View.VISIBLE);
		    } else {
			listView.clearChoices();
			search_result.setVisibility(View.GONE);
		    }
		}
	    }
	});
    }

    @Override
    public void onClick(View v) {
	// The button stays disabled until onPostExecute of a task started here runs, or until the
	// empty-term branch below re-enables it.
	search_button.setEnabled(false);

	boolean new_task = false;

	search_word = search_text.getText().toString().trim();
	System.out.println("onClick... Serch txt.......... "
		+ search_word);
	if (search_word != null && !search_word.equals("")) {
	    search_data_list.clear();
	    listView.clearChoices();
	    // A fresh adapter over the emptied list clears the old rows before the new search starts.
	    SearchAdapter adapter = new SearchAdapter(search_data_list);
	    listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    // A fully quoted term such as "foo bar" becomes foo bar: the first alternative matches the
	    // text between the quotes, and the loop keeps the last match.
	    if (search_word.startsWith("\"") && search_word.endsWith("\"")) {
		Pattern pattern = Pattern.compile("\\b(?:(?<=\")[^\"]*"
			+ "(?=\")|\\w+)\\b");
		Matcher matcher = pattern.matcher(search_word);
		while (matcher.find()) {
		    System.out.println(matcher.group(0));
		    search_word = matcher.group(0);
		}
	    } else if (search_word.startsWith("\"")
		    && !search_word.endsWith("\"")) {
		// With only an opening quote, the quote-bounded alternative cannot match, because no word
		// boundary lies between two quotes. \w+ therefore picks single words and the last one
		// wins, so "foo bar becomes bar.
		Pattern pattern =
			Pattern.compile("\\b(?:(?<=\")[\"]+(.+?)|\\w+)\\b");
		Matcher matcher = pattern.matcher(search_word);
		while (matcher.find()) {
		    search_word = matcher.group(0);
		}
	    }

	    // Escape the term for the JavaScript search call
	    search_word = escapeForJavaScript(search_word);
	    // With no task or a finished one, the search starts directly; otherwise the running task
	    // is cancelled and a replacement is started below.
	    if (search_task == null || !search_task_running) {

		search_task = new SearchTask();
        search_task.execute();
		search_task_running = true;

	    } else {
		if (search_task_running) {
		    // The worker checks isCancelled only after a chapter's search has finished, so it
		    // stops at that point and not at once.
		    search_task.cancel(true);
		    new_task = true;
		}
	    }
	    if (new_task) {
		search_task = new SearchTask();
                // The default executor starts the replacement only after the cancelled task has
                // finished its chapter, so the two never share the WebView and flags.
                search_task.execute();
            search_task_running = true;
    }
	} else {
	    Toast toast =
		    Toast.makeText(reader.getBaseContext(),
			    reader.getString(R.string.valid_search_term),
			    Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    toast.show();
	    search_button.setEnabled(true);
	}
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	// Only the keyboard's search action is consumed; other actions return false, so the default
	// handling runs.
	boolean handled = true;

	boolean new_task = false;

	if (actionId == EditorInfo.IME_ACTION_SEARCH) {

	    InputMethodManager imm =
		    (InputMethodManager) v.getContext().getSystemService(
			    Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    // Unlike onClick, this path applies no quote handling and leaves the search button
	    // enabled.
	    search_word = search_text.getText().toString().trim();

	    if (search_word != null && !search_word.equals("")) {
		// Escape the term for the JavaScript search call
		search_word = escapeForJavaScript(search_word);
		if (search_task == null || !search_task_running) {
		    search_task = new SearchTask();
		search_task.execute();
		    search_task_running = true;

		} else {
		    if (search_task_running) {
			search_task.cancel(true);
			new_task = true;
		    }
		}
		if (new_task) {
		    search_task = new SearchTask();
        search_task.execute();
		    search_task_running = true;
		}
	    } else {
		Toast toast =
			Toast.makeText(reader.getBaseContext(), reader
				.getString(R.string.valid_search_term),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();

	    }
	} else {
	    handled = false;
	}
	return handled;
    }

    private static String escapeForJavaScript(String value) {
	StringBuilder sb = new StringBuilder(value.length() + 16);
	for (char c : value.toCharArray()) {
	    switch (c) {
	    case '\\':
		sb.append("\\\\");
		break;
	    case '\'':
		sb.append("\\'");
		break;
	    case '"':
		sb.append("\\\"");
		break;
	    default:
		if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<'
			|| c == '>' || c == '%') {
		    sb.append(String.format("\\u%04x", (int) c));
		} else {
		    sb.append(c);
		}
	    }
	}
	return sb.toString();
    }

    /**
     * Pins the requested orientation to the current portrait or landscape one; any other
     * configuration value leaves it unchanged.
     */
    private void lockScreenRotation() {
	// read the current device rotation
	switch (reader.getResources().getConfiguration().orientation) {
	case Configuration.ORIENTATION_PORTRAIT: {
	    reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    break;
	}
	case Configuration.ORIENTATION_LANDSCAPE: {
	    reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    break;
	}
	}
    }

    /**
     * Shows the list when data_list has entries and the 'no results' text otherwise.
     */
    public void showSearchListData(ArrayList<SearchData> data_list) {
	SearchAdapter adapter = new SearchAdapter(data_list);
	if (adapter.getCount() > 0) {
	    search_result.setVisibility(View.GONE);
	    listView.setVisibility(View.VISIBLE);
	    listView.setAdapter(adapter);
	} else {
	    listView.setVisibility(View.GONE);
	    search_result.setVisibility(View.VISIBLE);

	    System.out.println("Inside adapter.getCount():: "
		    + adapter.getCount());

	}
    }

    @Override
    public void afterTextChanged(Editable s) {
	String strict_search = search_text.getText().toString().trim();
	if (strict_search == null || strict_search.equals("")) {
	    if (!search_task_running) {
		search_data_list.clear();
		SearchAdapter adapter = new SearchAdapter(search_data_list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		System.out.println("Inside Search List Clear::");
	    }
	}

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	if (search_result.getVisibility() == View.VISIBLE) {
	    search_result.setVisibility(View.GONE);
	}
    }

    /**
     * Each task is one search over all spine chapters; its worker drives the hidden WebView
     * through posted UI-thread work and waits on flags that only the UI side sets.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {

	private final ProgressDialog dialog = new ProgressDialog(getContext());
	private int mProgressStatus = 0;

	@Override
	protected void onPreExecute() {
	    // Runs on the UI thread before the worker starts. It resets the per-search state and shows
	    // the progress text and bar, and updateListView(null, false) hides any earlier 'no
	    // results' text.
	    scriptinterface.search_count.clear();
	    search_data_list.clear();
	    chapter_counts = 0;

	    search_result_progress.setText(reader.getResources().getString(
		    R.string.searching_string));
	    search_result_progress.setVisibility(View.VISIBLE);
	    search_progressbar.setVisibility(View.VISIBLE);
	    updateListView(null, false);

	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();
	    // A cancelled task never reaches onPostExecute, so the running flag is cleared here, unless
	    // a replacement task already holds it.
	    if (search_task == this)
		search_task_running = false;
	}

	@Override
	protected Void doInBackground(Void... params) {
	    try {
		boolean completed = true;
		scriptinterface.search_count.clear();
		search_data_list.clear();
		chapter_counts = 0;
		if (Logger.isDebugLevel()) {
		    Logger.debug(EPUPReader.class,
			    "Inside doInBackground SearchDialog.");
		}
		for (int i = 0; i < spineItems.size(); i++) {

		    Itemref spineItem = spineItems.get(i);
		    String url = manager.getCompleteChapterUrl(spineItem);
		    // baseurl is the chapter's folder, so relative references in the page resolve; for
		    // example, a/b/ch1.xhtml gives a/b. A url without a slash makes substring throw, and
		    // the catch below turns that into the end of the search.
		    int slashIndex = url.lastIndexOf("/");
		    final String baseurl = url.substring(0, slashIndex);

        GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences
            .getGoogleAppVersion(reader);

        ShelfItem mBookItem = reader.mBookItem;
        // Books of account "0" are decrypted with the reader's key and IV
        if (mBookItem.getAccountId() != null
                && mBookItem.getAccountId().equals(Integer.toString(0))) {
            final String urldata = decryptEpubBookPage(url, reader.key_string,
                    reader.iv_string);

            // loadDataWithBaseURL is posted to the UI thread; the worker only prepares the
            // decrypted markup.
            reader.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    temp_webview.loadDataWithBaseURL(baseurl,
                            urldata, "application/xhtml+xml", "utf-8",
                            "");
                }
            });

        } else {
            // For other accounts, mSecurity recovers a per-book key from the stored identifier for
            // ReaderActivity.bookId, and DecryptionTool decrypts the chapter with it.
            String randomKey =
                    mSecurity.decryptUserId(mGooglePreferences
                            .getUniqueBookIdentifier(ReaderActivity.bookId));

            final String urldata =
                    DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
                            url, reader, randomKey);
            reader.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    temp_webview.loadDataWithBaseURL(baseurl,
                            urldata, "application/xhtml+xml", "utf-8",
                            "");
                }
            });
        }

		    // wait until the chapter has been loaded
		    while (!isloaded) {
                Logger.isDebugLevel();
		    }
		    // Reset so the next chapter's wait does not pass on this chapter's load.
		    isloaded = false;
		    // The search script runs only after the page has loaded; search_word is already
		    // escaped for the single quotes.
		    reader.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			    JavaScriptInterface.loadJavascript("search('"
				    + search_word + "')", temp_webview);

			}
		    });
		    // wait until the JavaScript search has finished
		    while (!scriptinterface.is_serch_finish) {
                Logger.isDebugLevel();
		    }
		    // Reset so the next chapter waits for its own search.
		    scriptinterface.is_serch_finish = false;
		    // This is the only cancellation check. A cancelled task leaves without recording the
		    // chapter it just searched and without storing a result list.
		    if (isCancelled()) {
			completed = false;
			break;
		    }
		    if (spineItem != null) {
			TOCItem item =
				manager.getTocItemFromSpineItem(spineItem);
			// A positive count adds one row; for example, 3 hits in a chapter give a row with
			// count 3. count is then set to -1 after use.
			if (scriptinterface.count > 0) {
			    SearchData data = new SearchData();
			    // Chapters missing from the table of contents are labelled by their spine idref.
			    data.setChapterId(item != null ? item.getId() : spineItem.getIdref());
			    data.setChapterName(item != null ? item.getTitle() : spineItem.getIdref());
			    data.setRef(spineItem);
			    data.setCount(scriptinterface.count);
			    scriptinterface.count = -1;
			    updateListView(data, false);
			    chapter_counts++;

			}
		    }

		}
		// Only a search that ran through every chapter stores its list in EPUBManager and clears
		// the running flag; if no chapter had a hit, the 'no results' text is shown.
		if (completed) {
		    if (chapter_counts == 0) {
			updateListView(null, true);
		    }
		    manager.setSearchData(search_data_list);
		    search_task_running = false;
		}

	    } catch (Exception e) {
        // Any failure ends the search and clears the running flag. onPostExecute still runs and
        // re-enables the button.
		System.out.println("SEARCH TASK = " + e);
		if (search_task == this)
		    search_task_running = false;
	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	    // Runs on the UI thread after a finished or failed search, but not after a cancelled one;
	    // the button therefore returns when the last started task ends.
	    search_button.setEnabled(true);
	    search_result_progress.setText(reader.getResources().getString(
		    R.string.search_completed));
	    search_result_progress.setVisibility(View.INVISIBLE);
	    search_progressbar.setVisibility(View.INVISIBLE);
	}
    }

    // ---------------------------------------------------------------
    // Decrypt file with padding
    // ---------------------------------------------------------------
    public String decryptEpubBookPage(String data, final String encodeKey,
	    final String iv_string) {
	// The whole encrypted chapter is read from the content URI into memory and decrypted with
	// AES/CBC/PKCS5Padding. The key and IV are the strings' bytes in the default charset, so the
	// key must give 16, 24 or 32 bytes and the IV 16, or init fails and null is returned. A
	// padding failure retries the file without padding, and a read failure also returns null.
	byte[] key = encodeKey.getBytes();
	byte[] iv = iv_string.getBytes();

	try {
	    InputStream fin =
		    reader.getContentResolver()
			    .openInputStream(Uri.parse(data));
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
	    IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
	    Cipher cipher = null;
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec);
	    // doCopy closes both streams, but a closed ByteArrayOutputStream still returns its bytes.
	    doCopy(fin, buffer);
	    byte[] datas = buffer.toByteArray();
	    try {
		datas = cipher.doFinal(datas);
	    } catch (IllegalBlockSizeException e) {
		e.printStackTrace();
	    } catch (BadPaddingException e) {
		e.printStackTrace();
		return decryptWithoutPadding(data, encodeKey, iv_string);
	    }
	    buffer.close();
	    // The plaintext is decoded with the platform default charset.
	    String result = new String(datas);
	    return result;
	} catch (NoSuchPaddingException e) {
	    e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	} catch (InvalidKeyException e) {
	    e.printStackTrace();
	} catch (InvalidAlgorithmParameterException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return null;
    }

    // ---------------------------------------------------------------
    // Decrypt file without padding
    // ---------------------------------------------------------------
    public String decryptWithoutPadding(String data, final String encodeKey,
	    final String iv_string) {
	// Works like decryptEpubBookPage but uses AES/CBC/NoPadding, reads the file again from the URI
	// and has no further fallback. Without padding, the input length must be a multiple of 16
	// bytes, and any padding bytes stay in the returned text.
	byte[] key = encodeKey.getBytes();
	byte[] iv = iv_string.getBytes();

	try {
	    InputStream fin =
		    reader.getContentResolver()
			    .openInputStream(Uri.parse(data));
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
	    IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
	    Cipher cipher = null;
		cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec);
	    doCopy(fin, buffer);
	    byte[] datas = buffer.toByteArray();
	    try {
		datas = cipher.doFinal(datas);
	    } catch (IllegalBlockSizeException e) {
		e.printStackTrace();
	    } catch (BadPaddingException e) {
		e.printStackTrace();
	    }
	    buffer.close();
	    String result = new String(datas);
	    return result;
	} catch (NoSuchPaddingException e) {
	    e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	} catch (InvalidKeyException e) {
	    e.printStackTrace();
	} catch (InvalidAlgorithmParameterException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return null;
    }

    // ---------------------------------------------------------------
    // Copy stream and close both ends
    // --------------------------------------------------------------
    private static void doCopy(InputStream input, OutputStream output)
	    throws IOException {
	// Copies in 4096-byte reads until read returns -1; both streams are closed in finally, even
	// when a read or write throws.
	try {
	    byte[] buffer = new byte[4096];
	    int n = 0;
	    while (-1 != (n = input.read(buffer))) {
		output.write(buffer, 0, n);
	    }
	} finally {
	    input.close();
	    output.close();
	}
    }
}
