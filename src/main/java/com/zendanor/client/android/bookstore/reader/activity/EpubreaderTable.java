/*
 * Shows one table from an encrypted EPUB in a WebView, with a caption and back button that a
 * single tap hides or shows. The intent extras "TablePath" and "TableCaption" give the file path
 * and caption. onResume reads the book identifier stored in preferences under
 * ReaderActivity.bookId, decrypts it with the security module, uses it to decrypt the page at the
 * path, and loads the resulting HTML. Each touch goes through normal dispatch and then to a
 * GestureDetector; only a confirmed single tap does anything.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

public class EpubreaderTable extends Activity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {
	public GestureDetector detectTap;
	public GestureDetector.SimpleOnGestureListener gestureTable;
	public WebView tableSource;
	public Button tablebackButton;
	public static final String EPUB_TABLE_PATH = "TablePath";
	public static final String EPUB_TABLE_CAPTION= "TableCaption";
	public TextView tableCaptionView;
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);
	private Security mSecurity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.enhanced_table);
		in.setDuration(1000);
		out.setDuration(1000);
		// Because this activity also implements OnDoubleTapListener, GestureDetector registers it
		// for double-tap callbacks too, which is what makes onSingleTapConfirmed fire.
		detectTap = new GestureDetector(this, this);
		
		// Kept for decrypting the stored book identifier in onResume.
		mSecurity = SecurityProvider.getSecurityModule(this,0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {			
		// Views and extras are fetched on every resume, so the table is decrypted and reloaded
		// each time the activity returns to the foreground.
		tableSource = (WebView) findViewById(R.id.epubreader_table);
		tableCaptionView = (TextView) findViewById(R.id.epubreader_tableview);
		tablebackButton = (Button) findViewById(R.id.backButton_table);		
		String tablesrc = getIntent().getExtras().getString(
				EpubreaderTable.EPUB_TABLE_PATH);
		String tablecapt=getIntent().getExtras().getString(
				EpubreaderTable.EPUB_TABLE_CAPTION);

		
		tablebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(this);
		// The identifier is stored encrypted per book; the decrypted string is passed as the
		// book-specific input to the page decryption below.
		String bookIdentifierPrefString = mSecurity
				.decryptUserId(mGooglePreferences
						.getUniqueBookIdentifier(ReaderActivity.bookId));

		String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(tablesrc, this, bookIdentifierPrefString);
		// Using the file path as base URL lets relative references inside the table resolve
		// against its own location.
		tableSource.loadDataWithBaseURL(tablesrc, urldata,"text/html", "UTF-8", null);
		tableCaptionView.setText(tablecapt);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Toggles only when caption and button share a state; if one is visible and the other gone, a
	 * tap changes nothing.
	 */
	public void makeInvisible() {		
		
		if (tableCaptionView.getVisibility() == View.VISIBLE
				&& tablebackButton.getVisibility() == View.VISIBLE) {
			tableCaptionView.startAnimation(out);
			tableCaptionView.setVisibility(View.GONE);
			tablebackButton.startAnimation(out);
			tablebackButton.setVisibility(View.GONE);
		} else if (tableCaptionView.getVisibility() == View.GONE
				&& tablebackButton.getVisibility() == View.GONE) {
			tableCaptionView.startAnimation(in);
			tableCaptionView.setVisibility(View.VISIBLE);
			tablebackButton.startAnimation(in);
			tablebackButton.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The views still get every event, but the activity returns the detector's result instead
		// of the normal dispatch result.
		super.dispatchTouchEvent(ev);
		return detectTap.onTouchEvent(ev);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Returning false after toggling leaves the tap unmarked as consumed.
		makeInvisible();
		return false;
	}

}
