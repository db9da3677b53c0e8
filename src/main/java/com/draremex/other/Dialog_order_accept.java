/*
 * Shows a prompt for the order held in the first row of the shared application object's
 * assigned-order array, and lets the driver accept it with one of four arrival times or open a
 * cancel screen. onCreate fills the views from that row, then starts a background thread that
 * posts to a Handler every 10 seconds, and the Handler replays an alert sound through play_sound
 * on the main thread. Accepting clears the static active flag and the timer reference, which stops
 * that loop. It then queues a request string and a random id in matching slots of two shared
 * lists, clears the assigned order and raises flags for other code to act on.
 */
package com.draremex.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import taxitime.drivernew.R;

public class Dialog_order_accept extends Activity {
	
	/**
	 * Application object cast in onCreate; it supplies the order row and settings and receives the
	 * queued requests and flags.
	 */
	Global_vars gv;
	/**
	 * Static, so one player is shared by every instance; play_sound stops and releases the
	 * previous player before creating the next, so alerts never overlap.
	 */
	private static MediaPlayer mp;	
	private File soundID1;
	
	
	final int DIALOG_EXIT = 1;
	/**
	 * Static and volatile because the sound thread reads it while the main thread clears it; the
	 * accept handlers, the confirmed cancel and onDestroy set it false, and onCreate sets it back
	 * to true.
	 */
	public static volatile boolean active = true;
	/**
	 * The sound thread keeps looping only while this still refers to it, so nulling it, or a newer
	 * instance starting its own thread, makes the older thread exit after its current sleep.
	 */
	public static Thread timer;
	Handler handelr;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog);
		
		// Together with onKeyDown swallowing Back, keeps the prompt open until one of its buttons
		// is used.
		setFinishOnTouchOutside(false);
		gv = (Global_vars)getApplicationContext();		
		activity = this;
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// Light style only recolors the background, text and buttons; the texts and sizes set
		// below apply in both styles.
		if (gv.getStyle_light() == 1) {
			LinearLayout linear_layout = (LinearLayout) findViewById(R.id.LL_Dialog);
			linear_layout.setBackgroundResource(R.drawable.background_white);
			
			TextView textAddress = (TextView) findViewById(R.id.order_address);
			textAddress.setTextColor(Color.parseColor("#000000"));
			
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
			
			Button button_ok_2min = (Button) findViewById(R.id.button_ok_2min);
			button_ok_2min.setBackgroundResource(R.drawable.button_style_w);
			button_ok_2min.setTextColor(Color.parseColor("#686a6b"));
			
			Button button_ok_5min = (Button) findViewById(R.id.button_ok_5min);
			button_ok_5min.setBackgroundResource(R.drawable.button_style_w);
			button_ok_5min.setTextColor(Color.parseColor("#686a6b"));
			
			Button button_ok_10min = (Button) findViewById(R.id.button_ok_10min);
			button_ok_10min.setBackgroundResource(R.drawable.button_style_w);
			button_ok_10min.setTextColor(Color.parseColor("#686a6b"));
			
			Button button_ok_15min = (Button) findViewById(R.id.button_ok_15min);
			button_ok_15min.setBackgroundResource(R.drawable.button_style_w);
			button_ok_15min.setTextColor(Color.parseColor("#686a6b"));
			
			Button button_cancel = (Button) findViewById(R.id.button_cancel);
			button_cancel.setBackgroundResource(R.drawable.button_style_w);
			button_cancel.setTextColor(Color.parseColor("#686a6b"));	
		}
		
		// The alert file is looked up in the shared sound folder; play_sound falls back to a
		// listed sound when this file does not exist.
		soundID1 = new File(gv.getS_sound_path(), "ordersapply.mp3");
		
		// Each accept button shows entry n of getButton() followed by the btn_ok_min string; the
		// matching handler sends that same entry as the minutes and uses it for the arrival
		// deadline.
		Button button_ok_2min = (Button) findViewById(R.id.button_ok_2min);
		button_ok_2min.setText(gv.getButton()[0] + getString(R.string.btn_ok_min));
		// Sizes are percentages of the shared text size setting: a setting of 100 gives 14 sp for
		// buttons, 13 sp for detail lines, 24 sp for the address and 20 sp for the comment.
		button_ok_2min.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		
		Button button_ok_5min = (Button) findViewById(R.id.button_ok_5min);
		button_ok_5min.setText(gv.getButton()[1] + getString(R.string.btn_ok_min));
		button_ok_5min.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		
		Button button_ok_10min = (Button) findViewById(R.id.button_ok_10min);
		button_ok_10min.setText(gv.getButton()[2] + getString(R.string.btn_ok_min));
		button_ok_10min.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		
		Button button_ok_15min = (Button) findViewById(R.id.button_ok_15min);
		button_ok_15min.setText(gv.getButton()[3] + getString(R.string.btn_ok_min));
		button_ok_15min.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		
		Button button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
				
		setTitle(R.string.t_you_assing_to_order);
		
		TextView textArea = (TextView) findViewById(R.id.order_area);
		
		// The length check comes first, so a row with fewer than ten fields hides the area line
		// instead of throwing.
		if (gv.getOrder_assigned()[0].length > 9 && gv.getOrder_assigned()[0][9] != null) {
			
			textArea.setText(gv.getOrder_assigned()[0][9]);
			
		} else {
			textArea.setVisibility(View.GONE);
		}
		
		textArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
		
		TextView textDistance = (TextView) findViewById(R.id.order_distance);
		
		// Shown only when the row has both order coordinates (fields 10 and 11) and the driver's
		// last position has non-zero latitude and longitude; otherwise the line is hidden.
		if (gv.getOrder_assigned()[0].length > 10 && gv.getOrder_assigned()[0][10] != null &&
				gv.getOrder_assigned()[0].length > 11 && gv.getOrder_assigned()[0][11] != null &&
				gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
			
			double lat = Double.parseDouble(gv.getOrder_assigned()[0][10]);
			double lon = Double.parseDouble(gv.getOrder_assigned()[0][11]);
			
			// An order at zero coordinates leaves the line visible but empty. Otherwise, with
			// gps2m returning 12345 m, dividing by 100 and rounding gives 123, and dividing by 10
			// gives 12.3.
			if (lat != 0 && lon != 0) {
				// distance in km, rounded to one decimal place
				textDistance.setText(String.valueOf(((double)Math.round(gps2m(lat, lon, gv.getLatitude_last(), gv.getLongitude_last()) / 100) / 10))
						+ " " + getString(R.string.t_km) );
			} else {
				textDistance.setText("");
			}
			
		} else {
			textDistance.setVisibility(View.GONE);
		}
		
		textDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
		
		TextView textSumm = (TextView) findViewById(R.id.order_summ);
		
		// The cost line is filled only when the display_my_cost setting is "t"; a cost that parses
		// to zero leaves it blank.
		if (gv.getOrder_assigned()[0].length > 12 && gv.getOrder_assigned()[0][12] != null 
				&& gv.getS_display_my_cost().equals("t")) {
			
			if (Double.parseDouble(gv.getOrder_assigned()[0][12]) != 0) {
				textSumm.setText(gv.getOrder_assigned()[0][12] + " " + gv.getS_unit());
			} else {
				textSumm.setText("");
			}
			
			// Field 14, unless "0", is appended after a slash and followed by t_km: cost "150"
			// with field 14 "20" gives "150 <unit>/20" plus t_km, and a zero cost gives "-/20"
			// plus t_km.
			if (gv.getOrder_assigned()[0].length > 14 && !gv.getOrder_assigned()[0][14].equals("0")) {
				
				if (!textSumm.getText().toString().equals("")) {
					textSumm.setText(textSumm.getText().toString() + "/" + gv.getOrder_assigned()[0][14] + getString(R.string.t_km));
				} else {
					textSumm.setText("-/" + gv.getOrder_assigned()[0][14] + getString(R.string.t_km));
				}
				
			}
			
		} else {
			textSumm.setText("");
		}
		
		// Field 16 equal to "1" or "2" paints the cost line red, replacing the light-style color
		// set earlier.
		if (gv.getOrder_assigned()[0].length > 16 && gv.getOrder_assigned()[0][16] != null
				&& (gv.getOrder_assigned()[0][16].equals("1") || gv.getOrder_assigned()[0][16].equals("2"))) {
			
			textSumm.setTextColor(Color.RED);
			
		}
		
		textSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
		
		TextView order_tarif_add = (TextView) findViewById(R.id.order_tarif_add);		
		
		// Field 15 holds comma-separated codes. Each code is matched against column 0 of the
		// tariff-add list, and the column 1 label is appended with ", " after every code but the
		// last, so "3,7" shows "(label of 3, label of 7)". Codes with no match add nothing.
		if (gv.getOrder_assigned()[0].length > 15 && !gv.getOrder_assigned()[0][15].equals("") && gv.getTarif_add_list() != null) {
			
			String add_tarif = "";			
			String[] tarif_add = gv.getOrder_assigned()[0][15].split(",");			
			
			for (int j = 0; j < tarif_add.length; j++) {				
				for (int k = 0; k < gv.getTarif_add_list().length; k++) {
					if (tarif_add[j].equals(gv.getTarif_add_list()[k][0])) {
						if (j != tarif_add.length-1) {
							add_tarif += gv.getTarif_add_list()[k][1] + ", ";
						} else {
							add_tarif += gv.getTarif_add_list()[k][1];
						}
					}
				}
			}
			order_tarif_add.setText("(" + add_tarif + ")");
			
		} else {
			order_tarif_add.setVisibility(View.GONE);
		}
		
		order_tarif_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		
		TextView textCarType = (TextView) findViewById(R.id.order_car_type);
		
		String car_type = "";
		
		// Field 5 is used as a row index into the tariff list, and column 0 of that row is shown;
		// this runs only when the list has more than one row, and an index outside it leaves the
		// text blank.
		if (gv.getTarif_list() != null && gv.getTarif_list().length > 1) {
			try {
				car_type = gv.getTarif_list()[Integer.parseInt(gv.getOrder_assigned()[0][5])][0];
			} catch (ArrayIndexOutOfBoundsException ex) {
			}
		}
		
		textCarType.setText(car_type);
		textCarType.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
		
		TextView textOrderType = (TextView) findViewById(R.id.order_type);
		
		String order_type = "";
		
		// Only a field 8 of "1" shows the t_bn label; any other value leaves the line empty.
		if (gv.getOrder_assigned()[0][8].equals("1")) {
			order_type = getString(R.string.t_bn);
		}
		
		textOrderType.setText(order_type);
		textOrderType.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
		
		TextView textOrderTime = (TextView) findViewById(R.id.order_time);
		
		String order_time = "";
		
		// A field 4 in yyyy-MM-dd HH:mm:ss form is shown as hours and minutes only; a parse
		// failure leaves the time blank.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format_need = new SimpleDateFormat("HH:mm");
		Date date = null;		
		
		if (gv.getOrder_assigned()[0][4].length() > 0) {
			try {
				date = format.parse(gv.getOrder_assigned()[0][4]);
				order_time = format_need.format(date);					
			} catch (ParseException e) {					
				e.printStackTrace();
			}
		}
		
		textOrderTime.setText(order_time);
		textOrderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 13 / 100);
				
		TextView textAddress = (TextView) findViewById(R.id.order_address);
		
		// The address is field 1, with field 2 appended after " - " when it is non-empty.
		String address = gv.getOrder_assigned()[0][1];
		if (gv.getOrder_assigned()[0][2].length() > 0) {
			address += " - " + gv.getOrder_assigned()[0][2];
		}
		textAddress.setText(address);
		
		textAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 24 / 100);		
		
		TextView commenView = (TextView) findViewById(R.id.order_comment);		
		
		// The comment is field 3 when not null, plus a newline and the raw field 4 when present.
		// INVISIBLE rather than GONE keeps the comment's space in the layout.
		String comment = "";
		if (gv.getOrder_assigned()[0][3] != null) {			
			comment = gv.getOrder_assigned()[0][3];
		}
		
		if (gv.getOrder_assigned()[0][4].length() > 0) {
			comment += "\n" + gv.getOrder_assigned()[0][4];
		}
		
		if (!comment.equals("")) {
			commenView.setVisibility(View.VISIBLE);
			commenView.setText(comment);
		} else {
			commenView.setVisibility(View.INVISIBLE);
		}
		
		commenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);
		
		
		// Needed because an earlier prompt may have left the static flag false.
		active = true;
		
		// Created on the main thread, so messages sent from the timer thread run play_sound on the
		// UI thread.
		handelr = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				play_sound();
			}
		};
	
		
		// repeats the alert sound every 10 seconds while the dialog is active
		timer =  new Thread(new Runnable() {
		public void run() {
		 // The active check stops every loop at once; the identity check stops threads left over
		 // from an earlier instance.
		 while(active && timer == Thread.currentThread()){
		  try {
		   TimeUnit.SECONDS.sleep(10);
		   
		  } catch (InterruptedException e) {
		   e.printStackTrace();
		  }
		  // Checked again after the sleep, so a choice made during the wait does not trigger one
		  // more alert.
		  if (active){
		   handelr.sendEmptyMessage(0);
		  }
		 }
		}
		});
		timer.start();
	
	}
	
	/**
	 * Plays the alert file when it exists, else entry 1 of the shared sound list. Either way, any
	 * current player is stopped and released first, and the new one replaces it in the static
	 * field. Exceptions are swallowed, so a failure only means no sound.
	 */
	protected void play_sound() {

		if (soundID1.exists()) {
			try {
				Uri mp3Uri = Uri.fromFile(soundID1);				
				
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}

				if (mp != null) {
					mp.release();
					mp = null;			
				}

				mp = MediaPlayer.create(this, mp3Uri);
				mp.start();

			} catch (Exception e) {

			}
		} else {
			try {
				
				if (mp != null && mp.isPlaying()) {
					mp.stop();
				}

				if (mp != null) {
					mp.release();
					mp = null;			
				}
				
				mp = MediaPlayer.create(this, gv.getSound_list().get(1));
				mp.start();

			} catch (Exception e) {
				
			}
		}
	}
	
	// great-circle distance in metres between two coordinates given in degrees
	private double gps2m(double latitude_last, double longitude_last, double latitude, double longitude) {
	    double _eR = 6366000;
	    // About the number of degrees in one radian, so the divisions below turn degrees into
	    // radians.
	    float pk = 57.294003F;
	         
	    double a1 = latitude_last / pk;
	    double a2 = longitude_last / pk;
	    double b1 = latitude / pk;
	    double b2 = longitude / pk;
	         
	    // t1 + t2 equals cos a1 · cos b1 · cos(a2 − b2); adding t3 gives the cosine of the central
	    // angle (spherical law of cosines), and multiplying its arccos by the 6366000 m radius
	    // gives the arc length.
	    double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
	    double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
	    double t3 = Math.sin(a1)*Math.sin(b1);
	    double tt = Math.acos(t1 + t2 + t3);
	         
	    return (_eR*tt);
	}
	
	
  @Override
  public void onResume() {
	 // Records this activity class through MenuActivity.writeLastActivity on every resume, before
	 // the framework call.
	 MenuActivity.writeLastActivity(getBaseContext(), Dialog_order_accept.class);
	 super.onResume();
  }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Переопределяем нажатие клавиши Back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		// не закрываем диалог при нажатии
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Stops the sound loop by clearing active and timer. finish() only schedules closing, so the
	 * rest of the method still runs and reads gv.
	 */
	public void button_ok_2min_Click(View v) {
		
		active = false;
		timer = null;
		finish();
		
		int i;
		// Finds the first null slot in the request list. The request and its id in
		// getURL_take_order_id_list() share index i, so the two arrays stay aligned. A full list
		// reuses its last slot.
		for (i=0; gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1; i++) {}
		// The request carries getButton()[0] as the minutes and field 0 of the order row as the
		// order id.
		gv.getURL_take_order_list()[i] = "&take_order=1&minutes=" + gv.getButton()[0] + 
				"&id_order=" + gv.getOrder_assigned()[0][0];
		
		Random take_order_id = new Random();
		// A random id from 0 to 998 goes into the same slot index as the request.
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
		
		// The order row is cleared only after its id has been read above; the two flags signal
		// other code to act on the queued request.
		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);
		gv.setNew_order(true);
		// A button value of "5" would set the deadline to now plus 300000 ms.
		gv.setTime_go_to_client(System.currentTimeMillis() + 60000 * Integer.valueOf(gv.getButton()[0]));

	}
	
	
	/**
	 * Same steps as the first accept handler, using getButton()[1] for the minutes and the
	 * deadline.
	 */
	public void button_ok_5min_Click(View v) {
		
		active = false;
		timer = null;
		finish();
		
		int i;
		for (i=0; gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1; i++) {}
		gv.getURL_take_order_list()[i] = "&take_order=1&minutes=" + gv.getButton()[1] + 
				"&id_order=" + gv.getOrder_assigned()[0][0];
		
		Random take_order_id = new Random();
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
		
		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);
		gv.setNew_order(true);
		gv.setTime_go_to_client(System.currentTimeMillis() + 60000 * Integer.valueOf(gv.getButton()[1]));
	}
	
	
	/**
	 * Same steps as the first accept handler, using getButton()[2].
	 */
	public void button_ok_10min_Click(View v) {
		
		active = false;
		timer = null;
		finish();
		
		int i;
		for (i=0; gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1; i++) {}
		gv.getURL_take_order_list()[i] = "&take_order=1&minutes=" + gv.getButton()[2] + 
				"&id_order=" + gv.getOrder_assigned()[0][0];
		
		Random take_order_id = new Random();
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
		
		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);
		gv.setNew_order(true);
		gv.setTime_go_to_client(System.currentTimeMillis() + 60000 * Integer.valueOf(gv.getButton()[2]));
	}
	
	
	/**
	 * Same steps as the first accept handler, using getButton()[3].
	 */
	public void button_ok_15min_Click(View v) {
		
		active = false;
		timer = null;
		finish();		
		
		int i;
		for (i=0; gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1; i++) {}
		gv.getURL_take_order_list()[i] = "&take_order=1&minutes=" + gv.getButton()[3] + 
				"&id_order=" + gv.getOrder_assigned()[0][0];
		
		Random take_order_id = new Random();
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
		
		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);
		gv.setNew_order(true);
		gv.setTime_go_to_client(System.currentTimeMillis() + 60000 * Integer.valueOf(gv.getButton()[3]));
	}
	
	
	/**
	 * Opens the cancel screen with advanced set to false; REORDER_TO_FRONT brings an existing
	 * instance of it forward instead of stacking a new one. This prompt and its sound loop keep
	 * running.
	 */
	public void button_cancel_Click(View v) {
		
		Intent intent = new Intent(this, Dialog_order_accept_cancel.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 intent.putExtra("advanced", false);
		 startActivity(intent);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_EXIT:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.t_ask_cancel_order);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setPositiveButton(R.string.btn_yes, myClickListener);
			adb.setNegativeButton(R.string.btn_no, myClickListener);
			dialog = adb.create();
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Only the positive button is handled. It queues a take_order=5 request with the same slot and
	 * random-id scheme, clears the order, sets update_http (but not new_order or a deadline), then
	 * stops the loop and closes. The negative button matches no case, so the dialog just closes.
	 */
	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				int i;
				for (i=0; gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1; i++) {}
				gv.getURL_take_order_list()[i] = "&take_order=5&id_order=" + gv.getOrder_assigned()[0][0];
				
				Random take_order_id = new Random();
				gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
				
				gv.setOrder_assigned(null);
				gv.setUpdate_http(true);
				
				active = false;
				timer = null;
				finish();
				
				break;

			}
			
		}
		
	};



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also stops the sound loop when the activity is destroyed without any button being used.
		active = false;
	}
	
	
	
  
}
