/*
 * Runs a driver's trip meter screen. A ticker thread posts a message every second to a handler on
 * the UI thread. On each message the handler recomputes the fare from the selected tariff row and
 * the active order, moves the map marker, restarts the background service when it has gone silent,
 * and refreshes the order page. Nearly all trip state lives in the application object Global_vars:
 * distance, waiting seconds, the running flag, tariff tables and the pending upload queues.
 * Start/stop toggles the meter. Ending a trip queues its totals as a query string in an upload
 * array, rewrites that array to a private file, zeroes the counters and speaks the amount as a
 * chain of recorded clips. Widgets are held in static fields.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;
import com.draremex.other.TrackerAction;
import com.draremex.other.TrackerSumCorrect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.Polyline;

public class TrackerActivity extends FragmentActivity {
	
    /**
     * Single player shared by every clip this class plays. Each new clip first stops and releases
     * the previous one, so at most one clip from this screen sounds at a time.
     */
    private static MediaPlayer mp;
    
    public static ViewPager pager;
    /**
     * Number of pager pages: 2 while an order is active, else 1. The adapter reads it on every
     * getCount, so a new value takes effect only when a new adapter is set, as onCreate and reset
     * do.
     */
    public static int PAGE_COUNT=2;
    
    public static Context context;
    public static Activity activity;
    public static View activeView;
    /**
     * Set by the my-location button and by the first centring after launch. While true, every tick
     * animates the map to the current fix.
     */
    public static boolean set_center=false;
    public static Marker startMarker;
    public static MapController myMapController;
	public static MapView myOpenMapView;
	public static Polyline roadOverlay=null;
	public static PathOverlay pathOverlay=null;
	
	public static Button btn_start, btn_close;
	public static TextView textLat,textLon,textTimeWait,textDistance,min_price_text,
	km_price_text,h_price_text,min_price,km_price,h_price,sum_finish,bonuses,
	textSumm,textSatelit,textDiscountProc,textDiscountSumm,order_info_route,order_info_comment;
	
	public static LinearLayout order_info_price_layout,order_info_km_layout,sum_finish_with_bonuses,layoutDiscount;
	
	public static TextView order_info_price_unit,order_info_km_text,order_info_text,order_info_price,order_info_km;
	public static TextView order_tarif_add;
	/**
	 * Per-km price shown on the meter. It comes from column 3 of the selected tariff row;
	 * updateKmPrice replaces it with an area price when the car is inside a priced polygon.
	 */
	public static double cost_km=0;
	/**
	 * Receives the ticker's empty messages. It is created on the UI thread in onCreate, so
	 * handleMessage runs there and may update views.
	 */
	Handler handelr; 
    Thread timer;
    /**
     * Loop flag of the ticker thread. onStop and onDestroy clear it; onStart sets it again before
     * starting a new thread.
     */
    boolean active=true;
    /**
     * True until the first tick that has a fix centres the map.
     */
    boolean first_launch=true;
    
	/**
	 * Counts handled ticks; it is only ever incremented.
	 */
	int tick_count=0;
	/**
	 * Starts at 0. check_my_order re-centres the map on every tick when it equals 2.
	 */
	int orientation=0;
    
	Global_vars gv;
	
	/**
	 * Previous fix, used as the origin for the heading in updateCarPosition. It starts at 0,0.
	 */
	double last_Lat=0;
	double last_Lon=0;
 
	@Override
	protected void onPause() {
		super.onPause();
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracker_layout_newest);
       
		if(MenuActivity.context==null){
		}
		
        // The application object holds the trip state that every method here reads and writes.
        gv = (Global_vars)getApplicationContext();
        
        context = this;
        activity = this;
        
        // The second pager page exists only while an order is active.
        if(gv.getMy_order_active()!=null){
        	PAGE_COUNT=2;
        }else{
        	PAGE_COUNT=1;
        }
        
        
       
      //------------------page adapter
        pager = (ViewPager)findViewById(R.id.viewpager);
        // A fresh adapter sized by the PAGE_COUNT chosen above.
        PagerAdapter pagerAdapter = 
        new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

       //-----------------end page adapter

      // запрет на блокирование экрана яркость
      		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      		
      		// Every lookup in this class finds the selected tariff at row tarif_select+1. An empty
      		// column 3 leaves cost_km at its previous value.
      		if(gv.getTarif_list()!=null && !gv.getTarif_list()[gv.getTarif_select()+1][3].equals("")){
      			cost_km = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]);
      		}
      		
	          handelr = new Handler(){  // Handler для обновления содержимого с пришедших данными
	              @Override
	              public void handleMessage(Message msg) {
	
	            	  // The fare is recomputed only while the meter runs; once stopped, the last
	            	  // totals stay on screen.
	            	  if (gv.isTracker_on())   {
	            		  calculate();
	            	  }
	            	  
	            	  // Each tick then applies these steps in order: reapply a driver's corrected
	            	  // sum, open a dialog for newly assigned orders, restart a silent service,
	            	  // move the marker, and refresh the order page and the per-km price text.
	            	  chech_correct_summ();
	            	  check_my_order();
	            	  check_service();
	            	  updateCarPosition();
	            	  UpdateOrderInfoLayout();
	            		
	            		if(km_price!=null){
	            			km_price.setText(getPriceFormat(cost_km));
	            		}
	            		  
	            	  tick_count++;
	              }
	          }; 
		    
	          // Ticker loop: sleep one second, then post message 0. The flag is read only before
	          // each sleep, so one more message can still arrive after active is cleared.
	          timer = new Thread(new Runnable() {
	              public void run() {
	                  while (active) {
	                      try {
	                          TimeUnit.SECONDS.sleep(1);
	                      } catch (InterruptedException e) {
	                          e.printStackTrace();
	                      }
	                     handelr.sendEmptyMessage(0);
	                  }
	              }
	          });
	          timer.start();
	          
	          /* 2-START SOUND  HELLO*/
	         if(gv.getPlay_sound()==2){
		      	 	
				 	// A play_sound value of 2 plays the greeting when the screen opens. It is set
				 	// to 0 at once so the clip plays only once; startClick uses value 1 the same
				 	// way.
				 	gv.setPlay_sound(0);
				 	
					File mp3File = new File(gv.getS_sound_path(), "start.mp3");
					if(mp3File.exists()){
						// add it to the MediaPlayer
						Uri mp3Uri = Uri.fromFile(mp3File);
						
						// Stop and release any clip still held by the shared player before
						// creating a new one.
						if(mp!=null){
							if(mp.isPlaying()){
								mp.stop();
							}

						}

						if(mp!=null){
							mp.release();
							mp=null;
						}
						
						// MediaPlayer.create returns null when the file cannot be prepared, so
						// start is called only on a non-null player.
						mp = MediaPlayer.create(this, mp3Uri);
						if(mp!=null) mp.start();
					}else{
						System.out.println("File NO load");
					}
		      	 
		    }
	      
		  //инициализация сервиса
	      if(gv.getWork_service()==0){
	   		   // The service is started here only when getWork_service() is 0.
	   		   startService(new Intent(this, ServiceAction.class));
	      }
	      
	      if(gv.isTracker_on()){ 
		      // Draw the current totals at once instead of waiting for the first tick.
		      calculate();
		  }
		  
	}

	/**
	 * Picks the decimals from the integer part: under 100 gives two places, under 1000 one place,
	 * under 10000 none, and larger values print through Double.toString. Examples: 57.5 gives
	 * "57.50", 250.26 gives "250.3", 1234.6 gives "1234" (the cast truncates and does not round),
	 * 12345.0 gives "12345.0". Locale.US keeps a dot as the separator.
	 */
	String getPriceFormat(double val){
		
		 if((int)val/100==0){
			 return String.format(Locale.US, "%.2f", val); 
		 }else if((int)val/1000==0){
			 return String.format(Locale.US, "%.1f", val);
		}else if((int)val/10000==0){
			 return (int)val+"";
		}else{
			 return val+"";
		}
	}

    private void check_service() {
		
		// Restarts the service when the app is marked working (1) and the service timestamp is
		// more than 10 seconds old. The timestamp is then set to now, so restarts come at most
		// every ten seconds even if the service never refreshes it.
		if(gv.getWork_application()==1 &&  (System.currentTimeMillis()-gv.getTime_service())>10000){
			 stopService(new Intent(this, ServiceAction.class));
  		     startService(new Intent(this, ServiceAction.class));
			gv.setTime_service(System.currentTimeMillis());
		}
		
	}
    
    
    /**
     * Returns the heading in degrees, in [0, 360), of the vector from (x2,y2) to (x1,y1), measured
     * from the x axis. updateCarPosition passes latitude as x and longitude as y. A move with
     * latitude unchanged and longitude rising gives atan2(+,0) = 90; a move with longitude falling
     * gives -90 + 360 = 270.
     */
    public double getAngle(double x1, double y1, double x2, double y2)
    {
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));

        if(angle < 0){
            angle += 360;
        }

        return angle;
    }
    
    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the output to the rotated
     * bounds, and the true flag turns on filtering.
     */
    public static Bitmap RotateMyBitmap(Bitmap source, float angle)
    {
          Matrix matrix = new Matrix();
          matrix.postRotate(angle);
          return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
	
    private void updateCarPosition() {
    	
    	// A zero latitude or longitude is treated as no fix, and the marker is left where it is.
    	if(gv.getLatitude()!=0 && gv.getLongitude()!=0 && myOpenMapView!=null){

      	// Heading from the previous fix to this one. On the first fix, the previous point is 0,0.
      	double angle=getAngle(gv.getLatitude(),gv.getLongitude(), last_Lat,last_Lon);
	    last_Lat=gv.getLatitude();
	    last_Lon=gv.getLongitude();

      		  // An angle of exactly 0, which includes a tick with no movement (atan2(0,0) = 0),
      		  // keeps the previous icon.
      		  if(angle>0){
		           
      			// The arrow is decoded from its unrotated resource each time, so rotations do not
      			// pile up on each other.
      			Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.direction);
		           Bitmap m = RotateMyBitmap(BitmapOrg, (float) angle);
		           
		   	    Drawable d = new BitmapDrawable(getResources(), m);
	    	    if(startMarker!=null) startMarker.setIcon(d);
      		  }
      		  			
      		    if(startMarker!=null) startMarker.setPosition(new GeoPoint(last_Lat, last_Lon));
      		    myOpenMapView.invalidate();
      		  
    	  }
    	
  		   //centerOn after click and autoStart app
          if(set_center || first_launch){
   		 	
        	   if(gv.getLatitude()!=0 && gv.getLatitude()!=0){
        		   if(myMapController!=null){
   					myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));

        		   }
   					// The first successful centring spends first_launch and turns following on for
   					// later ticks.
   					if(first_launch){
   						first_launch=false;
   						set_center=true;
   					}
        	   }
          }
        
	}
    
    @Override
    public void onStart() {
    	// Restarts the ticker that onStop ended. active must be true before start, or the new loop
    	// would exit at once.
    	active=true;
    	timer = new Thread(new Runnable() {
            public void run() {
                while (active) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                   handelr.sendEmptyMessage(0);
                }
            }
        });
        timer.start();
    	super.onStart();
    }
    
    
    @Override
	public void onResume() {
    	
		boolean gps_enabled=false;

		//check setup gps
	      if (gv.need_check_work_with_gps){
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Any exception from the provider query counts as GPS off.
			try {
				gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch(Exception ex) {}

			// The dialog cannot be dismissed. The positive button opens location settings. The
			// negative button either closes this screen and flags the app to finish (when work
			// with GPS is "t"), or turns off further GPS checks.
			if(!gps_enabled) {
 		        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
 		        dialog.setMessage(this.getResources().getString(R.string.t_turn_on_gps));
 		        dialog.setPositiveButton(this.getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {
 		            @Override
 		            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
 		            	// set "Yes" button
 		                Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
 		                startActivity(myIntent);
 		            }
 		        });
 		        dialog.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
 		            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
 		            	if(gv.getWork_with_gps().equals("t")){
 		            		gv.need_finish_app = true;
 		            		finish();
 		        		}else{
 		        			gv.need_check_work_with_gps=false;
 		        		}
 		            }
 		        });
 		        dialog.setCancelable(false);
 		        dialog.show();
 		    }
		}
	      
	      // Records this screen as the last one shown, on every resume.
	      MenuActivity.writeLastActivity(getBaseContext(), TrackerActivity.class);
		  
		super.onResume();
	}
    
    
	protected void chech_correct_summ() {
    		// Keeps the final sum no lower than a positive correction, even while the meter is
    		// stopped. For example, a final sum of 150 with a correction of 200 becomes 200, while
    		// a final sum of 250 stays.
    		if(gv.getSumm_correct()>0 && (gv.getSumm_finish()<gv.getSumm_correct())){
    			gv.setSumm_finish(gv.getSumm_correct());
    			textSumm.setText(Double.toString(gv.getSumm_finish()));
    		}
    		
	}

	//***********************function Calculate***************************//
	  protected void calculate() {
		  
		  	// Rebuilds the fare from the global counters on every call and writes summ_finish,
		  	// summ_finish_with_bonuses and summ_bonus_fact, plus the on-screen fields. The steps
		  	// run in this order: distance and waiting, minimum price, column 7 floor, extras and
		  	// area prices, order markup and surcharge, discount, fixed-price modes, order waiting
		  	// charge, rounding, correction, rounding mode, bonuses. With no tariff list, nothing
		  	// is computed.
		  	if(gv.getTarif_list()==null){
		  		return;
		  	}
		  
		  	double summ_dist;
			double time_wait_t; //kol minut opazdanviya
			double summ_downtime; //summa za opozdanie s ucheton opozdaniya
			
			//--------prov-------
		  if(Double.isNaN(gv.getSumm_area_add())) gv.setSumm_area_add(0);
		 
		  if(textSatelit!=null) textSatelit.setText(String.valueOf(gv.getSatelit_fix()));  
		  
		  Date date = new Date(gv.getTime_wait() * 1000); //seconds to milliseconds
		  Log.i("TimeWait 1", gv.getTime_wait()+"");
		  
		  SimpleDateFormat formatter;
		  // Waiting is counted in seconds; from one hour up, the format gains an hour field. GMT
		  // keeps the device zone from shifting the duration: 3725 s shows 1:02:05 and 125 s shows
		  // 02:05.
		  if(gv.getTime_wait()>=3600){
			   formatter = new SimpleDateFormat("h:mm:ss");
		  }else{
			   formatter = new SimpleDateFormat("mm:ss");
		  }
	
		  formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		  if(textTimeWait!=null) textTimeWait.setText(formatter.format(date));
		  
		  double min_downt=0;
		  if(!gv.getTarif_list()[gv.getTarif_select()+1][1].equals("")){
			  min_downt=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][1]);
		  }
		  
		  // Empty tariff cells leave these at 0. Inside this method the locals min_price and
		  // km_price hide the static TextViews of the same names.
		  double min_price=0;
		  if(!gv.getTarif_list()[gv.getTarif_select()+1][2].equals("")){
			  min_price=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][2]);
		  }
		  
		  double km_price=0;
		  if(!gv.getTarif_list()[gv.getTarif_select()+1][3].equals("")){
			  km_price=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]);
		  }
		  
		  // Distance is divided as metres. Below 100000 it shows kilometres to one decimal: 12345
		  // gives rint(123.45) = 123, shown as 12.3. From 100000 up it shows whole kilometres by
		  // cutting ".0" off the string: 123456 gives 123.0, shown as "123".
		  if(gv.getDistance()<100000 && textDistance!=null){
				textDistance.setText(Double.toString((Math.rint((gv.getDistance())/100) /10))); 
		
		  }else  if(textDistance!=null){
				textDistance.setText(Double.toString(Math.rint((gv.getDistance())/1000)).substring(0, Double.toString(Math.rint((gv.getDistance())/1000)).length()-2));
		  }
			

		  
		  // Unless the downtime-add flag is 1 or tariff column 1 is "0", the distance part is
		  // summ_dist plus summ_dist_min. Otherwise it is summ_dist plus the tariff minimum from
		  // column 2.
		  if(gv.getT_downtime_add()!=1 && !(gv.getTarif_list()[gv.getTarif_select()+1][1].equals("0"))){
			  summ_dist = gv.getSumm_dist()+gv.getSumm_dist_min(); //oplata toka minimalopku
		  }else{
			  summ_dist = gv.getSumm_dist()+min_price; //oplata za ujennoe cepa
		  }
		  
		  // Works out the charged waiting seconds. For an order with field 4 set, the
		  // use-min-downtime flag decides: "t" subtracts the free seconds in column 5 and charges
		  // nothing below them, "f" charges all waiting, and any other value charges none. Every
		  // other trip uses the free-seconds rule. Example: free 300, waited 420, charged 120. An
		  // empty column 5 charges nothing.
		  if(gv.getMy_order_active()!=null && !gv.getMy_order_active()[4].equals("")){
			  if(gv.getT_use_min_downtime_if_advance().equals("t")){ //zakaz s plasnovim i etot tarhf est etot parametr
		
				  if((!gv.getTarif_list()[gv.getTarif_select()+1][5].equals("") && (gv.getTime_wait()<Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5])))){
					  time_wait_t =0; 
				  }else if(!gv.getTarif_list()[gv.getTarif_select()+1][5].equals("")){					  
					  time_wait_t =gv.getTime_wait()-Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]); 
				  }else{
					  time_wait_t =0; 
				  }
	
			  }else if(gv.getT_use_min_downtime_if_advance().equals("f")){ //zakaz s plasnovim i etot tarhf ne imeet etot parametr
				  time_wait_t =gv.getTime_wait(); 
			  }else{
				  time_wait_t =0; 
			  }
	
		  }else{
	
		  		  if((!gv.getTarif_list()[gv.getTarif_select()+1][5].equals("") && (gv.getTime_wait()<Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5])))){
					  time_wait_t =0; 
				  }else if(!gv.getTarif_list()[gv.getTarif_select()+1][5].equals("")){
					  time_wait_t =gv.getTime_wait()-Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]); 
				  }else{
					  time_wait_t =0; 
				  }
		  		  		  
		  }
		  
		  //rasschet opozdaniya
		  try{
			  //нужно дробное значение поэтому / 3600.0 используется 
			  summ_downtime = (time_wait_t * (Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][4])/3600.0)); 
		  }catch(NumberFormatException e){
			  // An empty or non-numeric hourly rate in column 4 makes waiting free. Otherwise the
			  // charge is seconds times rate / 3600, so 120 s at 300 per hour gives 10.
			  summ_downtime=0.0;
		  }
		 
		  //------------------  hour
		       double summ_all;  
			  // Adds the area surcharge, the distance part and the downtime charge. The NaN check
			  // above keeps a bad area value out of the sum.
			  summ_all = (gv.getSumm_area_add()+summ_dist+summ_downtime);
			  
			  //check min summ order
			  if((summ_all<=min_price)){
				  // The tariff minimum in column 2 is a floor: a sum of 80 with a minimum of 100
				  // becomes 100.
				  summ_all=min_price;
			  }
			  //disp_start_price_after_stop
			  if((gv.getTarif_list()[gv.getTarif_select()+1].length>7 && !gv.getTarif_list()[gv.getTarif_select()+1][7].equals("") &&( summ_all<=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7])) && gv.getDisp_start_price_after_stop().equals("f"))){
				  // Column 7, when the row has one, is a second floor. It applies whenever the
				  // display-start-price-after-stop flag is "f", and with "t" only while the meter
				  // is stopped.
				  summ_all=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7]);
			  }else if(gv.getTarif_list()[gv.getTarif_select()+1].length>7 && !gv.getTarif_list()[gv.getTarif_select()+1][7].equals("") &&( summ_all<=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7])) && gv.getDisp_start_price_after_stop().equals("t") && !gv.isTracker_on()){
				  summ_all=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7]);
			 }
				  
				

			  //add dop tariff
			  //--check add tariff from drivers 
	
		   if(gv.getMy_order_active()!=null && gv.getMy_order_active().length>24 && !gv.getMy_order_active()[24].equals("") && !gv.getTarif_add_changed_by_driver()){
			   	// Order field 24 lists extra-service ids separated by commas. Each id found in
			   	// column 0 of the extras list is ticked and its column 2 price is added: "3,5"
			   	// with prices 50 and 30 gives 80. Once the driver has changed the extras, this
			   	// step is skipped and their ticks and summ_tarif_add are left as they are.
			   	int add_summ=0;
			   	String tarif_add[] = gv.getMy_order_active()[24].split(",");
				   for (int j = 0; j < tarif_add.length; j++) {
					   for (int i = 0; i < gv.getTarif_add_list().length; i++) {
						   if(tarif_add[j].equals(gv.getTarif_add_list()[i][0])){
							   //check checked
							   gv.getTarif_add()[i]=true;
							   add_summ=add_summ+Integer.parseInt(gv.getTarif_add_list()[i][2]);
						   }
					   }
				   }
				   
				   gv.setSumm_tarif_add(add_summ);
		   }
			   
		   // Extras and the area start and finish prices are added after the floors, so no floor
		   // absorbs them.
		   summ_all=summ_all + gv.getSumm_tarif_add() + gv.getPrice_start()+ gv.getPrice_finish();
		   
		   if(gv.getMy_order_active()!=null){
			   	
				  //----test count procent---
				  if(gv.getMy_order_active().length>=17 && !gv.getMy_order_active()[16].equals("") && Double.parseDouble(gv.getMy_order_active()[16])>0){ 
					  // Field 16 is a percentage markup: 200 with 10 gives 200 × 1.10 = 220. Field
					  // 15 is then added as a flat amount.
					  summ_all=summ_all*(1+Double.parseDouble(gv.getMy_order_active()[16])/100d); //calculate procent kof
					   
				  }
				  if(gv.getMy_order_active().length>=16 && !gv.getMy_order_active()[15].equals("") && Double.parseDouble(gv.getMy_order_active()[15])>0){
					  summ_all=summ_all+Double.parseDouble(gv.getMy_order_active()[15]);
				  }
				  //-----------end test
		   
	      			  //calculate discount
				 summ_all=get_discount(summ_all);
	      
		     	
			   // Field 11 selects a fixed-price mode using field 10. Mode 1 replaces the total
			   // with field 10 plus downtime, mode 2 replaces it with field 10 alone, and mode 3
			   // adds field 10 to the computed total. These run after the discount, so modes 1 and
			   // 2 replace the discounted total.
			   if(!gv.getMy_order_active()[11].equals("") && Integer.parseInt(gv.getMy_order_active()[11])==1 && !gv.getMy_order_active()[10].equals("")){
				    //do so zet faktprice
				  summ_all=Double.parseDouble(gv.getMy_order_active()[10])+summ_downtime;
			  }
			  if(!gv.getMy_order_active()[11].equals("") && Integer.parseInt(gv.getMy_order_active()[11])==2 && !gv.getMy_order_active()[10].equals("")){
				    //po fact gotovaya summa -disp
				  summ_all=Double.parseDouble(gv.getMy_order_active()[10]);
			  }
			  
			  if(!gv.getMy_order_active()[11].equals("") && Integer.parseInt(gv.getMy_order_active()[11])==3 && !gv.getMy_order_active()[10].equals("")){
				    //+ fact summa
				  summ_all= summ_all + Double.parseDouble(gv.getMy_order_active()[10]);
			  }
			  
		   }else{
			  // Without an order, the discount fields are reset to zero text.
			  if(textDiscountProc!=null) textDiscountProc.setText("00.00");
			  if(textDiscountSumm!=null) textDiscountSumm.setText("00.00");
		   }
		   
		   
		   //add waiting summ
		   if(gv.getTarif_list()[gv.getTarif_select()+1].length>8 &&  !gv.getTarif_list()[gv.getTarif_select()+1][8].equals("") && Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][8])>0){
		   		  // Column 8 is an hourly rate applied to time_order_wait seconds. It is added
		   		  // after the fixed-price modes, so it applies to a fixed fare too: 900 s at 60
		   		  // per hour adds 15.
		   		  summ_all = summ_all + ((gv.getTime_order_wait() * Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][8])/3600.0));
		   }
		   
		   //round super count here 
		   if(summ_all>1000){
			   // Sums above 1000 round to a whole number; the rest round to one decimal, so 123.46
			   // becomes 123.5.
			   gv.setSumm_finish(Math.rint(summ_all));
		   }else{
			   gv.setSumm_finish(Math.rint(summ_all*10) /10);
		   }
		   
		   
		    //correct summ
		   	  if(gv.getSumm_correct()>0  && (gv.getSumm_finish()<gv.getSumm_correct())){
				 // The correction is applied again as a floor, this time after rounding.
				 gv.setSumm_finish(gv.getSumm_correct());
		   	  }
		   
		   	//--------------округлялка
		   	if(gv.getT_round()==1){
		   		// Rounding mode 1 rounds to whole units. Mode 2 or more rounds to the nearest
		   		// multiple of that value through get_round_summ, so a value of 10 turns 137 into
		   		// 140.
		   		gv.setSumm_finish(Math.round(gv.getSumm_finish()));
		   	}else if(gv.getT_round()>=2){
		   		gv.setSumm_finish(get_round_summ(gv.getSumm_finish(),gv.getT_round()));
		   	}
		   	//--------------end округлялка
		   
		   
		   //consider bonuses count
		   if(gv.getMy_order_active()!=null && gv.getMy_order_active().length>25 && !gv.getMy_order_active()[25].equals("") && (Double.parseDouble(gv.getMy_order_active()[25])>0)){

			   //correct bonuses for order
			   if((gv.getSumm_finish()-Double.parseDouble(gv.getMy_order_active()[25]))<0){
				   // Field 25 holds the client's bonus balance. The amount to pay is the final sum
				   // minus the bonuses, never below 0, and the bonuses used are the smaller of the
				   // two. A final sum of 300 with 500 bonuses pays 0 and uses 300; with 100
				   // bonuses it pays 200 and uses 100.
				   gv.setSumm_finish_with_bonuses(0);
			   }else{
				   gv.setSumm_finish_with_bonuses(gv.getSumm_finish()-Double.parseDouble(gv.getMy_order_active()[25]));
			   }

			   if(Double.parseDouble(gv.getMy_order_active()[25])>gv.getSumm_finish()){
				   gv.setSumm_bonus_fact(gv.getSumm_finish());
			   }else{
				   gv.setSumm_bonus_fact(Double.parseDouble(gv.getMy_order_active()[25]));
			   }

			   
		   	   // The >1000 test uses the unrounded summ_all. Cutting the last two characters of
		   	   // Double.toString removes the ".0" of a whole sum, so "1250.0" shows as "1250".
		   	   if(summ_all>1000 &&  sum_finish!=null){
		   		   sum_finish.setText(Double.toString(gv.getSumm_finish()).substring(0, Double.toString(gv.getSumm_finish()).length()-2));
		   	   }else if(sum_finish!=null){
		   		   sum_finish.setText(Double.toString(gv.getSumm_finish()));
		   	   }
		   	   
		   	   if(summ_all>1000 && textSumm!=null){
		   		   textSumm.setText(Double.toString(gv.getSumm_finish_with_bonuses()).substring(0, Double.toString(gv.getSumm_finish_with_bonuses()).length()-2));
		   	   }else if(textSumm!=null){ 
		   		   // Below the threshold, the amount to pay shows one decimal. The replace keeps a
		   		   // dot where the default locale formats with a comma.
		   		   DecimalFormat df = new DecimalFormat("0.0");
		   		   textSumm.setText(df.format((gv.getSumm_finish_with_bonuses())).replace(",", "."));
		   	   }
		   	   
		   }else{ 
			   	   // Without bonuses, nothing is deducted and both stored bonus amounts are
			   	   // zeroed.
			   	   gv.setSumm_bonus_fact(0);
		    	   gv.setSumm_finish_with_bonuses(0);
		    	   
		    	   if(summ_all>1000 && textSumm!=null){
		    		   textSumm.setText(Double.toString(gv.getSumm_finish()).substring(0, Double.toString(gv.getSumm_finish()).length()-2));
		    	   }else if(textSumm!=null){
		    		   textSumm.setText(Double.toString(gv.getSumm_finish()));
		    	   }
		  }
		   
	   	   //------------- end consider bonuses count

  }

	/**
	 * Rounds to the nearest multiple of x, with ties going down. For 137 and x = 50 the remainder
	 * 37 is above 25, so the result is 150. For 120 the remainder 20 gives 100. The result drops
	 * any fraction. Callers pass x >= 2 only.
	 */
	private double get_round_summ(double summ, int x){
		double summ_res=summ%x;
		double new_summ_res;
		
		// Using x/2.0 keeps the halfway point exact for odd x: with x = 5 the cut-off is 2.5,
		// where integer division x/2 would give 2.
		if(summ_res<=(x/2.0)){
			new_summ_res=(int)(summ/x)*x;
		}else{
			new_summ_res=((int)(summ/x)*x)+x;
		}
		
		return new_summ_res;
     }
		  
	
	private void check_my_order() {
	  	  	//show accept dialog for assigned orders
	  		  if(gv.getOrder_assigned()!=null && gv.getUpdate_http()){	
	  			gv.setUpdate_http(false);
	  		  
	  		  
	  		  // Column 13 of the first assigned order picks the dialog: "1" opens the advanced
	  		  // one, while any other value, a missing column or null opens the plain one.
	  		  if(gv.getOrder_assigned()[0].length>13 && gv.getOrder_assigned()[0][13]!=null){
	  			if(gv.getOrder_assigned()[0][13].equals("1")){
	  				Intent intent = new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		  			startActivity(intent);
	  			}else{
	  				Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		  			startActivity(intent);
	  			}
	  		  }  else  {
	  			Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 			startActivity(intent);
	  		  }
	  		  
	 		  
	 		}				  
		
			if (gv.getNew_order()) {
				gv.setNew_order(false);
			}

			// In orientation 2, the marker and the map follow the fix on every tick, without the
			// zero-fix test that updateCarPosition applies.
			if(orientation==2){
				startMarker.setPosition(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
				myOpenMapView.invalidate(); 
				myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
			}   
	}
	  
	  
	  /**
	   * Applies the active order's discount to summ and shows its percentage and amount. Field 13
	   * gives the kind (0 for a fixed amount, 1 for a percentage) and field 12 the value; an empty
	   * or zero value leaves summ unchanged and shows 0. It reads the order array directly and is
	   * called only from the branch where an order is active.
	   */
	  protected double  get_discount(double summ){
		  double summ_all;
		  double summ_v;
		  double summ_p;
		  
		//-------------fixed discount amount
		 if(!gv.getMy_order_active()[12].equals("") && !gv.getMy_order_active()[13].equals("") &&  (Double.parseDouble(gv.getMy_order_active()[12])!=0) && (Integer.parseInt(gv.getMy_order_active()[13])==0)){
			    // Fixed amount: 200 minus 30 gives 170, shown as 15.0 percent (30 / 200 × 100, to
			    // two places).
			    summ_all=Math.rint((summ-Double.parseDouble(gv.getMy_order_active()[12]))*100)/100;
			    summ_p= Math.rint( (Double.parseDouble(gv.getMy_order_active()[12])/summ)*(100)*100)/100;
			    summ_v=Double.parseDouble(gv.getMy_order_active()[12]);
		//-------------discount in percent
		 }else if(!gv.getMy_order_active()[12].equals("") && !gv.getMy_order_active()[13].equals("") && (Double.parseDouble(gv.getMy_order_active()[12])!=0) && (Integer.parseInt(gv.getMy_order_active()[13])==1)){
			    // Percentage: 10 percent off 200 gives 180 to the cent, and the amount is rint(10
			    // × 200) / 100 = 20.0.
			    summ_all=Math.rint((1-Double.parseDouble(gv.getMy_order_active()[12])/100)*summ*100)/100;
			    summ_p=Double.parseDouble(gv.getMy_order_active()[12]);
			    summ_v=Math.rint((Double.parseDouble(gv.getMy_order_active()[12])*summ))/100;
			
		 }else{
			 summ_p=0;
			 summ_v=0;
			 summ_all=summ;
		 }
		 
		  if(textDiscountProc!=null) textDiscountProc.setText(Double.toString(summ_p));
		  if(textDiscountSumm!=null) textDiscountSumm.setText(Double.toString(summ_v));
		  
		  return summ_all;
	  }
	  
	  //--------------------------- dop menu -----------------------
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean res=false;
			
			// Back returns to the menu, closes this screen and consumes the key. Other keys get
			// the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
					Intent intent = new Intent(this, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 			startActivity(intent);
		 			
		 			finish();
		 			res=true;
			}
			
			if(!res){
			res = super.onKeyDown(keyCode, event);
			}
			
			return res;
		}
		
		public void onClickMyLocation(View v){				
			// Turns following on and centres at once when there is a fix; later ticks keep
			// centring.
			set_center=true;
			
			if(gv.getLatitude()!=0  && gv.getLongitude()!=0){
				myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
			}
		}
	  
	  

	  //обрабатываем нажатие на кнопку СБРОС
	  public void resetClick(View v){  
		  
		  // The trip is submitted before reset, because reset zeroes the counters that send_data
		  // reads. The tariff spinner is then unlocked.
		  send_data();
		  reset();
		  TrackerPageFragment.selectTarifSpinner.setEnabled(true);
		
	  }
	  
	  public void mapClick(View v){  	
		  
			  try {
				  
				  // Fields 21 and 22 are the destination pair. Navigation starts only when both
				  // are set and at least one is non-zero. Any failure, including a parse error or
				  // no app able to open the navigation URI, shows a toast instead.
				  if(gv.getMy_order_active()!=null && gv.getMy_order_active().length>21  && !gv.getMy_order_active()[21].equals("")  && !gv.getMy_order_active()[22].equals("")
								 && (Double.parseDouble(gv.getMy_order_active()[21])!=0 || Integer.parseInt(gv.getMy_order_active()[22])!=0)){
							 Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+gv.getMy_order_active()[21]+","+gv.getMy_order_active()[22]));
							 startActivity(i);
						}
				  
		      } catch(Exception e) {  
		    	  Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_need_google_maps), Toast.LENGTH_LONG).show(); 
			  }   

		  
	  }
	  //--------------------------- end dop menu -----------------------
	  
	 public void send_data(){  	
		  
		  //---send data
		  calculate(); //финально пересчитываем сумму
		  
		  // Recomputes the fare first so the queued price matches the current counters. With an
		  // active order it queues a take_order=6 record with distance, waiting seconds, final
		  // price and bonuses used. Otherwise, if a trip without an order opened a record at
		  // start, it queues set_left_order=1 with the tariff's column 6 as the car type. Each
		  // record goes into the first free slot, a random id from 0 to 998 goes into the same
		  // slot of the id array, and the queue file is rewritten.
		  int i;
			if(gv.getMy_order_active()!=null){
				  
				  //проходим до нулевого значения
				  for ( i=0;  gv.getURL_take_order_list()[i]!= null && i < gv.getURL_take_order_list().length-1 ;  i++) { 
				  }
				
					  // The scan stops at the first null or at the last index, so when every slot
					  // is filled the last entry is replaced: length 5, all set, gives i = 4.
					  gv.getURL_take_order_list()[i]="&take_order=6&id_order="+gv.getMy_order_active()[0]+"&distance_fact="+Double.toString(gv.getDistance())+"&time_wait_fact="+Integer.toString(gv.getTime_wait())+"&price_fact="+Double.toString(gv.getSumm_finish())+"&bonus_summ_fact="+gv.getSumm_bonus_fact();
				  
				  Random take_order_id = new Random();
	    		  gv.getURL_take_order_id_list()[i]=String.valueOf(take_order_id.nextInt(999));
				  // Once the active order is cleared, the next calculate takes the no-order
				  // branch.
				  gv.setMy_order_active(null); //сбрасываем выбранный активный наряд.
				  writeOrderListToFile(gv.getF_take_order());
				  
			  }else if(Global_vars.isLeftOrder){
				 		for ( i=0;  gv.getURL_left_order()[i]!= null && i < gv.getURL_left_order().length-1 ;  i++) {	 }
					  	
				  		gv.getURL_left_order()[i]="&set_left_order=1&distance_fact_l="+Double.toString(gv.getDistance())+"&time_wait_fact_l="+Integer.toString(gv.getTime_wait())+"&price_fact_l="+Double.toString(gv.getSumm_finish())+"&car_type_l="+gv.getTarif_list()[gv.getTarif_select()+1][6];
				  		// Cleared so a later closeClick does not queue the same trip again.
				  		Global_vars.isLeftOrder=false;
				  	
				  		Random order_left_id = new Random();
				  		gv.getURL_left_order_id()[i]=String.valueOf(order_left_id.nextInt(999));
				  		writeOrderListToFile(gv.getF_left_order());
			  }
			
	}
	 
	 public void reset(){    
	     
		  	//----обнуляем данные----
		  gv.setDistance(0); 		gv.setSumm_dist(0); 	gv.setSumm_correct(0);       gv.setSumm_dist_min(0);    gv.setSumm_area_add(0); gv.setSumm_tarif_add(0); gv.setTarif_add_changed_by_driver(false);
		  gv.setPrice_start(0); 	gv.setPrice_finish(0);
		  
		  //reset tarif add list
		  if(gv.getTarif_add()!=null){
			  for (int i = 0; i < gv.getTarif_add().length; i++) {
				  gv.getTarif_add()[i]=false;
			  }
		  }
		  gv.setArea_in(null);
		  gv.setTime_wait(0);	gv.setTime_order_wait(0);  gv.setTime_wait_to_wait(0);;  
		  gv.setPlay_sound(1);  gv.setTime_waiting(false);   gv.setTracker_on(false);   
		  gv.setFirst_start(true);
		  
		  btn_start.setText(R.string.btn_start);
		  btn_close.setText(R.string.btn_exit);
		  
		  textTimeWait.setText("00:00"); 
		  textDistance.setText("0.0");
		  
		  textDiscountProc.setText("00.00");
		  textDiscountSumm.setText("00.00");
		  
		  textSumm.setText("00.0");
		  
		  if(myOpenMapView!=null)	{
			  
			  myOpenMapView.getOverlays().clear();
			  // Every overlay is removed, then the marker is added back so the position keeps
			  // showing.
			  myOpenMapView.getOverlays().add(startMarker); //indicate position
		  }
	  
		  // The pager is rebuilt with one page, because setting a new adapter is what makes a
		  // changed PAGE_COUNT take effect.
		  PAGE_COUNT=1;
		  PagerAdapter pagerAdapter = 
		        new MyFragmentPagerAdapter(getSupportFragmentManager());
		        pager.setAdapter(pagerAdapter);
	  
	  }
	  
	public void UpdateOrderInfoLayout(){

		// Fills the order page only when the pager has more than one child view. The route shows
		// fields 1 and 2 as "A - B", and the comment shows field 3 with field 4 on a new line. The
		// price row (field 10) and distance row (field 23) are hidden when their value is "0" or
		// missing.
		if(pager.getChildCount()>1){
			  	if( gv.getMy_order_active()!=null  && gv.getMy_order_active().length>1  && gv.getMy_order_active()[1]!=null && !gv.getMy_order_active()[1].equals("")){
					  order_info_route.setText(gv.getMy_order_active()[1]);
				  }else{
					  order_info_route.setText("");
				  }
				  if( gv.getMy_order_active()!=null  && gv.getMy_order_active().length>2  && gv.getMy_order_active()[2]!=null && !gv.getMy_order_active()[2].equals("")){
					  order_info_route.setText(order_info_route.getText().toString()+" - "+gv.getMy_order_active()[2]);
				  }
				  if( gv.getMy_order_active()!=null  && gv.getMy_order_active().length>3  && gv.getMy_order_active()[3]!=null && !gv.getMy_order_active()[3].equals("")){
					  order_info_comment.setText(gv.getMy_order_active()[3]);
				  }else{
					  order_info_comment.setText("");
				  }
				  if( gv.getMy_order_active()!=null  && gv.getMy_order_active().length>4  && gv.getMy_order_active()[4]!=null && !gv.getMy_order_active()[4].equals("")){
					  order_info_comment.setText(order_info_comment.getText().toString()+"\n"+gv.getMy_order_active()[4]);
				  }
				  
				  
				  if( gv.getMy_order_active()!=null  && gv.getMy_order_active().length>10  && gv.getMy_order_active()[10]!=null && !gv.getMy_order_active()[10].equals("0")){
					  order_info_price.setText(gv.getMy_order_active()[10]);
					  order_info_price_layout.setVisibility(View.VISIBLE);
				  }else{
					  order_info_price_layout.setVisibility(View.GONE);
				  }
				  
				  if( gv.getMy_order_active()!=null  && gv.getMy_order_active().length>23  && gv.getMy_order_active()[23]!=null && !gv.getMy_order_active()[23].equals("0")){
					  order_info_km.setText(gv.getMy_order_active()[23]);
					  order_info_km_layout.setVisibility(View.VISIBLE);
				  }else{
					  order_info_km_layout.setVisibility(View.GONE);
				  }

		}

	}
	  
 	 public void updateKmPrice(){
 		
 		// Sets cost_km for the current position. It starts from tariff column 3, then tests each
 		// area polygon and takes column 3 of every tarif_area row whose polygon id (column 1) and
 		// tariff number (column 0) match. When several rows match, the last one read wins.
 		if(gv.getTarif_list()!=null && !gv.getTarif_list()[gv.getTarif_select()+1][3].equals("")){
 			cost_km = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]);
 		}
		
		//now we check if we in area
	    if(gv.getArea_border()!=null){
	    		
	    		for (int i = 0; i < gv.getArea_border().length; i++) {
		    			
	    				// Each border row is [id, x1, y1, x2, y2, ...] and holds (length-1)/2
	    				// points. At n = 2 the pair at indexes 1 and 2 fills point 0; at n = 4 the
	    				// pair at 3 and 4 fills point 1. Coordinates are scaled by 100000 and
	    				// truncated to ints.
	    				int  X[] = new int[((gv.getArea_border()[i].length-1)/2)];
	    				int  Y[] = new int[((gv.getArea_border()[i].length-1)/2)];
	    				
		    		  	for (int n = 1; n < gv.getArea_border()[i].length; n++) {					    		  		
						
		    		  		if(n%2==0){
		    		  			X[(n/2)-1]=(int)((Double.parseDouble(gv.getArea_border()[i][n-1]))*100000);
		    		  			Y[(n/2)-1]=(int)((Double.parseDouble(gv.getArea_border()[i][n]))*100000);
		    		  		}
		    		  		
		    		  	}
		    		  	
		    		  	// The position is passed as (longitude, latitude), so the first value of
		    		  	// each border pair is compared with longitude.
		    		  	if(gv.getTarif_area()!=null && TrackerAction.in_or_out_of_polygon(X,Y,(int)(gv.getLongitude()*100000),(int)(gv.getLatitude()*100000))){
		    		  		
		    		  		for (int r = 0; r < gv.getTarif_area().length; r++) {
	    							if(gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0]) && gv.getTarif_area()[r][0].equals(String.valueOf(gv.getTarif_select()+1))){
	    								cost_km= Double.parseDouble(gv.getTarif_area()[r][3]);
	    							}
	    						}
		    		  		    
		    		  	}
		    		}
	    				
		    }
	    
	    km_price.setText(getPriceFormat(cost_km));
	    
    }
	  
	  //нажатие на кнопку НАЧАТЬ/СТОП
	  public void startClick(View v){  	
		  
		  // The area per-km price is refreshed before toggling, so the meter starts with the price
		  // for where the car stands.
		  updateKmPrice();
		  
		  // Flips the running flag; the branches below act on the new state.
		  gv.setTracker_on(!gv.isTracker_on());
		  
		  if(gv.isTracker_on()){ //если значение true

			  btn_start.setText(R.string.btn_stop);
			  btn_close.setText(R.string.btn_cut_down);
			  
			  // When tariff change during a trip is off ("f"), the tariff spinner stays locked
			  // until resetClick unlocks it.
			  if(gv.getCheck_tarif_on_trip().equals("f")){
				  TrackerPageFragment.selectTarifSpinner.setEnabled(false);
			  }
			  gv.setPrice_finish(0); //обнуляем
			  // Only the first start of a trip without an order does this: it takes the area start
			  // price and opens a left-order record, putting set_left_order=0 in the first free
			  // slot and setting isLeftOrder so send_data or closeClick later queues the closing
			  // record. first_start stays false until a reset path sets it back, so stopping and
			  // starting again within the trip does not repeat this.
			  if(gv.isFirst_start()&&gv.getMy_order_active()==null){

				  	//---take price for order
				  	gv.setFirst_start(false);
				  	getPrice_start();
				  	
				  	
					  int i;
			  		
					  for ( i=0;  gv.getURL_left_order()[i]!= null && i < gv.getURL_left_order().length-1 ;  i++) {	 }
				  	
			  		 gv.getURL_left_order()[i]="&set_left_order=0"; //Mean still order not yet
					 Global_vars.isLeftOrder=true; //check is is leaft order
					  	 
					 Random order_left_id = new Random();
				 		 gv.getURL_left_order_id()[i]=String.valueOf(order_left_id.nextInt(999));
			  	  
			  }
			  
			  
			  //play sound start
		      if(gv.getPlay_sound()==1){
			      	 	
					 	// start.mp3 plays once per trip: play_sound goes to 0 here and returns to
					 	// 1 only in the reset paths.
					 	gv.setPlay_sound(0);
					 	
						File mp3File = new File(gv.getS_sound_path(), "start.mp3");
						if(mp3File.exists()){
							// add it to the MediaPlayer
							Uri mp3Uri = Uri.fromFile(mp3File);
							
							if(mp!=null){
								if(mp.isPlaying()){
									mp.stop();
								}

							}

							if(mp!=null){
								mp.release();
								mp=null;
							}
							
							mp = MediaPlayer.create(this, mp3Uri);
							if(mp!=null) mp.start();
							
						}else{
							System.out.println("File NO load");
						}
			      	 
			    }
			  
		  }else{
			  
		  		  // Stopping: the area finish price is set and the fare recomputed, so the final
		  		  // sum includes it.
		  		  btn_start.setText(R.string.btn_start);
				  btn_close.setText(R.string.btn_exit);
				  
			    //summ price 
				  getPrice_finish(); 
				  calculate();
				  
				  //bonuses the client has for this order
				  final double[] bonus_has_client = {0};
				  
				  // The bonus balance is read before send_data clears the active order. It is kept
				  // in a one-element final array so the completion listener below can read it.
				  try {
					  if(gv.getMy_order_active()!=null && gv.getMy_order_active().length>25 && Double.parseDouble(gv.getMy_order_active()[25])>0){
						  bonus_has_client[0]=Double.parseDouble(gv.getMy_order_active()[25]);
					  }
				  } catch (Exception e) {}
				  
					
				   // With pause off ("f"), stopping ends the trip: it is submitted and the
				   // counters are zeroed. With any other value, the totals are kept.
				   if(gv.getBtn_pause().equals("f")){
				  //-----НАДО ОБНУЛИТЬ и запустить процесс отправки на сервер
					  send_data();
					  
					  //----обнуляем данные----
					 gv.setDistance(0); 		gv.setSumm_dist(0); 	gv.setSumm_correct(0);       gv.setSumm_dist_min(0);    gv.setSumm_area_add(0); gv.setSumm_tarif_add(0); gv.setTarif_add_changed_by_driver(false);
					 gv.setPrice_start(0); 	gv.setPrice_finish(0);
					  //reset tarif add list
					  if(gv.getTarif_add()!=null){
						  for (int i = 0; i < gv.getTarif_add().length; i++) {
							  gv.getTarif_add()[i]=false;
						  }
					  }
					  gv.setArea_in(null);
					  gv.setTime_wait(0);	gv.setTime_order_wait(0);	 gv.setTime_client_wait(0);	  gv.setTime_wait_to_wait(0);;  
					  gv.setPlay_sound(1);  gv.setTime_waiting(false);   gv.setTracker_on(false);   
					  gv.setFirst_start(true);
				  }
				  
				//play sound stop/ finish
				  File mp3File = new File(gv.getS_sound_path(), "stop.mp3");
					// stop.mp3 plays first, and the amount is spoken when it finishes; without the
					// file, the amount is spoken at once. If the player cannot be created, nothing
					// is spoken. The spoken amount is the sum after bonuses when the client had
					// any, rounded to whole units.
					if(mp3File.exists()){
						// add it to the MediaPlayer
						Uri mp3Uri = Uri.fromFile(mp3File);
						
						if(mp!=null){
							if(mp.isPlaying()){
								mp.stop();
							}

						}

						if(mp!=null){
							mp.release();
							mp=null;
						}
						
						mp = MediaPlayer.create(this, mp3Uri);
						
						if(mp!=null){
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer arg0) {
									if(bonus_has_client[0]>0){
										get_sounds_name(String.valueOf((int)Math.round(gv.getSumm_finish_with_bonuses())));
									}else{
										get_sounds_name(String.valueOf((int)Math.round(gv.getSumm_finish())));
									}
								}
							});
							mp.start();
						}
						
					}else{
						System.out.println("File NO load");
						
						if(bonus_has_client[0]>0){
							get_sounds_name(String.valueOf((int)Math.round(gv.getSumm_finish_with_bonuses())));
						}else{
							get_sounds_name(String.valueOf((int)Math.round(gv.getSumm_finish())));
						}
						
					}
			  
		  }
		  						
	  } 
	  
	 private void getPrice_start() {
		 
			
			//if we had arraya border and polygon
			//now we check if we in area
			 	if(gv.getArea_border()!=null){
			 		// For every area polygon that contains the current position, looks for
			 		// tarif_area rows with that polygon id and the selected tariff number and sets
			 		// the start price from column 4. The last match wins, and rows without a
			 		// column 4 are skipped.
			 		Log.i("TA","getArea_border - ok");
		    		for (int i = 0; i < gv.getArea_border().length; i++) {
		    			
		    			int  X[] = new int[((gv.getArea_border()[i].length-1)/2)];
		    			int  Y[] = new int[((gv.getArea_border()[i].length-1)/2)];
		    			
			    		  	for (int n = 1; n < gv.getArea_border()[i].length; n++) {					    		  		
							
			    		  		if(n%2==0){
			    		  			X[(n/2)-1]=(int)((Double.parseDouble(gv.getArea_border()[i][n-1]))*100000);
			    		  			Y[(n/2)-1]=(int)((Double.parseDouble(gv.getArea_border()[i][n]))*100000);
			    		  			Log.i("TA","getArea_border - XY"+X[(n/2)-1]+"|"+Y[(n/2)-1]);
			    		  		}
			    		  		
			    		  	}
			    		  	
			    		  	if(TrackerAction.in_or_out_of_polygon(X,Y,(int)(gv.getLongitude()*100000),(int)(gv.getLatitude()*100000))){
			    		  		Log.i("TA","getArea_border - ok2");
			    		  		if (gv.getTarif_area()!=null) {
			    		  		//columns: 0 tariff, 1 polygon id, 4 start price, 5 finish price
			    		  		
			    		  		for (int r = 0; r < gv.getTarif_area().length; r++) {
			    						if(gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0]) && gv.getTarif_area()[r][0].equals(String.valueOf(gv.getTarif_select()+1))){
			    							if(gv.getTarif_area()[r].length>4){
			    								Log.i("TA","getArea_border - ok3"+Double.parseDouble(gv.getTarif_area()[r][4]));
			    								gv.setPrice_start(Double.parseDouble(gv.getTarif_area()[r][4]));
			    							}
			    						}
			    				}

			    				} else{
			    					gv.setTarif_area(null);
			    				}

			    		    }
			    			
			    		  	
			    		}
			 	}
	 }
	 	
	 private void getPrice_finish() {
		
		//if we had arraya border and polygon
		//now we check if we in area
			if(gv.getArea_border()!=null){
		    		// Uses the same polygon test as getPrice_start but takes column 5 as the
		    		// finish price, skipping rows without a column 5.
		    		for (int i = 0; i < gv.getArea_border().length; i++) {
		    			
		    			int  X[] = new int[((gv.getArea_border()[i].length-1)/2)];
		    			int  Y[] = new int[((gv.getArea_border()[i].length-1)/2)];
		    			
			    		  	for (int n = 1; n < gv.getArea_border()[i].length; n++) {					    		  		
							
			    		  		if(n%2==0){
			    		  			X[(n/2)-1]=(int)((Double.parseDouble(gv.getArea_border()[i][n-1]))*100000);
			    		  			Y[(n/2)-1]=(int)((Double.parseDouble(gv.getArea_border()[i][n]))*100000);
			    		  		}
			    		  		
			    		  	}
			    		  	
			    		  	if(TrackerAction.in_or_out_of_polygon(X,Y,(int)(gv.getLongitude()*100000),(int)(gv.getLatitude()*100000))){
			    		  		
			    		  			if (gv.getTarif_area()!=null) {
			    		  		//columns: 0 tariff, 1 polygon id, 4 start price, 5 finish price
				    		  		for (int r = 0; r < gv.getTarif_area().length; r++) {
				    						if(gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0]) && gv.getTarif_area()[r][0].equals(String.valueOf(gv.getTarif_select()+1))){
				    							if(gv.getTarif_area()[r].length>5){
				    								gv.setPrice_finish(Double.parseDouble(gv.getTarif_area()[r][5]));
				    							}
				    						}
				    				}
	
			    			  		} else{
			    			  			gv.setTarif_area(null);
			    			  		}
			    		  		
			    		    }
			    			
			    		  	
			    		}
		 	}
	 }
	 
	 private String add_sound_to_sounds(String sounds_str,String added_str){
				
				// Joins clip keys with "|", the separator that play_summ splits on.
				if(sounds_str!=""){
					sounds_str=sounds_str + "|" + added_str;
				}else{
					sounds_str=added_str;
				}

			return sounds_str;	
				
	  }
	  
	 private void get_sounds_name(String summ){
		 
		 // Voice language "0" means no amount is spoken.
		 if(gv.getS_voice_lang().equals("0")){
			 return;
		 }

		 // Turns a whole-number amount string into clip keys, reading digits from the left. The
		 // count of digits still left gives each digit's place, from 9 (hundreds of millions) down
		 // to 1 (units, followed by the currency word). Tens from 2 to 9 give "20" to "90",
		 // hundreds give "N00", and 10 to 19 become one key from the two leading digits. Worked
		 // example: 1250 gives price|1_a|tus_a|200|50|rub_ch.
		 String sounds="price"; //init start sound
	     String num="";
	     String num_last="";
		 String num_twoo;

		 String unit = "rub";
		 
		 		   int n=summ.length();
				   for (int i = 0; i < n; i++) {
				     // num is the leading digit and num_twoo the first two digits. num_last holds
				     // the key part built for the previous place and is checked only in the places
				     // after a tens digit.
				     num=summ.substring(0,1);
				     
				     num_twoo=num;
				     
				     if(summ.length()>1){
					     num_twoo=summ.substring(0,2);
				     }
				     
				     int count=summ.length();
				     
				    //keys sound finish price
					 	   if(count==9){//hundreds of millions
				 		   		  if(!num.equals("0")) sounds=add_sound_to_sounds(sounds, num+"00");
					 	   }else if(count==8){//tens of millions
				 		   	   // A tens digit of 1 is voiced together with the next digit as one
				 		   	   // number (10 to 19). The next place then sees num_last "1" and adds
				 		   	   // only its plural word. A tens digit of 0 adds nothing.
				 		   	   if(!num.equals("0") && !num.equals("1")) {//except 0 and 1
				 		   		   sounds=add_sound_to_sounds(sounds, num+"0");
				 		   	   }else{
				 		   		
				 		   			if(num_twoo.equals("10")){
			 	 		   			   sounds=add_sound_to_sounds(sounds, "10");
			 	 		   		   }else if(num_twoo.equals("11")){
			 	 		   			   sounds=add_sound_to_sounds(sounds, "11");
			 	 		   		   }else if(num_twoo.equals("12")){
				 		   			   sounds=add_sound_to_sounds(sounds, "12");
				 		   		   }else if(num_twoo.equals("13")){
				 		   			   sounds=add_sound_to_sounds(sounds, "13");
				 		   		   }else if(num_twoo.equals("14")){
				 		   			   sounds=add_sound_to_sounds(sounds, "14");
				 		   		   }else if(num_twoo.equals("15")){
				 		   			   sounds=add_sound_to_sounds(sounds, "15");
				 		   		   }else if(num_twoo.equals("16")){
				 		   			   sounds=add_sound_to_sounds(sounds, "16");
				 		   		   }else if(num_twoo.equals("17")){
				 		   			   sounds=add_sound_to_sounds(sounds, "17");
				 		   		   }else if(num_twoo.equals("18")){
				 		   			   sounds=add_sound_to_sounds(sounds, "18");
				 		   		   }else if(num_twoo.equals("19")){
				 		   			   sounds=add_sound_to_sounds(sounds, "19");
				 		   		   } 
				 		   		  }
					 	   }else if(count==7){ //units of millions
						 	
					 		String ends;
						 	// Millions word: digit 1 takes "mln", 2 to 4 take "mln_a", and 0 or 5
						 	// to 9 take "mln_v". A zero adds the word alone; any other digit adds
						 	// the digit, then the word. After a teen, only "mln_v" is added.
						 	if(num.equals("0")){
						 		 ends="mln_v";
						 	}else if(num.equals("1")){
						 		 ends="mln";
						 	}else if(num.equals("2")){
						 		 ends="mln_a";
						 	}else if(num.equals("3")){
						 		 ends="mln_a";
						 	}else if(num.equals("4")){
						 		 ends="mln_a";
						 	}else{
						 		 ends="mln_v";
						 	}
						 	
						 	if(num.equals("0")){
						 		 num=ends;
						 	}else{
						 		 num=num+"|"+ends;
						 	}
						 	
						 	if (num_last.equals("1")){
						 		 num="mln_v";
						 	}
						 	
				 		   	sounds=add_sound_to_sounds(sounds, num);
					 	   }else if(count==6){ //hundreds of thousands
					 		   if(!num.equals("0")) sounds=add_sound_to_sounds(sounds, num+"00");
				 		   	   
					 	   }else if(count==5){//tens of thousands
				 		   	   if(!num.equals("0") && !num.equals("1")) {//except 0 and 1
				 		   		   sounds=add_sound_to_sounds(sounds, num+"0");
				 		   	   }else{
				 		   		 
				 		   			if(num_twoo.equals("10")){
			 	 		   			   sounds=add_sound_to_sounds(sounds, "10");
			 	 		   		   }else if(num_twoo.equals("11")){
			 	 		   			   sounds=add_sound_to_sounds(sounds, "11");
			 	 		   		   }else if(num_twoo.equals("12")){
				 		   			   sounds=add_sound_to_sounds(sounds, "12");
				 		   		   }else if(num_twoo.equals("13")){
				 		   			   sounds=add_sound_to_sounds(sounds, "13");
				 		   		   }else if(num_twoo.equals("14")){
				 		   			   sounds=add_sound_to_sounds(sounds, "14");
				 		   		   }else if(num_twoo.equals("15")){
				 		   			   sounds=add_sound_to_sounds(sounds, "15");
				 		   		   }else if(num_twoo.equals("16")){
				 		   			   sounds=add_sound_to_sounds(sounds, "16");
				 		   		   }else if(num_twoo.equals("17")){
				 		   			   sounds=add_sound_to_sounds(sounds, "17");
				 		   		   }else if(num_twoo.equals("18")){
				 		   			   sounds=add_sound_to_sounds(sounds, "18");
				 		   		   }else if(num_twoo.equals("19")){
				 		   			   sounds=add_sound_to_sounds(sounds, "19");
				 		   		   } 
				 		   		  
				 		   	   }
					 	   }else if(count==4){ //units of thousands
				 		       
					 		String ends;
						 	// Thousands word: 1 gives "1_a|tus_a", 2 gives "2_e|tus_i", 3 and 4
						 	// give the digit with "tus_i", and other digits take "tus_ch", with a
						 	// 0 adding the word alone. After a teen, only "tus_ch" is added, so
						 	// 20000 gives price|20|tus_ch|rub_ch.
						 	if(num.equals("1")){
						 		 ends="tus_a";
						 		 num=num+"_a";
						 	}else if(num.equals("2")){
						 		 ends="tus_i";
						 		 num=num+"_e";
						 	}else if(num.equals("3")){
						 		 ends="tus_i";
						 	}else if(num.equals("4")){
						 		 ends="tus_i";
						 	}else{
						 		 ends="tus_ch";
						 	}
						 	
						 	if(num.equals("0")){
						 		 num=ends;
						 	}else{
						 		 num=num+"|"+ends;
						 	}
						 	
						 	if (num_last.equals("1")){
						 		 num="tus_ch";
						 	}
						 	
				 		   	sounds=add_sound_to_sounds(sounds, num);
					 	   }else if(count==3){ //hundreds
					 		   if(!num.equals("0")) sounds=add_sound_to_sounds(sounds, num+"00");
				 		   	   
					 	   }else if(count==2){ //tens
				 		   	   if(!num.equals("0") && !num.equals("1")) {//except 0 and 1
				 		   		   sounds=add_sound_to_sounds(sounds, num+"0");
				 		   	   }else{
				 		   		 
				 		   			if(num_twoo.equals("10")){
			 	 		   			   sounds=add_sound_to_sounds(sounds, "10");
			 	 		   		   }else if(num_twoo.equals("11")){
			 	 		   			   sounds=add_sound_to_sounds(sounds, "11");
			 	 		   		   }else if(num_twoo.equals("12")){
				 		   			   sounds=add_sound_to_sounds(sounds, "12");
				 		   		   }else if(num_twoo.equals("13")){
				 		   			   sounds=add_sound_to_sounds(sounds, "13");
				 		   		   }else if(num_twoo.equals("14")){
				 		   			   sounds=add_sound_to_sounds(sounds, "14");
				 		   		   }else if(num_twoo.equals("15")){
				 		   			   sounds=add_sound_to_sounds(sounds, "15");
				 		   		   }else if(num_twoo.equals("16")){
				 		   			   sounds=add_sound_to_sounds(sounds, "16");
				 		   		   }else if(num_twoo.equals("17")){
				 		   			   sounds=add_sound_to_sounds(sounds, "17");
				 		   		   }else if(num_twoo.equals("18")){
				 		   			   sounds=add_sound_to_sounds(sounds, "18");
				 		   		   }else if(num_twoo.equals("19")){
				 		   			   sounds=add_sound_to_sounds(sounds, "19");
				 		   		   } 
				 		   		  
				 		   	   }
					 	   }else if(count==1){ //units and currency
					 		   
					 		   // The currency key comes from the configured unit text; an unknown
					 		   // unit keeps "rub".
					 		   if(gv.getS_unit().equals("грн") || gv.getS_unit().equals("грн.")){
					 			   unit = "grn";
					 		   }else if(gv.getS_unit().equals("р") || gv.getS_unit().equals("р.") || gv.getS_unit().equals("руб") || gv.getS_unit().equals("руб.")){
						 			   unit = "rub";
						 		}else if(gv.getS_unit().equals("тг") || gv.getS_unit().equals("тг.")){
						 			   unit = "tg";
						 		}else if(gv.getS_unit().equals("egp") || gv.getS_unit().equals("egp.")){
						 			   unit = "egp";
						 		}else if(gv.getS_unit().equals("eur") || gv.getS_unit().equals("eur.")){
						 			   unit = "eur";
						 		}else if(gv.getS_unit().equals("dram") || gv.getS_unit().equals("драм") || gv.getS_unit().equals("драм.")){
						 			   unit = "dram";
					 		   }else if(gv.getS_unit().equals("Сом") || gv.getS_unit().equals("сом") || gv.getS_unit().equals("сом.") || gv.getS_unit().equals("Сом.")){
					 			   unit = "som";
					 		   }
					 		   
					 		   String ends;
					 		   // For rub the units digit is spoken plainly; other currencies use
					 		   // the "1_a" and "2_e" digit forms, as the thousands place does. The
					 		   // word ending follows the same 1 / 2-4 / other split, so 15 gives
					 		   // price|15|rub_ch and 21 gives price|20|1|rub_a.
					 		   if(unit.equals("rub")){
					 			   
					 			   	if(num.equals("1")){
								 		 ends=unit+"_a";
								 	}else if(num.equals("2")){
								 		 ends=unit+"_i";
								 	}else if(num.equals("3")){
								 		 ends=unit+"_i";
								 	}else if(num.equals("4")){
								 		 ends=unit+"_i";
								 	}else{
								 		 ends=unit+"_ch";
								 	}
					 			   
					 		   }else{
					 			   
					 			  if(num.equals("1")){
								 		 ends=unit+"_a";
								 		 num=num+"_a";
								 	}else if(num.equals("2")){
								 		 ends=unit+"_i";
								 		 num=num+"_e";
								 	}else if(num.equals("3")){
								 		 ends=unit+"_i";
								 	}else if(num.equals("4")){
								 		 ends=unit+"_i";
								 	}else{
								 		 ends=unit+"_ch";
								 	}
					 			   
					 		   }
					 		   
					 		   if(num.equals("0")){
							 		 num=ends;
							 	}else{
							 		 num=num+"|"+ends;
							 	}
							 	
							 	if (num_last.equals("1")){
							 		num=unit+"_ch";
							 	}
					 		   
					 		  sounds=add_sound_to_sounds(sounds, num);
					 		   
					 	   }
					 	   
				     // Drop the digit just handled; the loop runs once per digit of the original
				     // string.
				     summ=summ.substring(1, summ.length());
				     num_last=num;
				   }
					    	  
		 		   
		 		   play_summ(sounds);
				    
		 
	 }
  	
  	public void play_summ(final String sounds){
  		
  		 // Plays the first key of the pipe list as the raw resource "<lang>_<key>" and, when it
  		 // completes, calls itself with the rest, so the clips play one after another. A key with
  		 // no resource, or one whose player cannot be created, is skipped at once. Codes 1 to 5
  		 // pick the language prefix; any other value leaves it empty.
  		 int sound_id;
  		 String lng="";
		 
		 if(gv.getS_voice_lang().equals("0")){
			 return;
		 }
  		 
		if(gv.getS_voice_lang().equals("1")){ //ru -- 1
				lng="ru";
			}else if(gv.getS_voice_lang().equals("2")){ //uk -- 2
				lng="uk";
			}else if(gv.getS_voice_lang().equals("3")){ //english -- 3
				lng="en";
			}else if(gv.getS_voice_lang().equals("4")){ //sk -- 4
				lng="sk";
			}else if(gv.getS_voice_lang().equals("5")){ //am -- 5
				lng="am";
			}
  		 
  		  String sound;
  		  
  		  // indexOf > 0 means a separator follows a non-empty first key. Without one, the whole
  		  // string is the last key.
  		  if(sounds.indexOf("|") > 0){
    		  sound=sounds.substring(0,sounds.indexOf("|"));
    	  }else{
    		  sound=sounds;
    	  }
  		  
  		sound_id=getResources().getIdentifier(lng+"_"+sound,"raw",getPackageName());
  		
  		  if(sound_id!=0){
  			  
  			// Stop and release the previous clip so the shared player holds only the new one.
  			if(mp!=null){
		  		if(mp.isPlaying()){
		  			mp.stop();
		  			mp.reset();
		  		}
  		 	 }
  			
  			if(mp!=null){
  				mp.release();
  				mp=null;
        	 }
  			
            mp = MediaPlayer.create(this, sound_id); 
            

            if(mp!=null){
            	
            	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
						 if(sounds.indexOf("|") > 0){
				    		  String new_sounds=sounds.substring(sounds.indexOf("|")+1, sounds.length());
				    		  play_summ(new_sounds);
				    	  }
					}
				});
            	mp.start();
            }else if(sounds.indexOf("|") > 0){
	    		 play_summ(sounds.substring(sounds.indexOf("|")+1, sounds.length()));
	    	 }
  		  }else{
  			 if(sounds.indexOf("|") > 0){
	    		  String new_sounds=sounds.substring(sounds.indexOf("|")+1, sounds.length());
	    		  play_summ(new_sounds);
	    	  }
  		  }
		 
	 }


	  
