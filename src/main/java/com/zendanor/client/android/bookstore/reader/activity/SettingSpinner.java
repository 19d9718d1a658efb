/*
 * A Spinner whose dialog item click reopens the drop-down instead of running the default handling.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SettingSpinner extends Spinner {
    public SettingSpinner(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        // Posting defers performClick until the current click has been handled, so the pop-up
        // opens again afterward.
        post(new Runnable(){
            @Override
            public void run() {
        	dropDownPopUp();
            }
        });    
    }
    
    public void dropDownPopUp(){
	performClick();
    }
}
