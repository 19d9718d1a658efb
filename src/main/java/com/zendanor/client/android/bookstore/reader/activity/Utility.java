/*
 * Static helpers for the reader screens. They set window brightness, size dialogs and report
 * orientation from display rotation, show one shared custom toast, and detect USB devices. They
 * also build book storage paths, decode downsampled bitmaps and classify shelf items by account
 * id. Two static fields are shared across calls: layoutParams is overwritten by each window
 * helper, and toast is created once and reused by all three showToast overloads. Each new message
 * therefore replaces the view of the previous one. Every path helper starts from
 * DEFUALT_DOWNLOAD_PATH, which is fixed when the class loads. Bitmap loading reads the bounds
 * first, then calculateInSampleSize, then decodes the pixels.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.UUID;

/**
 * @classname: Utility.
 * 
 * @see: To Show Common Display Components.
 */
public class Utility {

	/**
	 * Holds the attributes last read by setBrightness, setDialogDimention or getDiviceOrientation.
	 * Each call overwrites it.
	 */
	static WindowManager.LayoutParams layoutParams;
	static Toast toast;
	/**
	 * This is computed once at class load as the external storage root followed by "book". Later
	 * changes to the storage location are not picked up.
	 */
	private static String DEFUALT_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separatorChar
			+ "book";

	public static void setBrightness(Activity context, Intent intent) {

		float brightness = ReaderConstants.getBrightness();
		layoutParams = context.getWindow().getAttributes();
		// The brightness is given a floor of 0.2 so the screen never drops below that level. For
		// example, a stored 0.05 becomes 0.2. Values above 0.2 pass through unchanged.
		if (brightness < 0.2f) {
			brightness = 0.2f;
		}
		layoutParams.screenBrightness = brightness;
		context.getWindow().setAttributes(layoutParams);

	}

	public static float getDeviceBrightness(Activity context) {
		float brightnessLevel = -1;

		try {
			// The system setting runs from 0 to 255 and is scaled to a fraction, so 128 gives
			// about 0.502. If the setting is missing, the value stays at -1.
			brightnessLevel = Settings.System.getInt(context
					.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) / 255.0f;

		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences settings = context.getSharedPreferences(
				"booknamebrightness", Context.MODE_PRIVATE);
		if (Logger.isDebugLevel()) {
			Log.i("",
					"brightnessLevel from getDeviceBrightness"
							+ settings.getFloat(
									"booknamebrightness level",
									brightnessLevel));
		}
		// A brightness saved under "booknamebrightness level" takes priority. The system value, or
		// -1, is used only when nothing has been saved.
		return settings.getFloat(
				"booknamebrightness level", brightnessLevel);

	}

	public static int[] setDialogDimention(Context context, Activity activity) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		layoutParams = activity.getWindow().getAttributes();
		int defaultWidth = 0;
		int defaultHeight = 0;
		int[] deviceDim = { defaultWidth, defaultHeight }; // default width
															// height;
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180) {
			defaultWidth = (int) (display.getHeight() * 0.5);
			defaultHeight = (int) (defaultWidth * 0.33);
		} else {
			defaultWidth = (int) (display.getWidth() * 0.5);
			defaultHeight = (int) (defaultWidth * 0.33);
		}
		if (Logger.isDebugLevel()) {
			Log.i("TestDialogWidth", "width" + defaultWidth + "height"
					+ defaultHeight + "orientation" + display.getOrientation());
		}

		// The array starts at 0,0 and always ends up holding the computed width and height.
		deviceDim[0] = defaultWidth;
		deviceDim[1] = defaultHeight;

