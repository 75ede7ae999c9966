/*
 * Opens three screens and checks that each shows its own title string as the first text of its
 * layout.
 */
package com.melvalix.cinema.screen.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvalix.cinema.AppTestRunner;
import com.melvalix.cinema.R;
import com.melvalix.cinema.screen.event.GiftLottoEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class InfoScreensTest {
	private static void showsTitle(Class<? extends Activity> screen, int title) {
		final Activity kActivity = Robolectric.buildActivity(screen).setup().get();
		final ViewGroup kContent = (ViewGroup) kActivity.findViewById(android.R.id.content);
		// Reaches the title by position: the content's first child must be a ViewGroup whose first
		// child is the title TextView, or the cast or the comparison fails.
		assertEquals(kActivity.getString(title), ((TextView) ((ViewGroup) kContent.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void noticeSettingAndGiftScreensShowTheirTitles() {
		showsTitle(NoticePopup.class, R.string.notice_popup__title);
		showsTitle(SettingPopup.class, R.string.setting_popup__title);
		showsTitle(GiftLottoEvent.class, R.string.giftlotto_event__title);
	}
}
