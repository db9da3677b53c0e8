/*
 * Shows an SOS alert built from gv.getCall_sos(), a "/"-separated string whose element 1 is put
 * into the title and reused on Yes. Yes sets gv's call position and opens MapForm in a new task.
 * No or Back just close the screen.
 */
package com.draremex.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draremex.client.MapForm;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;

import taxitime.drivernew.R;

public class Dialog_sos extends Activity {

	Global_vars gv;
	String[] message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sos_dialog);
		gv = (Global_vars) getApplicationContext();
		// An empty SOS string closes the screen at once, and the return skips the split below.
		if ("".equals(gv.getCall_sos())){ finish(); return; }
 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		message = gv.getCall_sos().split("/");

		setTitle(message[1] + getString(R.string.t_ask_for_help));

		TextView sos_text = (TextView) findViewById(R.id.textSOS);
		sos_text.setText(R.string.t_ask_help);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
		    return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	public void btnSosYes(View v) {

		// Element 1 becomes the "&call_position=" parameter before the map opens.
		gv.setCall_position("&call_position=" + message[1]);
		Intent dialogIntent = new Intent(getBaseContext(), MapForm.class);
		// NEW_TASK is required because the activity is started through the application context.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(dialogIntent);
		finish();
	}

		@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), Dialog_sos.class);
		super.onResume();
	}

	public void btnSosNo(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
