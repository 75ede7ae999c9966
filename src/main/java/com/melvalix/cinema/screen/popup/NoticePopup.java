/*
 * Displays the notice layout as a plain activity and reports its creation to GlobalEvent; it
 * defines no click handlers.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.os.Bundle;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.R;

public class NoticePopup extends Activity {

	@Override
    protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		GlobalEvent.dispatchActivityOnCreate(this);

		setContentView( R.layout.popup_notice );

    }

	@Override
    protected void onDestroy() {

		super.onDestroy();

    }

}
