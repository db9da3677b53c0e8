/*
 * Screen for entering a correction to the sum. OK stores the entered value in Global_vars and
 * closes, and Cancel closes without changes. Text that does not parse as a number stores 0, so an
 * empty field clears an earlier correction. onResume records this screen through
 * MenuActivity.writeLastActivity.
 */
package com.draremex.other;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;

import taxitime.drivernew.R;

public class TrackerSumCorrect extends Activity {	
	Global_vars gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_sum_correct);
		gv=(Global_vars)getApplicationContext();
    }
    
    public void okClick(View v){
		EditText editSum=(EditText)findViewById(R.id.editSum);
		// пишем поправку к сумме
		try {
			gv.setSumm_correct(Double.parseDouble(editSum.getText().toString()));
		} catch (NumberFormatException nfe) {
			gv.setSumm_correct(0);
		}
    	finish();
    }
    
    public void onResume() {      
        MenuActivity.writeLastActivity(getBaseContext(), TrackerSumCorrect.class);
        super.onResume();
    }
    
    public void cancelClick(View v){
    	finish();
    }
}
