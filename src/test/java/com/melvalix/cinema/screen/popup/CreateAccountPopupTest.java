/*
 * Robolectric tests of the account screens. One is the join form, which checks name, e-mail,
 * password and agreement before it registers. The other offers the device's Google account or
 * opens that join form. Each test starts from cleared user settings, fills views, clicks buttons,
 * then waits with AppTestSupport.idleUntil for a toast or for the activity to finish before
 * checking toasts, result codes and UserSetting. The helpers split that flow: type sets one field,
 * send fills every field and clicks join, and joinWith also waits for the answer. Random e-mail
 * addresses keep one test's registration from colliding with another's.
 */
package com.melvalix.cinema.screen.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melvalix.cinema.AppTestRunner;
import com.melvalix.cinema.AppTestSupport;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.screen.MovieShootingActivity;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CreateAccountPopupTest {
	@Before
	public void loggedOut() throws Exception {
		AppTestSupport.backend();
		// UserSetting is a shared singleton, so a session saved by an earlier test would otherwise
		// leave the next one logged in.
		UserSetting.getSingleton().clear(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The join form filled in and sent; it waits for the answer's toast. */
	private static CreateAccountJoinPopup joinWith(String mail) throws Exception {
		final CreateAccountJoinPopup kPopup = send(Robolectric.buildActivity(CreateAccountJoinPopup.class).setup().get(), mail);
		// Waits for the toast that both a success and a refusal show; send resets the toast shadow
		// first, so an older toast cannot end this wait early.
		AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		return kPopup;
	}

	private static CreateAccountJoinPopup send(CreateAccountJoinPopup popup, String mail) {
		type(popup, R.id.createaccountjoin_popup__new_account__name_edit, "Sam");
		type(popup, R.id.createaccountjoin_popup__new_account__mail_edit, mail);
		type(popup, R.id.createaccountjoin_popup__new_account__password_edit, "secret");
		((CheckBox) popup.findViewById(R.id.createaccountjoin_popup__new_account__agreement_checkbox)).setChecked(true);
		// Cleared right before the click, so the only toast seen afterwards is the one this click
		// causes.
		ShadowToast.reset();
		popup.findViewById(R.id.createaccountjoin_popup__new_account__join_btn).performClick();
		return popup;
	}

	/**
	 * Clicks join and expects the given message at once, without idling, so it only suits checks
	 * the form makes before any request.
	 */
	private static void join(CreateAccountJoinPopup popup, int expected_toast) {
		popup.findViewById(R.id.createaccountjoin_popup__new_account__join_btn).performClick();
		assertEquals(popup.getString(expected_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinFormChecksInOrderThenRegistersAndKeepsTheSession() throws Exception {
		final CreateAccountJoinPopup kPopup = Robolectric.buildActivity(CreateAccountJoinPopup.class).setup().get();
		// Each click with one more field filled brings the next message, which pins the order:
		// name, e-mail, password, then the agreement box.
		join(kPopup, R.string.createaccount_popup_request_name);
		type(kPopup, R.id.createaccountjoin_popup__new_account__name_edit, "Sam");
		join(kPopup, R.string.createaccount_popup_request_email);
		type(kPopup, R.id.createaccountjoin_popup__new_account__mail_edit, UUID.randomUUID() + "@example.com");
		join(kPopup, R.string.createaccount_popup_request_passwd);
		type(kPopup, R.id.createaccountjoin_popup__new_account__password_edit, "secret");
		join(kPopup, R.string.createaccount_popup_request_check);

		((CheckBox) kPopup.findViewById(R.id.createaccountjoin_popup__new_account__agreement_checkbox)).setChecked(true);
		kPopup.findViewById(R.id.createaccountjoin_popup__new_account__join_btn).performClick();
		// With everything filled the request goes out, and the form ends with RESULT_OK.
		AppTestSupport.idleUntil(kPopup::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(kPopup).getResultCode());

		// the app restarts its settings
		UserSetting.getSingleton().setSession("");
		// Blanking the in-memory session and loading again means the assertions pass only if the
		// session and the name were saved to storage.
		UserSetting.getSingleton().load(kPopup);
		assertTrue(UserSetting.getSingleton().isLogin());
		assertEquals("Sam", UserSetting.getSingleton().getAccountId());
	}

	@Test
	public void aSecondSignUpWithTheSameMailShowsTheServersMessage() throws Exception {
		final String kMail = UUID.randomUUID() + "@example.com";
		for (int attempt = 0; attempt < 2; attempt++) {
			// The first sign-up with the address finishes the form; the second keeps it open, and
			// its toast is the server's refusal text.
			assertEquals(attempt == 0, joinWith(kMail).isFinishing());
		}
		assertEquals("This e-mail is already registered.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closingTheJoinFormWhileItWaitsTakesItsDialogDown() throws Exception {
		final ActivityController<CreateAccountJoinPopup> kController = Robolectric.buildActivity(CreateAccountJoinPopup.class).setup();
		send(kController.get(), UUID.randomUUID() + "@example.com");
		// The progress dialog shown while the request runs; destroying the activity must dismiss
		// it.
		final Dialog kProgress = ShadowDialog.getLatestDialog();
		assertTrue(kProgress.isShowing());
		kController.pause().stop().destroy();
		assertFalse(kProgress.isShowing());
	}

	@Test
	public void googleAccountGivesTheNicknameAndJoinsWithItsToken() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("sam.lee@example.com", "com.google"));
		final CreateAccountPopup kPopup = Robolectric.buildActivity(CreateAccountPopup.class).setup().get();
		assertEquals("sam.lee", ((EditText) kPopup.findViewById(R.id.createaccount_popup__user_info__nickname_edit)).getText().toString());

		kPopup.findViewById(R.id.createaccount_popup__login_google_btn).performClick();
		// Without the agreement box ticked, the Google button only shows the same agreement
		// message as the join form.
		assertEquals(kPopup.getString(R.string.createaccount_popup_request_check), ShadowToast.getTextOfLatestToast());
		((CheckBox) kPopup.findViewById(R.id.createaccount_popup__new_account__agreement_checkbox)).setChecked(true);
		kPopup.findViewById(R.id.createaccount_popup__login_google_btn).performClick();
		AppTestSupport.idleUntil(kPopup::isFinishing);
		assertTrue(kPopup.isFinishing());
		assertTrue(UserSetting.getSingleton().isLogin());
	}

	@Test
	public void googleSignUpSendsTheAccountsMail() throws Exception {
		// the token task runs as soon as it is started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final String kMail = UUID.randomUUID() + "@example.com";
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(kMail, "com.google"));
		final CreateAccountPopup kPopup = Robolectric.buildActivity(CreateAccountPopup.class).setup().get();
		((CheckBox) kPopup.findViewById(R.id.createaccount_popup__new_account__agreement_checkbox)).setChecked(true);
		kPopup.findViewById(R.id.createaccount_popup__login_google_btn).performClick();
		AppTestSupport.idleUntil(kPopup::isFinishing);
		// the backend keeps the account under its e-mail
		assertFalse(joinWith(kMail).isFinishing());
		assertEquals("This e-mail is already registered.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAGoogleAccountTheNicknameIsEmpty() {
		final CreateAccountPopup kPopup = Robolectric.buildActivity(CreateAccountPopup.class).setup().get();
		assertEquals("", ((EditText) kPopup.findViewById(R.id.createaccount_popup__user_info__nickname_edit)).getText().toString());
	}

	@Test
	public void anotherAccountOpensTheJoinFormWhoseOkClosesThisToo() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("kim@example.com", "com.google"));
		final CreateAccountPopup kPopup = Robolectric.buildActivity(CreateAccountPopup.class).setup().get();
		kPopup.findViewById(R.id.createaccount_popup__login_another_account_btn).performClick();
		// The button must start CreateAccountJoinPopup for a result; a cancelled result leaves
		// this screen open, while RESULT_OK closes it too.
		final ShadowActivity.IntentForResult kJoin = shadowOf(kPopup).getNextStartedActivityForResult();
		assertEquals(CreateAccountJoinPopup.class.getName(), kJoin.intent.getComponent().getClassName());
		shadowOf(kPopup).receiveResult(kJoin.intent, Activity.RESULT_CANCELED, null);
		assertFalse(kPopup.isFinishing());
		shadowOf(kPopup).receiveResult(kJoin.intent, Activity.RESULT_OK, null);
		assertTrue(kPopup.isFinishing());
	}
}
