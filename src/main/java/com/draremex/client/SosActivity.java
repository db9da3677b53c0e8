/*
 * Asks the user to confirm an SOS. "Yes" stores the "&set_sos=1" query in Global_vars through
 * setURL_sos and closes the screen; "No" just closes it. Text sizes are scaled from the shared
 * text-size setting.
 */
package com.draremex.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;

public class SosActivity extends Activity {
	
	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sos);
        
        gv = (Global_vars)getApplicationContext();
        TextView text_t_ask_sos = (TextView)findViewById(R.id.text_t_ask_sos);
        // Integer arithmetic treats the setting as a percentage: a text size of 100 gives 20 sp
        // here and 14 sp on the buttons.
        text_t_ask_sos.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*20/100);
        Button btn_yes = (Button) findViewById(R.id.btn_yes);
        btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
        Button btn_no = (Button) findViewById(R.id.btn_no);
        btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
	}

	
	public void btn_yes(View view) {
		gv.setURL_sos("&set_sos=1");
		finish();
	}

	public void btn_no(View view) {
		finish();
	}
}
