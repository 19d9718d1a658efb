/*
 * Shows one image full screen with pinch-zoom and panning; the image location comes from the
 * intent extra "ImagePath", parsed as a URI. onCreate finds the views, loads the image and wraps
 * the ImageView in a PhotoViewAttacher. onResume sets the stored reader brightness on the window
 * attributes object and makes both the back button and the surrounding touch layout leave the
 * screen. Leaving goes through finish, which swaps in a slide-right transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageNormal extends Activity {
	public LinearLayout touch_frame;
	public static final String EPUB_IMAGE_PATH_NORMAL = "ImagePath";
	/**
	 * Both fades get a 1000 ms duration in onCreate and are played only by makeInvisible.
	 */
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);
	WindowManager.LayoutParams windowParams;
	public ImageView mZoomTopView;
	public Button backButton;
	private PhotoViewAttacher mAttacher;
	private GoogleVersionPreferences mGooglePreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epubreadertap_image);
		in.setDuration(1000);
		out.setDuration(1000);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		windowParams = getWindow().getAttributes();
		mZoomTopView = (ImageView) findViewById(R.id.epubreader_image_norm);
		backButton = (Button) findViewById(R.id.backButton_norm);
		touch_frame=(LinearLayout)findViewById(R.id.touch_layout);
		// getExtras() must be non-null and hold "ImagePath", or onCreate fails before any image is
		// shown.
		String imagesrc = getIntent().getExtras().getString(
				EpubReaderImageNormal.EPUB_IMAGE_PATH_NORMAL);
		Uri uri = Uri.parse(imagesrc);
		mZoomTopView.setImageURI(uri);
		// The attacher supplies zoom and pan on the ImageView; its tap listener does nothing, so
		// taps on the image itself do not close the screen.
		mAttacher = new PhotoViewAttacher(mZoomTopView);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
	}

	@Override
	protected void onResume() {
		// Brightness is read on every resume, so a value changed elsewhere in the reader is picked
		// up when returning here.
		windowParams.screenBrightness = mGooglePreferences.getReaderBrightness();
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		touch_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Flips the back button between VISIBLE (fade out, then GONE) and GONE (fade in, then
	 * VISIBLE); a button in INVISIBLE state is left as it is.
	 */
	public void makeInvisible() {
		if (backButton.getVisibility() == View.VISIBLE) {
			backButton.startAnimation(out);
			backButton.setVisibility(View.GONE);
		} else if (backButton.getVisibility() == View.GONE) {
			backButton.startAnimation(in);
			backButton.setVisibility(View.VISIBLE);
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
		// Called after super.finish so the slide-right animation replaces the default exit
		// transition for every way of leaving.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
		}
		}
	
}
