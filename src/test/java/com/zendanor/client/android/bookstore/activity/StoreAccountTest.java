/*
 * Robolectric tests of the store's account dialogs against the stub servers. accountDialog opens
 * dialog id 1 from the store's account button, type fills an EditText, and signIn combines them
 * and returns the intent the store starts next. The tests cover sign-in opening the bookshelf and
 * saving the user name, and a wrong password raising an alert while the user stays signed out.
 * They also cover the register dialog (id 2) rejecting empty passwords before creating the
 * account, and signing out through the account dialog's submit button. Outcomes of the account
 * tasks are polled with waitFor instead of being read right after a click.
 */
package com.zendanor.client.android.bookstore.activity;

import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.idle;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.launchStore;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.nextStarted;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.texts;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in (and a refused one), new account, sign out: the account dialogs and their tasks. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest extends StoreTestSupport {

	/** Opens the account dialog from the store's account button. */
	static FullScreenDialog accountDialog(StoreHome home) {
		// Android prepares a shown-before dialog again on showDialog; Robolectric prepares only a dialog it makes
		home.removeDialog(1);
		// The click shows dialog 1 on the store. idle() runs the posted work so the dialog exists
		// before it is fetched.
		home.findViewById(R.id.store_account_button).performClick();
		idle();
		// Checking id 1 and isShowing confirms the latest dialog is the account dialog and not one
		// left over from earlier.
		FullScreenDialog dialog = (FullScreenDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.getDialogId());
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * root is a dialog's decor view here; the id must name an EditText in it, or the cast throws.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Signs in through the account dialog; the store then opens the bookshelf. */
	static Intent signIn(StoreHome home, String user, String password) throws InterruptedException {
		FullScreenDialog dialog = accountDialog(home);
		type(dialog.getWindow().getDecorView(), R.id.store_login_username, user);
		type(dialog.getWindow().getDecorView(), R.id.store_login_password, password);
		// Submitting sends the typed credentials. The intent the store starts next is returned,
		// and callers expect it to be the bookshelf.
		dialog.findViewById(R.id.store_login_submit).performClick();
		return nextStarted(home);
	}

	@Test
	public void s07_signInOpensTheBookshelf() throws Exception {
		StoreHome home = launchStore();
		Intent shelf = signIn(home, "reader@example.com", "secret1");
		assertEquals(Bookshelf.class.getName(), shelf.getComponent().getClassName());
		assertTrue(BookstoreClient.getInstance(home).isSignedUp());
		// A successful sign-in keeps the user name in the "account" preferences under UserName;
		// sign-out is checked against the same key.
		assertEquals("reader@example.com", home.getSharedPreferences("account", 0).getString("UserName", null));
	}

	@Test
	public void s07_aWrongPasswordIsRefused() throws Exception {
		StoreHome home = launchStore();
		FullScreenDialog dialog = accountDialog(home);
		type(dialog.getWindow().getDecorView(), R.id.store_login_username, "reader@example.com");
		type(dialog.getWindow().getDecorView(), R.id.store_login_password, "wrong");
		dialog.findViewById(R.id.store_login_submit).performClick();
		// The refusal shows as an AlertDialog. Shadow.extract gives its shadow so the server's
		// message can be read.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid user credentials", String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(alert)).getMessage()));
		assertFalse(BookstoreClient.getInstance(home).isSignedUp());
		// The account dialog is still shown or listed as shown, so the user can retry without
		// reopening it.
		assertTrue(ShadowDialog.getShownDialogs().contains(dialog) || dialog.isShowing());
	}

	@Test
	public void s08_newAccountRefusesAnEmptyFieldThenCreatesIt() throws Exception {
		StoreHome home = launchStore();
		FullScreenDialog login = accountDialog(home);
		// The new-account button opens the register dialog, id 2, on top of the account dialog.
		login.findViewById(R.id.store_login_newaccount).performClick();
		idle();
		FullScreenDialog register = (FullScreenDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, register.getDialogId());
		View root = register.getWindow().getDecorView();
		type(root, R.id.fullscreen_register_username, "new.reader@example.com");
		// Empty password and confirmation are enough to make the dialog show error_wrong_info and
		// keep the user signed out.
		type(root, R.id.fullscreen_register_password, "");
		type(root, R.id.fullscreen_confirm_password, "");
		register.findViewById(R.id.fullscreen_register_submit).performClick();
		idle();
		TextView error = (TextView) register.findViewById(R.id.fullscreen_register_error_label);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(home.getString(R.string.error_wrong_info), error.getText().toString());
		assertFalse(BookstoreClient.getInstance(home).isSignedUp());

		// The same register dialog is reused; with matching passwords the account is created, and
		// the wait needs both the signed-up state and the confirmation toast.
		type(root, R.id.fullscreen_register_password, "secret2");
		type(root, R.id.fullscreen_confirm_password, "secret2");
		register.findViewById(R.id.fullscreen_register_submit).performClick();
		ServiceClient client = BookstoreClient.getInstance(home);
		waitFor(() -> client.isSignedUp() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.txt_account_created), ShadowToast.getTextOfLatestToast());
		assertEquals("new.reader@example.com", home.getSharedPreferences("account", 0).getString("UserName", null));
	}

	@Test
	public void s09_signOut() throws Exception {
		StoreHome home = launchStore();
		signIn(home, "reader@example.com", "secret1");
		ServiceClient client = BookstoreClient.getInstance(home);
		FullScreenDialog dialog = accountDialog(home);
		// texts gathers the dialog's visible text. Once signed in, the dialog names the user, and
		// its submit button acts as "Sign out".
		String shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Signed in as reader@example.com") && shown.contains("Sign out"));
		dialog.findViewById(R.id.store_login_submit).performClick();
		// Sign-out is done only when the client is no longer signed up and the stored UserName is
		// gone.
		waitFor(() -> !client.isSignedUp() && home.getSharedPreferences("account", 0).getString("UserName", null) == null);
	}
}