//нажатие на кнопку Выход
	public void closeClick(){  
		
		 // Exit button. While the meter runs, it leaves for the order screen. When stopped, it
		 // submits the trip the way send_data does (for an active order or an open left-order
		 // record), zeroes the counters and fields, and returns to the menu. Unlike reset, it
		 // neither rebuilds the pager nor changes the meter flag.
		 Button btn_close = (Button)activeView.findViewById(R.id.btn_close); 
		 
		if(gv.isTracker_on()){
			btn_close.setText(R.string.btn_cut_down);
			
			Intent intent = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			
		}else{
			btn_close.setText(R.string.btn_exit);
			
			  
			  
			  int i;
			  if(gv.getMy_order_active()!=null){
				  calculate(); //финально пересчитываем сумму
				  //проходим до нулевого значения
				  for ( i=0;  gv.getURL_take_order_list()[i]!= null && i < gv.getURL_take_order_list().length-1 ;  i++) { 
				  }
				
					  gv.getURL_take_order_list()[i]="&take_order=6&id_order="+gv.getMy_order_active()[0]+"&distance_fact="+Double.toString(gv.getDistance())+"&time_wait_fact="+Integer.toString(gv.getTime_wait())+"&price_fact="+Double.toString(gv.getSumm_finish())+"&bonus_summ_fact="+gv.getSumm_bonus_fact();
				  
				  Random take_order_id = new Random();
	    		  gv.getURL_take_order_id_list()[i]=String.valueOf(take_order_id.nextInt(999));
				  gv.setMy_order_active(null); //сбрасываем выбранный активный наряд.
				  writeOrderListToFile(gv.getF_take_order());
				  
			  }else if(Global_vars.isLeftOrder){
				  		calculate(); //nujno!
				 		for ( i=0;  gv.getURL_left_order()[i]!= null && i < gv.getURL_left_order().length-1 ;  i++) {	 }
					    
				  		gv.getURL_left_order()[i]="&set_left_order=1&distance_fact_l="+Double.toString(gv.getDistance())+"&time_wait_fact_l="+Integer.toString(gv.getTime_wait())+"&price_fact_l="+Double.toString(gv.getSumm_finish())+"&car_type_l="+gv.getTarif_list()[gv.getTarif_select()+1][6];
				  		Global_vars.isLeftOrder=false;
				  	
				  		Random order_left_id = new Random();
				  		gv.getURL_left_order_id()[i]=String.valueOf(order_left_id.nextInt(999));
				  		writeOrderListToFile(gv.getF_left_order());
			  }
			  
			  	//----обнуляем данные----
			  	gv.setDistance(0);  		gv.setSumm_dist(0); 	gv.setSumm_correct(0);        gv.setSumm_dist_min(0);  gv.setSumm_area_add(0); gv.setSumm_tarif_add(0);  gv.setTarif_add_changed_by_driver(false);
			    gv.setPrice_start(0);  	gv.setPrice_finish(0);
			    
			    //reset tarif add list
			   if(gv.getTarif_add()!=null){
				  for (int g = 0; g < gv.getTarif_add().length; g++) {
					  gv.getTarif_add()[g]=false;
				  }
			  }
			    
			  	gv.setArea_in(null);
			    gv.setTime_wait(0);	gv.setTime_order_wait(0);	gv.setTime_wait_to_wait(0);;  
			    gv.setPlay_sound(1);  gv.setTime_waiting(false); 
			    gv.setFirst_start(true);
			  	
			    textTimeWait.setText("00:00"); 
				textDistance.setText("0.0");
				
				textDiscountProc.setText("00.00");
				textDiscountSumm.setText("00.00");
				textSumm.setText("00.0");
			    	
			    	Intent intent = new Intent(this, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 			startActivity(intent);
		 			
			    	finish();
			
		}
	  }
	//нажатие на кнопку ОТРЕЗКИ
	public void closeClickLong(){  
	  
		// Opens the sectors screen only while the meter runs.
		if(gv.isTracker_on()){
			
				Intent intent = new Intent(this, SectorsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
		
		}
	  }
	
	//нажатие на кнопку Коррекция суммы
	public void correctSum(){  
		
		// Opens the sum correction screen only when correction is allowed ("t").
		if(gv.getCorrect_summ().equals("t")){
			Intent intent = new Intent(this, TrackerSumCorrect.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	  }
	
	@Override
	protected void  onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	//--------------------------------------arb
		public void onSummClick(){
		
			  // The extras screen opens only when an extras list is loaded.
			  if((gv.getTarif_add_list()!=null)){
				   	
				  Intent intent = new Intent(this, TrackerTarifAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				  startActivity(intent);

			  }
				  
		}

	 //write orders
 	public void writeOrderListToFile(String file_name) {	
 		// Rewrites the whole queue file for the given name from the in-memory array: one
 		// "record|id|" line per filled slot, joined by CRLF and stopping at the first null.
 		// MODE_PRIVATE truncates, so the file matches the array up to its first empty slot. A name
 		// matching neither queue writes nothing. A FileNotFoundException is ignored, and other IO
 		// errors are only printed.
 		try {
 			
 			if(file_name.equals(gv.getF_take_order())){
 				FileOutputStream fos = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
 		    	
 		    	String orders="";
 		    	
 		    	for (int i = 0; i < gv.getURL_take_order_list().length; i++) {
 		    		
 		    		if(gv.getURL_take_order_list()[i]!=null){
 		    			
 		    			if(orders==""){
 		    		   		 orders=gv.getURL_take_order_list()[i]+"|"+gv.getURL_take_order_id_list()[i]+"|";
 		    			}else{
 		    				orders=orders + "\r\n" + gv.getURL_take_order_list()[i]+"|"+gv.getURL_take_order_id_list()[i]+"|";
 		    			}
 		    		}else{
 		    			break;
 		    		}
 		    	}

 		    	
 		        fos.write(orders.getBytes()); 
 		        fos.close(); 
 		        
 			}else if(file_name.equals(gv.getF_left_order())){
 				
 				FileOutputStream fos = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
 		    	
 		    	String orders="";
 		    	
 		    	for (int i = 0; i < gv.getURL_left_order().length; i++) {
 		    		
 		    		if(gv.getURL_left_order()[i]!=null){
 		    			
 		    			if(orders==""){
 		    		   		 orders=gv.getURL_left_order()[i]+"|"+gv.getURL_left_order_id()[i]+"|";
 		    			}else{
 		    				orders=orders + "\r\n" + gv.getURL_left_order()[i]+"|"+gv.getURL_left_order_id()[i]+"|";
 		    			}
 		    		}else{
 		    			break;
 		    		}
 		    	}

 		    	
 		        fos.write(orders.getBytes()); 
 		        fos.close(); 
 				
 				
 			}
 			
 	     }  catch (FileNotFoundException e) {   
 	     } catch (IOException e) {
 	        e.printStackTrace();
 	     }  
 	} 
	
	@Override
	 public void onStop() {
	  // Ends the ticker loop; the thread finishes after at most one more message.
	  active=false;
	  timer = null;
	 
	  super.onStop();
	 }
	
	@Override
	protected void onDestroy() {
		// Stops the ticker loop when the screen is destroyed.
		active=false;
		super.onDestroy();
	}
	
    /**
     * Builds pages through TrackerPageFragment.newInstance by position, taking the page count from
     * PAGE_COUNT each time it is asked.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return TrackerPageFragment.newInstance(position);
        }

		
    }

}
