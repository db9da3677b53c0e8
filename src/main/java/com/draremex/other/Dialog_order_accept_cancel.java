/*
 * Asks the driver to confirm refusing the order shown by Dialog_order_accept, or by
 * Dialog_order_accept_adv when the "advanced" extra is true. Yes queues a take_order=5 request in
 * gv, saves the take-order queue to a private file, and finishes the order screen through its
 * static fields before closing itself. No just closes.
 */
package com.draremex.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import taxitime.drivernew.R;

public class Dialog_order_accept_cancel extends Activity {

	Global_vars gv;
	/**
	 * Taken from the "advanced" extra. It stays false when no extras are present, which selects
	 * Dialog_order_accept.
	 */
	boolean advanced = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_cancel);
		gv = (Global_vars) getApplicationContext();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			advanced = extras.getBoolean("advanced");
		}

		TextView text_cancel = (TextView) findViewById(R.id.text_cancel);
		text_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*20)/100);

		Button btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*14)/100);

		Button btn_no = (Button) findViewById(R.id.btn_no);
		btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*14)/100);
	}

	public void btn_yes(View v) {

		// Queue the order refusal
		int i = 0;
		// Finds the first null slot, or the last slot when none is null. The refusal is written
		// there with a random id from 0 to 998 at the same index in the parallel id list.
		for (i=0; gv.getURL_take_order_list()[i]!=null && i<gv.getURL_take_order_list().length-1; i++);
		gv.getURL_take_order_list()[i] = "&take_order=5&id_order="+gv.getOrder_assigned()[0][0];

		Random take_order_id = new Random();
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));

		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);

		// Saved straight away so that the queued refusal is also kept in the take-order file.
		writeOrderListToFile(gv.getF_take_order());
		// Close the order dialog that opened this one
		if (!advanced){
			Dialog_order_accept.active=false;
			Dialog_order_accept.timer=null;
			Dialog_order_accept.activity.finish();
		} else {
			Dialog_order_accept_adv.active=false;
			Dialog_order_accept_adv.timer=null;
			Dialog_order_accept_adv.activity.finish();
		}

		finish();
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), Dialog_order_accept_cancel.class);
		super.onResume();
	}

	/**
	 * take order list to file
	 * @param file_name - file name
	 */
	public void writeOrderListToFile(String file_name) {

		try {

			FileOutputStream fos;
			// The name picks which pair of parallel lists is written. A name that matches neither
			// file writes nothing.
			if (file_name.equals(gv.getF_take_order())){
				fos = openFileOutput(gv.getF_take_order(),Context.MODE_PRIVATE);

				String orders = "";
				// Entries become "url|id|" lines joined by \r\n, stopping at the first null. Two
				// entries give "A|12|\r\nB|7|". MODE_PRIVATE replaces any earlier content of the
				// file.
				for (int i = 0; i < gv.getURL_take_order_list().length && gv.getURL_take_order_list()[i]!=null; i++) {
					if (orders == "")
						orders = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
					else
						orders = orders + "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
				}

				fos.write(orders.getBytes());
				fos.close();
			}else if (file_name.equals(gv.getF_left_order())){
				fos = openFileOutput(gv.getF_left_order(),Context.MODE_PRIVATE);

				String orders = "";
				for (int i = 0; i < gv.getURL_left_order().length && gv.getURL_left_order()[i]!=null; i++) {
					if (orders == "")
						orders = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
					else
						orders = orders + "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
				}

				fos.write(orders.getBytes());
				fos.close();
			}

				
			} catch (FileNotFoundException e) {
				
			} catch (IOException e) {
				e.printStackTrace();
			}

	}	
	
	public void btn_no(View v) {
		finish();
	}

}
