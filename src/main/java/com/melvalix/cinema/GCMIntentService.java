/*
 * Receives Google Cloud Messaging pushes, passes each to the screens bound as delegates, and posts
 * a status-bar notification unless a bound screen already shows the chat or post the message is
 * about. Screens call bindGCMDelegate when they come forward and unbindGCMDelegate when they
 * leave; the static delegate list is the only state they share with the service. onMessage reads
 * the intent extras and the JSON content, calls every delegate, then returns early or hands
 * sender, text and ids to showNotification. getGCMdelegateId builds every delegate id from a type
 * tag plus an id, and onMessage matches screens to messages by that string.
 */
package com.melvalix.cinema;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public static final int NOTIFICATION_ID = 9999;
	public static final String NOTIFICATION_TAG_CHAT = "chat";
	public static final String NOTIFICATION_TAG_POST = "post";
	public static final String NOTIFICATION_TAG_OTHERS = "others";
	public static final int TYPE_CHAT = 0;
	public static final int TYPE_POST = 1;
	public static final int TYPE_OTHERS = 2;

	public static final String ID_ZEKIMAIN_ACTIVITY = "first";
	public static final String ID_NOTIFICATION_LIST = "notification";

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * handleMessage is called from onMessage on the service's worker thread, not the UI thread, so
	 * implementations post view work back as FirstActivity does with runOnUiThread.
	 */
	public static interface GCMDelegate {
		public abstract String getId();

		public void handleMessage(int code, JSONObject content, int chatBadge, int commentBadge);
	} // last GCMDelegate

	/**
	 * Shared by the UI thread (bind/unbind) and the service thread (onMessage); a copy-on-write
	 * list lets onMessage walk it while a screen binds or unbinds.
	 */
	private static CopyOnWriteArrayList<GCMDelegate> _delegates = new CopyOnWriteArrayList<GCMDelegate>();

	public GCMIntentService() {
		super(GCM_SENDER_ID);
	}

	/**
	 * Removing before adding keeps a delegate in the list at most once, so a screen resumed twice
	 * is still called once per message.
	 */
	public static void bindGCMDelegate(GCMDelegate delegate) {
		_delegates.remove(delegate);
		_delegates.add(delegate);
	}

	public static void unbindGCMDelegate(GCMDelegate delegate) {
		_delegates.remove(delegate);
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	/**
	 * Prefixes the id with the tag for its type, e.g. ("first", TYPE_POST) gives "postfirst"; a
	 * type other than the three constants returns null.
	 */
	public static String getGCMdelegateId(String id, int type) {
		String result = null;
		switch (type) {
		case TYPE_CHAT:
			result = NOTIFICATION_TAG_CHAT + id;
			break;
		case TYPE_POST:
			result = NOTIFICATION_TAG_POST + id;
			break;
		case TYPE_OTHERS:
			result = NOTIFICATION_TAG_OTHERS + id;
			break;
		}
		return result;
	}

	/*
	 * code : 메시지타입 코드 content : 메시지 전문 chatBadge : 채팅 뱃지 commentBadge : 알림 뱃지
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Only the receive action is handled; any other action falls through without notifying.
		if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {

			/** gcm data setting */
			final int code = Integer.parseInt(intent.getStringExtra("code"));
			// Content that is not valid JSON ends the message here, so neither delegates nor the
			// notification see it.
			JSONObject content = null;
			try {
				content = new JSONObject(intent.getStringExtra("content"));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String fromUser_userNo = content.optJSONObject("from").optString("userNo");
			String fromUser_userName = content.optJSONObject("from").optString("userName");
			String post_message = null;
			if (content.optJSONObject("comment") != null){
				post_message = content.optJSONObject("comment").optString("message");
			}

			String postId = content.optString("postId");
			String message = content.optString("message");
			String clickPosition = content.optString("internal_link");

			// A missing badge extra becomes -1, which delegates receive in place of a count.
			int chatBadge = (intent.getStringExtra("chatsBadge") != null) ? Integer.parseInt(intent
					.getStringExtra("chatsBadge")) : -1;
			int commentBadge = (intent.getStringExtra("notificationBadge") != null) ? Integer.parseInt(intent
					.getStringExtra("notificationBadge")) : -1;
			/** gcm data setting */

			boolean isBindDelegate = false;

			// Every delegate sees every message. A notification is posted only when no bound
			// delegate's id equals "chat" + sender userNo or "post" + postId: that screen is not open.
			for (GCMDelegate delegate : _delegates) {
				if (delegate != null) {
					delegate.handleMessage(code, content, chatBadge, commentBadge);

					if (delegate.getId().equals(getGCMdelegateId(fromUser_userNo, TYPE_CHAT))
							|| (delegate.getId().equals(getGCMdelegateId(postId, TYPE_POST)))) {
						isBindDelegate = true;
					}
				}
			}
			if (isBindDelegate == true) {
				return;
			}

			// Reached only when no bound screen matched the sender's chat or the post.
			showNotification(context, code, fromUser_userName, message, fromUser_userNo, postId, clickPosition);

			Log.e("getmessage", "getmessage:" +code+" / "+ content);
		}
	}

	@Override
	protected void onRegistered(Context context, String reg_id) {
		Log.e("키를 등록합니다.(GCM INTENTSERVICE)", reg_id);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e("키를 제거합니다.(GCM INTENTSERVICE)", "제거되었습니다.");
	}


	
	private void showNotification(Context context, int msgType, String fromPerson, String _fromMessage, String fromUser_userNo,
			String postId, String clickPosition) {
		// The ticker is cut to 40 characters plus "...", so a 55-character "name: message" shows
		// as 43 characters.
		String tickerText = String.format("%s: %s", fromPerson, _fromMessage);

		if (tickerText.length() > 40) {
			tickerText = tickerText.substring(0, 40) + "...";
		}

		Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
		final RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_bar);
		notification.contentView = contentView;

		/** notification bar */
		contentView.setImageViewResource(R.id.notifiImage, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.notifiText, _fromMessage);
		contentView.setTextViewText(R.id.notifiTime, GlobalSetting.CurrentDateTimeForNotificationBar());
		/** notification bar */

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// ARGB with full alpha, red and green and no blue, i.e. yellow, blinking 300 ms on and
		// 5000 ms off.
		notification.ledARGB = 0xffffff00;
		notification.ledOnMS = 300;
		notification.ledOffMS = 5000;

		// Tapping the notification starts FirstActivity in a new task, since the service has no
		// task of its own to launch into.
		Intent intent = new Intent(this, FirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.contentIntent = pendingIntent;
		NotificationManager mNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tag and id are fixed, so each new message replaces the previous notification instead of
		// stacking; cancelling first makes the ticker show again.
		String notificationTag = NOTIFICATION_TAG_POST;
		
		mNotiManager.cancel(notificationTag, NOTIFICATION_ID);
		mNotiManager.notify(notificationTag, NOTIFICATION_ID, notification);
	} // last showNotification()

} // last class GCMIntentService
