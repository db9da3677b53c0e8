/*
 * Shows a yes/no prompt for an order picked from the shared order list, which OrderActivity's
 * screen passes in as an index and an order id. Yes reports the trip that was active before, makes
 * the picked order active, queues a take-order request with a random id and saves that queue to a
 * private file. It then resets the trip counters, finds the start price from the area polygon
 * around the current position and opens TrackerActivity. All state lives in the Global_vars
 * application object, and send_track_data must run before the active order is replaced because it
 * reports that earlier order.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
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

public class ClientInActivityMyOrder  extends Activity {
	
	Global_vars gv;
	/**
	 * Row index into gv.getMy_order_list() and the order id sent with the request; both keep these
	 * defaults when the intent has no extras.
	 */
	int id_list=0;
	String id_order_select="0";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_in_message);
		
		gv=((Global_vars) getApplicationContext());
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{	
			id_list=extras.getInt("id_list");
			id_order_select=extras.getString("id_order_select");
		}
		
		TextView text_client_in_message=(TextView)findViewById(R.id.text_client_in_message);
   	 	// Sizes are percentages of the shared base size: a base of 100 gives a 20sp message and
   	 	// 14sp buttons.
   	 	text_client_in_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*20/100);
   	 	
		Button btn_yes=(Button)findViewById(R.id.btn_yes);
		btn_yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		Button btn_no=(Button)findViewById(R.id.btn_no);
		btn_no.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		
	}
	
	@Override
    protected void onResume() {

		MenuActivity.writeLastActivity(getBaseContext(), ClientInActivityMyOrder.class); //Запись активити в лог
		super.onResume();
	};
	
	public void btn_yes(View v) {
		// Only a non-null list with id_list in range starts the order; otherwise the code falls
		// through and just closes the screen.
		if (gv.getMy_order_list()!=null) {
			if (gv.getMy_order_list().length > id_list) {
				// Runs first because it compares and reports the order that is still active.
				send_track_data();

				int i=0;

				// The second call replaces the array passed by the first, so the active order
				// becomes the row at id_list.
				gv.setMy_order_active(new String[gv.getMy_order_list()[id_list].length]);
				gv.setMy_order_active(gv.getMy_order_list()[id_list]);

				// Column 5 holds a 1-based tariff number stored here 0-based, so "3" becomes 2;
				// getPrice_start and send_track_data add 1 back.
				gv.setTarif_select(Integer.parseInt(gv.getMy_order_active()[5])-1);

				// Finds the first null slot in the pending take-order queue. The queue is filled
				// from the front and written out up to the first null; a full queue reuses its last slot.
				while (gv.getURL_take_order_list()[i]!=null && i<gv.getURL_take_order_list().length-1) {i++;}
				// The request string and its random id (0 to 998) share index i, and
				// writeOrderListToFile writes them out as a pair.
				gv.getURL_take_order_list()[i]="&take_order=7&id_order="+id_order_select;
				Random take_order_id = new Random();
				gv.getURL_take_order_id_list()[i]=String.valueOf(take_order_id.nextInt(999));
				writeOrderListToFile(gv.getF_take_order());

				gv.setId_order_select(id_order_select);
				// Clears every counter of the previous trip so the tracker starts from zero.
				gv.setTime_client_wait(0);
				gv.setTime_wait(0);
				gv.setTime_order_wait(0);

				gv.setTracker_on(true);
				gv.setTime_wait_to_wait(0);
				gv.setTime_waiting(false);
				gv.setSumm_dist(0);
				gv.setSumm_correct(0);
				gv.setSumm_dist_min(0);
				gv.setSumm_area_add(0);
				gv.setSumm_tarif_add(0);
				gv.setPrice_start(0);
				gv.setPrice_finish(0);
				gv.setSumm_bonus_fact(0);
				gv.setSumm_finish_with_bonuses(0);
				gv.setTarif_add_changed_by_driver(false);

				// Must follow setPrice_start(0) and setTarif_select: it sets a price only when an
				// area and tariff match, otherwise the start price stays 0.
				getPrice_start();

				if(gv.getTarif_add()!=null){
					for (int n=0; n < gv.getTarif_add().length; n++){
						gv.getTarif_add()[n]=false;
					}
				}

				gv.setArea_in(null);

				gv.setDistance(0);
				gv.setPlay_sound(2);

				Intent intent = new Intent(this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				this.finish();
			}
		}

		// Runs on every path, and also closes the order list screen when its static reference is
		// set.
		finish();
		if (OrderActivity.activity != null) {OrderActivity.activity.finish();}
	}

	public void btn_no(View v) {
		this.finish();
	}

	/**
	 * Each area_border row is an area id followed by coordinate pairs; every polygon that holds
	 * the current position is checked against tarif_area, so a later match overwrites an earlier
	 * price.
	 */
	private void getPrice_start(){
		int i,n,r;
		int[] X, Y;
		if(gv.getArea_border()!=null) {
			for(i=0; i<gv.getArea_border().length; i++) {
				X = new int[(gv.getArea_border()[i].length-1)/2];
				Y = new int[(gv.getArea_border()[i].length-1)/2];
				for (n = 1; n<gv.getArea_border()[i].length; n++)
				{
					// Even n takes the pair at n-1 and n: a row of length 7 (id plus 3 pairs)
					// fills indexes 0, 1, 2 at n = 2, 4, 6. Values are scaled by 100000 and
					// truncated, so 44.123456 becomes 4412345.
					if (n%2==0)
					{
						X[n/2-1] = (int)(Double.parseDouble(gv.getArea_border()[i][n-1])*100000);
						Y[n/2-1] = (int)(Double.parseDouble(gv.getArea_border()[i][n])*100000);
					}
				}

				if (TrackerAction.in_or_out_of_polygon(X, Y,(int)(gv.getLongitude()*100000),(int)(gv.getLatitude()*100000)))
				{
					if(gv.getTarif_area()!=null) {
						for (r = 0; r < gv.getTarif_area().length; r++)
						{
							// A tarif_area row matches on column 1 (area id) and column 0 (1-based
							// tariff); column 4, when present, is the start price.
							if (gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0]) && gv.getTarif_area()[r][0].equals(String.valueOf(gv.getTarif_select()+1)))
							{
								if (gv.getTarif_area()[r].length>4)
								{
									gv.setPrice_start(Double.parseDouble(gv.getTarif_area()[r][4]));
								}
							}
						}
					} else {
						gv.setTarif_area(null);
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless the tracker is on. If the picked order is already active, nothing is
	 * queued. A different active order gets a take_order=6 report with its distance, waiting time,
	 * price and bonus and is then cleared. With no active order but the left-order flag set, a
	 * left-order report is queued instead, using column 6 of tariff row tarif_select+1.
	 */
	private void send_track_data() {
		int i=0;
		if (gv.isTracker_on())
		{
			if (gv.getMy_order_active()!=null)
			{
				if (gv.getMy_order_active()[0].equals(gv.getMy_order_list()[id_list][0]))
				{
					return;
				}
				else
				{
					//Посылаем на сервер результаты поездки
					while (gv.getURL_take_order_list()[i]!=null && i<gv.getURL_take_order_list().length-1) {i++;}
					gv.getURL_take_order_list()[i]="&take_order=6&id_order="+gv.getMy_order_active()[0]+
							"&distance_fact="+Double.toString(gv.getDistance())+
							"&time_wait_fact="+Integer.toString(gv.getTime_wait())+
							"&price_fact="+Double.toString(gv.getSumm_finish())+
							"&bonus_summ_fact="+gv.getSumm_bonus_fact();
					Random take_order_id = new Random();
					gv.getURL_take_order_id_list()[i]=String.valueOf(take_order_id.nextInt(999));

					gv.setMy_order_active(null);
					writeOrderListToFile(gv.getF_take_order());
				}
			}
			else
			{
				if (gv.isLeftOrder)
				{
					//Посылаем на сервер результаты принудительного прекращения работы предыдущей машины
					while (gv.getURL_left_order()[i]!=null && i<gv.getURL_left_order().length-1) {i++;}
					gv.getURL_left_order()[i]="&set_left_order=1"+
							"&distance_fact_l="+Double.toString(gv.getDistance())+
							"&time_wait_fact_l="+Integer.toString(gv.getTime_wait())+
							"&price_fact_l="+Double.toString(gv.getSumm_finish())+
							"&car_type_l="+gv.getTarif_list()[gv.getTarif_select()+1][6];
					gv.isLeftOrder=false;
					Random order_left_id = new Random();
					gv.getURL_left_order_id()[i]=String.valueOf(order_left_id.nextInt(999));
					writeOrderListToFile(gv.getF_left_order());
				}
			}
		}
	}

	/**
	 * Picks the queue by file name and rewrites that file as "request|id|" lines joined by CRLF,
	 * stopping at the first null; two entries give "a|12|\r\nb|7|". Any other name writes nothing,
	 * and a missing file is ignored.
	 */
	public void writeOrderListToFile(String file_name){//Функция записывает состояние на заказ в файл

		try
		{
			if (file_name.equals(gv.getF_take_order()))
			{
				FileOutputStream fos = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
				String orders = "";
				for (int i=0; i<gv.getURL_take_order_list().length;i++)
				{
					if (gv.getURL_take_order_list()[i]!=null)
					{

						if (orders=="")
						{
							orders=gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
						}
						else
						{
							orders=orders+"\r\n"+gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
						}
					}
					else
					{
						break;
					}
				}
				fos.write(orders.getBytes());
				fos.close();
			}
			else if (file_name.equals(gv.getF_left_order()))
			{
				FileOutputStream fos = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
				String orders = "";
				for (int i=0; i<gv.getURL_left_order().length;i++)
				{
					if (gv.getURL_left_order()[i]!=null)
					{
						if (orders=="")
						{
							orders=gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
						}
						else
						{
							orders=orders+"\r\n"+gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
						}
					}
					else
					{
						break;
					}
				}
				fos.write(orders.getBytes());
				fos.close();
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
}
