/*
 * Checks the app's two network entry points against the test backend. The asynchronous invite post
 * is checked through the status in its JSON reply. The synchronous URL check is checked on three
 * targets.
 */
package com.melvalix.cinema.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melvalix.cinema.AppTestSupport;
import com.melvalix.cinema.network.packet.PersonInvite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.melvalix.cinema.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MobileApiTest {
	@Before
	public void startBackend() throws Exception {
		AppTestSupport.backend();
	}

	/**
	 * Posts the invite and idles until the handler has stored a body, then returns that body's
	 * status field; only the first answer is read.
	 */
	private static int invite(String phones, String email) throws Exception {
		final List<String> kAnswers = new ArrayList<String>();
		new AsyncMobileApi(RuntimeEnvironment.getApplication()).postInvite(new PersonInvite(phones, email, "Come and watch"),
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					kAnswers.add(content);
				}
			});
		AppTestSupport.idleUntil(() -> !kAnswers.isEmpty());
		return new JSONObject(kAnswers.get(0)).getInt("status");
	}

	@Test
	public void inviteReachesTheBackendAndItsAnswerTheHandler() throws Exception {
		// Status 0 means the backend accepted the invite; a non-zero status means it was refused.
		assertEquals(0, invite("01012345678", ""));
		assertTrue("no phone and no e-mail is refused", invite("", "") != 0);
	}

	@Test
	public void testUrlIsTrueOnlyForOk() {
		// testUrl must be true only for a reachable page: a missing page and an unknown host both
		// give false with the same 3000 argument.
		assertTrue(SyncMobileApi.testUrl("https://media-host.example/", 3000));
		assertFalse(SyncMobileApi.testUrl("https://media-host.example/none.aspx", 3000));
		assertFalse(SyncMobileApi.testUrl("https://unreachable.invalid/", 3000));
	}
}
