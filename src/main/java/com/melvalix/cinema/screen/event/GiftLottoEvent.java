/*
 * Shows a static gift lottery screen from the event_giftlotto layout, after passing the new
 * Activity to GlobalEvent.dispatchActivityOnCreate.
 */
package com.melvalix.cinema.screen.event;

import android.app.Activity;
import android.os.Bundle;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.R;

public class GiftLottoEvent extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalEvent.dispatchActivityOnCreate(this);
		setContentView(R.layout.event_giftlotto);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
