/*
 * Main menu screen of the driver client. In onCreate it loads setup, tariffs, zone borders, queued
 * order reports and saved order state from private files and SharedPreferences into the shared
 * Global_vars application object (gv), then starts the background ServiceAction. Between onStart
 * and onStop a ticker thread posts to handler once a second, and each tick refreshes the sector,
 * rating and pause buttons, opens newly assigned or incoming orders, and restarts the service if
 * its heartbeat is stale. A shared intent of type text/multidriver can replace the login data,
 * first closing the running trip if needed. calculate, orderClosing and send_data work out the
 * final fare and queue a report in fixed 100-slot arrays, and writeOrderListToFile mirrors those
 * arrays to files.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Config;
import com.draremex.data.Global_vars;
import com.draremex.http.GetHTTPAppUpdates;
import com.draremex.other.CheckBuffer;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;
import com.draremex.other.TrackerAction;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * The activity registers itself for GPS updates in onCreate, but all four LocationListener
 * callbacks are empty, so no location data is handled in this class.
 */
public class MenuActivity extends Activity implements LocationListener {
	Global_vars gv;
	/**
	 * Static handles to the most recent instance, set in onCreate (context also in onNewIntent);
	 * dialogs built here and in the inner task use context, so they attach to whichever instance
	 * set it last.
	 */
	public static Context context;
	public static Activity activity;
	Button btn_pause;
	/**
	 * The current ticker thread. onStop sets it to null and onStart replaces it, and the thread
	 * loop exits once this no longer refers to it, so a quick stop and start never leaves two
	 * tickers posting.
	 */
	Thread timer;
	/**
	 * Created in onCreate; every message, whatever its content, runs the three refresh steps on
	 * the main thread.
	 */
	public Handler handler;	
	/**
	 * Static flag read by the ticker thread; true from onStart until onStop.
	 */
	public static boolean active = true;
	/**
	 * Id of the dialog last prepared (0 for SOS, 1 for pause or resume). dialogClickListener reads
	 * it because both managed dialogs share that one listener.
	 */
	int dialog_type = 0;
	
	/**
	 * True when the launching intent is ACTION_SEND with type text/multidriver. It stops open_file
	 * from opening SetupActivity and makes onCreate apply the shared login text at the end.
	 */
	private boolean fromMultiDriver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		gv = (Global_vars) getApplicationContext();
		context = this;
		activity = this;
		
