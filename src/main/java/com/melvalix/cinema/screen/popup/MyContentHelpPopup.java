/*
 * Shows the help layout as its own activity, reports its creation to GlobalEvent, and closes when
 * the area bound to onClickTotalArea is tapped.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.R;

public class MyContentHelpPopup extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        GlobalEvent.dispatchActivityOnCreate(this);

        setContentView(R.layout.popup_mycontenthelp);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }



    public void onClickTotalArea(View v) {

        finish ();

    }
    
    
}
