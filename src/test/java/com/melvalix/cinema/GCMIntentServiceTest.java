/*
 * Drives GCMIntentService with push intents shaped as the manifest receiver delivers them, with
 * test delegates bound beforehand. Each delegate records its id, the code, the postId and both
 * badge numbers in _received. The tests then use these records and the posted notifications to
 * check that every bound delegate gets the message and when a notification is posted. Delegates
 * are bound inside each test and unbound in @After, so static registrations do not leak into the
 * next test.
 */
package com.melvalix.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GCMIntentServiceTest {
	private static final String kLongMessage = "See the new movie I made on the beach this weekend";
	/**
	 * Kept so that unbind removes exactly these delegates from the service's static registry.
	 */
	private final List<GCMIntentService.GCMDelegate> _bound = new ArrayList<GCMIntentService.GCMDelegate>();
	private final List<String> _received = new ArrayList<String>();

	private void bind(final String id) {
		final GCMIntentService.GCMDelegate kDelegate = new GCMIntentService.GCMDelegate() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public void handleMessage(int code, JSONObject content, int chatBadge, int commentBadge) {
				// One string per call makes order and values easy to compare; for example,
				// chat1:0:7:3:5 means delegate chat1, code 0, postId 7, chat badge 3 and comment
				// badge 5.
				_received.add(id + ":" + code + ":" + content.optString("postId") + ":" + chatBadge + ":" + commentBadge);
			}
		};
		_bound.add(kDelegate);
		GCMIntentService.bindGCMDelegate(kDelegate);
	}

	@After
	public void unbind() {
		for (GCMIntentService.GCMDelegate delegate : _bound) GCMIntentService.unbindGCMDelegate(delegate);
	}

	/** A push as GCM delivers it to the service declared in the manifest. */
	private List<Notification> push(boolean with_badges) throws Exception {
		// Sender 42 named Kim, post 7. The message is long enough to be cut in the ticker.
		return push(with_badges, "{\"from\":{\"userNo\":\"42\",\"userName\":\"Kim\"},\"postId\":\"7\",\"message\":\""
			+ kLongMessage + "\"}");
	}

	private List<Notification> push(boolean with_badges, String content) throws Exception {
		final Intent kIntent = new Intent("com.google.android.c2dm.intent.RECEIVE")
			.setClass(RuntimeEnvironment.getApplication(), GCMIntentService.class)
			.putExtra("code", "0")
			.putExtra("content", content);
		// Badges arrive as strings. Without them, the delegates see -1, as
		// thePostsOpenScreenPostsNothingAndMissingBadgesAreMinusOne checks.
		if (with_badges) kIntent.putExtra("chatsBadge", "3").putExtra("notificationBadge", "5");
		// create then startCommand runs the service as the system would, with start id 1.
		final GCMIntentService kService = Robolectric.buildService(GCMIntentService.class, kIntent).create().startCommand(0, 1).get();
		// Polls until the service stops itself, at most 100 rounds of 20 ms.
		AppTestSupport.idleUntil(() -> shadowOf(kService).isStoppedBySelf());
		assertTrue("the message was handled to its end", shadowOf(kService).isStoppedBySelf());
		final NotificationManager kManager = (NotificationManager)
			RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications posted so far, read through the shadow NotificationManager.
		return shadowOf(kManager).getAllNotifications();
	}

	@Test
	public void everyDelegateGetsTheMessageAndNoneMatchingPostsANotificationWithAShortTicker() throws Exception {
		bind("chat1");
		// The assertion below shows this id as othersfirst.
		bind("others" + GCMIntentService.ID_ZEKIMAIN_ACTIVITY);
		final List<Notification> kPosted = push(true);
		// Both delegates got the message in bind order, with postId 7 and badges 3 and 5.
		assertEquals("[chat1:0:7:3:5, othersfirst:0:7:3:5]", _received.toString());
		assertEquals(1, kPosted.size());
		// The ticker is "Kim: " plus the message, cut to its first 40 characters and followed by
		// "...".
		assertEquals(("Kim: " + kLongMessage).substring(0, 40) + "...", kPosted.get(0).tickerText.toString());
		assertTrue((kPosted.get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Inflates the notification's RemoteViews to read the full, uncut message from its text
		// view.
		final View kBar = kPosted.get(0).contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals(kLongMessage, ((TextView) kBar.findViewById(R.id.notifiText)).getText().toString());
	}

	@Test
	public void theSendersOpenChatPostsNothing() throws Exception {
		// A delegate whose id is the sender's chat id makes the service post nothing.
		bind(GCMIntentService.getGCMdelegateId("42", GCMIntentService.TYPE_CHAT));
		assertEquals(0, push(true).size());
	}

	@Test
	public void thePostsOpenScreenPostsNothingAndMissingBadgesAreMinusOne() throws Exception {
		// post7 matches postId 7 in the pushed content.
		bind("post7");
		assertEquals(0, push(false).size());
		assertEquals("[post7:0:7:-1:-1]", _received.toString());
	}

	@Test
	public void contentThatIsNotJsonIsDropped() throws Exception {
		bind("chat1");
		// Content that is not valid JSON reaches no delegate and posts nothing.
		assertEquals(0, push(true, "not json").size());
		assertEquals("[]", _received.toString());
	}
}
