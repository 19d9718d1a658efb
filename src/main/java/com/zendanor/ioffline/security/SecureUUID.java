/*
 * Keys book content and user ids to a master UUID kept in GoogleVersionPreferences.
 * createMasterKey has the preferences set that UUID, and getMasterKey reads it back. Each encrypt
 * and decrypt call fetches the master key again, so it uses whatever value the preferences hold at
 * that moment. EncryptionTool and DecryptionTool run the same master-key routine for random keys
 * and for user ids.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.provider.Settings;

import com.zendanor.client.android.bsa.provider.Account;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.List;
import java.util.UUID;

public class SecureUUID implements Security {

	private Context mContext;
	private GoogleVersionPreferences mGooglePlayPreferences;

	public SecureUUID(Context context) {
		mContext = context;
		mGooglePlayPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
	}

	public void createMasterKey() {
		mGooglePlayPreferences.setMasterUUID();
	}

	/**
	 * The plain stored UUID is tried first; the decrypted preference value is read only when that
	 * is null.
	 */
	public String getMasterKey() {
		String masterUUID = mGooglePlayPreferences.getRandomUUID();
		// If UUID == null
		// then fetch UUID from decrypted prefs
		if (masterUUID == null) {
			masterUUID = mGooglePlayPreferences.getDecryptedRandomUUID();
		}
		return masterUUID;
	}

	public String getAndroidId() {
		String androidId = null;
		if (androidId == null || androidId.length() == 0) {
			// The value comes from the system ANDROID_ID setting on every call.
			androidId = Settings.Secure.getString(
					mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	public boolean deleteDeviceData(boolean isRootAccessGiven) {
		return false;
	}

	public boolean killProcess(String accountId) {
		return false;
	}

	public boolean isRootAccessGiven() {
		return false;
	}

	public boolean backGroundLogout(Account account) {
		return false;
	}

	public List<Account> whichAccountsLoggedIn() {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent() {
		// Only the upper 64 bits are kept, as unsigned hex without leading zeros, so the result
		// has up to 16 characters.
		UUID generateRandomUUIDForBookContent = UUID.randomUUID();
		long mostsignificantBits = generateRandomUUIDForBookContent
				.getMostSignificantBits();
		String hexString = Long.toHexString(mostsignificantBits);
		return hexString;
	}

	@Override
	public String encryptRandomKey(String randomKey) {
		String msg = null;
		msg = EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(randomKey,
				getMasterKey());
		return msg;
	}

	@Override
	public String decryptRandomKey(String randomKey) {
		String msg = null;
		msg = DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(randomKey,
				getMasterKey());
		return msg;
	}

	@Override
	public String encryptUserId(String userId) {
		String msg = null;
		// User ids use the same routine as random keys, so decryptUserId undoes this with the same
		// master key.
		msg = EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(userId,
				getMasterKey());
		return msg;
	}

	@Override
	public String decryptUserId(String userId) {
		String msg = null;
		msg = DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(userId,
				getMasterKey());
		return msg;
	}
}
