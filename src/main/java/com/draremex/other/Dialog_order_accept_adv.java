/*
 * Shows the order held in gv.getOrder_assigned()[0] under the reserved-order title and lets the
 * driver accept or refuse it. onCreate fills each view from fixed indexes of that row, and hides
 * or blanks the fields that are absent. It then starts a background thread that posts to a Handler
 * every 10 seconds, and the Handler plays the alert sound on the UI thread. The static active,
 * timer and activity fields are shared with Dialog_order_accept_cancel, which clears them and
 * finishes this screen when the driver refuses there. Accepting or refusing writes a request into
 * gv's take-order queue at the first free slot and clears the assigned order.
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

public class Dialog_order_accept_adv extends Activity {

	Global_vars gv;

	/**
	 * Static, so one player is shared by every instance. play_sound stops and releases it before
	 * it creates a new one, so alerts from this class do not overlap.
	 */
	private static MediaPlayer mp;

	/**
	 * Read by the timer thread and written on the UI thread, hence volatile. Setting it to false
	 * ends the loop and stops further sound posts.
	 */
	public static volatile boolean active=true;

	/**
	 * The running alert thread. Its loop exits once this field points elsewhere, so clearing it or
	 * starting a new instance stops the old thread after its current sleep.
	 */
	public static Thread timer;
	Handler handelr;

	private File soundID1;
	/**
	 * Set in onCreate so that Dialog_order_accept_cancel can finish this screen after a refusal.
	 */
	public static Activity activity;

	/**
	 * Id passed to onCreateDialog for the refusal confirmation built there.
	 */
	final int DIALOG_EXIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_adv);
		// Touches outside the dialog window do not close it, so the driver has to use a button.
		setFinishOnTouchOutside(false);
		gv = (Global_vars) getApplicationContext();
		activity = this;

		// Keeps the screen on while the order waits for an answer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Button button_confirm = (Button) findViewById(R.id.button_confirm);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);

		// A style value of 1 switches to the white background with darker text and white-style
		// buttons.
		if(gv.getStyle_light() == 1){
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
			button_confirm.setBackgroundResource(R.drawable.button_style_w);
			button_confirm.setTextColor(Color.parseColor("#686a6b"));
			button_cancel.setBackgroundResource(R.drawable.button_style_w);
			button_cancel.setTextColor(Color.parseColor("#686a6b"));
		}

		// Custom alert sound looked up in gv's sound folder. play_sound falls back to a built-in
		// sound when this file is absent.
		soundID1 = new File(gv.getS_sound_path(), "ordersapply.mp3");

	    setTitle(R.string.t_new_rsrvd_order);

	    button_confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*14)/100);
	    button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*14)/100);

	    // Set order area
		TextView textArea = (TextView) findViewById(R.id.order_area);

		// Index 9 holds the area. A row too short to have it, or a null there, hides the view.
		if (gv.getOrder_assigned()[0].length > 9){
			if (gv.getOrder_assigned()[0][9] != null) {
				textArea.setText(gv.getOrder_assigned()[0][9]);
			}else{
				textArea.setVisibility(View.GONE);
			}
		}else{
			textArea.setVisibility(View.GONE);
		}

		textArea.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13)/100);

		// Set distance
		TextView textDistance = (TextView) findViewById(R.id.order_distance);

		// Distance needs order coordinates at indexes 10 and 11 and a non-zero last GPS fix;
		// without them the view is hidden.
		if (gv.getOrder_assigned()[0].length > 10){
			if (gv.getOrder_assigned()[0][10] != null) {
				if (gv.getOrder_assigned()[0].length > 11){
					if (gv.getOrder_assigned()[0][11] !=null){
						if (gv.getLatitude_last() !=0 && gv.getLongitude_last() != 0){
							double lat = Double.parseDouble(gv.getOrder_assigned()[0][10]);
							double lon = Double.parseDouble(gv.getOrder_assigned()[0][11]);
							// Order coordinates of zero leave the view visible but empty.
							if (lat != 0 && lon !=0){
								double distance = gps2m(lat, lon, gv.getLatitude_last(), gv.getLongitude_last());
		        				// Converts metres to kilometres with one decimal. For example,
		        				// 12345 m becomes 123.45, rounds to 123, and is shown as 12.3 km.
		        				double d_round = Math.round(distance / 100.0)/10.0;
		        				textDistance.setText(String.valueOf(d_round)+" "+getString(R.string.t_km));
							}else {
		        				textDistance.setText("");
		        			}
						}else{
							textDistance.setVisibility(View.GONE);
						}
					}else{
						textDistance.setVisibility(View.GONE);
					}
				}else{
					textDistance.setVisibility(View.GONE);
				}
			}else{
				textDistance.setVisibility(View.GONE);
			}
		}else{
			textDistance.setVisibility(View.GONE);
		}

		textDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13)/100);

		// Set mSumm
		TextView textSumm = (TextView) findViewById(R.id.order_summ);

		if (gv.getOrder_assigned()[0].length > 12){
			if (gv.getOrder_assigned()[0][12] != null) {
				// The sum at index 12 is shown only when display_my_cost is "t" and the value
				// parses to non-zero. Every other case leaves the text blank.
				if (gv.getS_display_my_cost().equals("t")){
					if (Double.parseDouble(gv.getOrder_assigned()[0][12])!=0){
						textSumm.setText(gv.getOrder_assigned()[0][12]+" "+gv.getS_unit());
					}else {
						textSumm.setText("");
					}
				}else {
					textSumm.setText("");
				}
			}else {
				textSumm.setText("");
			}
		}else {
			textSumm.setText("");
		}
		// A value of "1" or "2" at index 16 paints the sum red, whatever text it holds.
		if (gv.getOrder_assigned()[0].length > 16){
			if (gv.getOrder_assigned()[0][16] != null){
				if (gv.getOrder_assigned()[0][16].equals("1") || gv.getOrder_assigned()[0][16].equals("2")){
					textSumm.setTextColor(Color.RED);
				}
			}
		}

		textSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13)/100);

		// Tarif add
		TextView order_tarif_add = (TextView) findViewById(R.id.order_tarif_add);

		// Index 15 is a comma-separated list of add-on ids. Each id is matched against column 0 of
		// the add-on list and that row's column 1 name is appended. For example, "3,7" becomes
		// "(A, B)" when those rows are named A and B. Ids with no match add nothing, and an empty
		// string hides the view.
		if (gv.getOrder_assigned()[0].length > 15){
			if (!gv.getOrder_assigned()[0][15].equals("")) {
        		String add_tarif = "";
        		String[] tarif_add = gv.getOrder_assigned()[0][15].split(",");
        		for (int j=0; j<tarif_add.length; j++){
        			for (int k=0; k<gv.getTarif_add_list().length; k++){
        				if (tarif_add[j].equals(gv.getTarif_add_list()[k][0])){
        					if (j!=tarif_add.length-1){
        						add_tarif += (gv.getTarif_add_list()[k][1]+", ");
        					}else {
        						add_tarif += gv.getTarif_add_list()[k][1];
        					}
        				}
        			}
        		}
        		order_tarif_add.setText("("+add_tarif+")");
			}else{
				order_tarif_add.setVisibility(View.GONE);
			}
		}else{
			order_tarif_add.setVisibility(View.GONE);
		}

		order_tarif_add.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*14)/100);

	    // Set car type
		TextView textCarType = (TextView) findViewById(R.id.order_car_type);
		String car_type = "";
		try{
		// Index 5 selects a row of the tariff list whose column 0 is shown as the car type. A
		// value of -1, a non-numeric value, or a tariff list of one row or fewer leaves it blank.
		if(gv.getTarif_list() != null && gv.getTarif_list().length > 1){
			if (gv.getOrder_assigned()[0].length > 5){
				if(Integer.parseInt(gv.getOrder_assigned()[0][5]) != -1)
		            car_type = gv.getTarif_list()[Integer.parseInt(gv.getOrder_assigned()[0][5])][0];
		        else
					car_type = "";
			}
		}
		} catch(NumberFormatException e){
			car_type = "";
		}
		textCarType.setText(car_type);
		textCarType.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13)/100);

		// Set order type
		TextView textOrderType = (TextView) findViewById(R.id.order_type);
		String order_type = "";

		// Index 8 equal to "1" shows the t_bn label; any other value leaves the order type empty.
		if(gv.getOrder_assigned()[0][8].equals("1"))
		    order_type = getString(R.string.t_bn);
		textOrderType.setText(order_type);
		textOrderType.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13)/100);

		// Set order time
		TextView textOrderTime = (TextView) findViewById(R.id.order_time);
		String order_time = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format_need = new SimpleDateFormat("HH:mm");
		// Index 4 is a "yyyy-MM-dd HH:mm:ss" timestamp shown as hours and minutes, so one ending
		// 14:05:30 shows 14:05. A parse failure is logged and leaves the text blank.
		if (gv.getOrder_assigned()[0][4].length()>0){
			Date date;
			try {
				date = format.parse(gv.getOrder_assigned()[0][4]);
				order_time = format_need.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		textOrderTime.setText(order_time);
		textOrderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13)/100);

	    // Take order text view
		String address;
		TextView textAddress = (TextView) findViewById(R.id.order_address);
		// Index 1 is the main address. A non-empty index 2 is appended after a dash.
		if (gv.getOrder_assigned()[0][2].length() > 0)
			address = gv.getOrder_assigned()[0][1] + " - " + gv.getOrder_assigned()[0][2];
		else
			address = gv.getOrder_assigned()[0][1];
		textAddress.setText(address);
		textAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*24)/100);


		// Set text
		TextView commenView = (TextView) findViewById(R.id.order_comment);
		// The comment at index 3 is followed on a new line by the raw timestamp from index 4 when
		// one is present. An empty result hides the view but keeps its space.
		String comment = gv.getOrder_assigned()[0][3];
        if (gv.getOrder_assigned()[0][4].length()>0)
        	comment += "\n" + gv.getOrder_assigned()[0][4];

        if (!"".equals(comment)){
            commenView.setVisibility(View.VISIBLE);
            commenView.setText(comment);
        } else {
        	commenView.setVisibility(View.INVISIBLE);
        }
		commenView.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*20)/100);

		active = true;

		// Repeat the alert sound every 10 seconds while the dialog is active
		handelr = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				play_sound();
			}
		};
		timer = new Thread(new Runnable(){
			@Override
			public void run(){
				final int sec = 10;

				// The first sound plays only after the first 10-second sleep. An interrupted sleep
				// is logged and the loop carries on.
				while(active && timer == Thread.currentThread()){
					try {
						TimeUnit.SECONDS.sleep(sec);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Rechecked after sleeping so that a screen closed during the sleep does not
					// sound again.
					if(active)
						handelr.sendEmptyMessage(0);
				}
			}
		});
		timer.start();
	}

	protected void play_sound() {
		// Plays the custom file when it exists, otherwise the built-in sound. Any exception,
		// including one from a null player returned by MediaPlayer.create, is swallowed and the
		// alert stays silent.
		if (soundID1.exists()) {
			
			try {
	              Uri mp3Uri = Uri.fromFile(soundID1);
	              
	              if ((mp != null) && (mp.isPlaying())){
					  mp.stop();
				  }

				  if (mp != null) {
					  mp.release();
					  mp = null;
				  }	              

	              mp = MediaPlayer.create(Dialog_order_accept_adv.this, mp3Uri);
	              
	              mp.start();
	                     
	        } catch (Exception e) { 
	        }		
		}else {
			
			try {
				
				if ((mp != null) && (mp.isPlaying())){
					  mp.stop();
				  }

				  if (mp != null) {
					  mp.release();
					  mp = null;
				  }
				
				// Element 1 of getSound_list is used as a resource id.
				mp = MediaPlayer.create(this, gv.getSound_list().get(1));
				mp.start();	            
				
			} catch (Exception e) { 
			}
		}
	}

	// Great-circle distance in meters
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		float pk = 57.294003F;
		     
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		
		// The sum t1 + t2 + t3 equals cos a1·cos b1·cos(a2−b2) + sin a1·sin b1, the spherical law
		// of cosines. So tt is the central angle, and the return scales it by 6366000.
		double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
		double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
		double t3 = Math.sin(a1)*Math.sin(b1);
		double tt = Math.acos(t1 + t2 + t3);
		    
		return 6366000*tt;
		
	}
	
	@Override
	public void onResume() {

		// Records this screen as the last one shown, before the superclass resume runs.
		MenuActivity.writeLastActivity(getBaseContext(), Dialog_order_accept_adv.class);

	    super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed so that the order cannot be dismissed without an answer.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	public void button_confirm_Click(View v) {
		

		// Minutes until the order time at index 4, truncated toward zero. A time 90.5 minutes
		// ahead gives 90, a past time gives a negative count, and a parse failure leaves 0.
		int minutes = 0;

		try{
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date adv_date=dateFormat.parse(gv.getOrder_assigned()[0][4]);
			Date c_date = new Date();

			Long time_diff = adv_date.getTime()-c_date.getTime();
			minutes = (int) (time_diff/(60*1000));
		}catch(ParseException e){
			e.printStackTrace();
		}

		// Stops the alert loop and drops the thread reference. finish() only schedules the close,
		// so the queueing below still runs.
		active=false;
		timer=null;
		finish();
		int i = 0;
		// Uses the first null slot, or the last one when the list is full.
		for (i=0; gv.getURL_take_order_list()[i]!=null && i<gv.getURL_take_order_list().length-1; i++);
		// Accept request take_order=1 with the minutes and the order id from index 0.
		gv.getURL_take_order_list()[i] = "&take_order=1&minutes="+minutes+"&id_order="+gv.getOrder_assigned()[0][0];

		Random take_order_id = new Random();
		// A random id from 0 to 998 is stored at the same index in the parallel id list.
		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));

		gv.setOrder_assigned(null);
		gv.setUpdate_http(true);
		gv.setNew_order(true);
		// The time to the client is now plus the minutes; 90 minutes adds 5,400,000 ms.
		gv.setTime_go_to_client(System.currentTimeMillis()+minutes*60000);

	}
	
	public void button_cancel_Click(View v) {

		// Opens the refusal confirmation with "advanced" set to true, so that it finishes this
		// class rather than Dialog_order_accept. REORDER_TO_FRONT brings an existing instance
		// forward instead of stacking a new one.
		Intent intent = new Intent(this, Dialog_order_accept_cancel.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("advanced", true);
		startActivity(intent);
	}
	
   /**
    * Listener for the DIALOG_EXIT confirmation. Only the positive button acts: it queues refusal
    * take_order=5 as Dialog_order_accept_cancel.btn_yes does, but it does not write the queue to
    * file. The negative button matches no case and does nothing.
    */
   DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	      switch (which) {
	        // positive button
	        case Dialog.BUTTON_POSITIVE:
				int i = 0;
				for (i=0; gv.getURL_take_order_list()[i]!=null && i<gv.getURL_take_order_list().length-1; i++);
				gv.getURL_take_order_list()[i] = "&take_order=5&id_order="+gv.getOrder_assigned()[0][0];

				Random take_order_id = new Random();
				gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));

				gv.setOrder_assigned(null);
				gv.setUpdate_http(true);
				
				active=false;
				timer=null;

	    		finish();
	    		
		      break;
		    }
	     }
    };	
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// Only DIALOG_EXIT is built here; other ids go to the superclass.
		if(id==DIALOG_EXIT) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			// Set dialog title
			adb.setTitle(R.string.t_ask_cancel_order);
			// Set dialog icon
			adb.setIcon(android.R.drawable.ic_dialog_info);
			// Inscribe yes button
			adb.setPositiveButton(R.string.btn_yes, myClickListener); 
            // Inscribe no button
			adb.setNegativeButton(R.string.btn_no, myClickListener);
            // Create the dialog
			dialog = adb.create();
		}
		else
			dialog = super.onCreateDialog(id);
			
		return dialog;	    
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the alert loop however the screen is closed.
		active=false;
	}

}
