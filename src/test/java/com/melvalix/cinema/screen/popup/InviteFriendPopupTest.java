/*
 * Tests of the friend-invite screen against a contacts provider registered under the contacts
 * authority. Before each test four data rows for three contacts are loaded, the profile name is
 * cleared and the screen is opened. Tests then read list rows by their title label, search by
 * name, read the friend counter, and tap a row's icons to check the SMS and e-mail intents the
 * screen starts. The provider's rows and profile name are static, so the test and the provider
 * instance Robolectric creates see the same data.
 */
package com.melvalix.cinema.screen.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalix.cinema.AppTestRunner;
import com.melvalix.cinema.QueryOnlyProvider;
import com.melvalix.cinema.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class InviteFriendPopupTest {
	/** The host's contacts provider: data rows of three contacts, and the owner's profile name. */
	public static class ContactsProvider extends QueryOnlyProvider {
		static final List<Object[]> kRows = new ArrayList<Object[]>();
		static String profile_name = null;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			final MatrixCursor kCursor = new MatrixCursor(projection);
			// Profile URIs get the owner's name as one value in one row, or no row when no name is
			// set; the single value fits only a one-column projection.
			if (uri.getPath().startsWith("/profile")) {
				if (profile_name != null) kCursor.addRow(new Object[] { profile_name });
				return kCursor;
			}
			final List<String> kColumns = Arrays.asList(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA2, ContactsContract.Data.DATA1);
			// Selection, arguments and order are ignored, so every data row comes back. Each
			// requested column takes the row's value at that column's place in kColumns, or null
			// when it is not listed. For example, the projection {DISPLAY_NAME, DATA1} on Bob's
			// row gives {"Bob", "0211113333"}.
			for (Object[] row : kRows) {
				final Object[] kOut = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					final int kAt = kColumns.indexOf(projection[i]);
					kOut[i] = kAt < 0 ? null : row[kAt];
				}
				kCursor.addRow(kOut);
			}
			return kCursor;
		}
	}

	private static final String kPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final String kMail = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	private InviteFriendPopup _popup;
	private ListView _list;

	@Before
	public void open() {
		// Static rows outlive a test, so they are rebuilt here. The third value is the MIME type
		// and the fourth the kind, where phone kind 2 is mobile and 1 is home.
		ContactsProvider.kRows.clear();
		ContactsProvider.kRows.add(new Object[] { 1L, "Ann", kPhone, "2", "01011112222" });
		ContactsProvider.kRows.add(new Object[] { 1L, "Ann", kMail, "1", "ann@example.com" });
		ContactsProvider.kRows.add(new Object[] { 2L, "Bob", kPhone, "1", "0211113333" });
		ContactsProvider.kRows.add(new Object[] { 3L, "Cara", kMail, "2", "cara@example.com" });
		ContactsProvider.profile_name = null;
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		_popup = Robolectric.buildActivity(InviteFriendPopup.class).setup().get();
		_list = (ListView) _popup.findViewById(R.id.invitefriend_popup__friend_listview);
	}

	/**
	 * Searches only the row views the ListView has laid out, not the adapter, and fails the test
	 * when no title matches.
	 */
	private View row(String name) {
		for (int i = 0; i < _list.getChildCount(); i++) {
			final View kRow = _list.getChildAt(i);
			if (name.equals(((TextView) kRow.findViewById(R.id.invitefriend_listitem__title_label)).getText().toString())) return kRow;
		}
		throw new AssertionError(name + " is not listed");
	}

	private String count() {
		return ((TextView) _popup.findViewById(R.id.invitefriend_popup__friend_cout_label)).getText().toString();
	}

	private void search(String text) {
		((EditText) _popup.findViewById(R.id.invitefriend_popup__search_edit)).setText(text);
		_popup.findViewById(R.id.invitefriend_popup__search_img).performClick();
	}

	@Test
	public void contactsAreListedAndSearchedByName() {
		final String kPrefix = _popup.getString(R.string.invitefriend_popup__friend_count_prefix);
		// Four data rows give three items, since Ann's phone and e-mail rows share contact id 1.
		assertEquals(3, _list.getAdapter().getCount());
		assertEquals(kPrefix + 3, count());
		search("Bo");
		assertEquals(1, _list.getAdapter().getCount());
		assertEquals(kPrefix + 1, count());
		search("");
		assertEquals(kPrefix + 3, count());
	}

	@Test
	public void withNoContactsTheListOpensEmpty() {
		// An empty provider, read by a newly built screen, gives a counter of zero.
		ContactsProvider.kRows.clear();
		_popup = Robolectric.buildActivity(InviteFriendPopup.class).setup().get();
		assertEquals("Friends: 0", count());
	}

	@Test
	public void smsInviteOpensMessagingWithTheOwnersName() {
		// Set after the screen opened, so a body starting with Dana shows the owner's name is read
		// when the icon is tapped.
		ContactsProvider.profile_name = "Dana";
		// Bob's only number is a home phone and he has no e-mail, so both icons are hidden; Ann's
		// mobile number gets the letter icon.
		assertEquals(View.GONE, row("Bob").findViewById(R.id.invitefriend_listitem__letter_img).getVisibility());
		assertEquals(View.GONE, row("Bob").findViewById(R.id.invitefriend_listitem__mail_img).getVisibility());
		row("Ann").findViewById(R.id.invitefriend_listitem__letter_img).performClick();
		final Intent kSms = shadowOf(_popup).getNextStartedActivity();
		// The SMS goes out as a messaging view intent addressed to Ann's mobile number.
		assertEquals(Intent.ACTION_VIEW, kSms.getAction());
		assertEquals("vnd.android-dir/mms-sms", kSms.getType());
		assertEquals("01011112222", kSms.getStringExtra("address"));
		assertTrue(kSms.getStringExtra("sms_body"), kSms.getStringExtra("sms_body").startsWith("Dana"
			+ _popup.getString(R.string.invitefriend_popup__invite_msg__prefix)));
	}

	@Test
	public void mailInviteSignsWithThePhoneNumberThenTheUnknownUser() {
		final TelephonyManager kPhoneService = (TelephonyManager) _popup.getSystemService(Context.TELEPHONY_SERVICE);
		// The mail subject starts with the device's own number; with no number, the body opens
		// with the unknown-user text before the main message.
		shadowOf(kPhoneService).setLine1Number("01099998888");
		row("Cara").findViewById(R.id.invitefriend_listitem__mail_img).performClick();
		final Intent kMailIntent = shadowOf(_popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, kMailIntent.getAction());
		assertArrayEquals(new String[] { "cara@example.com" }, kMailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(kMailIntent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("01099998888"));

		shadowOf(kPhoneService).setLine1Number(null);
		row("Cara").findViewById(R.id.invitefriend_listitem__mail_img).performClick();
		assertEquals(_popup.getString(R.string.invitefriend_popup__invite_msg__unknown_user)
			+ _popup.getString(R.string.invitefriend_popup__invite_msg__main),
			shadowOf(_popup).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void confirmCloses() {
		_popup.onClickConfirmButton(null);
		assertTrue(_popup.isFinishing());
	}
}
