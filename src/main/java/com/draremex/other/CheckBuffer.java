/*
 * Shows a non-cancelable wait dialog while a background loop polls once a second until the first
 * slot of both the take-order and left-order request lists is null. It then stops the service,
 * clears the work flag, finishes the menu activity and ends the process.
 */
package com.draremex.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.draremex.client.MenuActivity;
import com.draremex.client.ServiceAction;
import com.draremex.data.Global_vars;

import java.util.concurrent.TimeUnit;

import taxitime.drivernew.R;

public class CheckBuffer extends AsyncTask<Void, Void, Void> {
	ProgressDialog dialog;
	Global_vars gv;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = ProgressDialog.show(MenuActivity.context, "",
				MenuActivity.context.getResources().getString(R.string.t_please_wait_before_exit), true, false);
		gv = (Global_vars)MenuActivity.context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Only slot 0 of each list is checked; the loop ends once both are null.
		while(gv.getURL_take_order_list()[0]!=null || gv.getURL_left_order()[0]!=null){
			try {
				TimeUnit.SECONDS.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);	
		dialog.dismiss();
		MenuActivity.context.stopService(new Intent(MenuActivity.context, ServiceAction.class));
		gv.setWork_application(0);
		MenuActivity.activity.finish();
		System.exit(1);
	}

}
