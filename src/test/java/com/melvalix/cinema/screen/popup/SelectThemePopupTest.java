/*
 * Checks the theme list per device language, set through Config qualifiers. English gets six
 * themes, Chinese two more and Japanese one more, and a tap returns the chosen drawable id.
 */
package com.melvalix.cinema.screen.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.screen.MovieShootingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melvalix.cinema.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class SelectThemePopupTest {
	private static ListView open(SelectThemePopup popup) {
		return (ListView) popup.findViewById(R.id.theme_popup__apps_listview);
	}

	private static SelectThemePopup popupForDeviceLanguage() {
		// Applies the app's locale setting to the application before the popup is built.
		GlobalSetting.setLocale(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(SelectThemePopup.class).setup().get();
	}

	@Test
	@Config(qualifiers = "en")
	public void aTapReturnsTheThemeOfThatRow() {
		final SelectThemePopup kPopup = popupForDeviceLanguage();
		final ListView kList = open(kPopup);
		assertEquals(6, kList.getAdapter().getCount());
		// Position 4, the fifth row, returns theme_05 with RESULT_OK and finishes the popup.
		kList.performItemClick(null, 4, 0);
		assertTrue(kPopup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(kPopup).getResultCode());
		assertEquals(R.drawable.theme_05, shadowOf(kPopup).getResultIntent().getIntExtra(MovieShootingActivity.THEME_RES_ID, 0));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseAddsTwoThemes() {
		final ListView kList = open(popupForDeviceLanguage());
		assertEquals(8, kList.getAdapter().getCount());
		// The Chinese themes come after the six shared ones, so index 7 is the last of eight;
		// Chinese also makes theme_zh_01 the default.
		assertEquals(R.drawable.theme_zh_02, kList.getAdapter().getItem(7));
		assertEquals(R.drawable.theme_zh_01, SelectThemePopup.getDefaultThemeResourceIdForLocale());
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseAddsOneTheme() {
		final ListView kList = open(popupForDeviceLanguage());
		assertEquals(7, kList.getAdapter().getCount());
		// The Japanese theme is the seventh and last item.
		assertEquals(R.drawable.theme_ja_01, kList.getAdapter().getItem(6));
	}
}
