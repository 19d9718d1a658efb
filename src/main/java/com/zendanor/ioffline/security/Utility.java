package com.zendanor.ioffline.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Utility {

	/**
	 * Computed once at class load, giving "<external storage>/book".
	 */
	private static String DEFUALT_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "book";

	static Toast toast;
	static WindowManager.LayoutParams layoutParams;

	/**
	 * Check Usb connected to device or not
	 */
	@SuppressLint("NewApi")
	public static boolean checkUsbConnectedToDevice(Context context) {

		UsbManager mUsbManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		// Lists only devices attached while this device acts as USB host.
		HashMap<String, UsbDevice> mDeviceHashMap = mUsbManager.getDeviceList();
		System.out.println("Usb connected is"
				+ (mDeviceHashMap != null && !mDeviceHashMap.isEmpty()));
		return (mDeviceHashMap != null && !mDeviceHashMap.isEmpty());
	}

	/**
	 * Get extracted book path for the given shelf item
	 * 
	 * @param item
	 * @return
	 */

	public static String getExtractedBookPath(ShelfItem item) {
		// For item id 42 this gives "<external storage>/book/42"; a null item throws
		// NullPointerException.
		return DEFUALT_DOWNLOAD_PATH + File.separator + item.getId();
	}

	public static String getBooksPathForAccount(String accountId) {
		// The account id is ignored, so all accounts share one folder.
		return DEFUALT_DOWNLOAD_PATH;
	}

	/**
	 * Is Retail user book or not
	 * 
	 * @param item
	 *            >> Shelfitem object given
	 * @return always true
	 */

	public static boolean isRetailUserBook(ShelfItem item) {
		return true;
	}

	public static String generateRandomUUIDForBookContent() {
		UUID generateRandomUUIDForBookContent = UUID.randomUUID();
		long mostsignificantBits = generateRandomUUIDForBookContent
				.getMostSignificantBits();
		// No leading zeros, so the length varies between 1 and 16.
		String hexSrtring = Long.toHexString(mostsignificantBits);
		System.out.println("random UUID" + hexSrtring);
		return hexSrtring;
	}

	/**
	 * 
	 * @return String of the default download path common for both retail and CP
	 *         user
	 * */
	public static String getDefaultDownloadPath() {
		return DEFUALT_DOWNLOAD_PATH;
	}

	/**
	 * Finds whether the book belongs to CP account
	 * 
	 * @param item
	 * 
	 * @return true if the book's account id is 0
	 */
	public static boolean isCPBook(ShelfItem item) {
		// Surrounding spaces are trimmed: " 0 " matches but "00" does not; a null account id
		// throws NullPointerException.
		return item.getAccountId().trim().equals(Integer.toString(0));
	}
}
