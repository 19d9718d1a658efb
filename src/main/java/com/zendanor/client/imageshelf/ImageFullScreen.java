/*
 * Shows one image full screen with pinch zoom and a collapsible HTML caption. onCreate reads the
 * image path, base directory, title and description from the launching intent, falling back to
 * string resources for title and description. It renders the caption in a WebView whose relative
 * image sources resolve against the base directory, and it decodes the image, or a default
 * drawable, into the zoom view. The view and the zoom control share one zoom state: the pinch
 * listener changes it through the control, and the reset methods set pan and zoom directly, then
 * notify observers. onDestroy detaches the listener and those observers.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.sonyericsson.zoom.DynamicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.PinchZoomListener;

import java.io.File;

public class ImageFullScreen extends Activity {
	    private static final String TAG = "TutorialZoomActivity4";

	    private static final int MENU_ID_RESET = 0;

	    private ImageZoomView mZoomView;

	    
	    private DynamicZoomControl mZoomControl;
	    
	    private static boolean mStartingFirstTime = true;

	    
	    private boolean mGoingBackToNormalMode = false;

	    
	    private PinchZoomListener mPinchZoomListener;
	    
	    private String imagePath;
	    private String imageBasePath;
	    private String imageTitle;
	    private String imageDescription;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        Log.d(TAG, "onCreate");
	        setContentView(R.layout.imageshelf_full_screen);

	        mZoomControl = new DynamicZoomControl();
	        mZoomControl.setmContext(this);
	        mStartingFirstTime = true;

	        mPinchZoomListener = new PinchZoomListener(getApplicationContext());
	        mPinchZoomListener.setZoomControl(mZoomControl);

	        mZoomView = (ImageZoomView) findViewById(R.id.imageshelf_full_image);
	        // The view gets the control's own zoom state, so the pinch listener (which works
	        // through the control) and the reset methods all act on the state the view shows.
	        mZoomView.setZoomState(mZoomControl.getZoomState());
	        
	        imageTitle =  getResources().getString(R.string.image_title);
	        imageDescription = getResources().getString(R.string.image_description);
	        // Each extra is read only when present. A missing title or description keeps the
	        // resource default, and a missing path stays null, which createBitmap turns into the
	        // default image.
	        if(getIntent()!=null) {
	        	if(getIntent().getExtras().containsKey("ImagePath")) {
	        		imagePath = getIntent().getStringExtra("ImagePath");
	        	}
	        	if(getIntent().getExtras().containsKey("ImageBasePath")) {
	        		imageBasePath = getIntent().getStringExtra("ImageBasePath");
	        	}
        	if(getIntent().getExtras().containsKey("ImageDescription")) {
	        		imageDescription = getIntent().getStringExtra("ImageDescription");
	        	}
	        	if(getIntent().getExtras().containsKey("ImageTitle")) {
	        		imageTitle = getIntent().getStringExtra("ImageTitle");
	        	}
	        	}
        
	        TextView title = (TextView) findViewById(R.id.imageshelf_full_title);
	        title.setText(imageTitle);
	        final WebView description = (WebView) findViewById(R.id.imageshelf_full_description);
	        final ImageView collapse = (ImageView) findViewById(R.id.imageshelf_full_description_collapse);
	        final RelativeLayout descriptionLayout = (RelativeLayout) findViewById(R.id.imageshelf_full_description_layout);
	        imageDescription = "<?xml version='1.0' encoding='utf-8'?><html><body>"+imageDescription+" </body></html>";
	        Uri.encode(imageDescription);
	        // The base path extra is required here, because File's constructor throws
	        // NullPointerException on null.
	        File imgBasePath = new File(imageBasePath);
	        Uri imgBaseUri = Uri.fromFile(imgBasePath);
	        // point relative image sources at the image base directory
	        if(imageDescription.contains("<img")) {
	        	imageDescription = imageDescription.replaceAll("<img src=\"", "<img src=\""+imgBaseUri+"/");
	        }
	        // Passing the same base URI lets any other relative links in the caption resolve
	        // against the image directory too.
	        description.loadDataWithBaseURL(imgBaseUri.toString(), imageDescription, "text/html", "UTF-8", null);
	        mZoomView.setImage(createBitmap(imagePath));

	        mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

	        resetZoomState();

	        mZoomView.setOnTouchListener(mPinchZoomListener);
	        
	        // The caption starts at the collapsed height, which matches alreadyExpanded starting
	        // false in the click listener, so the first tap expands it.
	        ViewGroup.LayoutParams params = descriptionLayout.getLayoutParams();
	        params.height = (int) getResources().getDimension(R.dimen.imageshelf_full_description_collapse_height);
	        descriptionLayout.setLayoutParams(params);
	        descriptionLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        collapse.setOnClickListener(new View.OnClickListener() {
				boolean alreadyExpanded = false;
				@Override
				public void onClick(View v) {
					// Toggles between the collapsed height with the shrink icon and the expanded
					// height with the expanded icon. The WebView and its container are both
					// resized so they keep the same height.
					if(alreadyExpanded) {
						descriptionHeight = (int) getResources().getDimension(R.dimen.imageshelf_full_description_collapse_height);
						alreadyExpanded=false;
						collapse.setImageResource(R.drawable.shrink_imagecaption_icon);
					}
					else {
						descriptionHeight = (int) getResources().getDimension(R.dimen.imageshelf_full_description_expanded_height);
						alreadyExpanded=true;
						collapse.setImageResource(R.drawable.expanded_imagecaption_icon);
					}
					ViewGroup.LayoutParams params = description.getLayoutParams();
					params.height = descriptionHeight;
					description.setLayoutParams(params);
					params = descriptionLayout.getLayoutParams();
					params.height = descriptionHeight;
					descriptionLayout.setLayoutParams(params);
				}
			});
	        
	    }
	    /**
	     * Written by the caption click listener just before it is applied to both views; it holds
	     * no value until the first tap.
	     */
	    int descriptionHeight;
	    /**
	     * Returns the decoded file, or the default drawable when the path is null or BitmapFactory
	     * returns null because the file is missing or cannot be decoded.
	     */
	    private Bitmap createBitmap(String filePath) {
	    	Bitmap bitmap;
	    	if(filePath==null) {
			bitmap = createDefaultBitmap();
	    	}
	    	else {
	    		
	    		bitmap = BitmapFactory.decodeFile(filePath);
	    		if(bitmap==null) {
	    			bitmap = createDefaultBitmap();
	    		}
	    		else {
	    			bitmap = BitmapFactory.decodeFile(filePath);
	    		}
	    	}
	    	
	    	return bitmap;
	    }
	    private Bitmap createDefaultBitmap() {
	    	return BitmapFactory.decodeResource(getResources(), R.drawable.imageshelf_image_bg_normal);
	    }
	    private BitmapFactory.Options mBitmapOption;

	    Rect mRectSrc, mRectDst;
	    Paint mPaint;
	    String mLeftPagePath = null;
	    String mRightPagePath = null;

	    /**
	     * inSampleSize 2 halves each dimension, so a 2000x1000 image would decode as 1000x500, a
	     * quarter of the pixels.
	     */
	    void sample() {
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inSampleSize = 2;
	    	options.inJustDecodeBounds = false;
	    	mBitmapOption = options;
	    }
	    

	    @Override
	    protected void onResume() {
	        super.onResume();
	        Log.d(TAG, "onResume" + mStartingFirstTime);
	    }

	    @Override
	    protected void onPause() {
	        Log.d(TAG, "onPause");
	        super.onPause();
	    }

	    @Override
	    protected void onStop() {
	        Log.d(TAG, "onStop from tutorial" + mGoingBackToNormalMode);
	        super.onStop();
	    }

	    @Override
	    protected void onDestroy() {
	        Log.d(TAG, "onDestroy");
	        super.onDestroy();

	        mZoomView.setOnTouchListener(null);
	        // Removes every observer of the shared zoom state, so the state stops referring to
	        // this finished activity's views.
	        mZoomControl.getZoomState().deleteObservers();
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	    	
	        menu.add(0, MENU_ID_RESET, 2, "Reset");
	        return super.onCreateOptionsMenu(menu);
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case MENU_ID_RESET:
	            resetZoomState();
	            break;
	        default:
	            break;
	        }
	        return super.onOptionsItemSelected(item);
	    }

	    /**
	     * Sets pan to 0.5 on both axes and zoom to 0.8, then notifies observers once after all
	     * three setters.
	     */
	    private void resetZoomState() {
	        mZoomControl.getZoomState().setPanX(0.5f);
	        mZoomControl.getZoomState().setPanY(0.5f);
	        mZoomControl.getZoomState().setZoom(0.8f);
	        
	        mZoomControl.getZoomState().notifyObservers();
	    }
	    
	    /**
	     * Re-centers the pan but keeps the current zoom level; the landscape variant below does
	     * the same.
	     */
	    private void resetZoomStateToPortrait() {
	        mZoomControl.getZoomState().setPanX(0.5f);
	        mZoomControl.getZoomState().setPanY(0.5f);
	        
	        mZoomControl.getZoomState().notifyObservers();
	    }
	    
	    
	    private void resetZoomStateToLandscap() {
	        mZoomControl.getZoomState().setPanX(0.5f);
	        mZoomControl.getZoomState().setPanY(0.5f);
	        
	        mZoomControl.getZoomState().notifyObservers();
	    }
	    @Override
	    public void onBackPressed() {
	    	// Reports RESULT_OK to the launching activity before the activity finishes.
	    	this.setResult(RESULT_OK);
	    	super.onBackPressed();
	    }
	    @Override
	    public void onLowMemory() {
	    	super.onLowMemory();
	    	// System.gc only asks the VM to collect; it does not guarantee that memory is freed.
	    	System.gc();
	    }
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	    	super.onConfigurationChanged(newConfig);
	    	// Both orientations only reset the pan, so the user's zoom survives rotation whenever
	    	// this activity handles the configuration change itself.
	    	if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    		resetZoomStateToPortrait();
	    	}
	    	else {
	    		resetZoomStateToLandscap();
	    	}
	    }
	}
