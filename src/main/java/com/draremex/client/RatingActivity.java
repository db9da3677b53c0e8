/*
 * Shows the account rating held in the shared Global_vars application object and keeps it current
 * while the screen is open. A background thread wakes once a second and posts to a main-thread
 * Handler, which calls checkAndUpdate and check_service. checkAndUpdate reads the rating array
 * once and sets it to null, keeping a copy in the temp slot so a screen rotation can put it back
 * for the next tick. Each tick also checks for an assigned order and for a stalled service. The
 * back key returns to MenuActivity and stops the loop.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;
import com.draremex.other.RatingListAdapter;

import java.util.concurrent.TimeUnit;

public class RatingActivity extends Activity {
	Global_vars globalVars;
	Handler handelr;
	Thread timer;
	/**
	 * Loop flag read by the timer thread; onDestroy and the back key set it to false. The thread
	 * checks it before sleeping, so one more tick can still arrive about a second later.
	 */
	boolean active = true;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_layout);
        globalVars = (Global_vars)getApplicationContext();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Runs before the Handler exists, so a rating that has already arrived is shown right away
        // instead of after the first tick.
        checkAndUpdate();
        
        if(globalVars.getStyle_light() == 1){
        	LinearLayout LL_Rating = (LinearLayout)findViewById(R.id.LL_Rating);
            LL_Rating.setBackgroundResource(R.drawable.background_white);
            
            TextView textRating = (TextView) findViewById(R.id.text_rating);
    		textRating.setTextColor(Color.BLACK);
    		
    		TextView rating_text = (TextView) findViewById(R.id.rating_text);
    		rating_text.setTextColor(Color.BLACK);
    		
    		TextView rating100_text = (TextView) findViewById(R.id.rating100_text);
    		rating100_text.setTextColor(Color.BLACK);
    		
    		TextView last_rates = (TextView) findViewById(R.id.last_rates);
    		last_rates.setTextColor(Color.BLACK);
        }
        
        // Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
        // touch views.
        handelr = new Handler() {
	          public void handleMessage(Message msg) {
	        	  checkAndUpdate();
	        	  check_service();
	          }
        };
	    
	    // Sleeps one second, then posts an empty message, so the screen refreshes about once a
	    // second until active is false.
	    timer = new Thread(new Runnable(){
	        public void run(){
	            while(active){
	                try {
	                TimeUnit.SECONDS.sleep(1);} catch (InterruptedException e) {
	                e.printStackTrace();}
	                handelr.sendEmptyMessage(0); 
	            }
	        }
	   });
	    
		timer.start();
		
		//стартуем сервис
        if(globalVars.getWork_service()==0){
    		Intent intent = new Intent(this, ServiceAction.class);
    		startService(intent);
        }
		
        changeTextSize();
    }
	private void changeTextSize(){
		TextView text_rating = (TextView) findViewById(R.id.text_rating);
		// Sizes are percentages of the shared text size; for example, a text size of 100 gives 22,
		// 32 and 14 sp.
		text_rating.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*22/100);
		
		TextView rating = (TextView) findViewById(R.id.rating);
		rating.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*32/100);
		
		TextView rating_text = (TextView) findViewById(R.id.rating_text);
		rating_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*14/100);
		
		TextView rating100 = (TextView) findViewById(R.id.rating100);
		rating100.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*32/100);
		
		TextView rating100_text = (TextView) findViewById(R.id.rating100_text);
		rating100_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*14/100);
		
		TextView last_rates = (TextView) findViewById(R.id.last_rates); 
		last_rates.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*14/100);
	}
	public void onDestroy(){
		active = false;
		super.onDestroy();
	}
		
	private void check_my_order(){
		// Clears the update flag before opening anything, so each update opens at most one dialog.
		// Column 13 of row 0 set to "1" opens Dialog_order_accept_adv. A shorter row, a null value
		// or any other value opens Dialog_order_accept.
		if((globalVars.getOrder_assigned() != null) && (globalVars.getUpdate_http()==true)){
			globalVars.setUpdate_http(false);
			if((globalVars.getOrder_assigned()[0].length > 13) && (globalVars.getOrder_assigned()[0][13] != null)){
				if(globalVars.getOrder_assigned()[0][13].equals("1")){
					Intent intent = new Intent(RatingActivity.this, Dialog_order_accept_adv.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					RatingActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(RatingActivity.this, Dialog_order_accept.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					RatingActivity.this.startActivity(intent);
				}
			}else{
				Intent intent = new Intent(RatingActivity.this, Dialog_order_accept.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				RatingActivity.this.startActivity(intent);
			}
		}

	}
	
	/**
	 * Restarts ServiceAction once more than 10000 ms have passed since the stored service time,
	 * then stamps the current time. For example, a stamp 12 s old causes a restart, and the next
	 * one can come only 10 s later.
	 */
	private void check_service(){
		if(globalVars.getWork_application() == 1){
			if(System.currentTimeMillis() - globalVars.getTime_service() > 10000){
				//на всякий проверяем не слишком ли много      
				stopService(new Intent(this, ServiceAction.class));
				startService(new Intent(this, ServiceAction.class));
				globalVars.setTime_service(System.currentTimeMillis());
			}
		}
	}
	
	private void checkAndUpdate() {
		// Row 0 holds the main rating at index 0, the 100-scale rating at index 1, and
		// "rate;comment" entries from index 2. For example, {"4.8","95","5;good","4"} gives rates
		// {"5","4"} and comments {"good",""}. The row needs at least two entries for the array
		// sizes to be valid.
		if(globalVars.getAccount_rating() != null){
			globalVars.setTempAccount_rating(globalVars.getAccount_rating());
			ListView ratingList = (ListView) findViewById(R.id.ratingList);
			String rates[] = new String[globalVars.getAccount_rating()[0].length-2];
			String comments[] = new String[globalVars.getAccount_rating()[0].length-2];
			for(int i=2; i<globalVars.getAccount_rating()[0].length; i++){
				rates[i-2] = globalVars.getAccount_rating()[0][i].split(";")[0];
				if(globalVars.getAccount_rating()[0][i].split(";").length>1){
					comments[i-2] = globalVars.getAccount_rating()[0][i].split(";")[1];
				}else{
					comments[i-2] = "";
				}
			}
			
			RatingListAdapter adapter = new RatingListAdapter(this, rates, comments);
	        ratingList.setAdapter(adapter);
	        
	        TextView rating = (TextView) findViewById(R.id.rating);
	        // Parsed as a double, so "5" is shown as "5.0"; a non-numeric value throws
	        // NumberFormatException.
	        globalVars.setAccount_main_rating(Double.parseDouble(globalVars.getAccount_rating()[0][0]));
	        rating.setText(""+globalVars.getAccount_main_rating());
	        TextView rating100 = (TextView) findViewById(R.id.rating100);
	        rating100.setText(globalVars.getAccount_rating()[0][1]);
	        // Marks the data as used, so later ticks do not rebuild the list until a new rating is
	        // stored.
	        globalVars.setAccount_rating(null);
		}
		
		check_my_order();
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		//при повороте заново выводим сохранённый рейтинг
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	// Both orientations put the saved copy back, so the next tick redraws the rating after
        	// a rotation.
        	globalVars.setAccount_rating(globalVars.getTempAccount_rating());
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	globalVars.setAccount_rating(globalVars.getTempAccount_rating());
        }
    }
	public void onResume(){
    	MenuActivity.writeLastActivity(getBaseContext(), RatingActivity.class);
    	super.onResume();
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Brings the menu to the front, stops the loop and drops the saved copy, so no old rating
        // is replayed after leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(RatingActivity.this, MenuActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
        	active = false;
        	globalVars.setTempAccount_rating(null);
        	finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