		return deviceDim;
	}

	public static View getToastView(Activity context, String message) {

		LayoutInflater inflater = context.getLayoutInflater();
		// toast_layout_root is looked up in the activity's current layout and passed as the
		// inflation root.
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) context.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		return layout;
	}

	public static void showToast(Activity context, String message, int duration) {
		// The shared toast is created on the first call only. The recursive call then takes the
		// non-null branch, so the recursion goes one level deep.
		if (toast != null) {
			toast.setView(getToastView(context, message));
			toast.setDuration(duration);
			toast.show();
		} else {
			toast = new Toast(context.getApplicationContext());
			showToast(context, message, duration);
		}

	}

	public static void showToast(Activity context, int messageId, int duration) {

		if (toast != null) {
			String message = context.getApplicationContext().getResources()
					.getString(messageId);
			toast.setView(getToastView(context, message));
			toast.setDuration(duration);
			toast.show();
		} else {
			toast = new Toast(context.getApplicationContext());
			showToast(context, messageId, duration);
		}

	}

	public static void showToast(Dialog dialog, int messageId, int duration) {

		// The dialog must have an owner activity, because its application context and layout
		// inflater are used below.
		Activity context = dialog.getOwnerActivity();

		if (toast != null) {
			String message = context.getApplicationContext().getResources()
					.getString(messageId);
			toast.setView(getToastView(context, message));
			toast.setDuration(duration);
			toast.show();
		} else {
			toast = new Toast(context.getApplicationContext());
			// After the toast is created, the work is handed to the Activity overload.
			showToast(context, messageId, duration);
		}

	}

	public static boolean checkUsbConnectedToDevice(Context context) {
		HashMap<String, UsbDevice> mDeviceHashMap;
		UsbManager mUsbManager;
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		mDeviceHashMap = mUsbManager.getDeviceList();
		System.out
				.println("Usb connected is"
						+ (mDeviceHashMap != null && !mDeviceHashMap.isEmpty()));

		// Returns true when the USB manager lists at least one attached device. Returns false when
		// the list is null or empty.
		return (mDeviceHashMap != null && !mDeviceHashMap.isEmpty());
	}
	
	public static String getExtractedBookPath(CatalogItem item,Context context) {
		 GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String uId;
			// Ids without "_" use the user's uid and ids containing "_" use the cp uid. For id
			// "123" the result is base/uid/123/ with a trailing separator.
			if(!item.getId().contains("_")) {
				uId = mGooglePreferences.getuId();
			}else {
				uId = mGooglePreferences.getcpUid(); 
			}
			
		return DEFUALT_DOWNLOAD_PATH + File.separator + uId + File.separatorChar
				+ item.getId() + File.separatorChar;

	}
	
	/**
	 * The account id is ignored, so every account gets the same base directory.
	 */
	public static String getBooksPathForAccount(String accountId) {
		return DEFUALT_DOWNLOAD_PATH ;

	}
	public static String generateRandomUUIDForBookContent() {
		UUID uuid = UUID.randomUUID();

		// Only the upper 64 bits are used. Long.toHexString drops leading zeros and writes
		// negative values in two's complement, so the string has 1 to 16 hex characters.
		long mostsignificantBits = uuid.getMostSignificantBits();

		String  hexSrtring = Long.toHexString(mostsignificantBits);

		System.out.println("random UUID"+hexSrtring);
		
		return hexSrtring;

	}

	public static String getDefaultDownloadPath() {
		return DEFUALT_DOWNLOAD_PATH;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static Bitmap decodeSampledBitmapFromDescriptor(
			FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight without loading the pixels. The sample
		// size needs these values.
		options.inJustDecodeBounds = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
		}
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		// Calculate inSampleSize
		options.inSampleSize = Utility.calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	public static int calculateInSampleSize(

	BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image

		final int height = options.outHeight;

		final int width = options.outWidth;

		int inSampleSize = 1;

		// Example: a 4000x3000 image with a 800x600 request. Width is greater than height, so the
		// sample size starts at round(3000/600) = 5. Then 12,000,000/25 = 480,000 is not above the
		// 960,000 cap, so 5 is returned. Images that already fit keep 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further

			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// The sample size goes up by one until the downsampled pixel count is no more than
			// twice the requested area. This handles very wide or very tall images.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}

		}
		return inSampleSize;
	}

	/**
	 * Returns 0 for rotations 0 and 180 and 1 for rotations 90 and 270.
	 */
	public static int getDiviceOrientation(Context context, Activity activity) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		layoutParams = activity.getWindow().getAttributes();
		int currentOriantation;
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180) {
			currentOriantation = 0;
		} else {
			currentOriantation = 1;
		}

		if (Logger.isDebugLevel()) {
			Log.i("TestDialogWidth", "orientation" + display.getOrientation());
		}
		return currentOriantation;
	}

	/**
	 * Unlike getExtractedBookPath, this path has no uid folder and no trailing separator: base
	 * followed by the item id.
	 */
	public static String getMigratedBookPath(ShelfItem item) {
		return DEFUALT_DOWNLOAD_PATH + File.separator + item.getId() ;

	}
	
	public static  boolean isCPBook(ShelfItem item) {
		//For Cp Book - account id will be 0.
		return  item.getAccountId().trim().equals(Integer.toString(0));
	}
	public static  boolean isDropBoxBook(ShelfItem item) {
		//For Dropbox Book - account id will be -37.
		return  item.getAccountId().trim().equals(Integer.toString(-37));
	}
	
	
	/**
	 * Returns true unless the account id, after trimming, is "0" or "-37".
	 */
	public static  boolean isRetailUserBook( ShelfItem item) {
		boolean isValidRequest = true;
		if(isCPBook(item)) {
			isValidRequest = false;
		}else if(isDropBoxBook(item)) {
			isValidRequest = false;
		}
		return isValidRequest;
	}


	
}