		try {
			// versionName is parsed as a double, so it is expected to be a plain decimal such as
			// 2.5.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			if (pInfo != null) {
				gv.setVersionOfApp(Double.parseDouble(pInfo.versionName));
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		//adobe analytic start
		try {
	       // Analytics configuration; any failure is only printed so the menu still opens.
	       Config.setContext(getApplicationContext());
	       Config.setDebugLogging(true);
		} catch (Exception e) {
	       e.printStackTrace();       
		}	
		//adobe analytic end		
		
		if(gv.getStyle_light() == 1){
		    ScrollView main_view = (ScrollView)findViewById(R.id.ScrollView_menu);
		    main_view.setBackgroundResource(R.drawable.background_white); 
	    }		
		
		btn_pause = (Button) findViewById(R.id.btn_pause);
	    // gv flags hold "t" or "f"; "f" here disables the pause button and relabels the close
	    // button, and btn_close_Click reads the same exit flag.
	    if(gv.getBtn_cofee().equals("f")){
		    btn_pause.setEnabled(false);
	    }	
	    if(gv.getBtn_exit().equals("f")){
	    	Button btn_close = (Button) findViewById(R.id.btn_close);
	    	btn_close.setText( getResources().getText(R.string.btn_cut_down) );	
	    }	    
	    
	    // These copy stored filter radii, map and toast settings into gv before any other screen
	    // can read them.
	    loadFilterSetup();
	    loadMapSetup();
	    loadShowToastsAboutNewOrdersSetup();
	    
		// The update check runs only for logo_taxi values 0 and 1.
		if (Global_vars.logo_taxi == 0 || Global_vars.logo_taxi == 1) {
			GetHTTPAppUpdates get_updates = new GetHTTPAppUpdates();
			get_updates.execute();	
		}
		
		// Stamping the service heartbeat now keeps check_service from restarting the service on
		// the first ticks after launch.
		gv.setTime_service(System.currentTimeMillis());
		// Runs on the main thread, so the three steps can touch views; the ticker thread started
		// in onStart only sends empty messages.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                check_my_order();
                check_service();
                button_work_status();
			}
		};
	    
		Intent intent = getIntent();


		try {
            String action = intent.getAction();
            String type = intent.getType();
            // Only ACTION_SEND with the exact type text/multidriver sets the flag; any exception
            // while reading the intent is ignored.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/multidriver".equals(type)) {
                	fromMultiDriver = true;
                }
            }			
		} catch (Exception e1) {}  
		
		// This must follow the intent check above, because open_file reads fromMultiDriver to
		// decide whether to open SetupActivity. All readers share one try, so an IOException in
		// one skips the readers after it.
		try {
		   open_file();
		   open_tarif_km();
		   open_tarif_time();
	       open_tarif_area();
	       open_area_border();
	       open_take_order();
	       open_left_order();
	       open_selected_sounds();
		} catch (IOException e1) {
		   e1.printStackTrace();
		}	
		
		try {
			// A waiting order is restored only when no trip is being tracked.
			if( !gv.isTracker_on() ) {
				loadOrderWaitData();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		  
		myManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Updates with no minimum time or distance; onDestroy removes them.
		myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setSpeakerphoneOn(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		// check_service acts only while this is 1; closeApplication and the exit path in onResume
		// reset it to 0.
		gv.setWork_application(1);	
		
		try {
			// request_timer holds seconds as text, so "7" becomes 7000 ms; anything that does not
			// parse falls back to 5000 ms.
			gv.setHttp_timer(Integer.parseInt( gv.getRequest_timer() )*1000);
		} catch (NumberFormatException e) {
			gv.setHttp_timer(5000);
		}

        // The service is started only when gv says it is not already working.
        if( gv.getWork_service() == 0 ){
        	startService(new Intent(this, ServiceAction.class));
        }
        
        Button btn_sos = (Button) findViewById(R.id.btn_sos);
        // SOS needs a long press. showDialog(0) goes through onCreateDialog and onPrepareDialog,
        // which sets dialog_type to 0 for the shared listener.
        btn_sos.setOnLongClickListener(new View.OnLongClickListener() {
      	  @Override
            public boolean onLongClick(View view) {
      		 showDialog(0);
              return true;
            }
        });	
        
        boolean fromNotification = getIntent().getBooleanExtra("fromNotification", false);

        // Opened from a notification: the last screen recorded by writeLastActivity is brought
        // back on top of the menu.
        if(fromNotification){
        	startLastActivity();
        }
        
        String goToActivity = getIntent().getStringExtra("goToActivity");

        // goToActivity holds a fully qualified class name. Unknown names are ignored, and this
        // class is skipped because it is already showing.
        if(goToActivity != null){
        	Class c;
			try {
				c = Class.forName(goToActivity);
				if( c != MenuActivity.class ){
		        	Intent i = new Intent(this, c);
		            startActivity(i);
				}
			} catch (ClassNotFoundException e1) {
			}
        }
        
        try {
        	// The saved order state is restored before the multidriver text is applied, so
        	// readFromMultiDriver sees the restored tracker flag. The extra is removed from the
        	// intent before the text is used.
        	loadTaxomParam();
        	if( fromMultiDriver ) {
				String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
				intent.removeExtra(Intent.EXTRA_TEXT);
				readFromMultiDriver(sharedText);
        	}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
	}   
	
	/**
	 * Restores the active order and tracker flag from the saveTaxom preferences in two cases: gv
	 * has no order but one is stored, or the stored Summ_dist is larger than gv's current one. The
	 * stored order is a '|'-joined string that is split back into its fields.
	 */
	public void loadTaxomParam(){
	    Log.i("menuLog", "loadTaxom");
		SharedPreferences sp = getSharedPreferences("saveTaxom", MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    if(sp != null){
	    	if( (gv.getMy_order_active() == null && sp.getString("My_order_active", null) != null) || sp.getFloat("Summ_dist", 0) > gv.getSumm_dist()){
		    	
		    	String My_order_active = sp.getString("My_order_active", null);
		    	
		    	sp.getString("Area_in", null);
		    	if(My_order_active!=null)gv.setMy_order_active( My_order_active.split("\\|") );
		    	else gv.setMy_order_active(null);
		        gv.setTracker_on(sp.getBoolean("Tracker_on", false));
	    	}
	    }
	    editor.remove("saveTaxom");
	    editor.clear();
	  }		
	
	/**
	 * Stores the class name under lastActivity; startLastActivity reads it back. commit writes
	 * synchronously, so the value is saved before the call returns.
	 */
	public static void writeLastActivity(Context context, Class c) {
	    SharedPreferences prefs = context.getSharedPreferences(Global_vars.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("lastActivity", c.getName());
	    editor.commit();
	}
	
	/**
	 * Starts the screen recorded by writeLastActivity. The default is this class, which starts
	 * nothing, and an unknown class name is ignored.
	 */
	private void startLastActivity() {
	    try {
	        SharedPreferences prefs = getSharedPreferences(Global_vars.SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
	        Class<?> c = Class.forName(prefs.getString("lastActivity", MenuActivity.class.getName()));
	        if(c!=MenuActivity.class){
	        Intent i = new Intent(this, c);
	        startActivity(i);
	        }
	    } catch (ClassNotFoundException e) {}
	}
	
	
	/**
	 * Applies a '|'-separated login payload. Field 0 is minutes until the client pickup and is
	 * used only when there are at least two fields: "15|…" sets time_go_to_client to now plus
	 * 15*60000 = 900000 ms. Fields 2 to 7 are server, key, login, password, second server and
	 * second key. Field 8 equal to "1" opens OrderActivity. A null payload or an active trip shows
	 * the active-order alert instead.
	 */
	private void readFromMultiDriver(String sharedText){
		if( sharedText != null && !gv.isTracker_on() ){
			Log.i("menuLog", gv.isTracker_on() + " <<<");
			String[] login_data = sharedText.split("\\|");
			if(login_data.length > 1){
				gv.setTime_go_to_client(System.currentTimeMillis()+60000*Integer.valueOf(login_data[0]));
			}
			
			if(login_data.length > 2){
				gv.setS_ip_address(login_data[2]);
			}
			if(login_data.length > 3){
				gv.setS_key(login_data[3]);
			}	
			if(login_data.length > 4){
				gv.setS_login(login_data[4]);
			}
			if(login_data.length > 5){
				gv.setS_pass(login_data[5]);
			}			
			// A payload without second-server fields clears the stored ones, so a backup from the
			// previous login is not kept.
			if(login_data.length > 6){
				gv.setS_ip_address2(login_data[6]);
			}else{
				gv.setS_ip_address2("");
			}
			if(login_data.length > 7){
				gv.setS_key2(login_data[7]);
			}else{
				gv.setS_key2("");
			}		

			// saveSettings validates the new server keys and writes the setup file before the
			// login request fragment is set in gv.
			saveSettings();
			gv.setURL_get_setup("&log_in=2");
			
			if(login_data.length > 8){
				if(login_data[8].equals("1")){
					Intent intent = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("multi_driver", true);
					startActivity(intent);
				}
			}			
		} else {
			// Informational only: the single button has an empty handler, and nothing from the
			// payload is applied.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(R.string.t_attention)
	        .setMessage(R.string.t_you_have_active_order)
	        .setIcon(android.R.drawable.stat_notify_error)
	        .setCancelable(false)
	        .setPositiveButton(context.getResources().getString(R.string.btn_yes),
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        }
	    });

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent){
	super.onNewIntent(intent);
	setIntent(intent);

    try {
    	open_file();
        Log.i("OPEN_FILE 2", "YES");	
    } catch (IOException e1) {
        e1.printStackTrace();
    }
    try {
         Intent intent_new = getIntent();

         String action = intent_new.getAction();
         String type = intent_new.getType();
         // Reassigned so the dialogs and the task below attach to this instance.
         context = this;

         if (Intent.ACTION_SEND.equals(action) && type != null) {

             if ("text/multidriver".equals(type)) {

                 String sharedText = intent_new.getStringExtra(Intent.EXTRA_TEXT);

          		 intent_new.removeExtra(Intent.EXTRA_TEXT); 
          		    
                 if (sharedText != null) {

                 String[] login_data = sharedText.split("\\|");

                 if(login_data.length > 4){
                	 boolean need_login = false;
                	 // If the login in field 4 matches the current one, the payload is not
                	 // reapplied, and only field 8 decides whether OrderActivity opens.
                	 if( !gv.getS_login().equals(login_data[4]) ){ need_login = true; }

                	 if( !need_login ){
                		 if(login_data.length > 8){
        					if(login_data[8].equals("1")){
        						Intent intent_new_order = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        						intent_new_order.putExtra("multi_driver", true);
        						startActivity(intent_new_order);
        					}
        				} 
        				
                	 } else if( !gv.isTracker_on() && need_login ){

                		 // A different login with no trip running: the task waits until the report
                		 // queues are empty, then applies the payload.
                		 OrderDataSendBeforeMultyLogin order_data_sending = new OrderDataSendBeforeMultyLogin(sharedText, context);
                		 order_data_sending.execute();                		
            			 
                	 } else if( gv.isTracker_on() && need_login ) {

	            			// A different login during a trip: the driver must confirm closing the
	            			// trip first; "no" leaves everything as it is.
	            			AlertDialog.Builder builder = new AlertDialog.Builder(context);

	            			builder.setTitle(R.string.t_attention)
	            	        .setMessage(R.string.t_you_have_active_order)
	            	        .setIcon(android.R.drawable.stat_notify_error)
	            	        .setCancelable(false)
	                		.setNegativeButton(context.getResources().getString(R.string.btn_no),
	                	        new DialogInterface.OnClickListener() {
	                	    public void onClick(DialogInterface dialog, int id) { }
	                	    })
	            	        .setPositiveButton(context.getResources().getString(R.string.btn_yes),
	            	            new DialogInterface.OnClickListener() {
	            	        public void onClick(DialogInterface dialog, int id) {

	            	    		// Closing queues the fare report, so the task that follows waits
	            	    		// until that report has left the queue before the login is
	            	    		// switched.
	            	    		orderClosing();
               		
	            	    		OrderDataSendBeforeMultyLogin order_data_sending = new OrderDataSendBeforeMultyLogin(sharedText, context);
	            	    		order_data_sending.execute();   
            		
	            	        }
            		
	            	    });

	            			AlertDialog alert = builder.create();
	            			alert.show();
            	 
                	 }
                 }

	            }
            }
          }
	   } catch (Exception e) {  e.printStackTrace();
	   }
	}
	
	  /**
	   * Shows a spinner that cannot be dismissed and polls once a second until slot 0 of both the
	   * take-order and left-order queues is null. Entries always go into the first free slot, so a
	   * null slot 0 means an empty queue. onPostExecute then applies the payload on the UI thread.
	   */
	  public class OrderDataSendBeforeMultyLogin extends AsyncTask<Void, Void, Void> {

		    public ProgressDialog progDailog;
		    String sharedText;
		    /**
		     * Used to build the progress dialog, which attaches to this context.
		     */
		    Context c_context;

		    public OrderDataSendBeforeMultyLogin(String _sharedText, Context _context) {
		  	sharedText = _sharedText;
		  	c_context = _context;
		    }

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        
				progDailog = new ProgressDialog(c_context);
				progDailog.setMessage(c_context.getResources().getString(R.string.t_please_wait_before_exit));
				progDailog.setIndeterminate(false);
				progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDailog.setCancelable(false);
				progDailog.show();
				
		    }

		    // Waits until the queued take/left order reports have been sent
		    @Override
		    protected Void doInBackground(Void... params) {
		    	while(gv.getURL_take_order_list()[0] != null || gv.getURL_left_order()[0] != null){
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
		        
		        progDailog.dismiss();
		        // readFromMultiDriver checks the tracker flag again; after orderClosing it is
		        // false, so the payload is applied rather than rejected.
		        readFromMultiDriver(sharedText);
		        
		    }
		}
	
	/**
	 * Ends the current trip. It sets the finish-zone price from the current position, computes the
	 * fare and turns tracking off. It then queues a take_order=6 report (order id, distance, wait
	 * seconds, fare, bonus) when an order is active, or a set_left_order report when isLeftOrder
	 * is set, and writes that queue to its file. Finally it clears all per-trip values and closes
	 * TrackerActivity.
	 */
	protected void orderClosing(){
	    // Must run before calculate, which adds gv's finish price into the fare.
	    getPrice_finish();
	    calculate();
	    gv.setTracker_on(false);
	    if(this.gv.getMy_order_active() != null){
	      calculate();
	      int i = 0;
	      while(gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1 ) i++;
	      gv.getURL_take_order_list()[i] = "&take_order=6"+"&id_order="+gv.getMy_order_active()[0]+"&distance_fact="+Double.toString(gv.getDistance())+"&time_wait_fact="+Integer.toString(gv.getTime_wait())+"&price_fact="+Double.toString(gv.getSumm_finish())+"&bonus_summ_fact="+gv.getSumm_bonus_fact();		      
	      // Random id from 0 to 998, stored at the same index in the parallel id array;
	      // writeOrderListToFile writes the two arrays together as "url|id|".
	      Random take_order_id = new Random();
	      gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999)); 	      
	 	  gv.setMy_order_active(null);			
		  // The queue is saved to a file so it survives a restart; open_take_order reads it back
		  // in onCreate.
		  writeOrderListToFile(gv.getF_take_order());
		}else{
		    if(Global_vars.isLeftOrder){
		    	calculate();
			    int i = 0;
			    while(gv.getURL_left_order()[i] != null && i < gv.getURL_left_order().length-1) i++;
	            // Tariff rows are indexed by tarif_select+1 throughout this class; column 6
	            // supplies the car type.
	            gv.getURL_left_order()[i] = "&set_left_order=1"+"&distance_fact_l="+Double.toString(gv.getDistance())+"&time_wait_fact_l="+Integer.toString(gv.getTime_wait())+"&price_fact_l="+Double.toString(gv.getSumm_finish())+"&car_type_l="+gv.getTarif_list()[gv.getTarif_select()+1][6];
			    
			    Global_vars.isLeftOrder = false;
			    Random order_left_id = new Random();
			    gv.getURL_left_order_id()[i] = String.valueOf(order_left_id.nextInt(999));
				writeOrderListToFile(gv.getF_left_order());
		    }
		}
		
	    // Resets every per-trip value so the next trip starts from zero; a Summ_dist of 0 also
	    // makes the stored value win the comparison in loadTaxomParam.
	    gv.setDistance(0);
	    gv.setSumm_dist(0);
	    gv.setSumm_correct(0);
	    gv.setSumm_dist_min(0);
	    gv.setSumm_area_add(0);
	    gv.setSumm_tarif_add(0);
	    gv.setTarif_add_changed_by_driver(false);
	    gv.setPrice_start(0);
	    gv.setPrice_finish(0);
	    // Unchecks every extra so the next order starts with none selected.
	    if(gv.getTarif_add() != null){
	    	for(int i = 0; i < gv.getTarif_add().length; i++){
	    		gv.getTarif_add()[i] = false;
	    	}
	    }
	    gv.setArea_in(null);
	    
	    gv.setTime_wait(0);
	    gv.setTime_wait_to_wait(0);
	    gv.setTime_waiting(false);
	    
	    gv.setFirst_start(true);
	    
	    if(TrackerActivity.activity!= null) TrackerActivity.activity.finish();
	}	

	protected void calculate(){
		// Computes Summ_finish from the selected tariff row: column 2 is the minimum price, column
		// 4 the downtime price per hour, column 5 the free waiting seconds. The order is distance
		// part, billable waiting, minimum floor, extras, start and finish prices, order fields 16
		// (percent) and 15 (amount), discount, price mode in field 11, rounding. Nothing happens
		// while the tariff list is null.
		if(gv.getTarif_list() != null){
			int time_wait_t = 0;
			// A NaN area surcharge would turn the whole sum into NaN, so it is reset to 0 first.
			if(Double.isNaN(gv.getSumm_area_add())){
				gv.setSumm_area_add(0);
			}
			// parsed only to validate the tariff row
			Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][1]);
			double min_price = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][2]);
			Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]);
			double summ_dist;
			// Unless T_downtime_add is 1 or column 1 is "0", the distance part is Summ_dist_min
			// plus Summ_dist; otherwise it is the minimum price plus Summ_dist, for example 100 +
			// 40 = 140.
			if(gv.getT_downtime_add() != 1 && !gv.getTarif_list()[gv.getTarif_select()+1][1].equals("0")){
				summ_dist = gv.getSumm_dist_min() + gv.getSumm_dist();
			}else{
				summ_dist = min_price + gv.getSumm_dist();
			}
			
			// Orders with a non-empty field 4 follow T_use_min_downtime_if_advance: "t" subtracts
			// the free seconds, "f" bills all waiting, and any other value bills none. All other
			// cases subtract the free seconds: free 300 and waited 420 bill 120 seconds. An empty
			// column 5 bills nothing.
			if(gv.getMy_order_active() != null && !gv.getMy_order_active()[4].equals("")){
				if(gv.getT_use_min_downtime_if_advance().equals("t")){
					if(gv.getTarif_list()[gv.getTarif_select()+1][5].equals("") || gv.getTime_wait() < Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5])) time_wait_t = 0;
					else time_wait_t = gv.getTime_wait() - Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]);
				}else if(gv.getT_use_min_downtime_if_advance().equals("f")){
					time_wait_t = gv.getTime_wait();
				}
			}else if(gv.getTarif_list()[gv.getTarif_select()+1][5].equals("") || gv.getTime_wait() < Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5])){
				time_wait_t = 0;
			}else{
				time_wait_t = gv.getTime_wait() - Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]);
			}
			
			// downtime price is given per hour
			double summ_downtime = time_wait_t * (Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][4]) / 3600.0);
			double summ_all = gv.getSumm_area_add() + summ_dist + summ_downtime;
			// The sum never drops below the tariff minimum; min 100 and a computed 85 give 100.
			if(summ_all <= min_price) summ_all = min_price;
			
			// Order field 24 lists extras ids separated by commas. Each id is matched against
			// column 0 of tarif_add_list, its flag in Tarif_add is set, and the integer price in
			// column 2 is added up. This is skipped once the driver has changed extras, so their
			// sum in Summ_tarif_add is kept.
			if(gv.getMy_order_active() != null && gv.getMy_order_active().length > 24 && !gv.getMy_order_active()[24].equals("") && !gv.getTarif_add_changed_by_driver()){
				int add_summ = 0;
				String[] tarif_add = gv.getMy_order_active()[24].split(",");
				for(int j = 0; j < tarif_add.length; j++){
					for(int k = 0; k < gv.getTarif_add_list().length; k++){
						if(tarif_add[j].equals(gv.getTarif_add_list()[k][0])){
							gv.getTarif_add()[k] = true;
							add_summ += Integer.parseInt(gv.getTarif_add_list()[k][2]);
						}
					}
				}
				gv.setSumm_tarif_add(add_summ);
			}
			summ_all += gv.getSumm_tarif_add();
			summ_all += gv.getPrice_start();
			summ_all += gv.getPrice_finish();
			
			if(gv.getMy_order_active() != null){
				// Field 16 is a percent markup and field 15 a fixed amount, each used only when
				// positive: 200 with 10 percent becomes 220, then field 15 adds on top.
				if(gv.getMy_order_active().length >= 17 && Double.parseDouble(gv.getMy_order_active()[16]) > 0){
					summ_all *= 1.0 + Double.parseDouble(gv.getMy_order_active()[16]) / 100.0;
				}
				if(gv.getMy_order_active().length >= 16 && Double.parseDouble(gv.getMy_order_active()[15]) > 0){
					summ_all += Double.parseDouble(gv.getMy_order_active()[15]);
				}
				// The discount is applied after the markups. Field 11 then selects the price mode
				// with field 10: 1 uses field 10 plus downtime, 2 uses field 10 alone, 3 adds
				// field 10 to the sum; any other value keeps the computed sum.
				summ_all = get_discount(summ_all);
				if(Integer.parseInt(gv.getMy_order_active()[11]) == 1){
					summ_all = Double.parseDouble(gv.getMy_order_active()[10]) + summ_downtime;
				}
				if(Integer.parseInt(gv.getMy_order_active()[11]) == 2){
					summ_all = Double.parseDouble(gv.getMy_order_active()[10]);
				}
				if(Integer.parseInt(gv.getMy_order_active()[11]) == 3){
					summ_all += Double.parseDouble(gv.getMy_order_active()[10]);
				}
			}
			
			// Sums over 1000 round to whole units and smaller ones to one decimal, so 123.46
			// becomes 123.5. Math.rint rounds halves to even, so 1234.5 becomes 1234.
			if(summ_all > 1000) gv.setSumm_finish(Math.rint(summ_all));
			else gv.setSumm_finish(Math.rint(10.0 * summ_all) / 10.0);
			
			// A positive Summ_correct acts as a floor for the final price.
			if(gv.getSumm_correct() > 0 && gv.getSumm_finish() < gv.getSumm_correct()){
				gv.setSumm_finish(gv.getSumm_correct());
			}
			// T_round 1 rounds to the nearest integer; 2 or more rounds to the nearest multiple of
			// that value through get_round_summ.
			if(gv.getT_round() == 1){
				gv.setSumm_finish(Math.round(gv.getSumm_finish()));
			}else if(gv.getT_round() >= 2){
				gv.setSumm_finish(get_round_summ(gv.getSumm_finish(), gv.getT_round()));
			}
		}
	}
	
	// discount type 0 is a fixed amount, type 1 a percentage
	protected double get_discount(double summ){
		double summ_all;
		// Field 12 holds the discount value and field 13 its type; both must be non-empty and the
		// value non-zero, and the result is rounded to two decimals. For 250 with a value of 10,
		// type 0 gives 240.00 and type 1 gives 225.00; any other type returns the sum unchanged.
		if(!gv.getMy_order_active()[12].equals("") && !gv.getMy_order_active()[13].equals("") && Double.parseDouble(gv.getMy_order_active()[12]) != 0 && Integer.parseInt(gv.getMy_order_active()[13]) == 0){
			summ_all = Math.rint((summ - Double.parseDouble(gv.getMy_order_active()[12])) * 100.0) / 100.0;
		}else if(!gv.getMy_order_active()[12].equals("") && !gv.getMy_order_active()[13].equals("") && Double.parseDouble(gv.getMy_order_active()[12]) != 0 && Integer.parseInt(gv.getMy_order_active()[13]) == 1){
			summ_all = Math.rint((1.0 - Double.parseDouble(gv.getMy_order_active()[12]) / 100.0) * summ * 100.0) / 100.0;
		}else{
			summ_all = summ;
		}
		return summ_all;
	}
	
	/**
	 * Rounds to the nearest multiple of round, and exact halves go down. For round 10: 237 has
	 * remainder 7, which is more than 5, so it becomes 230 + 10 = 240; 235 has remainder 5 and
	 * becomes 230. The int cast truncates the quotient before it is multiplied back.
	 */
	private double get_round_summ(double summ, int round){
		double res = summ % round;
		double new_summ;
		if(res <= round / 2.0){
			new_summ = (int) (summ / round) * round;
		}else{
			new_summ = (int) (summ / round) * round + round;
		}
		return new_summ;
	}

	  /**
	   * Restores a waiting order from the OrderWaitData preferences when one is stored. It
	   * rebuilds the order fields from the '|'-joined string and reloads the wait counters and the
	   * selected order id. Only when OrderWaitActive is also stored as true does it reopen
	   * OrderWaitActivity; otherwise the restored values are cleared from gv again.
	   */
	  public void loadOrderWaitData() {
		    
			SharedPreferences sp = getSharedPreferences("OrderWaitData", MODE_PRIVATE);

		    SharedPreferences.Editor editor = sp.edit();
		    
		    if(sp != null && sp.getString("My_order_active", null) != null){
		    	
		    	String My_order_active = sp.getString("My_order_active", null);
		    	
		    	if(My_order_active!=null)gv.setMy_order_active( My_order_active.split("\\|") );
		    	else gv.setMy_order_active(null);
		    	gv.setTime_client_wait(sp.getInt("Time_client_wait", 0));
		    	gv.setTime_wait(sp.getInt("Time_wait", 0));
		    	gv.setOrderWaitActive(sp.getBoolean("OrderWaitActive", false));
		    	gv.setId_order_select(sp.getString("Id_order_select", "0"));
		    	
		    	if(gv.getMy_order_active()!=null && gv.getOrderWaitActive()){
		    		
		    		// The progress dialog is tied to the static context, and the runnable
		    		// dismisses it right after starting OrderWaitActivity five seconds later.
		    		final ProgressDialog myDialog = ProgressDialog.show(context,"",getResources().getString(R.string.t_recovering_jobs), true);
		    		Handler handler2 = new Handler();
		    		handler2.postDelayed(new Runnable()
				    {
				      public void run()
				      {
				    	Intent i = new Intent(context, OrderWaitActivity.class);
			            startActivity(i);  
			            myDialog.dismiss();
			            
				      }
				    }, 5000);
		    	}else{
		    		// Without an active wait, the values just loaded are cleared, so gv never
		    		// keeps half a restored order.
		    		gv.setMy_order_active(null);
		    		gv.setTime_client_wait(0);
			        gv.setTime_wait(0);
			        gv.setId_order_select("");
		    	}
		    	
		    	
		    	Log.i("LOAD: My_order_active:", ""+My_order_active);
		        if(gv.getMy_order_active() != null){
		        	 Log.i("LOAD: My_order_active:", ""+gv.getMy_order_active());
		        }
		        Log.i("LOAD: Time_client_wait:", ""+gv.getTime_client_wait());
		        Log.i("LOAD: Time_wait:", ""+gv.getTime_wait());
		        Log.i("LOAD: OrderWaitActive:", ""+gv.getOrderWaitActive());

		    }
		    
		    editor.remove("OrderWaitData");
		    editor.clear();
		  }	
	 /**
	  * Missing keys give radius 0 for both filters.
	  */
	 private void loadFilterSetup() {
	    SharedPreferences sp = getSharedPreferences("FilterSetup", MODE_PRIVATE);

	    SharedPreferences.Editor editor = sp.edit();
	    	    
	    if(sp != null){
	        gv.setRadius_filter( sp.getFloat("radius_value", 0f) );
	        gv.setAutoget_radius_filter( sp.getFloat("autoget_radius_value", 0f) );
	    }

	    editor.remove("FilterSetup");
	    editor.clear();
	  }	
	 
	 
	 /**
	  * Defaults to "t" when nothing is stored; loadShowToastsAboutNewOrdersSetup below follows the
	  * same pattern.
	  */
	 private void loadMapSetup() {
		 SharedPreferences sp = getSharedPreferences("MapSetup", MODE_PRIVATE);

		 if(sp != null){
		        gv.setT_show_map_in_orders(sp.getString("show_map_in_orders", "t"));
		 }
	 }
	 
	 
	 private void loadShowToastsAboutNewOrdersSetup() {
		 SharedPreferences sp = getSharedPreferences("toasts_about_new_orders", MODE_PRIVATE);
	
		 if(sp != null){
		        gv.setT_show_toasts_about_new_orders(sp.getString("show_toasts_about_new_orders", "t"));
		 }
	 }	
	 
	 /**
	  * Null until onCreate sets it; onDestroy removes the updates registered there.
	  */
	 private LocationManager myManager = null;
	 @Override
	 public void onLocationChanged(Location location)
	 {	 
	 }
	 @Override
	 public void onProviderDisabled(String provider)
	 {
	 }
	 @Override
	 public void onProviderEnabled(String provider)
	 {
	 }
	 @Override
	 public void onStatusChanged(String provider, int status, Bundle extras)
	 {
	 }	
	 
	 // Restarts the background service when it has not reported for more than 10 seconds
	 private void check_service(){
			// Works only while work_application is 1. After a restart the stamp is reset here, so
			// the next restart cannot come sooner than 10 seconds later.
			if(gv.getWork_application() == 1 && System.currentTimeMillis() -gv.getTime_service() > 10000){
				if(System.currentTimeMillis() -gv.getTime_service() > 10000)
				{
					stopService(new Intent(this, ServiceAction.class));
					startService(new Intent(this, ServiceAction.class));
				}
				gv.setTime_service(System.currentTimeMillis());
			}
		}	
	
  /**
   * Queues the same report as orderClosing, but it does not look up the finish-zone price, reset
   * tracking or clear the trip values; calculate runs once before either branch.
   */
  public void send_data(){
    calculate();
    if(this.gv.getMy_order_active() != null){
      int i = 0;
      while(gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1 ) i++;
      gv.getURL_take_order_list()[i] = "&take_order=6"+"&id_order="+gv.getMy_order_active()[0]+"&distance_fact="+Double.toString(gv.getDistance())+"&time_wait_fact="+Integer.toString(gv.getTime_wait())+"&price_fact="+Double.toString(gv.getSumm_finish())+"&bonus_summ_fact="+gv.getSumm_bonus_fact();
      Random take_order_id = new Random();
      gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));  
	  gv.setMy_order_active(null);				     	
	  writeOrderListToFile(gv.getF_take_order());					
	}else{
	    if(Global_vars.isLeftOrder){    
	      int i = 0;
		  while(gv.getURL_left_order()[i] != null && i < gv.getURL_left_order().length-1) i++;
          gv.getURL_left_order()[i] = "&set_left_order=1"+"&distance_fact_l="+Double.toString(gv.getDistance())+"&time_wait_fact_l="+Integer.toString(gv.getTime_wait())+"&price_fact_l="+Double.toString(gv.getSumm_finish())+"&car_type_l="+gv.getTarif_list()[gv.getTarif_select()+1][6];
          Global_vars.isLeftOrder = false;
          Random order_left_id = new Random();
          gv.getURL_left_order_id()[i] = String.valueOf(order_left_id.nextInt(999)); 
          writeOrderListToFile(gv.getF_left_order());}
	}
  } 
  
  /**
   * Rewrites the whole file of the matching queue. Each entry is written as "url|id|", entries are
   * joined by CRLF, and writing stops at the first null slot: two entries give "A|12|\r\nB|7|".
   * open_take_order and open_left_order split these lines on '|' back into URL and id. Any other
   * file name writes nothing.
   */
  public void writeOrderListToFile(String file_name){
	  try {
		  if(file_name.equals(gv.getF_take_order())){
			  FileOutputStream fos = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
			  String orders = "";
			  for(int i = 0; i < gv.getURL_take_order_list().length; i++){
				if(gv.getURL_take_order_list()[i] == null) break;
				if(orders == "")orders = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i]+"|";
				else orders = orders + "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i]+"|";
			  }			  
              fos.write((orders).getBytes());
              fos.close();		    
		      }else{ 
		    	  if(file_name.equals(gv.getF_left_order())){
			      FileOutputStream fos = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
			      String orders = "";
			      for(int i = 0; i < gv.getURL_left_order().length; i++){
						if(gv.getURL_left_order()[i] == null) break;
						if(orders == "")orders = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i]+"|";
						else orders = orders + "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i]+"|";
					  }
                  fos.write((orders).getBytes());
                  fos.close();}
		      }
	  	} catch (FileNotFoundException e) {
	  	} catch (IOException e) {
	  		e.printStackTrace();
	  	}	  
	}
  
  /**
   * Prepends "dd.MM.yy HH:mm|msg" to the message file, so the newest message comes first. A
   * missing file starts from empty text, and read and write errors are ignored.
   */
  private void add_message_to_file(String msg) {
		String text = "";	
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_message())));
			String str;
			while ((str = br.readLine()) != null) {
				text = text + str + "\r\n";
			}
		} catch (IOException e) {
		}	

		try {
			SimpleDateFormat s = new SimpleDateFormat("dd.MM.yy HH:mm");
			String format = s.format(new Date());
			text = format + "|" + msg + "\r\n" + text;			
			FileOutputStream fos;
			fos = openFileOutput(gv.getF_message(), MODE_PRIVATE);
			fos.write(text.getBytes());
			fos.close();
		} catch (IOException e) {
		}
	} 
  
  // Sets the finish price of the tariff zone that the current position lies in
  private void getPrice_finish(){
	  // Each border row holds the zone id in field 0, then longitude and latitude pairs from field
	  // 1 on. A row of 7 fields gives 3 points. Coordinates are scaled by 100000 and truncated to
	  // int, so 37.61234 becomes 3761234, the same scale used for the current position.
	  if(gv.getArea_border() != null){
		  for(int i = 0; i < gv.getArea_border().length; i++){
			  int[] X = new int[(gv.getArea_border()[i].length - 1) / 2];
			  int[] Y = new int[(gv.getArea_border()[i].length - 1) / 2];
			  for(int n = 1; n < gv.getArea_border()[i].length; n++){
				  if(n % 2 == 0){
					  X[n/2-1] = (int) (Double.parseDouble(gv.getArea_border()[i][n-1]) * 100000.0);
					  Y[n/2-1] = (int) (Double.parseDouble(gv.getArea_border()[i][n]) * 100000.0);
				  }
			  }
			  if(TrackerAction.in_or_out_of_polygon(X, Y, (int) (gv.getLongitude() * 100000.0), (int) (gv.getLatitude() * 100000.0))){
				  if(gv.getTarif_area() != null){
					  for(int r = 0; r < gv.getTarif_area().length; r++){
						  // A tariff-area row matches when column 1 is the zone id, column 0 is
						  // the selected tariff number (tarif_select+1), and it has a column 5,
						  // which holds the finish price. When several zones contain the point,
						  // the last match wins.
						  if(gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0])
								  && gv.getTarif_area()[r][0].equals(String.valueOf(gv.getTarif_select()+1))
								  && gv.getTarif_area()[r].length > 5){
							  gv.setPrice_finish(Double.parseDouble(gv.getTarif_area()[r][5]));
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
   * The list is cleared first so a reload does not add duplicates. Each line names a raw resource,
   * and getIdentifier returns 0 for names that do not exist. If nothing was read, the five
   * built-in sounds are used in a fixed order.
   */
  private void open_selected_sounds() throws IOException {
	  gv.getSound_list().clear();
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_selected_sounds())));
		  String str;
		  while((str = br.readLine()) != null){
			  gv.getSound_list().add(Integer.valueOf(getResources().getIdentifier(str, "raw", getPackageName())));
		  }
		  br.close();
	  } catch (FileNotFoundException e) {
	  } catch (Exception e) {
	  }
	  if(gv.getSound_list().size() == 0){
		  gv.getSound_list().add(Integer.valueOf(R.raw.neworder));
		  gv.getSound_list().add(Integer.valueOf(R.raw.ordersapply));
		  gv.getSound_list().add(Integer.valueOf(R.raw.message));
		  gv.getSound_list().add(Integer.valueOf(R.raw.newprorder));
		  gv.getSound_list().add(Integer.valueOf(R.raw.offline));
	  }
  }
  
  /**
   * Each line becomes one '|'-split row; the array grows by one row per line by copying the old
   * rows. An empty file stores null, and a missing file leaves gv's previous table in place.
   */
  private void open_tarif_km() throws IOException {
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif_km())));
		  String[][] array = null;
		  int array_length = 0;
		  String str;
		  while((str = br.readLine()) != null){
			  array_length++;
			  String[][] t_array = array;
			  array = new String[array_length][];
			  if(t_array != null){
				  for(int i = 0; i < t_array.length; i++) array[i] = t_array[i];
			  }
			  array[array_length-1] = str.split("\\|");
		  }
		  br.close();
		  gv.setTarif_km(array);
	  } catch (FileNotFoundException e) {
	  }
  }
  
  /**
   * Same line-to-row loading as open_tarif_km, and each line is also logged.
   */
  private void open_tarif_time() throws IOException {
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif_time())));
		  String[][] array = null;
		  int array_length = 0;
		  String str;
		  while((str = br.readLine()) != null){
			  array_length++;
			  String[][] t_array = array;
			  array = new String[array_length][];
			  if(t_array != null){
				  for(int i = 0; i < t_array.length; i++) array[i] = t_array[i];
			  }
			  array[array_length-1] = str.split("\\|");
			  Log.i("tarif_time", str);
		  }
		  br.close();
		  gv.setTarif_time(array);
	  } catch (FileNotFoundException e) {
	  }
  }
  
  /**
   * Same loading as open_tarif_km; getPrice_finish reads the rows as tariff number, zone id and
   * finish price in column 5.
   */
  private void open_tarif_area() throws IOException {
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_tarif_area())));
		  String[][] array = null;
		  int array_length = 0;
		  String str;
		  while((str = br.readLine()) != null){
			  array_length++;
			  String[][] t_array = array;
			  array = new String[array_length][];
			  if(t_array != null){
				  for(int i = 0; i < t_array.length; i++) array[i] = t_array[i];
			  }
			  array[array_length-1] = str.split("\\|");
		  }
		  br.close();
		  gv.setTarif_area(array);
	  } catch (FileNotFoundException e) {
	  }
  }
  
  /**
   * Same loading as open_tarif_km; each row is one zone border as read by getPrice_finish.
   */
  private void open_area_border() throws IOException {
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_area_border())));
		  String[][] array = null;
		  int array_length = 0;
		  String str;
		  while((str = br.readLine()) != null){
			  array_length++;
			  String[][] t_array = array;
			  array = new String[array_length][];
			  if(t_array != null){
				  for(int i = 0; i < t_array.length; i++) array[i] = t_array[i];
			  }
			  array[array_length-1] = str.split("\\|");
		  }
		  br.close();
		  gv.setArea_border(array);
	  } catch (FileNotFoundException e) {
	  }
  }
  
  /**
   * Rebuilds the take-order queue from the file written by writeOrderListToFile: field 0 is the
   * URL fragment and field 1 its id. They go into fresh 100-slot arrays that replace gv's, so the
   * queue matches the file exactly. An empty file gives an empty queue; a missing file leaves gv
   * unchanged.
   */
  private void open_take_order() throws IOException {
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_take_order())));
		  String[][] array = null;
		  int array_length = 0;
		  String str;
		  while((str = br.readLine()) != null){
			  array_length++;
			  String[][] t_array = array;
			  array = new String[array_length][];
			  if(t_array != null){
				  for(int i = 0; i < t_array.length; i++) array[i] = t_array[i];
			  }
			  array[array_length-1] = str.split("\\|");
		  }
		  br.close();
		  String[] URL_take_order_list = new String[100];
		  String[] URL_take_order_id_list = new String[100];
		  if(array != null){
			  for(int i = 0; i < array.length; i++){
				  URL_take_order_list[i] = array[i][0];
				  URL_take_order_id_list[i] = array[i][1];
			  }
		  }
		  gv.setURL_take_order_list(URL_take_order_list);
		  gv.setURL_take_order_id_list(URL_take_order_id_list);
	  } catch (FileNotFoundException e) {
	  }
  }
  
  /**
   * Same as open_take_order, for the left-order queue and its id array.
   */
  private void open_left_order() throws IOException {
	  try {
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_left_order())));
		  String[][] array = null;
		  int array_length = 0;
		  String str;
		  while((str = br.readLine()) != null){
			  array_length++;
			  String[][] t_array = array;
			  array = new String[array_length][];
			  if(t_array != null){
				  for(int i = 0; i < t_array.length; i++) array[i] = t_array[i];
			  }
			  array[array_length-1] = str.split("\\|");
		  }
		  br.close();
		  String[] URL_left_order = new String[100];
		  String[] URL_left_order_id = new String[100];
		  if(array != null){
			  for(int i = 0; i < array.length; i++){
				  URL_left_order[i] = array[i][0];
				  URL_left_order_id[i] = array[i][1];
			  }
		  }
		  gv.setURL_left_order(URL_left_order);
		  gv.setURL_left_order_id(URL_left_order_id);
	  } catch (FileNotFoundException e) {
	  }
  }
  
  // Reads the server settings; opens the setup screen when they are missing or the key does not match
  private void open_file() throws IOException {
	  try {
		  // Lines are joined without separators and then split on '|'. The fields are server, key,
		  // login, password, sound path, second server, second key, text size and new-order window
		  // delay. Missing trailing fields keep their defaults, and an unparsable text size or
		  // delay falls back to 100 or 5000.
		  String text = "";
		  String[] ip_address = null;
		  BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_setup())));
		  String str;
		  while((str = br.readLine()) != null){
			  text = text + str;
		  }
		  String[] array = text.split("\\|");
		  br.close();
		  String s_ip_address = "";
		  String s_key = "";
		  String s_ip_address2 = "";
		  String s_key2 = "";
		  String s_login = "";
		  String s_pass = "";
		  String s_sound_path = "";
		  if(array != null && array.length >= 1){
			  s_ip_address = array[0];
			  ip_address = s_ip_address.split("\\.");
		  }
		  if(array != null && array.length >= 2) s_key = array[1];
		  if(array != null && array.length >= 3) s_login = array[2];
		  if(array != null && array.length >= 4) s_pass = array[3];
		  if(array != null && array.length >= 5) s_sound_path = array[4];
		  if(array != null && array.length >= 6) s_ip_address2 = array[5];
		  if(array != null && array.length >= 7) s_key2 = array[6];
		  if(array != null && array.length >= 8){
			  try {
				  gv.setTextSize(Integer.parseInt(array[7]));
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  gv.setTextSize(100);
			  }
		  }
		  if(array != null && array.length >= 9){
			  try {
				  gv.setNew_order_window_delay(Integer.parseInt(array[8]));
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  gv.setNew_order_window_delay(5000);
			  }
		  }
		  // The server is accepted if any of the three checksums of its address is not 1 and
		  // equals the key. A dotted address with four parts, non-empty key, login and password,
		  // and 15*a + 4*b + 1989*c - d equal to the key is also accepted. A port after ':' in the
		  // last part is cut off first, so "…5:8080" uses 5.
		  int key = get_code(s_ip_address);
		  int key_ = get_code2(s_ip_address);
		  int key__ = get_code3(s_ip_address);
		  if(ip_address.length > 3 && ip_address[3].contains(":")){
			  ip_address[3] = ip_address[3].substring(0, ip_address[3].indexOf(":"));
		  }
		  if(ip_address != null && ((key != 1 && key == Integer.parseInt(s_key))
				  || (key_ != 1 && key_ == Integer.parseInt(s_key))
				  || (key__ != 1 && key__ == Integer.parseInt(s_key))
				  || (ip_address.length == 4 && s_key != "" && s_login != "" && s_pass != ""
				  && Integer.parseInt(ip_address[0]) * 15 + Integer.parseInt(ip_address[1]) * 4
				  + Integer.parseInt(ip_address[2]) * 1989 - Integer.parseInt(ip_address[3]) == Integer.parseInt(s_key)))){
			  gv.setS_ip_address(s_ip_address);
			  gv.setS_key(s_key);
			  gv.setS_login(s_login);
			  gv.setS_pass(s_pass);
			  gv.setS_sound_path(s_sound_path);
			  // The active server is set only while it is still empty, so an active server already
			  // chosen in gv is kept when the file is reloaded.
			  if(gv.getS_ip_address_active() == ""){
				  gv.setS_ip_address_active(gv.getS_ip_address());
			  }
			  // The second server is checked with the same rules but without login and password;
			  // if it fails, both second-server fields are cleared.
			  int key2 = get_code(s_ip_address2);
			  int key2_ = get_code2(s_ip_address2);
			  int key2__ = get_code3(s_ip_address2);
			  String[] ip_address2 = s_ip_address2.split("\\.");
			  if(ip_address2.length > 3 && ip_address2[3].contains(":")){
				  ip_address2[3] = ip_address2[3].substring(0, ip_address2[3].indexOf(":"));
			  }
			  if(ip_address2 != null && ((key2 != 1 && key2 == Integer.parseInt(s_key2))
					  || (key2_ != 1 && key2_ == Integer.parseInt(s_key2))
					  || (key2__ != 1 && key2__ == Integer.parseInt(s_key2))
					  || (ip_address2.length == 4 && s_key2 != ""
					  && Integer.parseInt(ip_address2[0]) * 15 + Integer.parseInt(ip_address2[1]) * 4
					  + Integer.parseInt(ip_address2[2]) * 1989 - Integer.parseInt(ip_address2[3]) == Integer.parseInt(s_key2)))){
				  gv.setS_ip_address2(s_ip_address2);
				  gv.setS_key2(s_key2);
			  }else{
				  gv.setS_ip_address2("");
				  gv.setS_key2("");
			  }
			  // each main server gets the other one as its backup
			  if(gv.getS_ip_address().equals("203.0.113.10") && gv.getS_ip_address2().equals("")){
				  gv.setS_ip_address2("dispatch.example");
				  gv.setS_key2("34914");
				  saveSettings();
			  }else if(gv.getS_ip_address().equals("dispatch.example") && gv.getS_ip_address2().equals("")){
				  gv.setS_ip_address2("203.0.113.10");
				  gv.setS_key2("227792");
				  saveSettings();
			  }
		  }else if(!fromMultiDriver){
			  Intent intent = new Intent(this, SetupActivity.class);
			  startActivity(intent);
		  }
	  } catch (FileNotFoundException e) {
		  if(!fromMultiDriver){
			  Intent intent = new Intent(this, SetupActivity.class);
			  startActivity(intent);
		  }
	  }
  }
  
  /**
   * Checks gv's server settings with the same key rules as open_file, except that login and
   * password are not needed for the dotted-address rule. Only when the primary server passes does
   * it make that server the active one, blank an invalid second pair, and write all nine fields in
   * the order open_file reads them. If the primary server fails, nothing changes.
   */
  public void saveSettings(){
	  String s_ip_address = gv.getS_ip_address();
	  String s_key = gv.getS_key();
	  String s_ip_address2 = gv.getS_ip_address2();
	  String s_key2 = gv.getS_key2();
	  String s_login = gv.getS_login();
	  String s_pass = gv.getS_pass();
	  String s_sound_path = gv.getS_sound_path();
	  int key = get_code(s_ip_address);
	  int key_ = get_code2(s_ip_address);
	  int key__ = get_code3(s_ip_address);
	  String[] ip_address = s_ip_address.split("\\.");
	  if(ip_address.length > 3 && ip_address[3].contains(":")){
		  ip_address[3] = ip_address[3].substring(0, ip_address[3].indexOf(":"));
	  }
	  if(ip_address != null && ((key != 1 && key == Integer.parseInt(s_key))
			  || (key_ != 1 && key_ == Integer.parseInt(s_key))
			  || (key__ != 1 && key__ == Integer.parseInt(s_key))
			  || (ip_address.length == 4 && s_key != ""
			  && Integer.parseInt(ip_address[0]) * 15 + Integer.parseInt(ip_address[1]) * 4
			  + Integer.parseInt(ip_address[2]) * 1989 - Integer.parseInt(ip_address[3]) == Integer.parseInt(s_key)))){
		  gv.setS_ip_address(s_ip_address);
		  gv.setS_ip_address_active(gv.getS_ip_address());
		  gv.setS_key(s_key);
		  gv.setS_login(s_login);
		  gv.setS_pass(s_pass);
		  gv.setS_sound_path(s_sound_path);
		  int key2 = get_code(s_ip_address2);
		  int key2_ = get_code2(s_ip_address2);
		  int key2__ = get_code3(s_ip_address2);
		  String[] ip_address2 = s_ip_address2.split("\\.");
		  if(ip_address2.length > 3 && ip_address2[3].contains(":")){
			  ip_address2[3] = ip_address2[3].substring(0, ip_address2[3].indexOf(":"));
		  }
		  if(ip_address2 != null && ((key2 != 1 && key2 == Integer.parseInt(s_key2))
				  || (key2_ != 1 && key2_ == Integer.parseInt(s_key2))
				  || (key2__ != 1 && key2__ == Integer.parseInt(s_key2))
				  || (ip_address2.length == 4 && s_key2 != ""
				  && Integer.parseInt(ip_address2[0]) * 15 + Integer.parseInt(ip_address2[1]) * 4
				  + Integer.parseInt(ip_address2[2]) * 1989 - Integer.parseInt(ip_address2[3]) == Integer.parseInt(s_key2)))){
			  gv.setS_ip_address2(s_ip_address2);
			  gv.setS_key2(s_key2);
		  }else{
			  gv.setS_ip_address2("");
			  gv.setS_key2("");
		  }
		  String string = gv.getS_ip_address() + "|" + gv.getS_key() + "|" + gv.getS_login() + "|" + gv.getS_pass()
				  + "|" + gv.getS_sound_path() + "|" + gv.getS_ip_address2() + "|" + gv.getS_key2() + "|"
				  + gv.getTextSize() + "|" + gv.getNew_order_window_delay();
		  try {
			  FileOutputStream fos = openFileOutput(gv.getF_setup(), MODE_PRIVATE);
			  fos.write(string.getBytes());
			  fos.close();
		  } catch (IOException e) {
		  }
	  }
  }
  
  // Server key checksum: multiplies by a digit assigned to each letter
  private int get_code(String str){
	  // Starts at 1, so an address with none of the listed letters, such as digits only, returns
	  // 1, which the callers treat as no match. For "abc": 2 * 6 * 4 = 48.
	  int key = 1;
	  for(int i = 0; i < str.length(); i++){
		  switch(str.charAt(i)){
		  case 'q': case 'p': case 'l': key *= 1; break;
		  case 'w': case 'a': case 'z': key *= 2; break;
		  case 'e': case 's': case 'x': key *= 3; break;
		  case 'r': case 'd': case 'c': key *= 4; break;
		  case 't': case 'f': case 'v': key *= 5; break;
		  case 'y': case 'g': case 'b': key *= 6; break;
		  case 'u': case 'h': case 'n': key *= 7; break;
		  case 'i': case 'j': case 'm': key *= 8; break;
		  case 'o': case 'k': key *= 9; break;
		  default: break;
		  }
	  }
	  return key;
  }
  
  // Server key checksum: adds or multiplies per character, any other character doubles the key
  private int get_code2(String str){
	  // Any character not listed, including digits and dots, doubles the key, so a purely numeric
	  // address of seven characters gives 128. For "ab1": a makes 2, b adds 6 to give 8, and '1'
	  // doubles that to 16.
	  int key = 1;
	  for(int i = 0; i < str.length(); i++){
		  switch(str.charAt(i)){
		  case 'q': case 'p': case 'l': key++; break;
		  case 'w': case 'a': case 'z': key *= 2; break;
		  case 'e': case 's': case 'x': key *= 3; break;
		  case 'r': case 'd': case 'c': key *= 4; break;
		  case 't': case 'f': case 'v': key += 5; break;
		  case 'y': case 'g': case 'b': key += 6; break;
		  case 'u': case 'h': case 'n': key += 7; break;
		  case 'i': case 'j': case 'm': key += 8; break;
		  case 'o': case 'k': case ':': key += 9; break;
		  default: key *= 2; break;
		  }
	  }
	  return key;
  }
  
  /**
   * Uses the same letter-to-multiplier table as get_code, so it returns the same value for any
   * input.
   */
  private int get_code3(String str){
	  int key = 1;
	  for(int i = 0; i < str.length(); i++){
		  switch(str.charAt(i)){
		  case 'q': case 'p': case 'l': key *= 1; break;
		  case 'w': case 'a': case 'z': key *= 2; break;
		  case 'e': case 's': case 'x': key *= 3; break;
		  case 'r': case 'd': case 'c': key *= 4; break;
		  case 't': case 'f': case 'v': key *= 5; break;
		  case 'y': case 'g': case 'b': key *= 6; break;
		  case 'u': case 'h': case 'n': key *= 7; break;
		  case 'i': case 'j': case 'm': key *= 8; break;
		  case 'o': case 'k': key *= 9; break;
		  default: break;
		  }
	  }
	  return key;
  }
  
  @Override
  protected Dialog onCreateDialog(int id){
	  // Each id is built once by the managed-dialog mechanism and then reused. Both dialogs share
	  // dialogClickListener, and onPrepareDialog adjusts them before every show.
	  AlertDialog.Builder adb = new AlertDialog.Builder(this);
	  if(id == 0){
		  adb.setTitle(R.string.t_ask_sos);
		  adb.setMessage("");
		  adb.setIcon(R.drawable.ic_sos_on);
	  }else if(id == 1){
		  adb.setTitle(R.string.t_ask_pause);
		  adb.setMessage("");
		  adb.setIcon(R.drawable.ic_pause_on);
	  }
	  adb.setPositiveButton(R.string.btn_yes, dialogClickListener);
	  adb.setNegativeButton(R.string.btn_no, dialogClickListener);
	  return adb.create();
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog){
	  super.onPrepareDialog(id, dialog);
	  // Recorded on every show so that dialogClickListener knows which dialog answered. Dialog 1
	  // asks to pause when the work status is 0 and to start when it is 1; status 3 (a pending
	  // request) keeps the previous title.
	  dialog_type = id;
	  if(id == 1){
		  if(gv.getWork_status() == 0){
			  ((AlertDialog) dialog).setTitle(R.string.t_ask_pause);
			  ((AlertDialog) dialog).setIcon(R.drawable.ic_pause_on);
		  }else if(gv.getWork_status() == 1){
			  ((AlertDialog) dialog).setTitle(R.string.t_ask_start);
			  ((AlertDialog) dialog).setIcon(R.drawable.ic_pause);
		  }
	  }
  }
  
  @Override
  @SuppressWarnings("deprecation")
