/*
 * Asks the driver to confirm that the client has boarded; "yes" starts the trip and "no" only
 * closes the dialog. On yes it queues a take-order request in the shared pending list and persists
 * that list to a file. It then resets every trip meter and price in Global_vars and finds the
 * start price for the area containing the current location. Finally it opens TrackerActivity and
 * closes the waiting screen along with its saved state. The tariff must be set before
 * getPrice_start reads it.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.TrackerAction;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ClientInActivity extends Activity {

	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_in_message);

		gv = (Global_vars) getApplicationContext();

		TextView text_client_in_message = (TextView) findViewById(R.id.text_client_in_message);
		text_client_in_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * gv.getTextSize() / 100);

		Button btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);

		Button btn_no = (Button) findViewById(R.id.btn_no);
		btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);

	}

	public void btn_yes(View v) {
		int i;
		Random take_order_id = new Random();

		// find the first free slot in the pending request list
		for (i = 0; gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1; i++);

		// If no slot is null the loop ends at the last index and that entry is replaced; the
		// matching id is a random number from 0 to 998 stored at the same index.
		gv.getURL_take_order_list()[i] = "&take_order=" + 3 + "&id_order="
				+ gv.getId_order_select();
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));

		// Saves the whole pending list right away so the queued request is kept on disk.
		writeOrderListToFile(gv.getF_take_order());

		// Column 5 of the active order holds a 1-based tariff number, so "2" selects tariff index
		// 1.
		gv.setTarif_select(Integer.parseInt(gv.getMy_order_active()[5])-1);

		gv.setTracker_on(true);

		gv.setTime_order_wait(0);
		gv.setTime_wait_to_wait(0);
		gv.setTime_waiting(false);
		gv.setDistance(0);
		gv.setPlay_sound(2);
		gv.setSumm_dist(0.0);
		gv.setSumm_correct(0.0);
		gv.setSumm_dist_min(0.0);
		gv.setSumm_area_add(0.0);
		gv.setSumm_tarif_add(0.0);
		gv.setTarif_add_changed_by_driver(false);
		// Zeroed before getPrice_start, so the start price stays 0 when the location lies in no
		// known area.
		gv.setPrice_start(0);
		gv.setPrice_finish(0);
		gv.setSumm_bonus_fact(0);
		gv.setSumm_finish_with_bonuses(0);

		getPrice_start();

		if (gv.getTarif_add() != null) {
			for (int n = 0; n < gv.getTarif_add().length; n++) {

				gv.getTarif_add()[n] = false;

			}
		}

		gv.setArea_in(null);

		Intent intent = new Intent(this, TrackerActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);

		// Finishes the waiting screen through its static reference after the tracker is launched,
		// then clears its flag and stored data so it is not restored.
		OrderWaitActivity.activity.finish();
		gv.setOrderWaitActive(false);
		clearOrderWaitData();
		finish();
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), ClientInActivity.class);
		super.onResume();
	}

	public void clearOrderWaitData() {
		// clear removes every key, then defaults are written back; apply saves in the background.
		SharedPreferences sp = getSharedPreferences("OrderWaitData", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		ed.putString("My_order_active", null);
		ed.putInt("Time_client_wait", 0);
		ed.putInt("Time_wait", 0);
		ed.putBoolean("OrderWaitActive", false);
		ed.putString("Id_order_select", "0");
		ed.apply();

	}

	/**
	 * Each area row holds an id in column 0 followed by coordinate pairs. A row of 7 values gives
	 * three vertices, with X from columns 1, 3, 5 and Y from 2, 4, 6. Coordinates are scaled by
	 * 100000 and truncated to ints, and the current longitude and latitude are scaled the same way
	 * before the polygon test.
	 */
	private void getPrice_start() {

		int[] X;
		int[] Y;

		if (gv.getArea_border() != null) {

			for (int i = 0; i < gv.getArea_border().length; i++) {

				X = new int[(gv.getArea_border()[i].length - 1) / 2];
				Y = new int[(gv.getArea_border()[i].length - 1) / 2];

				for (int n = 1; n < gv.getArea_border()[i].length; n++) {
					if (n % 2 == 0) {
						X[n / 2 - 1] = (int) (Double.parseDouble(gv.getArea_border()[i][n - 1]) * 100000);
						Y[n / 2 - 1] = (int) (Double.parseDouble(gv.getArea_border()[i][n]) * 100000);

					}
				}

				if (TrackerAction.in_or_out_of_polygon(X, Y,
						(int) (gv.getLongitude() * 100000), (int) (gv.getLatitude() * 100000))) {

					if (gv.getTarif_area() != null) {
						for (int r = 0; r < gv.getTarif_area().length; r++) {
							// A tariff-area row matches on area id in column 1 and 1-based tariff
							// in column 0, and needs a fifth column for the price; when several
							// rows match, the last one wins.
							if (gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0])
									&& gv.getTarif_area()[r][0].equals(String.valueOf(gv
											.getTarif_select() + 1))
									&& gv.getTarif_area()[r].length > 4) {

								gv.setPrice_start(Double
										.parseDouble(gv.getTarif_area()[r][4]));

							}
						}
					}else{
						gv.setTarif_area(null);
					}

				}
			}
		}
	}

	/**
	 * Rewrites the named file in full with one "request|id|" entry per line, joined by "\r\n" and
	 * stopping at the first null slot. A name matching neither file writes nothing, and a file
	 * that cannot be opened is ignored.
	 */
	public void writeOrderListToFile(String file_name) {
		FileOutputStream fos = null;
		String orders = "";

		try {

			int i;

			if (file_name.equals(gv.getF_take_order())) {

				fos = openFileOutput(gv.getF_take_order(), Context.MODE_PRIVATE);

					for (i = 0; i < gv.getURL_take_order_list().length
							&& gv.getURL_take_order_list()[i] != null; i++) {

						// orders holds the initial empty literal only before the first entry, so
						// the first entry gets no leading line break.
						if (orders == "") {
							orders = gv.getURL_take_order_list()[i] + "|"
									+ gv.getURL_take_order_id_list()[i] + "|";
						} else {
							orders = orders + "\r\n" + gv.getURL_take_order_list()[i] + "|"
									+ gv.getURL_take_order_id_list()[i] + "|";
						}

					}

					fos.write(orders.getBytes());
					fos.close();

			} else if (file_name.equals(gv.getF_left_order())) {

				fos = openFileOutput(gv.getF_left_order(), Context.MODE_PRIVATE);

					for (i = 0; i < gv.getURL_left_order().length
							&& gv.getURL_left_order()[i] != null; i++) {

						if (orders == "") {
							orders = gv.getURL_left_order()[i] + "|"
									+ gv.getURL_left_order_id()[i] + "|";
						} else {
							orders = orders + "\r\n" + gv.getURL_left_order()[i] + "|"
									+ gv.getURL_left_order_id()[i] + "|";
						}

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
