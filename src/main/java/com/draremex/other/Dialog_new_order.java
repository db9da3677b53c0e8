/*
 * Shows one order as a dialog, read from the normal or advanced global order list, with styling
 * switched for the light theme. Area, distance, sum, car type, payment label, time, address and
 * comment are taken from fixed indexes of the order's string array. A background thread counts
 * seconds and closes the dialog after 20. Accepting puts a set_order request string into the
 * global request list; hiding only closes the dialog.
 */
package com.draremex.other;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import taxitime.drivernew.R;

public class Dialog_new_order extends Activity {
	Global_vars gv;
	/**
	 * Array row of the order; indexes used here: 0 id, 2 and 3 address parts, 4 and 5 comment
	 * parts, 6 tariff row, 8 and 9 coordinates, 10, 11 sum, 12 sector id, 13, 14 date-time, 18.
	 */
	String[] new_order;
	/**
	 * seconds is advanced by the timer thread; active stops its loop.
	 */
	int id=0, seconds=0;
	boolean is_advanced = false, active = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_new_order);
		gv = (Global_vars) getApplicationContext();
		MenuActivity.writeLastActivity(getBaseContext(), Dialog_new_order.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try{
				id = extras.getInt("order_id");
				is_advanced = extras.getBoolean("is_advanced");
				// A bad index or missing list throws, and finish() is called, but onCreate keeps
				// running; a null new_order is later caught as a NullPointerException.
				if(is_advanced) new_order = gv.getPr_order_list()[id];
					else new_order = gv.getOrder_list()[id];
				}catch(Exception e){finish();}
		}		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(gv.getStyle_light()==1){
			((LinearLayout) findViewById(R.id.LL_Dialog)).setBackgroundResource(R.drawable.background_white);
			TextView textAddress = (TextView) findViewById(R.id.order_address);
			textAddress.setTextColor(Color.BLACK);
			TextView textComment = (TextView) findViewById(R.id.order_comment);
			textComment.setTextColor(Color.parseColor("#282828"));
			TextView textArea = (TextView) findViewById(R.id.order_area);
			textArea.setTextColor(Color.parseColor("#686a6b"));
			TextView textCarType = (TextView) findViewById(R.id.order_car_type);
			textCarType.setTextColor(Color.parseColor("#686a6b"));
			TextView textDistance = (TextView) findViewById(R.id.order_distance);
			textDistance.setTextColor(Color.parseColor("#686a6b"));
			TextView textSumm = (TextView) findViewById(R.id.order_summ);
			textSumm.setTextColor(Color.parseColor("#686a6b"));
			Button button_get = (Button) findViewById(R.id.button_get);
			button_get.setBackgroundResource(R.drawable.button_style_w_yes);
			button_get.setTextColor(Color.parseColor("#686a6b"));
			Button button_hide = (Button) findViewById(R.id.button_hide);
			button_hide.setBackgroundResource(R.drawable.button_style_w_no);
			button_hide.setTextColor(Color.parseColor("#686a6b"));
		}
		setTitle(R.string.t_new_order);
		try{
		TextView textArea = (TextView) findViewById(R.id.order_area);
		// The area row shows only when more than one sector exists and field 12 is present.
		if(gv.getSectors_list()!=null && gv.getSectors_list().length>1 && new_order.length>12 && new_order[12]!=null)textArea.setText(get_area_name(new_order[12]));
			else textArea.setVisibility(View.GONE);	
		TextView textDistance = (TextView) findViewById(R.id.order_distance);
		// Distance shows only when field 13 is "4" or "5" and both the order and last known
		// coordinates are non-zero.
		if(new_order.length>13 && new_order[13]!=null && (new_order[13].equals("5") || new_order[13].equals("4")) && //distance
					Double.parseDouble(new_order[8])!=0 && Double.parseDouble(new_order[9])!=0 && gv.getLatitude_last()!=0 && gv.getLongitude_last()!=0){
			double lat = Double.parseDouble(new_order[8]);
			double lon = Double.parseDouble(new_order[9]);
			// Metres become kilometres with one decimal: 2345 m gives round(23.45) = 23, then 2.3
			// km.
			if(lat!=0 && lon!=0)textDistance.setText(String.valueOf(Math.round(gps2m(lat, lon, gv.getLatitude_last(), gv.getLongitude_last()) / 100.0) / 10.0)+" "+getString(R.string.t_km));
				else textDistance.setText("");
		} else textDistance.setVisibility(View.GONE);
		TextView textSumm = (TextView) findViewById(R.id.order_summ);
		if(new_order.length>11 && new_order[11]!=null){
			if(Double.parseDouble(new_order[11])!=0)textSumm.setText(new_order[11]+" "+gv.getS_unit());
			else textSumm.setText("");
		}else textSumm.setText("");
		// Field 18 equal to "1" or "2" turns the sum red.
		if(new_order.length>18 && new_order[18]!=null && (new_order[18].equals("1") || new_order[18].equals("2")))textSumm.setTextColor(Color.RED);
		TextView textCarType = (TextView) findViewById(R.id.order_car_type);
			String car_type = "";
			// Field 6 is a row index into the tariff list; column 0 is the shown name. A
			// non-numeric field leaves the car type empty.
			try {
				if(gv.getTarif_list()!=null && gv.getTarif_list().length>1)car_type = gv.getTarif_list()[Integer.parseInt(new_order[6])][0];
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			textCarType.setText(car_type);
		TextView textOrderType = (TextView) findViewById(R.id.order_type);
		String order_type = "";
			// Only "1" in field 10 gives the t_bn label; other values leave it empty.
			if (new_order[10].equals("1")) order_type = getString(R.string.t_bn);
		textOrderType.setText(order_type);
		//время заказа
		TextView textOrderTime = (TextView) findViewById(R.id.order_time);
		String order_time = "";
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format_need = new SimpleDateFormat("HH:mm");
			// The stored "yyyy-MM-dd HH:mm:ss" value is shown as HH:mm; an unparsable value leaves
			// the time empty.
			if(new_order[14]!=null && new_order[14].length()>0)try{
				Date date = format.parse(new_order[14]);
				order_time = format_need.format(date);
			} catch (ParseException e) {e.printStackTrace();}			
		textOrderTime.setText(order_time);	
		
		TextView textAddress = (TextView) findViewById(R.id.order_address);
		String address = new_order[2];
		// The second address part is appended after " - " only when non-empty.
		if(new_order[3].length()>0)address+=" - "+new_order[3];
		textAddress.setText(address);
		TextView commenView = (TextView) findViewById(R.id.order_comment);
		String comment = new_order[4];
		if(!new_order[5].equals(""))comment+="\n"+new_order[5];
		if(!"".equals(comment)){
			commenView.setVisibility(View.VISIBLE);
			commenView.setText(comment);
		}else commenView.setVisibility(View.GONE);		
		}catch(NullPointerException e){finish();}
		// The timer runs until 20 seconds pass, then closes the dialog whether or not a button was
		// pressed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(active){
					try {
						TimeUnit.SECONDS.sleep(1);
						seconds++;
						if(seconds>=20){
							active=false;
							finish();
						}
					} catch (InterruptedException e) {e.printStackTrace();}
				}
			}
		}).start();
	}
		
	public void button_get(View v){
		int i;
		// The request goes into the first null slot, or the last one when the list is full.
		for(i=0; gv.getURL_set_order_list()[i]!=null && i<gv.getURL_set_order_list().length-1; i++){}
		// The request is a query fragment carrying the order id from field 0.
		gv.getURL_set_order_list()[i] = "&set_order=1&id_order="+new_order[0];
		finish();
	}
	public void button_hide(View v){
		finish();
	}
	
    //name area
  	private String get_area_name(String id_area){
  		String area = "-";
  		// With duplicate sector ids the last match wins; no match returns "-".
  		for(int i=0; i<gv.getSectors_list().length; i++)if(gv.getSectors_list()[i][0].equals(id_area))area = gv.getSectors_list()[i][1];
  		return area;
  	}
  	
  	//расчет метров между 2 координатами
    private double gps2m(double latitude_last, double longitude_last, double latitude, double longitude){
    	// Spherical law of cosines: degrees become radians via pk, t1 + t2 equals cos a1 cos b1
    	// cos(a2 - b2), acos gives the central angle, and 6366000 turns it into metres.
    	float pk = (float) (180/Math.PI);
    	double a1 = latitude_last / pk;
    	double a2 = longitude_last / pk;
    	double b1 = latitude / pk;
    	double b2 = longitude / pk;
    	double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
    	double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
    	double t3 = Math.sin(a1)*Math.sin(b1);
    	double tt = Math.acos(t1 + t2 + t3);
    	return (6366000*tt);
    }

}