protected void onResume() {
	
	  // Recorded on each resume so that a start from a notification can return to the last screen.
	  writeLastActivity(getBaseContext(), MenuActivity.class);
	  Button btn_order = (Button) findViewById(R.id.btn_order);
	  // textSize is a percentage of 13 sp, using integer division: 100 gives 13 sp and 150 gives
	  // 1950 / 100 = 19 sp.
	  btn_order.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_order.setText(btn_order.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_tracker = (Button) findViewById(R.id.btn_tracker);
	  btn_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_tracker.setText(btn_tracker.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_sector = (Button) findViewById(R.id.btn_sector);
	  btn_sector.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_sector.setText(btn_sector.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_map = (Button) findViewById(R.id.btn_map);
	  btn_map.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_map.setText(btn_map.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_account = (Button) findViewById(R.id.btn_account);
	  btn_account.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_account.setText(btn_account.getText(), TextView.BufferType.SPANNABLE);
	  Button btn_msg = (Button) findViewById(R.id.btn_msg);
	  btn_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_msg.setText(btn_msg.getText(), TextView.BufferType.SPANNABLE);   
	  Button btn_pause = (Button) findViewById(R.id.btn_pause);
	  btn_pause.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_pause.setText(btn_pause.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_rating = (Button) findViewById(R.id.btn_rating);
	  btn_rating.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_rating.setText(btn_rating.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_sos = (Button) findViewById(R.id.btn_sos);
	  btn_sos.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_sos.setText(btn_sos.getText(), TextView.BufferType.SPANNABLE);   
	  Button btn_light = (Button) findViewById(R.id.btn_light);
	  btn_light.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_light.setText(btn_light.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_setup = (Button) findViewById(R.id.btn_setup);
	  btn_setup.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_setup.setText(btn_setup.getText(), TextView.BufferType.SPANNABLE);	  
	  Button btn_close = (Button) findViewById(R.id.btn_close);
	  btn_close.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*13/100));
	  btn_close.setText(btn_close.getText(), TextView.BufferType.SPANNABLE);
	  
	    //adobe analytic start
	  try {
		  // Analytics lifecycle collection resumes here and pauses in onPause.
		  Config.collectLifecycleData();
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
	  //adobe analytic end	   
	   
	   if (gv.need_finish_app) {
		   stopService(new Intent(this, ServiceAction.class));
		    gv.setWork_application(0); 

			  gv.need_finish_app = false;
			  finish();
			  
			  System.exit(1);
		  }  
	   else {
		   // GPS is checked only while the flag is set; onDestroy sets it again. If GPS is off,
		   // the dialog offers the location settings. Cancel closes the app when work_with_gps is
		   // "t", and otherwise stops asking until the activity is destroyed.
		   if (gv.need_check_work_with_gps) {
				LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
				boolean gps_enabled = false;
				
				try{
					gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}catch(Exception ex){};
				
				if(!gps_enabled){
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setMessage(this.getResources().getString(R.string.t_turn_on_gps));
					dialog.setPositiveButton(this.getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() 
					{						
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
							startActivity(myIntent);
						}
					});
					dialog.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							
							if (gv.getWork_with_gps().equals("t"))
							{
								closeApplication();
								System.exit(1);
							}else{
								 gv.need_check_work_with_gps = false;
							}
						}
					});
					dialog.setCancelable(false);
					dialog.show();
				}
			}
	   }
	   
	   super.onResume();
  }   
  
	/**
	 * Stops the service, finishes this screen and ends the process.
	 */
	public void check_buffer_finish(){
		closeApplication();
	    System.exit(1);		
	}
	    
    /**
     * With the exit flag "f", only this screen is finished and the service keeps running.
     * Otherwise an active trip must be confirmed and closed first; then notification 0 is
     * cancelled and CheckBuffer is run.
     */
    public void btn_close_Click(View v) {
		if (gv.getBtn_exit().equals("f")) {
			finish();
		} else {
			if (gv.isTracker_on()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.t_attention)
						.setMessage(R.string.t_you_have_active_order)
						.setIcon(android.R.drawable.stat_notify_error)
						.setCancelable(false)
						.setNegativeButton(context.getResources().getString(R.string.btn_no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
													}
												})
						.setPositiveButton(context.getResources().getString(R.string.btn_yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

														// The trip is closed before CheckBuffer runs, so its
														// fare report is already queued and written to file.
														orderClosing();

														NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
														notificationManager.cancel(0);
														CheckBuffer check_buffer = new CheckBuffer();
														check_buffer.execute();

													}
												});
				AlertDialog alert = builder.create();
				alert.show();
			} else {

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(0);
				CheckBuffer check_buffer = new CheckBuffer();
				check_buffer.execute();

			}
		}

	}
    
    public void btn_light_Click(View v) {
	    // Toggles between style 1 (white) and 0 (black); any other value changes nothing.
	    if(gv.getStyle_light()==1){
	     gv.setStyle_light(0); 
	     ScrollView main_view = (ScrollView)findViewById(R.id.ScrollView_menu);
	     main_view.setBackgroundResource(R.drawable.background_black); 
	    }else{
	    if(gv.getStyle_light()==0){
	     gv.setStyle_light(1); 
	     ScrollView main_view = (ScrollView)findViewById(R.id.ScrollView_menu);
	     main_view.setBackgroundResource(R.drawable.background_white); 
	    }
	    }
    }  

    public void btn_order_Click(View v){
	  Intent intent = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	  startActivity(intent);
    }
     
   public void btn_map_Click(View v) {
	    // The map opens only when both coordinates are non-zero; otherwise a toast asks the driver
	    // to wait for GPS.
	    if(gv.getLatitude()==0 || gv.getLongitude()==0){
    	    Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_wait_gps), Toast.LENGTH_SHORT).show();	
	    }else{
	    Intent intent = new Intent(this, MapForm.class);
	    startActivity(intent);
	    }
   } 

   public void btn_sectors_Click(View v) {
	  Intent intent = new Intent(this, SectorsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	  startActivity(intent);
   }
   
   public void btn_setup_Click(View v) {
	   Intent intent_take = new Intent(this, SetupActivity.class);
	   // The btnSettings extra tells SetupActivity it was opened from this button rather than by
	   // open_file.
	   intent_take.putExtra("btnSettings", 1);
	   startActivity(intent_take);
   }
   
   public void btn_msg_Click(View v) {
	 Intent intent = new Intent(this, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 startActivity(intent);
   }
    
   public void btn_tracker_Click(View v){
       Intent intent = new Intent(this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	   startActivity(intent);
   }
   
   public void btn_account_Click(View v){
       // The login fragment is set before AccountActivity opens; btn_rating_Click sets the same
       // fragment.
       gv.setURL_login("&log_in=1"); 
       Intent intent = new Intent(this, AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	   startActivity(intent);
   }
    
   public void btn_rating_Click(View v){
       // A main rating of 0 shows a "no rates" toast instead of opening RatingActivity.
       if(gv.getAccount_main_rating() != 0){
       gv.setURL_login("&log_in=1"); 
       Intent intent = new Intent(this, RatingActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	   startActivity(intent);
       }else{
   	   Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_no_rates), Toast.LENGTH_LONG).show();	
       }   
   }
   
   public void btn_pause_Click(View v){
	   showDialog(1);
   } 
/**
 * Only the positive button acts. SOS sets the SOS request fragment. For pause, status 0 requests
 * status 1 and status 1 requests 0; the status becomes 3 and the button stays disabled until
 * button_work_status sees 0 or 1 again.
 */
DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
    	case Dialog.BUTTON_POSITIVE:
    		if(dialog_type == 0){
    		gv.setURL_sos("&set_sos=1");
    		}
    		if(dialog_type == 1){
        	  if(gv.getWork_status() == 0){
        	     gv.setURL_set_work_status("&set_work_status=1"); 
        	     gv.setWork_status(3);
	        	 btn_pause.setEnabled(false);	    		 
	        	 }else{ 
		         if(gv.getWork_status() == 1){
		             gv.setURL_set_work_status("&set_work_status=0"); 
		             gv.setWork_status(3);
		        	 btn_pause.setEnabled(false);		    		 
		         }   
	         } 
    		}
        	break;
      }
    }
  };	
   /**
    * Runs on every tick. Status 0 shows the pause label and 1 the stop-pause label; the button is
    * enabled unless btn_cofee is "f". Any other status, such as 3, leaves the button as the
    * listener left it.
    */
   public void button_work_status(){
   	  Button btn_pause = (Button) findViewById(R.id.btn_pause);
   	  if(gv.getWork_status() == 0){
   	     btn_pause.setText(R.string.btn_pause);
   		 if(gv.getBtn_cofee().equals("f")){
   	      btn_pause.setEnabled(false);
   		 }else{
   	      btn_pause.setEnabled(true);
   		 }  
   	    }else{ 
   	    if(gv.getWork_status() == 1){
   	     btn_pause.setText(R.string.btn_stop_pause);
   		 if(gv.getBtn_cofee().equals("f")){
   	      btn_pause.setEnabled(false);
   		 }else{
   	      btn_pause.setEnabled(true);
   		 }  
           }   
        } 
    }   
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // The back key is consumed, so the menu can only be left through its buttons.
       return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
      }   
   
   // Updates the sector and rating buttons and opens incoming or assigned orders
   private void check_my_order(){
	   if(gv.getSinfo() != null){
		   Button btn_sector = (Button) findViewById(R.id.btn_sector);
		   // Sinfo[0][0] is shown with Sinfo[0][1] and the t_s suffix. Names longer than 8
		   // characters are cut to their first 7 plus ".", so "Northgate" becomes "Northga., …".
		   // The text is set only when it differs, so an unchanged label is not set again every
		   // second.
		   if(gv.getSinfo().length > 0 && gv.getSinfo()[0].length > 0 && gv.getSinfo()[0][0].length() > 0){
			   String sector_info;
			   if(gv.getSinfo()[0][0].length() > 8){
				   sector_info = gv.getSinfo()[0][0].substring(0, 7) + "., " + gv.getSinfo()[0][1] + getString(R.string.t_s);
			   }else{
				   sector_info = gv.getSinfo()[0][0] + ", " + gv.getSinfo()[0][1] + getString(R.string.t_s);
			   }
			   if(!btn_sector.getText().equals(sector_info)){
				   btn_sector.setText(sector_info);
			   }
		   }else if(!btn_sector.getText().equals(getString(R.string.btn_sector))){
			   btn_sector.setText(getString(R.string.btn_sector));
		   }
		   if(gv.getBtn_cofee().equals("f")){
			   btn_pause.setEnabled(false);
		   }
	   }
	   if(gv.getAccount_rating() != null && gv.getAccount_main_rating() != 0){
		   Button btn_rating = (Button) findViewById(R.id.btn_rating);
		   String new_btn_rating_text = getResources().getString(R.string.btn_rating) + ", " + gv.getAccount_main_rating();
		   btn_rating.setText(new_btn_rating_text);
	   }
	   // The update flag is consumed first, so each server update opens the accept dialog once.
	   // Column 13 equal to "1" in the first assigned row selects Dialog_order_accept_adv.
	   if(gv.getOrder_assigned() != null && gv.getUpdate_http()){
		   gv.setUpdate_http(false);
		   if(gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null){
			   if(gv.getOrder_assigned()[0][13].equals("1")){
				   Intent intent = new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				   startActivity(intent);
			   }else{
				   Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				   startActivity(intent);
			   }
		   }else{
			   Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			   startActivity(intent);
		   }
	   }
	   // The new-order flag is consumed and the new-order tab flag is set before OrderActivity is
	   // brought to the front.
	   if(gv.getNew_order()){
		   gv.setNew_order(false);
		   gv.setTab_new_order(true);
		   Intent intent = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		   startActivity(intent);
	   }
   }
   
