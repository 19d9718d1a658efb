/*
 * Full-screen viewer for one image from the book, with a caption, a label and a back button laid
 * over it. The image URI and both texts come from intent extras and are bound in onResume, where a
 * PhotoViewAttacher adds zoom to the image view. Tapping the photo fades the three overlays out or
 * back in over one second. Closing goes through finish, which adds a slide-to-the-right
 * transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EpubReaderImageEnhanced extends Activity  {
	
	public ImageView mZoomTopView;
	public TextView captionView;
	public TextView figlabeView;
	public Button backButton;
    /**
     * Intent extra keys. ImagePath is required because its value is parsed as a URI; a missing
     * caption or label just shows empty text.
     */
    public static final String EPUB_IMAGE_CAPTION = "ImageCaption";
	public static final String EPUB_IMAGE_PATH = "ImagePath";
	public static final String EPUB_IMAGE_LABEL = "ImageLabel";
	private PhotoViewAttacher mAttacher;
	/**
	 * Shared by the three views so they fade together; their durations are set in onCreate.
	 */
	final Animation in = new AlphaAnimation(0.0f, 1.0f);
	final Animation out = new AlphaAnimation(1.0f, 0.0f);


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.epubreadertap_image1); 
		in.setDuration(1000);
		out.setDuration(1000);	
        super.onCreate(savedInstanceState);
        
	}

	@Override
	protected void onResume() {
		mZoomTopView = (ImageView)findViewById(R.id.epubreader_image);
		captionView =(TextView) findViewById(R.id.epubreader_imagewebview1); 
		figlabeView =(TextView) findViewById(R.id.epubreader_imagewebview);
		backButton = (Button) findViewById(R.id.backButton);
	    // getExtras returns null for an intent without extras, so the activity must be started
	    // with them.
	    String uripath = getIntent().getExtras().getString(EPUB_IMAGE_PATH);
		String captiontext = getIntent().getExtras().getString(EPUB_IMAGE_CAPTION);
		String figlabeltext = getIntent().getExtras().getString(EPUB_IMAGE_LABEL);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	    Uri uri = Uri.parse(uripath);
        figlabeView.setText(figlabeltext);
        captionView.setText(captiontext);
        mZoomTopView.setImageURI(uri);
        mAttacher = new PhotoViewAttacher(mZoomTopView);
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	 public void makeInvisible() {
		 // Toggles only when all three overlays share one state; a mixed state leaves them as they
		 // are.
		 if(captionView.getVisibility() == View.VISIBLE && figlabeView.getVisibility() == View.VISIBLE && backButton.getVisibility() == View.VISIBLE){
			 captionView.startAnimation(out);
	         captionView.setVisibility(View.GONE);
	         figlabeView.startAnimation(out);
	         figlabeView.setVisibility(View.GONE);
	         backButton.startAnimation(out);
	         backButton.setVisibility(View.GONE);
		 }
		 else if(captionView.getVisibility()== View.GONE && figlabeView.getVisibility() == View.GONE && backButton.getVisibility() == View.GONE){
			 captionView.startAnimation(in);
	         captionView.setVisibility(View.VISIBLE);
	         figlabeView.startAnimation(in);
	         figlabeView.setVisibility(View.VISIBLE);
	         backButton.startAnimation(in);
		     backButton.setVisibility(View.VISIBLE);
		 }	
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAttacher.cleanup();
		
	}


	private class PhotoTapListener implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            makeInvisible();
        }
    }
@Override
public void onBackPressed() {
	super.onBackPressed();
}

@Override
public void finish(){
	super.finish();
	// Called after super.finish so the slide animation replaces the default exit transition; the
	// back key and the back button both reach it.
	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right); 

}
}
