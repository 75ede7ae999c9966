/*
 * Notifies GlobalEvent of creation and then shows the settings popup layout; the class holds no
 * state and no handlers of its own.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.os.Bundle;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.R;

public class SettingPopup extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GlobalEvent.dispatchActivityOnCreate(this);
        
        setContentView(R.layout.popup_setting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
