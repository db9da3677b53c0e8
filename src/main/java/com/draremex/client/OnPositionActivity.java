/*
 * Confirms the order picked on another screen, which arrives as intent extras: id_list, a row
 * index into my order list, and id_order_select. On yes, send_track_data first reports the work
 * that was being tracked, if any. The selected row then becomes the active order, and a
 * take_order=2 request with a random tag is queued and saved to a file. Trip counters are reset
 * and the order-wait screen opens. After yes, this screen and any open OrderActivity are closed;
 * no only closes this one.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class OnPositionActivity extends Activity {
	
	/**
	 * Row index from the extras, defaulting to 0.
	 */
	int id_list = 0;
	/**
	 * Set from the extras when they exist.
	 */
	String id_order_select = "0";
	Global_vars gv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.on_position);
		gv = (Global_vars) getApplicationContext();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id_list = extras.getInt("id_list");
			id_order_select = extras.getString("id_order_select");
		}
		TextView text_on_position = (TextView) findViewById(R.id.text_on_position);
		// Text sizes follow the configured percentage: 20% for the prompt and 14% for the buttons.
		text_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(gv.getTextSize() * 20) / 100);
		Button btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(gv.getTextSize() * 14) / 100);
		Button btn_no = (Button) findViewById(R.id.btn_no);
		btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(gv.getTextSize() * 14) / 100);
	}
	
	@Override
	protected void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(),
				OnPositionActivity.class);
		super.onResume();
	}
	
	public void btn_yes(View v) {
		// write order
		if (gv.getMy_order_list() != null
				&& gv.getMy_order_list().length > id_list) {
			
			// Must run before the active order is replaced, because it compares against the
			// current active order and reports on it.
			send_track_data();
			
			gv.setMy_order_active(new String[gv.getMy_order_list()[id_list].length]);
			// The second call sets the list row itself as the active order.
			gv.setMy_order_active(gv.getMy_order_list()[id_list]);

			int i = 0;
			// First free slot. A full queue overwrites its last entry.
			while (gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1) {
				i++;
			}
			
			gv.getURL_take_order_list()[i] = "&take_order=2&id_order="
					+ id_order_select;

			// A random tag from 0 to 998 is stored at the same index in the parallel id list and
			// saved alongside the request.
			Random take_order_id = new Random();
			gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
			writeOrderListToFile(gv.getF_take_order());
			gv.setId_order_select(id_order_select);
			// Resets distance, waiting and fare counters and the extra-tariff flags, so the new
			// order starts from zero.
			gv.setTracker_on(false);
			gv.setTime_client_wait(0);
			gv.setTime_wait(0);
			gv.setTime_wait_to_wait(0);
			gv.setTime_waiting(false);
			gv.setSumm_dist(0);
			gv.setSumm_correct(0);
			gv.setSumm_dist_min(0);
			gv.setSumm_area_add(0);
			gv.setSumm_tarif_add(0);
			gv.setTarif_add_changed_by_driver(false);
			if(gv.getTarif_add() != null){
				for(int n=0;n<gv.getTarif_add().length;n++){
					gv.getTarif_add()[n] = false;
				}
			}
			gv.setArea_in(null);
			gv.setDistance(0);
			// Переходим на окно OrderWait
			Intent intent = new Intent(this, OrderWaitActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
		// Runs on both paths, including an out-of-range index.
		finish();
		// закрываем окно выбора заказов/окно принятого заказа - больше не работаем по двум
		if (OrderActivity.activity != null) {
			OrderActivity.activity.finish();
		}
	}
	
	public void btn_no(View v) {
		finish();
	}
	
	/**
	 * Does nothing unless the tracker is on. If another order is active, it queues take_order=6
	 * with distance, wait time, final price and bonus, clears the active order and saves the file.
	 * If no order is active and the static isLeftOrder flag is set, it queues a left-order report,
	 * clears the flag and saves the left-order file. If the active order is the selected one,
	 * nothing happens.
	 */
	private void send_track_data() {
		/* Отправляем данные на сервер */
		if (gv.isTracker_on() == true) {
		// Если есть активный (принятый) заказ и это не выбранный заказ, сохраняем по нему статистику
			if (gv.getMy_order_active() != null) {
				if(!gv.getMy_order_active()[0].equals(gv.getMy_order_list()[id_list][0])){
					int i = 0;
					while (gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1) {
						i++;
					}
					gv.getURL_take_order_list()[i] = "&take_order=6&id_order="
							+ gv.getMy_order_active()[0] + "&distance_fact="
							+ Double.toString(gv.getDistance())
							+ "&time_wait_fact="
							+ Integer.toString(gv.getTime_wait())
							+ "&price_fact="
							+ Double.toString(gv.getSumm_finish())
							+ "&bonus_summ_fact="
							+ gv.getSumm_bonus_fact();
					Random take_order_id = new Random();
					gv.getURL_take_order_id_list()[i] = String
							.valueOf(take_order_id.nextInt(999));
					gv.setMy_order_active(null);
					writeOrderListToFile(gv.getF_take_order());
				}
			} else {
				// если у нас есть свободный заказ - сохраняем его, по заказам не меняем
				if (Global_vars.isLeftOrder) {
					int i = 0;
					while (gv.getURL_left_order()[i] != null && i < gv.getURL_left_order().length-1) {
						i++;
					}
					gv.getURL_left_order()[i] = "&set_left_order=1&distance_fact_l="
							+ Double.toString(gv.getDistance())
							+ "&time_wait_fact_l="
							+ Integer.toString(gv.getTime_wait())
							+ "&price_fact_l="
							+ Double.toString(gv.getSumm_finish())
							+ "&car_type_l=" + gv.getTarif_list()[gv.getTarif_select() + 1][6];
					Global_vars.isLeftOrder = false;
					Random order_left_id = new Random();
					gv.getURL_left_order_id()[i] = String.valueOf(order_left_id
							.nextInt(999));
					writeOrderListToFile(gv.getF_left_order());
				}
			}
		}
	}
	
	/*       write data         */
	public void writeOrderListToFile(String file_name) {
		try {
			if (file_name.equals(gv.getF_take_order())) {
				FileOutputStream fos = openFileOutput(
						gv.getF_take_order(), Context.MODE_PRIVATE);
				String orders = "";
				for (int i=0;i<gv.getURL_take_order_list().length;i++) {
					if (gv.getURL_take_order_list()[i] != null) {
						if(orders == ""){
							orders = gv.getURL_take_order_list()[i] + "|"
									+ gv.getURL_take_order_id_list()[i] + "|";
						} else {
							orders += "\r\n" + gv.getURL_take_order_list()[i] + "|"
								+ gv.getURL_take_order_id_list()[i] + "|";
						}
					} else {
						break;
					}
				} 
				    // getBytes uses the platform default charset.
				    fos.write(orders.getBytes());
		    	fos.close();
			} else if (file_name.equals(gv.getF_left_order())) {
				FileOutputStream fos = openFileOutput(
						gv.getF_left_order(), Context.MODE_PRIVATE);
				String orders = "";
				for (int i=0;i<gv.getURL_left_order().length;i++) {
					if (gv.getURL_left_order()[i] != null) {
						if(orders == ""){
							orders = gv.getURL_left_order()[i] + "|"
									+ gv.getURL_left_order_id()[i] + "|";
						} else {
							orders += "\r\n" + gv.getURL_left_order()[i] + "|"
								+ gv.getURL_left_order_id()[i] + "|";
						}
					} else {
						break;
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
}