@Override
protected void onPause() {
		super.onPause();
	//adobe analytic start
	  try {
		  // Analytics failures are only printed and never stop the pause.
		  Config.pauseCollectingLifecycleData();
	  }
	  catch(Exception e){
		  e.printStackTrace();
	  }
	  //adobe analytic end	      
}   

/**
 * Clearing work_application stops check_service from restarting the service that was just stopped.
 */
private void closeApplication() {
	stopService(new Intent(this, ServiceAction.class));
    gv.setWork_application(0);
	finish();
}

@Override
public void onStart()
  {
    // Set before the thread starts, otherwise its loop would exit at once.
    active = true;

    // ticks the UI handler once a second while the activity is started
    timer = new Thread(new Runnable() {
      public void run() {
        while (MenuActivity.active && timer == Thread.currentThread()) {
          try {
            TimeUnit.SECONDS.sleep(1L);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }

          // The handler runs the refresh on the main thread; it always exists here because
          // onCreate creates it before onStart.
          handler.sendEmptyMessage(0);
        }
      }
    });
    timer.start();
    super.onStart();
  }

  @Override
  public void onStop()
  {
    // Both fields stop the ticker, which exits within about a second when it next checks its loop
    // condition.
    active = false;
    timer = null;
    super.onStop();
  }
  
@Override
protected void onDestroy() {	
	// Re-arms the GPS check for the next instance and removes the location updates registered in
	// onCreate.
	gv.need_check_work_with_gps = true;
	myManager.removeUpdates(this);
	super.onDestroy();	
}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
}
