/*
 * Runs as a sticky foreground service that polls a server through a background HTTP thread and
 * turns each reply into shared state in the Global_vars application object, which the activities
 * and the two worker threads also read. On the first start command, RunService registers GPS
 * listeners, restores server settings, tariffs, login settings and trip totals from private files
 * and preferences, then starts the poller and tracker threads. Each reply reaches the main-thread
 * Handler, which calls processing, then chech_online, then saveTaxom. Replies raise sounds, toasts
 * and activities for new orders, messages, auctions and assignments. GPS fixes go to
 * onLocationChanged, which adds distance and fare while the tracker is on.
 */
package com.draremex.client;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;
import com.draremex.data.Processing;
import com.draremex.http.GetHTTPdata;
import com.draremex.other.Dialog_new_order;
import com.draremex.other.Dialog_sos;
import com.draremex.other.TrackerAction;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class ServiceAction extends Service {	

	/**
	 * Application object cast to Global_vars. It holds nearly all state read and written here and
	 * is assigned in onCreate and again in RunService.
	 */
	Global_vars globalVars;
	
	public Handler handler;
	/**
	 * Poller thread, null until the first RunService; onStartCommand uses that null to start the
	 * threads only once per service instance.
	 */
	GetHTTPdata http_get;
	TrackerAction tracker_action;
	Boolean is_run=false;
	private LocationManager myManager;
	
	/**
	 * Static count of replies that had no my_order block; this class increments it and never
	 * resets it.
	 */
	public static int loaded_my_order_list_is_null=0;
	
	final int DIALOG_EXIT = 1;
	int dialog_type=0;
	
	/**
	 * Time of the last reply that held an <s>…</s> block. It starts at construction, so the first
	 * 30 seconds never count as offline.
	 */
	long off_line_timer=System.currentTimeMillis();
	
	boolean was_loaded=false;
	private ProgressDialog myDialog=null;
	
	/**
	 * Paths of optional custom mp3 files in the configured sound folder, set in RunService.
	 * play_sound prefers a file when it exists and otherwise falls back to a bundled resource.
	 */
	private File soundID1; 
	private File soundID2; 
	private File soundID3; 
	private File soundID4; 
	private File soundID5; 
	private File soundID6; 
	private File soundID7; 
	private File soundID8; 
	
	/**
	 * Single static player shared by every sound, so a new sound stops and releases the one before
	 * it instead of overlapping.
	 */
	private static MediaPlayer mediaPlayer; 
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The cast succeeds only when the manifest names Global_vars as the application class;
		// otherwise it throws ClassCastException.
		globalVars = (Global_vars)getApplicationContext();
		try {
			// Fills the fallback sound list before any reply can arrive, so play_sound has
			// resource ids to use when no custom file exists.
			open_selected_sounds();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an ongoing notification whose tap reopens openClass and whose SOS action opens
	 * SosActivity, then calls startForeground so the service runs in the foreground while polling.
	 */
	private void createNotificationStartForeground(Class openClass) {
		// Intent that reopens the given activity from the notification
		Intent intent = new Intent(getApplicationContext(), openClass);
		intent.putExtra("fromNotification", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The request code is the current time cast to int. The tap and SOS PendingIntents stay
		// distinct even when built in the same millisecond because their target components differ.
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int)(System.currentTimeMillis()), intent, 0);

		// Create new intent, set it`s params, wrap it to pending intent & set to action button
		Intent sosIntent = new Intent(getApplicationContext(), SosActivity.class);
		PendingIntent sosPIntent = PendingIntent.getActivity(getApplicationContext(), (int)(System.currentTimeMillis()), sosIntent, 0);

		// Pick the notification icon
		Resources r = getResources();
		int icon = 0;
		// logo_taxi chooses among three launcher icons; any other value leaves icon at 0.
		if(Global_vars.logo_taxi==0){
			icon = R.drawable.ic_launcher_t;
		}else if(Global_vars.logo_taxi==1){
			icon = R.drawable.ic_launcher_s;
		}else if(Global_vars.logo_taxi==2){
			icon = R.drawable.ic_launcher_p;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(r.getString(R.string.app_name))
				.setContentText(r.getString(R.string.t_back_to_work))
				.setContentIntent(pIntent)
				.setAutoCancel(false)
				.setOngoing(true);
		// The SOS action button is only added on API 16+
		if(Build.VERSION.SDK_INT>15){
			builder.addAction(R.drawable.sos_notification, r.getString(R.string.btn_sos), sosPIntent);
		}
		Notification notification = builder.build();
		// Start keep alive
		startForeground(1337, notification);
	}
	/**
	 * Rebuilds the shared sound list from the selected-sounds file, one raw resource name per
	 * line, resolved to resource ids. A missing or unreadable file, or one with no lines, falls
	 * back to five defaults. play_sound reads this list by position.
	 */
	private void open_selected_sounds() throws IOException {
		
		// Clearing first keeps a second call from appending to the entries of an earlier one.
		globalVars.getSound_list().clear();
		
		try {			
			BufferedReader br=new BufferedReader(new InputStreamReader(openFileInput(globalVars.getF_selected_sounds())));
			String str="";
		    while ((str = br.readLine()) != null) {
		    	// getIdentifier returns 0 for a name with no matching raw resource, and that 0 is
		    	// added as it is, so the list stays aligned with the file's line order.
		    	globalVars.getSound_list().add(getResources().getIdentifier(str, "raw", getPackageName()));
		    }
		    br.close();
		} catch (FileNotFoundException e) {}
		  catch (Exception e) {}
		
		// The defaults are in the positions play_sound uses: index 0 for sound 1 through index 3
		// for sound 4, and index 4 for sound 6.
		if(globalVars.getSound_list().size()==0){
			globalVars.getSound_list().add(R.raw.neworder);
			globalVars.getSound_list().add(R.raw.ordersapply);
			globalVars.getSound_list().add(R.raw.message);
			globalVars.getSound_list().add(R.raw.newprorder);
			globalVars.getSound_list().add(R.raw.offline);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Class<?> activityClass;
		// Get last activity class
		try {
			// A sticky restart passes a null intent and an ordinary start may omit the extra; both
			// end in NullPointerException and select MenuActivity, as does an unknown class name.
			activityClass = Class.forName(intent.getStringExtra("lastActivity"));
		} catch (ClassNotFoundException e) {
			activityClass = MenuActivity.class;
			e.printStackTrace();
		} catch (NullPointerException e) {
			activityClass = MenuActivity.class;
			e.printStackTrace();
		}
		// Create notification
		createNotificationStartForeground(activityClass);
		
		// Marks the service as running, and onDestroy resets it to 0. A start of a service that
		// already runs starts no second set of threads.
		globalVars.setWork_service(1);
		if(http_get == null) RunService();
		
		// START_STICKY asks the system to recreate the service after it is killed, and that
		// restart delivers the null intent handled above.
		return START_STICKY;
	}	

	/**
	 * Order matters here. open_file must run before the sound Files are built because it sets the
	 * sound path, and the Handler must exist before GetHTTPdata is constructed with it. loadTaxom
	 * restores trip totals and loadLoginSetup restores the login options before the first reply
	 * can overwrite them.
	 */
	private void RunService() {
		
		globalVars = (Global_vars)getApplicationContext();
		
		myManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		myManager.addGpsStatusListener(onGpsStatusChange);				
		// Asks for GPS fixes with no minimum interval and a minimum move of 5 meters, so
		// onLocationChanged fires about every 5 meters of travel.
		myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, locationListener);
					
		open_file();
		loadTaxom();
		loadLoginSetup();
		// Tariffs come from the file only when no tariff list is already in memory.
		if(globalVars.getTarif_list()==null){
			load_tarif();
		}
		
		soundID1 = new File(globalVars.getS_sound_path(),"neworder.mp3");
		soundID2 = new File(globalVars.getS_sound_path(),"ordersapply.mp3");
		soundID3 = new File(globalVars.getS_sound_path(),"message.mp3");
		soundID4 = new File(globalVars.getS_sound_path(),"newprorder.mp3");
		soundID5 = new File(globalVars.getS_sound_path(),"online.mp3");
		soundID6 = new File(globalVars.getS_sound_path(),"offline.mp3");
		soundID7 = new File(globalVars.getS_sound_path(),"sos.mp3");
		soundID8 = new File(globalVars.getS_sound_path(),"auction.mp3");
		
		// processing updates state from the reply, chech_online uses the same raw text for the
		// online check, and saveTaxom then persists the trip totals after every poll.
		handler = new Handler(){
			public void handleMessage(Message msg) {	    	  
			      String response = (String)msg.obj;	      
			      processing(response);
			      chech_online(response);
			      saveTaxom();
			  }
		};
		
		try {
			// The request timer is in seconds and is stored in milliseconds; "10" gives 10000. A
			// null or non-numeric value gives 5000.
			globalVars.setHttp_timer(Integer.parseInt(globalVars.getRequest_timer())*1000);
		} catch (NumberFormatException e) {
			globalVars.setHttp_timer(5000);
		}
		
		// GetHTTPdata receives the Handler and posts each reply string to it as msg.obj.
		http_get = new GetHTTPdata(handler, globalVars);
		http_get.start();
		
		tracker_action = new TrackerAction(globalVars);
		tracker_action.start();
	}
	
	/**
	 * stopSelf ends the service, which leads to onDestroy stopping the threads and GPS updates.
	 */
	private void service_stop(){
		stopSelf();
	}
	
	/**
	 * Same as RunService, except that it registers no GPS listeners, restores no trip state or
	 * login settings, sets neither the sound files nor the polling interval, and saves no trip
	 * state after each response.
	 */
	private void RestartService() {
		open_file();
		if(globalVars.getTarif_list()==null){
			load_tarif();
		}
		handler = new Handler(){
			public void handleMessage(Message msg) {	    	  
			      String response = (String)msg.obj;
			      processing(response);
			      chech_online(response);
			  }
		};
		
		http_get = new GetHTTPdata(handler, globalVars);
		http_get.start();
		
		tracker_action = new TrackerAction(globalVars);
		tracker_action.start();
	}
	
    /**
     * Loads the setup file into globalVars. Lines are concatenated without a separator and split
     * on '|': 0 primary address, 1 its key, 2 login, 3 password, 4 sound folder, 5 secondary
     * address, 6 its key, 7 text size, 8 new-order window delay. Settings are copied only when the
     * primary address passes the key check; otherwise the method returns with only text size and
     * delay applied.
     */
    private void open_file() {
    	try {    		
    		String text = "";
    		BufferedReader br=new BufferedReader(new InputStreamReader(openFileInput(globalVars.getF_setup())));
    		String str="";
    	    while ((str = br.readLine()) != null) {
    	    	text+=str;
    	    }
    	    
    	    // String.split drops trailing empty strings, so absent trailing fields keep the empty
    	    // defaults below instead of raising an index error.
    	    String temp_value[]=text.split("\\|");
    	    br.close();

    	    String s_ip_address="";
    		String s_key="";
    		 
    		String s_ip_address2="";
    		String s_key2="";
    		
    		String s_login="";
    		String s_pass="";
    		String s_sound_path="";
    		
    		String[] ip_address=null;
    		if(temp_value!=null&&temp_value.length>=1){
    			s_ip_address=temp_value[0];
    			// The address is split on dots so the numeric key check can read four parts; a
    			// host name gives a different number of parts and can pass only through the three
    			// letter codes.
    			ip_address = s_ip_address.split("\\.");
    		}
    		if(temp_value!=null&&temp_value.length>=2) s_key=temp_value[1];
    		if(temp_value!=null&&temp_value.length>=3) s_login=temp_value[2];
    		if(temp_value!=null&&temp_value.length>=4) s_pass=temp_value[3];
    		if(temp_value!=null&&temp_value.length>=5) s_sound_path=temp_value[4];
    		if(temp_value!=null&&temp_value.length>=6) s_ip_address2=temp_value[5];
    		if(temp_value!=null&&temp_value.length>=7) s_key2=temp_value[6];
    		if(temp_value!=null&&temp_value.length>=8) {
    			try{
    				// A text size that will not parse becomes 100, and a new-order delay that will
    				// not parse becomes 5000 at the next check.
    				globalVars.setTextSize(Integer.parseInt(temp_value[7]));
    			}catch (Exception ex){
    				ex.printStackTrace();
    				globalVars.setTextSize(100);
    			}
    		}
    		if(temp_value!=null&&temp_value.length>=9) {
    			try{
    				globalVars.setNew_order_window_delay(Integer.parseInt(temp_value[8]));
    			}catch (Exception ex){
    				ex.printStackTrace();
    				globalVars.setNew_order_window_delay(5000);
    			}
    		}
    		// Three numeric codes of the primary address string. A code equal to 1, the untouched
    		// starting value, is never accepted as a match.
    		int key=get_code(s_ip_address);
    		int key_=get_code2(s_ip_address);
    		int key__=get_code3(s_ip_address);
    		
    		if(ip_address.length>3&&ip_address[3].contains(":")){    			
    			ip_address[3]=ip_address[3].substring(0, ip_address[3].indexOf(":"));
    		}
    		
    		if(ip_address!=null&&(
    				(key!=1&&key==Integer.parseInt(s_key))||
    				(key_!=1&&key_==Integer.parseInt(s_key))||
    				(key__!=1&&key__==Integer.parseInt(s_key))||
    				(ip_address.length==4&&s_key!=""&&s_login!=""&&s_pass!=""&&
    				(Integer.parseInt(ip_address[0])*15+Integer.parseInt(ip_address[1])*4+Integer.parseInt(ip_address[2])*1989-Integer.parseInt(ip_address[3]))==Integer.parseInt(s_key))
    				)){
    			
    			globalVars.setS_ip_address(s_ip_address);
    			globalVars.setS_key(s_key);
    			globalVars.setS_login(s_login);
    			globalVars.setS_pass(s_pass);
    			globalVars.setS_sound_path(s_sound_path);
    			
    			// Seeds the active server address from the primary one; chech_online later
    			// switches the active address between the two configured ones.
    			if(globalVars.getS_ip_address_active()==""){
    				globalVars.setS_ip_address_active(globalVars.getS_ip_address());
    			}
    			
    			// The secondary address is checked against its own key by the same rules, except
    			// that login and password are not required.
    			key=get_code(s_ip_address2);
	    		key_=get_code2(s_ip_address2);
	    		key__=get_code3(s_ip_address2);
	    		
    			ip_address=s_ip_address2.split("\\.");
    			
    			if(ip_address.length>3&&ip_address[3].contains(":")){    			
        			ip_address[3]=ip_address[3].substring(0, ip_address[3].indexOf(":"));
        		}
    			if(ip_address!=null&&(
    					(key!=1&&key==Integer.parseInt(s_key2))||
    					(key_!=1&&key_==Integer.parseInt(s_key2))||
    					(key__!=1&&key__==Integer.parseInt(s_key2))||
    					(ip_address.length==4&&s_key2!=""&&(Integer.parseInt(ip_address[0])*15+Integer.parseInt(ip_address[1])*4+Integer.parseInt(ip_address[2])*1989-Integer.parseInt(ip_address[3]))==Integer.parseInt(s_key2))
    					)){
    				globalVars.setS_ip_address2(s_ip_address2);
    				globalVars.setS_key2(s_key2);
    			}else{
    				// A secondary address that fails its check is cleared together with its key,
    				// so failover has nowhere to switch.
    				globalVars.setS_ip_address2("");
        			globalVars.setS_key2("");
    			}
    		}else{
    			return;
    		}
    		// Pairs two fixed hosts: when the primary is one of them and no secondary is set, the
    		// other becomes the secondary with its fixed key, and saveSettings writes it back to
    		// the setup file.
    		if(globalVars.getS_ip_address().equals("203.0.113.115")&&globalVars.getS_ip_address2().equals("")){	    			
    			globalVars.setS_ip_address2("server.example");
    			globalVars.setS_key2("933120");
    			saveSettings();
    		}else if(globalVars.getS_ip_address().equals("server.example")&&globalVars.getS_ip_address2().equals("")){
    			globalVars.setS_ip_address2("203.0.113.115");
    			globalVars.setS_key2("227687");
    			saveSettings();
    		}
    		
    	} catch (FileNotFoundException e) {
    		
    	} catch (IOException e) {
			e.printStackTrace();
		}
    }
    /**
     * Rechecks both addresses in globalVars with the same key rules as open_file and rewrites the
     * setup file, but only when the primary passes. A secondary that fails is cleared before
     * writing.
     */
    public void saveSettings(){
		String save_address1=globalVars.getS_ip_address();
		String save_key1=globalVars.getS_key();
		
		String save_address2=globalVars.getS_ip_address2();
		String save_key2=globalVars.getS_key2();
		
		String save_login=globalVars.getS_login();
		String save_pass=globalVars.getS_pass();
		String save_sound_path=globalVars.getS_sound_path();
		String saveTxt="";
		int key=get_code(save_address1);
		int key_=get_code2(save_address1);
		int key__=get_code3(save_address1);   
		
		String[] ip_address=save_address1.split("\\.");
    	if(ip_address.length>3&&ip_address[3].contains(":")){    			
    		ip_address[3]=ip_address[3].substring(0, ip_address[3].indexOf(":"));
    	}
    	if(ip_address!=null&&(
				(key!=1&&key==Integer.parseInt(save_key1))||
				(key_!=1&&key_==Integer.parseInt(save_key1))||
				(key__!=1&&key__==Integer.parseInt(save_key1))||
				(ip_address.length==4&&save_key1!=""&&
				(Integer.parseInt(ip_address[0])*15+Integer.parseInt(ip_address[1])*4+Integer.parseInt(ip_address[2])*1989-Integer.parseInt(ip_address[3]))==Integer.parseInt(save_key1))
				)){
    		globalVars.setS_ip_address(save_address1);
    		// Unlike open_file, this resets the active address to the primary even if failover had
    		// switched it.
    		globalVars.setS_ip_address_active(globalVars.getS_ip_address());
    		globalVars.setS_key(save_key1);
    		globalVars.setS_login(save_login);
    		globalVars.setS_pass(save_pass);
    		globalVars.setS_sound_path(save_sound_path);
    		
    		key=get_code(save_address2);
    		key_=get_code2(save_address2);
    		key__=get_code3(save_address2);
    		
    		ip_address=save_address2.split("\\.");    
    		
    		if(ip_address.length>3&&ip_address[3].contains(":")){    			
        		ip_address[3]=ip_address[3].substring(0, ip_address[3].indexOf(":"));
        	}
	    	if(ip_address!=null&&(
					(key!=1&&key==Integer.parseInt(save_key2))||
					(key_!=1&&key_==Integer.parseInt(save_key2))||
					(key__!=1&&key__==Integer.parseInt(save_key2))||
					(ip_address.length==4&&save_key2!=""&&
					(Integer.parseInt(ip_address[0])*15+Integer.parseInt(ip_address[1])*4+Integer.parseInt(ip_address[2])*1989-Integer.parseInt(ip_address[3]))==Integer.parseInt(save_key2))
					)){
	    		globalVars.setS_ip_address2(save_address2);
	    		globalVars.setS_key2(save_key2);
	    	}else{
	    		globalVars.setS_ip_address2("");
    			globalVars.setS_key2("");
	    	}
    		
    		// The field order must match the indexes open_file reads, 0 through 8; adding a field
    		// means appending it at the end on both sides.
    		saveTxt=globalVars.getS_ip_address()+"|"+globalVars.getS_key()+"|"+
    				globalVars.getS_login()+"|"+globalVars.getS_pass()+"|"+
    				globalVars.getS_sound_path()+"|"+globalVars.getS_ip_address2()+
    				"|"+globalVars.getS_key2()+"|"+globalVars.getTextSize()+
    				"|"+globalVars.getNew_order_window_delay();
    		try {
    			
    			// MODE_PRIVATE replaces the whole file. A write error is ignored, leaving the file
    			// in whatever state the error left it.
    			FileOutputStream fos = openFileOutput(globalVars.getF_setup(), MODE_PRIVATE);
    			fos.write(saveTxt.getBytes());
    			fos.close();
    			
    		} catch (IOException e) {}
    	}
	}
    /**
     * Multiplies a running product by a factor per character: q..o give 1..9, p gives 1, a..k give
     * 2..9, l gives 1, z..m give 2..8, and ':' gives 9. Digits, dots and other characters leave it
     * unchanged. For example "we" gives 1*2*3 = 6. Long strings wrap around in int arithmetic.
     */
    private int get_code(String str){

    	//Получаем числовой код ip адреса и порта
    	int key=1;
    	// Each character is compared with every letter, but only one comparison can match, so each
    	// character applies at most one factor.
    	for(int i=0;i<str.length();i++){
    		if(str.substring(i, i+1).equals("q")){
    			key*=1;
    		}
    		if(str.substring(i, i+1).equals("w")){
    			key*=2;
    		}
    		if(str.substring(i, i+1).equals("e")){
    			key*=3;
    		}
    		if(str.substring(i, i+1).equals("r")){
    			key*=4;
    		}
    		if(str.substring(i, i+1).equals("t")){
    			key*=5;
    		}
    		if(str.substring(i, i+1).equals("y")){
    			key*=6;
    		}
    		if(str.substring(i, i+1).equals("u")){
    			key*=7;
    		}
    		if(str.substring(i, i+1).equals("i")){
    			key*=8;
    		}
    		if(str.substring(i, i+1).equals("o")){
    			key*=9;
    		}
    		if(str.substring(i, i+1).equals("p")){
    			key*=1;
    		}
    		if(str.substring(i, i+1).equals("a")){
    			key*=2;
    		}
    		if(str.substring(i, i+1).equals("s")){
    			key*=3;
    		}
    		if(str.substring(i, i+1).equals("d")){
    			key*=4;
    		}
    		if(str.substring(i, i+1).equals("f")){
    			key*=5;
    		}
    		if(str.substring(i, i+1).equals("g")){
    			key*=6;
    		}
    		if(str.substring(i, i+1).equals("h")){
    			key*=7;
    		}
    		if(str.substring(i, i+1).equals("j")){
    			key*=8;
    		}
    		if(str.substring(i, i+1).equals("k")){
    			key*=9;
    		}
    		
    		if(str.substring(i, i+1).equals("l")){
    			key*=1;
    		}
    		if(str.substring(i, i+1).equals("z")){
    			key*=2;
    		}
    		if(str.substring(i, i+1).equals("x")){
    			key*=3;
    		}
    		if(str.substring(i, i+1).equals("c")){
    			key*=4;
    		}
    		if(str.substring(i, i+1).equals("v")){
    			key*=5;
    		}
    		if(str.substring(i, i+1).equals("b")){
    			key*=6;
    		}
    		if(str.substring(i, i+1).equals("n")){
    			key*=7;
    		}
    		if(str.substring(i, i+1).equals("m")){
    			key*=8;
    		}
    		if(str.substring(i, i+1).equals(":")){
    			key*=9;
    		}
    	}
    	return key;
    }
    /**
     * Walks the string with an else-if chain in which some letters add and some multiply, and any
     * unlisted character, digits and dots included, doubles the value. "1.2" gives 1*2*2*2 = 8;
     * "wq" gives 1*2 + 1 = 3.
     */
    private int get_code2(String str){

    	//Получаем числовой код ip адреса и порта
    	int key=1;
    	for(int i=0;i<str.length();i++){
    		if(str.substring(i, i+1).equals("q")){
    			key+=1;
    		}
    		else if(str.substring(i, i+1).equals("w")){
    			key*=2;
    		}else if(str.substring(i, i+1).equals("e")){
    			key*=3;
    		}
    		else if(str.substring(i, i+1).equals("r")){
    			key*=4;
    		}
    		else if(str.substring(i, i+1).equals("t")){
    			key+=5;
    		}
    		else if(str.substring(i, i+1).equals("y")){
    			key+=6;
    		}
    		else if(str.substring(i, i+1).equals("u")){
    			key+=7;
    		}
    		else if(str.substring(i, i+1).equals("i")){
    			key+=8;
    		}
    		else if(str.substring(i, i+1).equals("o")){
    			key+=9;
    		}
    		else if(str.substring(i, i+1).equals("p")){
    			key+=1;
    		}
    		else if(str.substring(i, i+1).equals("a")){
    			key*=2;
    		}
    		else if(str.substring(i, i+1).equals("s")){
    			key*=3;
    		}
    		else if(str.substring(i, i+1).equals("d")){
    			key*=4;
    		}
    		else if(str.substring(i, i+1).equals("f")){
    			key+=5;
    		}
    		else if(str.substring(i, i+1).equals("g")){
    			key+=6;
    		}
    		else if(str.substring(i, i+1).equals("h")){
    			key+=7;
    		}
    		else if(str.substring(i, i+1).equals("j")){
    			key+=8;
    		}
    		else if(str.substring(i, i+1).equals("k")){
    			key+=9;
    		}
    		
    		else if(str.substring(i, i+1).equals("l")){
    			key+=1;
    		}
    		else if(str.substring(i, i+1).equals("z")){
    			key*=2;
    		}
    		else if(str.substring(i, i+1).equals("x")){
    			key*=3;
    		}
    		else if(str.substring(i, i+1).equals("c")){
    			key*=4;
    		}
    		else if(str.substring(i, i+1).equals("v")){
    			key+=5;
    		}
    		else if(str.substring(i, i+1).equals("b")){
    			key+=6;
    		}
    		else if(str.substring(i, i+1).equals("n")){
    			key+=7;
    		}
    		else if(str.substring(i, i+1).equals("m")){
    			key+=8;
    		}
    		else if(str.substring(i, i+1).equals(":")){
    			key+=9;
    		}else{
    			key*=2;
    		}
    	}
    	return key;
    }
    /**
     * Same factors as get_code except that ':' has none, so a port separator does not change the
     * result; "e:" gives 27 in get_code but 3 here.
     */
    private int get_code3(String str){

    	//Получаем числовой код ip адреса и порта
    	int key=1;
    	for(int i=0;i<str.length();i++){
    		if(str.substring(i, i+1).equals("q")){
    			key*=1;
    		}
    		if(str.substring(i, i+1).equals("w")){
    			key*=2;
    		}
    		if(str.substring(i, i+1).equals("e")){
    			key*=3;
    		}
    		if(str.substring(i, i+1).equals("r")){
    			key*=4;
    		}
    		if(str.substring(i, i+1).equals("t")){
    			key*=5;
    		}
    		if(str.substring(i, i+1).equals("y")){
    			key*=6;
    		}
    		if(str.substring(i, i+1).equals("u")){
    			key*=7;
    		}
    		if(str.substring(i, i+1).equals("i")){
    			key*=8;
    		}
    		if(str.substring(i, i+1).equals("o")){
    			key*=9;
    		}
    		if(str.substring(i, i+1).equals("p")){
    			key*=1;
    		}
    		if(str.substring(i, i+1).equals("a")){
    			key*=2;
    		}
    		if(str.substring(i, i+1).equals("s")){
    			key*=3;
    		}
    		if(str.substring(i, i+1).equals("d")){
    			key*=4;
    		}
    		if(str.substring(i, i+1).equals("f")){
    			key*=5;
    		}
    		if(str.substring(i, i+1).equals("g")){
    			key*=6;
    		}
    		if(str.substring(i, i+1).equals("h")){
    			key*=7;
    		}
    		if(str.substring(i, i+1).equals("j")){
    			key*=8;
    		}
    		if(str.substring(i, i+1).equals("k")){
    			key*=9;
    		}
    		
    		if(str.substring(i, i+1).equals("l")){
    			key*=1;
    		}
    		if(str.substring(i, i+1).equals("z")){
    			key*=2;
    		}
    		if(str.substring(i, i+1).equals("x")){
    			key*=3;
    		}
    		if(str.substring(i, i+1).equals("c")){
    			key*=4;
    		}
    		if(str.substring(i, i+1).equals("v")){
    			key*=5;
    		}
    		if(str.substring(i, i+1).equals("b")){
    			key*=6;
    		}
    		if(str.substring(i, i+1).equals("n")){
    			key*=7;
    		}
    		if(str.substring(i, i+1).equals("m")){
    			key*=8;
    		}
    	}
    	return key;
    }
    
    /**
     * Rebuilds the tariff table from its file: each line becomes one row split on '|'. An empty
     * file gives a single row with one empty field rather than a null table. A missing file leaves
     * the table as it was.
     */
    private void load_tarif(){
    	try {
    		String text = "";
    		BufferedReader br=new BufferedReader(new InputStreamReader(openFileInput(globalVars.getF_tarif())));
    		String str="";
    	    while ((str = br.readLine()) != null) {
    	    	// Lines are joined with "<br>" and then split on it again, giving one array
    	    	// element per file line.
    	    	text+=str+"<br>";
    	    }
    	    
    	    String tarif_data_list[]=text.split("<br>");
    	    String tarif_list[][]=new String[tarif_data_list.length][];
    	    
    	    for(int i=0;i<tarif_data_list.length;i++){
    	    	tarif_list[i]=tarif_data_list[i].split("\\|");
    	    }
    	    
    	    // Readers index this table by getTarif_select()+1, so selection 0 refers to the second
    	    // row.
    	    globalVars.setTarif_list(tarif_list);
    	    br.close();
    	    
    	} catch (FileNotFoundException e) {
    		
    	} catch (IOException e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * Records the time of every reply in Time_service and tracks whether the server still answers.
     * A reply with both <s> and </s> counts as online; a null reply or one without them does not.
     */
    private void chech_online(String str){
    	globalVars.setTime_service(System.currentTimeMillis());
    	if(str!=null&&str.indexOf("<s>")!=-1&&str.indexOf("</s>")!=-1){
    		off_line_timer=System.currentTimeMillis();
    	}
    	else if(System.currentTimeMillis()-off_line_timer>30000){
    		play_sound(6);
    		// Toggles primary to secondary or back, and only when the other address is set; with a
    		// single address the sound still plays but nothing switches.
    		if(globalVars.getS_ip_address_active().equals(globalVars.getS_ip_address())&&globalVars.getS_ip_address2()!=""){
    			globalVars.setS_ip_address_active(globalVars.getS_ip_address2());
    		}else if(globalVars.getS_ip_address_active().equals(globalVars.getS_ip_address2())&&globalVars.getS_ip_address()!=""){
    			globalVars.setS_ip_address_active(globalVars.getS_ip_address());
    		}
    		// Restarting the window means a continuing outage switches and sounds again at most
    		// once every 30 seconds.
    		off_line_timer=System.currentTimeMillis();
    	}
    }

	@Override
	public IBinder onBind(Intent intent) {
		// The service offers no binding and is used only through start commands.
		return null;
	}
	
	@Override
	public void onDestroy() {
		// Clears the running flag that onStartCommand set to 1.
		globalVars.setWork_service(0);
		if(myManager!=null){
			myManager.removeGpsStatusListener(onGpsStatusChange);
			myManager.removeUpdates(locationListener);
		}
		// These flags ask both threads to finish; this method does not wait for them to end.
		http_get.set_do_action(false);
		tracker_action.set_do_action(false);
		super.onDestroy();
	}
	/**
	 * Prepends a line "dd.MM.yy HH:mm|text" to the message file and keeps at most 31 older lines,
	 * so the file holds at most 32. HH is the 24-hour clock.
	 */
	private void add_message_to_file(String str){
		String text = "";
    	try {
    		BufferedReader br=new BufferedReader(new InputStreamReader(openFileInput(globalVars.getF_message())));
    		String line="";
    		int i=0;
    	    while ((line = br.readLine()) != null) {
    	    	// Stops after 31 lines, because i is checked before it is incremented. A missing
    	    	// file gives an IOException and starts from empty text.
    	    	if(i>30){
    	    		break;
    	    	}
    	    	i++;
    	    	text+=line+"\r\n";
    	    }
    	    br.close();
    	} catch (IOException e) {}
    	try {
	    	// Formats in the device's default locale and time zone.
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
	    	
    		text=sdf.format(new Date())+"|"+str+"\r\n"+text;
    	    
    		FileOutputStream fos = openFileOutput(globalVars.getF_message(), MODE_PRIVATE);
    		fos.write(text.getBytes());
    		fos.close();
    		
    	} catch (IOException e) {}
	}
	/**
	 * Truncates the message file to zero bytes; check_command calls this for the "#clear" command.
	 */
	private void clear_message(){
    	String text = "";
    	try {
    		
    		FileOutputStream fos = openFileOutput(globalVars.getF_message(), MODE_PRIVATE);
    		fos.write(text.getBytes());
    		fos.close();
    		
    	} catch (IOException e) {}
	}
	public LocationListener locationListener = new LocationListener() 
	{
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			Log.i("locationChanged", "onGpsStatusChange");
		}

		@Override
		public void onProviderEnabled(String provider) 
		{
			Log.i("locationChanged", "Provider enabled");
		}

		@Override
		public void onProviderDisabled(String provider) 
		{	
			
		}

		@Override
		public void onLocationChanged(Location location) 
		{
			if (location != null)
			{
				Log.i("locationChanged", "Location changed");
				// The new position is stored before the distance step, so gps2m below measures
				// from the previous fix to this one.
				globalVars.setLatitude(location.getLatitude());
				globalVars.setLongitude(location.getLongitude());
				
				// getSpeed is in m/s and is converted to km/h: 10 m/s gives 36. Distance and fare
				// count only from the waiting-speed threshold up to below 200 km/h. Fixes outside
				// that range still become the new last location, so their movement is never added.
				if(globalVars.isTracker_on()&&location.getSpeed()*60*60/1000<200&&location.getSpeed()*60*60/1000>=globalVars.getT_speed_wait()){
					
					double section=0;
	    			double c=0;
	    			double dist_coef=0;
	    			//начинаем считать дистанцию
	    			if(globalVars.getLast_location()!=null){
	    					// With no previous fix, section stays 0 and this fix only seeds the
	    					// next one.
	    					section=gps2m(globalVars.getLatitude_last(), globalVars.getLongitude_last(), globalVars.getLatitude(), globalVars.getLongitude());
	    					dist_coef=globalVars.get_dist_coef();
	    					// A coefficient of 0 means no scaling; otherwise 1.1 turns a 100 m
	    					// step into 110 m.
	    					if(dist_coef!=0){
	    						section*=dist_coef;
	    					}
	    					// acos in gps2m can return NaN when rounding pushes its argument just
	    					// past 1, for example for two nearly identical points; such steps add
	    					// nothing.
	    					if(section>200||Float.isNaN((float)section)) section=0;//если скачки больше 200 метров
	    			}
	    			// Distance grows in whole meters, rounded per step, so 12.6 m adds 13.
	    			if(!Float.isNaN((float)Math.rint(section))){
	    				globalVars.setDistance(globalVars.getDistance()+(float)Math.rint(section));
	    			}
	    			
	    			// Column 3 of the selected tariff row is the base per-km price. An empty value
	    			// leaves c at 0, and later rules may override it. Each override is also
	    			// published to TrackerActivity.cost_km for display.
	    			if(globalVars.getTarif_list()!=null&&!globalVars.getTarif_list()[globalVars.getTarif_select()+1][3].equals("")){
	    	    		c=Double.parseDouble(globalVars.getTarif_list()[globalVars.getTarif_select()+1][3]);
	    	    		TrackerActivity.cost_km=c;
	    	    	}
	    			
	    			// Zone tariffs: every area_border row has its area id in column 0 followed by
	    			// coordinate pairs. Each pair is read as X then Y, scaled by 100000 to ints,
	    			// and the polygon test uses longitude as X and latitude as Y.
	    			if(globalVars.getArea_border()!=null){

	        	        for(int i=0;i<globalVars.getArea_border().length;i++){
	        	        	// A row of length L yields (L-1)/2 vertices: for [id, a, b, c, d], j=2
	        	        	// fills X[0]=a, Y[0]=b and j=4 fills X[1]=c, Y[1]=d.
	        	        	int X[]=new int[(globalVars.getArea_border()[i].length-1)/2];
	    	        		int Y[]=new int[(globalVars.getArea_border()[i].length-1)/2];
	    	        		for(int j=1;j<globalVars.getArea_border()[i].length;j++){
	    	        			if(j%2==0){
	    	        				X[j/2-1]=(int)(Double.parseDouble(globalVars.getArea_border()[i][j-1])*100000);
	    	        				Y[j/2-1]=(int)(Double.parseDouble(globalVars.getArea_border()[i][j])*100000);
	    	        			}
	    	        		}
	        	        	// Zone rules apply only while a zone tariff table exists and the
	        	        	// current point lies inside this polygon.
	        	        	if(globalVars.getTarif_area()!=null&&TrackerAction.in_or_out_of_polygon(X, Y, (int)(location.getLongitude()*100000), (int)(location.getLatitude()*100000))){
	        	        		//если тарифы зоны
	        	        		for(int j=0;j<globalVars.getTarif_area().length;j++){
	        	        			// A tarif_area row matches when column 1 is this area's id and
	        	        			// column 0 is the selected tariff number as text; column 3 is
	        	        			// a per-km price and column 2 is a one-time surcharge.
	        	        			if(globalVars.getTarif_area()[j][1].equals(globalVars.getArea_border()[i][0])&&globalVars.getTarif_area()[j][0].equals(String.valueOf(globalVars.getTarif_select()+1))){
	        	        				// A zone price of 0 keeps the price found so far.
	        	        				if(Double.parseDouble(globalVars.getTarif_area()[j][3])!=0){
	        	        					c=Double.parseDouble(globalVars.getTarif_area()[j][3]);
	        	        					TrackerActivity.cost_km=c;
	        	        				}
	        	        				//если проверка на area
	        				    		boolean add=true;
	        	        				// Area_in lists areas already charged on this trip, so an
	        	        				// area's surcharge is added once while its id stays in the
	        	        				// list.
	        	        				if(globalVars.getArea_in()!=null){
	        				    			for(int k=0;k<globalVars.getArea_in().length;k++){
	        				    				if(globalVars.getArea_in()[k].equals(globalVars.getTarif_area()[j][1])){
	        				    					add=false;
	        				    				}
	        		        				}
	        				    		}
	        				    		// Only a positive surcharge records the area, so free
	        				    		// zones are never added to Area_in.
	        				    		if(add&&Double.parseDouble(globalVars.getTarif_area()[j][2])>0){
	        				    			// Grows Area_in by one slot, copying the old ids, and
	        				    			// puts the new id last.
	        				    			if(globalVars.getArea_in()==null){

	        		        					globalVars.setArea_in(new String[1]);
	        		        				}else{
	        		        					
	        		        					String temp[]=globalVars.getArea_in();
	        		        					globalVars.setArea_in(new String[temp.length+1]);
	        		        					for(int k=0;k<temp.length;k++){
	        		        						globalVars.getArea_in()[k]=temp[k];
	        		        					}
	        		        				}
	        		        				
	        		        				globalVars.getArea_in()[globalVars.getArea_in().length-1]=globalVars.getTarif_area()[j][1];

	        				    			// Surcharges accumulate in Summ_area_add, which
	        				    			// saveTaxom persists with the other trip totals.
	        				    			globalVars.setSumm_area_add(globalVars.getSumm_area_add()+Double.parseDouble(globalVars.getTarif_area()[j][2]));
	        				    		}
	        	        				
	        	        			}
	        	        		}
	
	        	        		
	        	        	}
	        	        }
	    	    	}
	    			
	    	    	//проверка тарифа в зависимости от текущего времени
					if(globalVars.getTarif_list()!=null&&globalVars.getTarif_time()!=null){
						// A window string that fails to parse throws ParseException; the catch
						// keeps c unchanged and logs the trace.
						try {
							// Inside a time window of the selected tariff its price replaces c.
							c=calcCostKmFromTarifTime(c);
							TrackerActivity.cost_km=c;
							showLog("calcCostKmFromTarifTime() ="+c);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
	    	    	//проверка тарифа в зависимости от пройденого расстояния
	    			if(globalVars.getTarif_list()!=null&&globalVars.getTarif_km()!=null){
	    				
	    	    		for(int i=0;i<globalVars.getTarif_km().length;i++){//tarif_km|id_tarif|km_from|km_to|cost_km
	    	    			// Both km bounds are exclusive and a later matching row overrides an
	    	    			// earlier one; at 3500 m (3.5 km) a 3–5 row matches but a row starting
	    	    			// at 3.5 does not.
	    	    			if(Integer.parseInt(globalVars.getTarif_km()[i][0])==globalVars.getTarif_select()+1&&
	    	    					globalVars.getDistance()/1000>Double.parseDouble(globalVars.getTarif_km()[i][1])&&globalVars.getDistance()/1000<Double.parseDouble(globalVars.getTarif_km()[i][2])){

	    	    				c=Double.parseDouble(globalVars.getTarif_km()[i][3]);//cost_km
	    	    				TrackerActivity.cost_km=c;
	    	            	}
	    	    		}
	        		}
	    	    		    	    	
	    	    	// While total distance is below column 1 km of the selected tariff, the trip
	    	    	// is inside its minimum-fare distance.
	    	    	if(globalVars.getTarif_list()!=null&&(globalVars.getDistance()/1000)<Double.parseDouble(globalVars.getTarif_list()[globalVars.getTarif_select()+1][1])){
	    	    		
	    	    		// The minimum fare in column 2 is spread over that distance: 50 over 2 km
	    	    		// gives 25 per km.
	    	    		c=(Double.parseDouble(globalVars.getTarif_list()[globalVars.getTarif_select()+1][2])/Double.parseDouble(globalVars.getTarif_list()[globalVars.getTarif_select()+1][1]));
	    	    		TrackerActivity.cost_km=c;
	    	    		// A 100 m step at 25 per km adds 100*25/1000 = 2.5 to Summ_dist_min. c is
	    	    		// then set to 0 so the per-km total below gains nothing for this step.
	    	    		globalVars.setSumm_dist_min(globalVars.getSumm_dist_min()+section*c/1000);
	    	    		c=0;
	            	}
	    			
	            	// Tracker type 0 adds each step at the current price, so earlier steps keep
	            	// the price they were charged. Type 1 reprices the whole distance, so 5000 m
	            	// at 20 per km gives 100 even if the price just changed. Inside the
	            	// minimum-fare distance, c is 0 and type 1 sets Summ_dist to 0.
	            	if(globalVars.getTracker_type()==0){
	                    
	                    globalVars.setSumm_dist(globalVars.getSumm_dist()+section*c/1000);
	                }else if(globalVars.getTracker_type()==1){
	                
	                    globalVars.setSumm_dist(globalVars.getDistance()*c/1000);
	                }

	            	// Moving at or above the waiting speed ends any waiting state and resets its
	            	// counter.
	            	globalVars.setTime_wait_to_wait(0);
	            	globalVars.setTime_waiting(false);
					
				}
				// Saved on every fix, counted or not, so the next step starts here.
				globalVars.setLast_location(location);
				globalVars.setLatitude_last(location.getLatitude());
				globalVars.setLongitude_last(location.getLongitude());
				
			}
		}
	};
	
	/**
	 * Counts the satellites used in the current fix on every satellite-status event; the other
	 * events are ignored.
	 */
	final GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {		
	
		@Override
		public void onGpsStatusChanged(int event) {
			
			GpsStatus gs;
			
			Log.i("locationChanged", "onGpsStatusChange");
			
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break; 
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// Passing null makes getGpsStatus allocate a new status object for each event.
				gs = myManager.getGpsStatus(null);

				Iterable<GpsSatellite> satellites = gs.getSatellites();
				Iterator<GpsSatellite> it = satellites.iterator();
				// Reset before counting, so the value reflects this event only.
				globalVars.setSatelit_fix(0);
				while (it.hasNext()) {
					GpsSatellite satellite = it.next();
					if(satellite.usedInFix()){
						globalVars.setSatelit_fix(globalVars.getSatelit_fix()+1);
					}
				}
				break; 
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:

				break;
			}
		}
	};
	  
	/**
	 * Applies one server reply to shared state. Each named block is parsed by Processing into rows
	 * of fields. Most blocks replace their state on every reply, so an absent block clears it;
	 * sectors, account data and tariffs are replaced only when present. After the updates come the
	 * user-facing reactions: new orders, login settings, messages, auction, assignment and order
	 * changes.
	 */
	private void processing(String http_request){
		Processing processing=new Processing();
		int id_order_last=0;
		int id_pr_order_last=0;
		int i,j,k;
		// Nothing happens unless the reply holds an s block, the same marker chech_online uses for
		// the online state.
		if(processing.parser_check("s", http_request)){
			
			// Orders are narrowed to the radius when one is set, then stripped of hidden ids, and
			// the result replaces the shared list.
			if(processing.parser("order", http_request)!=null){
				if(globalVars.getRadius_filter()>0){
					globalVars.setOrder_list(filterHiddenOrders(filterOrders(processing.parser("order", http_request))));
				}else{
					globalVars.setOrder_list(filterHiddenOrders(processing.parser("order", http_request)));
				}
				// Auto-taking runs before the new-order check below; it raises Id_order_last, so
				// orders it queues do not trigger the new-order alert on their own.
				if(globalVars.getAutoget_radius_filter()>0 && globalVars.getT_allow_autoget_orders_in_radius().equals("t")){
					filterAutoGetOrders();
				}
			}else{
				globalVars.setOrder_list(null);
			}
			
			// The parser result is stored as it is, so a reply without pr_order replaces the list
			// with whatever the parser returns for an absent block.
			globalVars.setPr_order_list(processing.parser("pr_order", http_request));
			
			if(processing.parser_check("my_order", http_request)){
				globalVars.setMy_order_list(processing.parser("my_order", http_request));
			}else{
				globalVars.setMy_order_list(null);
				loaded_my_order_list_is_null++;
			}
			
			globalVars.setOrder_assigned(processing.parser("order_assigned", http_request));
			globalVars.setSinfo(processing.parser("sinfo", http_request));
			
			globalVars.setAreas_info(processing.parser("areas_info", http_request));
			globalVars.setLog_in(processing.parser("login", http_request));
			
			String message[][] = processing.parser("message", http_request);
			
			globalVars.setAuction(processing.parser("auction", http_request));
			
			// Control commands are handled and not stored, so they never reach the message screen
			// opened further down.
			if(!check_command(message)){
				globalVars.setMessage(message);
			}
			
			globalVars.setMy_order_change(processing.parser("my_order_change", http_request));
			
			// Sectors are replaced only when present, so an omitted block keeps the last list.
			if(processing.parser_check("car_line_areas", http_request)){
				globalVars.setSectors_list(processing.parser("car_line_areas", http_request));
			}
			
			// Area borders change only on replies that carry a login block. They are kept in
			// memory and in a file as one '|'-terminated row per line.
			if(processing.parser_check("login", http_request) && processing.parser_check("area_border", http_request)){
				globalVars.setArea_border(processing.parser("area_border", http_request));
				try {
					
					FileOutputStream fos = openFileOutput(globalVars.getF_area_border(), MODE_PRIVATE);
					String area_border="";
					for(i=0;i<globalVars.getArea_border().length;i++){
						// The first row is written without a leading line break; each later row is
						// preceded by "\r\n".
						if(area_border==""){
							for(j=0;j<globalVars.getArea_border()[i].length;j++){
								area_border+=globalVars.getArea_border()[i][j]+"|";
							}
						}else{
							area_border+="\r\n";
							for(j=0;j<globalVars.getArea_border()[i].length;j++){
								area_border+=globalVars.getArea_border()[i][j]+"|";
							}
						}
					}
					fos.write(area_border.getBytes());
					fos.close();
					
				} catch (FileNotFoundException e) {			
					} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(processing.parser_check("login", http_request)){
				// A login reply without area_border empties both the file and the in-memory
				// borders, turning zone pricing off.
				try {
					
					FileOutputStream fos = openFileOutput(globalVars.getF_area_border(), MODE_PRIVATE);
					String area_border="";
					fos.write(area_border.getBytes());
					fos.close();
				} catch (FileNotFoundException e){
					
					} catch (IOException e) {
					e.printStackTrace();
				}
				globalVars.setArea_border(null);
			}
			// Zone tariffs follow the same login-only rule as area borders; a login reply without
			// them clears the file and memory.
			if(processing.parser_check("login", http_request) && processing.parser_check("tarif_area", http_request)){
				
				globalVars.setTarif_area(processing.parser("tarif_area", http_request));
				try {
					
					BufferedOutputStream fos = new BufferedOutputStream(openFileOutput(globalVars.getF_tarif_area(), MODE_PRIVATE));
					StringBuilder tarif=new StringBuilder();
					for(i=0;i<globalVars.getTarif_area().length;i++){
						if(tarif.toString().equals("")){
							tarif.append(globalVars.getTarif_area()[i][0]).append("|")
							.append(globalVars.getTarif_area()[i][1]).append("|")
							.append(globalVars.getTarif_area()[i][2]).append("|")
							.append(globalVars.getTarif_area()[i][3]).append("|");
							// Rows have four required fields plus up to two optional ones, and
							// each is written only when present.
							if (globalVars.getTarif_area()[i].length > 4) {
								tarif.append(globalVars.getTarif_area()[i][4]).append("|");
							}
							if (globalVars.getTarif_area()[i].length > 5) {
								tarif.append(globalVars.getTarif_area()[i][5]).append("|");
							}
						}else{
							tarif.append("\r\n")
							.append(globalVars.getTarif_area()[i][0]).append("|")
							.append(globalVars.getTarif_area()[i][1]).append("|")
							.append(globalVars.getTarif_area()[i][2]).append("|")
							.append(globalVars.getTarif_area()[i][3]).append("|");
							if (globalVars.getTarif_area()[i].length > 4) {
								tarif.append(globalVars.getTarif_area()[i][4]).append("|");
							}
							if (globalVars.getTarif_area()[i].length > 5) {
								tarif.append(globalVars.getTarif_area()[i][5]).append("|");
							}
						}
					}
					fos.write(tarif.toString().getBytes());
					fos.close();
					
				} catch (FileNotFoundException e) {			
					} catch (IOException e) {
					e.printStackTrace();
				}
			
			}else if(processing.parser_check("login", http_request)){
				try {
					
					FileOutputStream fos = openFileOutput(globalVars.getF_tarif_area(), MODE_PRIVATE);
					String tarif_area="";
					fos.write(tarif_area.getBytes());
					fos.close();
				} catch (FileNotFoundException e){
					
					} catch (IOException e) {
					e.printStackTrace();
				}
				globalVars.setTarif_area(null);
			}
			// The first cell of the rating block becomes the main rating; a non-numeric value
			// keeps the previous one.
			if(processing.parser_check("login", http_request)&&processing.parser_check("rating", http_request)){
				globalVars.setAccount_rating(processing.parser("rating", http_request)); 
				try{
					globalVars.setAccount_main_rating(Double.parseDouble(globalVars.getAccount_rating()[0][0]));
				}catch (NumberFormatException ex){
					ex.printStackTrace();
				}
			}
			
			// Each acknowledgement empties the matching URL_* request string in globalVars,
			// marking that request as answered.
			if(processing.parser_check("account_info", http_request)){
				globalVars.setAccount_info(processing.parser("account_info", http_request));
				globalVars.setURL_get_account_info("");
			}
			if(processing.parser_check("account_balance", http_request)){
				globalVars.setAccount_balance(processing.parser("account_balance", http_request)); 
			}
			if(processing.parser_check("cars_position", http_request)){
				globalVars.setCars_position(processing.parser("cars_position", http_request));
			}
			if(processing.parser_check("tarif_add", http_request)){
				
				globalVars.setTarif_add_list(processing.parser("tarif_add", http_request));
				// The selection array is recreated only when the number of extra-tariff options
				// changes, so the driver's choices survive refreshes of the same list.
				if (globalVars.getTarif_add() == null || globalVars.getTarif_add().length != globalVars.getTarif_add_list().length) {
					globalVars.setTarif_add(new Boolean[globalVars.getTarif_add_list().length]);
				}
			}
			// Distance-band and time-window tariffs are replaced or cleared only on login replies
			// and are mirrored to their files each time.
			if(processing.parser_check("login", http_request)){
				
				if(processing.parser_check("tarif_km", http_request)){
					globalVars.setTarif_km(processing.parser("tarif_km", http_request));
					writeTarifKmToFile();
				}
				else{
					clearTarifKmToFile();
					globalVars.setTarif_km(null);
				}
				if(processing.parser_check("tarif_time", http_request)){
					globalVars.setTarif_time(processing.parser("tarif_time", http_request));
					writeTarifTimeToFile();
				}
				else{
					clearTarifTimeToFile();
					globalVars.setTarif_time(null);
				}
			}
			// The tariff table is persisted in the row format load_tarif reads back. Each row must
			// have at least seven fields.
			if(processing.parser_check("tarif", http_request)){
				globalVars.setTarif_list(processing.parser("tarif", http_request));

				try {
					
					BufferedOutputStream fos = new BufferedOutputStream(openFileOutput(globalVars.getF_tarif(), MODE_PRIVATE));
					String tarif="";
					for(i=0;i<globalVars.getTarif_list().length;i++){
						if(tarif==""){
							tarif=globalVars.getTarif_list()[i][0]+"|"+
									globalVars.getTarif_list()[i][1]+"|"+
									globalVars.getTarif_list()[i][2]+"|"+
									globalVars.getTarif_list()[i][3]+"|"+
									globalVars.getTarif_list()[i][4]+"|"+
									globalVars.getTarif_list()[i][5]+"|"+
									globalVars.getTarif_list()[i][6]+"|";
						}else{
							tarif+="\r\n"+
									globalVars.getTarif_list()[i][0]+"|"+
									globalVars.getTarif_list()[i][1]+"|"+
									globalVars.getTarif_list()[i][2]+"|"+
									globalVars.getTarif_list()[i][3]+"|"+
									globalVars.getTarif_list()[i][4]+"|"+
									globalVars.getTarif_list()[i][5]+"|"+
									globalVars.getTarif_list()[i][6]+"|";
						}
					}
					fos.write(tarif.getBytes());
					fos.close();
					
				} catch (FileNotFoundException e) {			
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
			
			// The first cell of work_status must parse as an int.
			if(processing.parser_check("work_status", http_request)){
				globalVars.setWork_status(Integer.parseInt(processing.parser("work_status", http_request)[0][0]));//должно бить int
				globalVars.setURL_set_work_status("");
			}
			if(processing.parser_check("set_sos", http_request)){
				globalVars.setURL_sos("");
			}
			if(processing.parser_check("set_message", http_request)){
				globalVars.setURL_message("");
			}
			// A set_order acknowledgement drops the head of the queue by shifting every later slot
			// down one; the final slot keeps its value.
			if(processing.parser_check("set_order", http_request)&&globalVars.getURL_set_order_list()!=null){
				
				for(i=0;i<globalVars.getURL_set_order_list().length-1;i++){
					globalVars.getURL_set_order_list()[i]=globalVars.getURL_set_order_list()[i+1];
				}
			}
			if(processing.parser_check("take_order", http_request)){
				globalVars.setTake_order(processing.parser("take_order", http_request));
				
				// A take_order reply removes the head of the two parallel queues only when the
				// echoed order id equals the head id; the take-order file is rewritten either way.
				if(globalVars.getTake_order()!=null&&globalVars.getURL_take_order_id_list()!=null&&globalVars.getTake_order()[0][0].equals(globalVars.getURL_take_order_id_list()[0])){
				
					for(i=0;i<globalVars.getURL_take_order_list().length-1;i++){
						globalVars.getURL_take_order_list()[i]=globalVars.getURL_take_order_list()[i+1];
						globalVars.getURL_take_order_id_list()[i]=globalVars.getURL_take_order_id_list()[i+1];
					}
				}		
				writeOrderListToFile(globalVars.getF_take_order());
			}
			// The auction request queue drops its head in the same way as the set_order queue
			// above.
			if(processing.parser_check("set_auction", http_request)&&globalVars.getURL_set_auction()!=null){
				
				for(i=0;i<globalVars.getURL_set_auction().length-1;i++){
					globalVars.getURL_set_auction()[i]=globalVars.getURL_set_auction()[i+1];
				}
			}
			
			// Left orders use the same head-removal rule as take_order, on their own pair of
			// queues and file.
			if(processing.parser_check("set_left_order", http_request)){
				globalVars.setLeft_order(processing.parser("set_left_order", http_request));
				
				if(globalVars.getLeft_order()[0][0].equals(globalVars.getURL_left_order_id()[0])){
				
					for(i=0;i<globalVars.getURL_left_order().length-1;i++){
						globalVars.getURL_left_order()[i]=globalVars.getURL_left_order()[i+1];
						globalVars.getURL_left_order_id()[i]=globalVars.getURL_left_order_id()[i+1];
					}
				}
				writeOrderListToFile(globalVars.getF_left_order());
			}
			
			if(processing.parser_check("set_phone_to_client", http_request)){
				
				String[][] response = processing.parser("set_phone_to_client", http_request);
				
				// "1" and "0" choose between two toasts; any other value shows nothing but still
				// clears the request.
				if(response[0][0].equals("1")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_wait_call), Toast.LENGTH_LONG).show();
				}else if(response[0][0].equals("0")){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_not_available), Toast.LENGTH_LONG).show();
				}
				globalVars.setURL_set_phone_to_client("");
			}
			if(processing.parser_check("set_car_line", http_request)){
				globalVars.setURL_set_car_line("");
			}
			
			
			// The newest order is the one with the largest numeric id in column 0, and k is its
			// row index. Alerts fire only when that id exceeds the last id seen.
			if(globalVars.getOrder_list()!=null){
				k=0;
				for(i=0;i<globalVars.getOrder_list().length;i++){
					if(Integer.parseInt(globalVars.getOrder_list()[i][0])>id_order_last){
						id_order_last=Integer.parseInt(globalVars.getOrder_list()[i][0]);k=i;
					}
				}
				if(globalVars.getId_order_last()<id_order_last){
					globalVars.setId_order_last(id_order_last);
					play_sound(1);
					
					// The alert text is column 2, then " - " and column 3 when present, then
					// columns 4 and 5 on new lines when non-empty.
					String route=globalVars.getOrder_list()[k][2];
					
					if(globalVars.getOrder_list()[k][3].length()>0){
						route+=" - "+globalVars.getOrder_list()[k][3];
					}
					get_route(route);
					if(globalVars.getOrder_list()[k][4].length()>0){
						route+="\n"+globalVars.getOrder_list()[k][4];
					}
					if(globalVars.getOrder_list()[k][5].length()>0){
						route+="\n"+globalVars.getOrder_list()[k][5];
					}
					
					TabHost tabHost = OrderActivity.mTabHost;
					
					boolean inJobs = false;
					// No toast is shown when the order activity is active and its first tab is
					// selected, since the list is already on screen.
					if(OrderActivity.activity_is_active && (tabHost!=null && tabHost.getCurrentTab() == 0)){
						inJobs = true;
					}
					
					if(globalVars.getT_show_toasts_about_new_orders().equals("t") && !inJobs){
						final Toast toast = Toast.makeText(getApplicationContext(), route, Toast.LENGTH_SHORT);
						ViewGroup group = (ViewGroup) toast.getView();
						TextView messageTextView = (TextView) group.getChildAt(0);
						messageTextView.setTextSize(23);
						toast.show();

						// Re-shows the toast every second so it stays up for about the new-order
						// delay. With 5000 ms, the timer runs 4000 ms, ticking at 0, 1, 2 and 3 s
						// and finishing at 4 s.
						new CountDownTimer(globalVars.getNew_order_window_delay()-1000, 1000)
						{
							public void onTick(long millisUntilFinished) {toast.show();}
							public void onFinish() {toast.show();}

						}.start();
					}
					
					if(globalVars.getDisplay_new_order_window().equals("t")){
						Intent intent = new Intent(getApplicationContext(), Dialog_new_order.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
						// The extra is the row index k in the order list, not the order id.
						intent.putExtra("order_id", k);
						intent.putExtra("is_advanced", false);
						startActivity(intent);
					}
				}
				
			}
			
			// Preliminary orders use their own last-seen id and sound 4. The alert text and dialog
			// use the last row of the list, while the new-order test uses the highest id.
			if(globalVars.getPr_order_list()!=null){
				
				for(i=0;i<globalVars.getPr_order_list().length;i++){
					if(Integer.parseInt(globalVars.getPr_order_list()[i][0])>id_pr_order_last){
						id_pr_order_last=Integer.parseInt(globalVars.getPr_order_list()[i][0]);
					}
				}
				if(globalVars.getId_order_pr_last()<id_pr_order_last){
					globalVars.setId_order_pr_last(id_pr_order_last);
					play_sound(4);
					
					// i is reused here as the index of the last row.
					i=globalVars.getPr_order_list().length-1;
					String route=globalVars.getPr_order_list()[i][2];
					
					if(globalVars.getPr_order_list()[i][3].length()>0){
						route+=" - "+globalVars.getPr_order_list()[i][3];
					}
					if(globalVars.getPr_order_list()[i][4].length()>0){
						route+="\n"+globalVars.getPr_order_list()[i][4];
					}
					if(globalVars.getPr_order_list()[i][5].length()>0){
						route+="\n"+globalVars.getPr_order_list()[i][5];
					}
					
					TabHost tabHost = OrderActivity.mTabHost;
					
					boolean inJobs = false;
					if(OrderActivity.activity_is_active && (tabHost!=null && tabHost.getCurrentTab() == 0)){
						inJobs = true;
					}
					
					if(globalVars.getT_show_toasts_about_new_orders().equals("t") && !inJobs){
						final Toast toast = Toast.makeText(getApplicationContext(), route, Toast.LENGTH_SHORT);
						ViewGroup group = (ViewGroup) toast.getView();
						TextView messageTextView = (TextView) group.getChildAt(0);
						messageTextView.setTextSize(23);
						toast.show();

						new CountDownTimer(globalVars.getNew_order_window_delay()-1000, 1000)
						{
							public void onTick(long millisUntilFinished) {toast.show();}
							public void onFinish() {toast.show();}

						}.start();
					}
					
					if(globalVars.getDisplay_new_order_window().equals("t")){
						Intent intent = new Intent(getApplicationContext(), Dialog_new_order.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); 
						intent.putExtra("order_id", i);
						intent.putExtra("is_advanced", true);
						startActivity(intent);
					}
				}
				
			}
			
			
			// When the active order appears in the list with the same id but different fields, the
			// server's copy replaces it.
			if(globalVars.getMy_order_list()!=null && globalVars.getMy_order_active()!=null){
				for(i=0;i<globalVars.getMy_order_list().length;i++){
					if(globalVars.getMy_order_list()[i][0].equals(globalVars.getMy_order_active()[0])&&!Arrays.equals(globalVars.getMy_order_list()[i], globalVars.getMy_order_active())){
						globalVars.setMy_order_active(globalVars.getMy_order_list()[i]);
					}
				}
			}
			
			// Login row fields from index 6 on configure the client. Fields 14 and up are read
			// only when the row is long enough, and shorter rows keep earlier values. Non-numeric
			// values in the int fields throw out of processing.
			if(globalVars.getLog_in()!=null){
				globalVars.setT_time_wait(Integer.parseInt(globalVars.getLog_in()[0][6]));
				globalVars.setT_time_client_wait(Integer.parseInt(globalVars.getLog_in()[0][7]));
				globalVars.setT_speed_wait(Integer.parseInt(globalVars.getLog_in()[0][8]));
				globalVars.setT_downtime_add(Integer.parseInt(globalVars.getLog_in()[0][9]));
				
				globalVars.setCar_type_lock(globalVars.getLog_in()[0][10]);
				
				globalVars.setBtn_cofee(globalVars.getLog_in()[0][11]);
				globalVars.setBtn_reset(globalVars.getLog_in()[0][12]);
				globalVars.setBtn_exit_car_line(globalVars.getLog_in()[0][13]);
				
				if(globalVars.getLog_in()[0].length>14){
					globalVars.setBtn_cancel(globalVars.getLog_in()[0][14]);
				}
				if(globalVars.getLog_in()[0].length>15){
					globalVars.setBtn_pause(globalVars.getLog_in()[0][15]);
				}
				if(globalVars.getLog_in()[0].length>16){
					globalVars.setFix_tarif_type_car(globalVars.getLog_in()[0][16]);
				}
				if(globalVars.getLog_in()[0].length>17){
					globalVars.setT_car_type(Integer.parseInt(globalVars.getLog_in()[0][17]));
				}
				if(globalVars.getLog_in()[0].length>18){
					globalVars.setS_unit(globalVars.getLog_in()[0][18]);
				}
				if(globalVars.getLog_in()[0].length>19){
					globalVars.setS_display_cost(globalVars.getLog_in()[0][19]);
				}
				if(globalVars.getLog_in()[0].length>20){
					globalVars.setS_display_my_cost(globalVars.getLog_in()[0][20]);
				}
				if(globalVars.getLog_in()[0].length>21){
					globalVars.setT_start_time_from_phoned(globalVars.getLog_in()[0][21]);
				}
				if(globalVars.getLog_in()[0].length>22){
					// Button settings arrive as one comma-separated field.
					globalVars.setButton(globalVars.getLog_in()[0][22].split(","));
				}
				if(globalVars.getLog_in()[0].length>23){
					globalVars.setS_voice_lang(globalVars.getLog_in()[0][23]);
				}
				
				if(globalVars.getLog_in()[0].length>24){
					globalVars.setCorrect_summ(globalVars.getLog_in()[0][24]);
				}
				if(globalVars.getLog_in()[0].length>25){
					globalVars.setT_adv_downtime(globalVars.getLog_in()[0][25]);
				}
				if(globalVars.getLog_in()[0].length>26){
					globalVars.setTracker_type(Integer.parseInt(globalVars.getLog_in()[0][26]));
				}
				if(globalVars.getLog_in()[0].length>27){
					globalVars.setT_use_min_downtime_if_advance(globalVars.getLog_in()[0][27]);
				}
				if(globalVars.getLog_in()[0].length>28){
					globalVars.setT_allow_autoget_orders_in_radius(globalVars.getLog_in()[0][28]);
				}
				if(globalVars.getLog_in()[0].length>29){
					globalVars.setWork_with_gps(globalVars.getLog_in()[0][29]);
				}
				if(globalVars.getLog_in()[0].length>30){
					globalVars.setT_show_tarif_prices(globalVars.getLog_in()[0][30]);
				}
				if(globalVars.getLog_in()[0].length>31){
					globalVars.set_dist_coef(Double.parseDouble(globalVars.getLog_in()[0][31]));
				}
				if(globalVars.getLog_in()[0].length>32){
					globalVars.setT_round(Integer.parseInt(globalVars.getLog_in()[0][32]));
				}
				if(globalVars.getLog_in()[0].length>33){
					globalVars.setT_phone_driver_client(globalVars.getLog_in()[0][33]);
				}
				if(globalVars.getLog_in()[0].length>34){
					globalVars.setDisplay_new_order_window(globalVars.getLog_in()[0][34]);
				}
				if(globalVars.getLog_in()[0].length>35){
					globalVars.setMap_type(Integer.parseInt(globalVars.getLog_in()[0][35]));
				}
				if(globalVars.getLog_in()[0].length>36){
					globalVars.setMap_server_local(globalVars.getLog_in()[0][36]);
				}
				if(globalVars.getLog_in()[0].length>37){
					globalVars.setDisp_start_price_after_stop(globalVars.getLog_in()[0][37]);
				}
				if(globalVars.getLog_in()[0].length>38){
					globalVars.setBtn_exit(globalVars.getLog_in()[0][38]);
				}
				if(globalVars.getLog_in()[0].length>39){
					// A new request timer takes effect at once through Http_timer, in seconds
					// converted to milliseconds, with 5000 as the fallback.
					globalVars.setRequest_timer(globalVars.getLog_in()[0][39]);
					try {
						globalVars.setHttp_timer(Integer.parseInt(globalVars.getRequest_timer())*1000);
					} catch (NumberFormatException e) {
						globalVars.setHttp_timer(5000);
					}
				}
				if(globalVars.getLog_in()[0].length>40){
					globalVars.setT_tarif_add(globalVars.getLog_in()[0][40]);
				}
				if(globalVars.getLog_in()[0].length>41){
					globalVars.setCheck_tarif_on_trip(globalVars.getLog_in()[0][41]);
				}
				if(globalVars.getLog_in()[0].length>42){
					globalVars.setT_car_type_def(Integer.parseInt(globalVars.getLog_in()[0][42]));
				}
				if(globalVars.getLog_in()[0].length>43){
					globalVars.setD_take_order_confirm(globalVars.getLog_in()[0][43]);
				}
				// Persists these options so loadLoginSetup can restore them at the next start.
				// File index = login index minus 6, from 6→0 to 42→36; field 43 is not saved.
				writeLoginSetup();
				
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.t_driver_info)+"\n"+getString(R.string.t_call)+" "+globalVars.getLog_in()[0][0]+"\n"+
						 globalVars.getLog_in()[0][3]+"\n"+getString(R.string.t_account)+" "+globalVars.getLog_in()[0][2], Toast.LENGTH_LONG);
				
				ViewGroup group = (ViewGroup) toast.getView();
				TextView messageTextView = (TextView) group.getChildAt(0);
				messageTextView.setTextSize(23);
				
				// The driver summary toast appears only when a login request was pending; clearing
				// URL_login afterwards keeps later login replies silent.
				if(globalVars.getURL_login().length()>0){
					toast.show();
				}
				
				globalVars.setURL_login("");
				globalVars.setURL_get_setup("");
				
				if(processing.parser_check("login_id", http_request)){
					if(globalVars.getURL_login_id()!=null&&!globalVars.getURL_login_id().equals("")){
						
						// The id is the text after the last '=' in the pending login-id string.
						String login_id=globalVars.getURL_login_id().substring(globalVars.getURL_login_id().lastIndexOf("=")+1);
						
						String login_id_response=processing.parser("login_id", http_request)[0][0];
						
						if(login_id.equals(login_id_response)){
							
							// Once the server echoes the current id, a new one from 0 to 998 is
							// generated for the next login-id request.
							Random random=new SecureRandom();
							globalVars.setURL_login_id("&login_id="+String.valueOf(random.nextInt(999)));
						}
					}
				}
			}
			
			// Any stored message is prepended to the message file with a timestamp, plays sound 3
			// and opens the message screen from a new task.
			if(globalVars.getMessage()!=null){
				add_message_to_file(globalVars.getMessage()[0][0]);
				play_sound(3);
				
				Intent new_message = new Intent(getBaseContext(), NewMessageActivity.class);
				new_message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(new_message);
				
			}
			if(globalVars.getAuction()!=null){
				// An auction opens only when no auction screen exists and its id exceeds the last
				// one shown, so each auction id alerts once.
				if(NewAuctionActivity.activity==null && globalVars.getId_auction_last()<Integer.parseInt(globalVars.getAuction()[0][0])){
					
					globalVars.setId_auction_last(Integer.parseInt(globalVars.getAuction()[0][0]));
					play_sound(8);
					
					Intent new_auction = new Intent(getBaseContext(), NewAuctionActivity.class);
					new_auction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(new_auction);
				}
			}
			// An assignment plays sound 2, toasts column 1, plus " - " and column 2 when that is
			// non-empty, and brings OrderActivity to the front.
			if(globalVars.getOrder_assigned()!=null){
				dialog_type=0;
				play_sound(2);
				String info=globalVars.getOrder_assigned()[0][1];
				if(!globalVars.getOrder_assigned()[0][2].equals("")){
					info+=" - "+globalVars.getOrder_assigned()[0][2];
				}
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.t_you_assing_to_order)+"\n"+info , Toast.LENGTH_LONG);
				ViewGroup group = (ViewGroup) toast.getView();
				TextView messageTextView = (TextView) group.getChildAt(0);
				messageTextView.setTextSize(23);
				toast.show();
				
				Intent take_order = new Intent(getApplicationContext(), OrderActivity.class);
				take_order.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
				startActivity(take_order);
			}
			// A change block whose id matches the active order replaces the active order with the
			// changed row.
			if(globalVars.getMy_order_change()!=null && globalVars.getMy_order_active()!=null && globalVars.getMy_order_active()[0].equals(globalVars.getMy_order_change()[0][0])){
				
				globalVars.setMy_order_active(new String[globalVars.getMy_order_change()[0].length]);
				globalVars.setMy_order_active(globalVars.getMy_order_change()[0]);
			}
		}
	}
	
	/**
	 * Queues a set_order request for each order newer than Id_order_last and within the auto-take
	 * radius in km, and raises Id_order_last to that order's id. Columns 8 and 9 are read as
	 * latitude and longitude.
	 */
	public void filterAutoGetOrders(){//автовыбор заказа в радиусе, если авто не на заказе, не начат тариф и не нажата пауза
		if(!globalVars.isTracker_on() && globalVars.getWork_status()==0 && globalVars.getSumm_finish()==0){
			
			for(int i=0;i<globalVars.getOrder_list().length;i++){
				
				if(globalVars.getId_order_last()<Integer.parseInt(globalVars.getOrder_list()[i][0])){
					double distance=gps2m(Double.parseDouble(globalVars.getOrder_list()[i][8]), Double.parseDouble(globalVars.getOrder_list()[i][9]), globalVars.getLatitude(), globalVars.getLongitude())/1000;
					
					if(distance < globalVars.getAutoget_radius_filter()){
						int j=0;
						// The scan stops at the first null slot, so URL_set_order_list must have a
						// free slot for each order queued here.
						while(globalVars.getURL_set_order_list()[j]!=null){
							j++;
						}
						globalVars.getURL_set_order_list()[j] = "&set_order=1&id_order="+globalVars.getOrder_list()[i][0];
						// Raising the last-seen id here is what keeps processing from alerting
						// about an order this method has already queued.
						globalVars.setId_order_last(Integer.parseInt(globalVars.getOrder_list()[i][0]));
					}
				}
			}
			
			
			
		}
	}
	
	/**
	 * Truncates the distance-band tariff file, used when a login reply carries no tarif_km block.
	 */
	public void clearTarifKmToFile(){
		
		try {	
			FileOutputStream fos = openFileOutput(globalVars.getF_tarif_km(), MODE_PRIVATE);
			String tarif="";
			fos.write(tarif.getBytes());
			fos.close();
			
		} catch (FileNotFoundException e) {			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Truncates the time-window tariff file, used when a login reply carries no tarif_time block.
	 */
	public void clearTarifTimeToFile(){
		
		try {	
			FileOutputStream fos = openFileOutput(globalVars.getF_tarif_time(), MODE_PRIVATE);
			String tarif="";
			fos.write(tarif.getBytes());
			fos.close();
			
		} catch (FileNotFoundException e) {			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Writes each distance-band row as four '|'-terminated fields, with rows separated by "\r\n".
	 */
	public void writeTarifKmToFile(){
		
		try {	
			FileOutputStream fos = openFileOutput(globalVars.getF_tarif_km(), MODE_PRIVATE);
			String tarif="";
			for(int i=0;i<globalVars.getTarif_km().length;i++){
				if(tarif==""){
					tarif=globalVars.getTarif_km()[i][0]+"|"+
						globalVars.getTarif_km()[i][1]+"|"+
						globalVars.getTarif_km()[i][2]+"|"+
						globalVars.getTarif_km()[i][3]+"|";
				}else{
					tarif+="\r\n"+
						globalVars.getTarif_km()[i][0]+"|"+
						globalVars.getTarif_km()[i][1]+"|"+
						globalVars.getTarif_km()[i][2]+"|"+
						globalVars.getTarif_km()[i][3]+"|";
				}
			}
			fos.write(tarif.getBytes());
			fos.close();
			
		} catch (FileNotFoundException e) {			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same layout as writeTarifKmToFile, for the time-window rows.
	 */
	public void writeTarifTimeToFile(){
		
		try {	
			FileOutputStream fos = openFileOutput(globalVars.getF_tarif_time(), MODE_PRIVATE);
			String tarif="";
			for(int i=0;i<globalVars.getTarif_time().length;i++){
				if(tarif==""){
					tarif=globalVars.getTarif_time()[i][0]+"|"+
						globalVars.getTarif_time()[i][1]+"|"+
						globalVars.getTarif_time()[i][2]+"|"+
						globalVars.getTarif_time()[i][3]+"|";
				}else{
					tarif+="\r\n"+
						globalVars.getTarif_time()[i][0]+"|"+
						globalVars.getTarif_time()[i][1]+"|"+
						globalVars.getTarif_time()[i][2]+"|"+
						globalVars.getTarif_time()[i][3]+"|";
				}
			}
			fos.write(tarif.getBytes());
			fos.close();
			
		} catch (FileNotFoundException e) {			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Writes the login options as one line of '|'-terminated fields in a fixed order that
	 * loadLoginSetup reads back by index.
	 */
	public void writeLoginSetup(){
		try {
			BufferedOutputStream fos = new BufferedOutputStream(openFileOutput(globalVars.getF_login_setup(), MODE_PRIVATE));
			fos.write((globalVars.getT_time_wait()+"|").getBytes());
			fos.write((globalVars.getT_time_client_wait()+"|").getBytes());
			fos.write((globalVars.getT_speed_wait()+"|").getBytes());
			fos.write((globalVars.getT_downtime_add()+"|").getBytes());
			// A null string field is written as an empty field so every later index stays aligned.
			if(globalVars.getCar_type_lock()!=null){
				fos.write((globalVars.getCar_type_lock()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getBtn_cofee()!=null){
				fos.write((globalVars.getBtn_cofee()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getBtn_reset()!=null){
				fos.write((globalVars.getBtn_reset()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getBtn_exit_car_line()!=null){
				fos.write((globalVars.getBtn_exit_car_line()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getBtn_cancel()!=null){
				fos.write((globalVars.getBtn_cancel()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getBtn_pause()!=null){
				fos.write((globalVars.getBtn_pause()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getFix_tarif_type_car()!=null){
				fos.write((globalVars.getFix_tarif_type_car()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			fos.write((globalVars.getT_car_type()+"|").getBytes());
			
			if(globalVars.getS_unit()!=null){
				fos.write((globalVars.getS_unit()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getS_display_cost()!=null){
				fos.write((globalVars.getS_display_cost()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getS_display_my_cost()!=null){
				fos.write((globalVars.getS_display_my_cost()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getT_start_time_from_phoned()!=null){
				fos.write((globalVars.getT_start_time_from_phoned()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			// Buttons are joined with commas into a single field; loadLoginSetup splits that field
			// on commas again.
			if(globalVars.getButton()!=null){
				for(int i=0;i<globalVars.getButton().length;i++){
					if(i==globalVars.getButton().length-1){
						fos.write(globalVars.getButton()[i].getBytes());
					}else{
						fos.write((globalVars.getButton()[i]+",").getBytes());
					}
				}
				fos.write("|".getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getS_voice_lang()!=null){
				fos.write((globalVars.getS_voice_lang()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			
			if(globalVars.getCorrect_summ()!=null){
				fos.write((globalVars.getCorrect_summ()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getT_adv_downtime()!=null){
				fos.write((globalVars.getT_adv_downtime()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			fos.write((globalVars.getTracker_type()+"|").getBytes());
			if(globalVars.getT_use_min_downtime_if_advance()!=null){
				fos.write((globalVars.getT_use_min_downtime_if_advance()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getT_allow_autoget_orders_in_radius()!=null){
				fos.write((globalVars.getT_allow_autoget_orders_in_radius()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getWork_with_gps()!=null){
				fos.write((globalVars.getWork_with_gps()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			if(globalVars.getT_show_tarif_prices()!=null){
				fos.write((globalVars.getT_show_tarif_prices()+"|").getBytes());
			}else{
				fos.write("|".getBytes());
			}
			// Fields from here on are written without null checks, so a null value is written as
			// the text "null".
			fos.write((globalVars.get_dist_coef()+"|").getBytes());
			fos.write((globalVars.getT_round()+"|").getBytes());
			fos.write((globalVars.getT_phone_driver_client()+"|").getBytes());
			fos.write((globalVars.getDisplay_new_order_window()+"|").getBytes());
			fos.write((globalVars.getMap_type()+"|").getBytes());
			fos.write((globalVars.getMap_server_local()+"|").getBytes());
			fos.write((globalVars.getDisp_start_price_after_stop()+"|").getBytes());
			fos.write((globalVars.getBtn_exit()+"|").getBytes());
			fos.write((globalVars.getRequest_timer()+"|").getBytes());
			fos.write((globalVars.getT_tarif_add()+"|").getBytes());
			fos.write((globalVars.getCheck_tarif_on_trip()+"|").getBytes());
			fos.write((globalVars.getT_car_type_def()+"|").getBytes());
			
			fos.close();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Reverses writeLoginSetup by field index. Most text fields are applied only when non-empty,
	 * so empty fields keep current values. A missing file leaves everything unchanged.
	 */
	public void loadLoginSetup(){
		String text="";
		try {
			BufferedReader br=new BufferedReader(new InputStreamReader(openFileInput(globalVars.getF_login_setup())));
			String str="";
		    while ((str = br.readLine()) != null) {
		    	// Lines are joined without a separator, so a record split across lines rejoins
		    	// into one.
		    	text+=str;
		    }
		    
		    String temp_value[]=text.split("\\|");
		    br.close();
		    if(temp_value!=null){
		    	if(temp_value.length>0&&temp_value[0]!=null&&!temp_value[0].equals("")){
		    		globalVars.setT_time_wait(Integer.parseInt(temp_value[0]));
		    	}
		    	if(temp_value.length>1&&temp_value[1]!=null&&!temp_value[1].equals("")){
		    		globalVars.setT_time_client_wait(Integer.parseInt(temp_value[1]));
		    	}
		    	if(temp_value.length>2&&temp_value[2]!=null&&!temp_value[2].equals("")){
		    		globalVars.setT_speed_wait(Integer.parseInt(temp_value[2]));
		    	}
		    	if(temp_value.length>3&&temp_value[3]!=null&&!temp_value[3].equals("")){
		    		globalVars.setT_downtime_add(Integer.parseInt(temp_value[3]));
		    	}
		    	if(temp_value.length>4&&temp_value[4]!=null&&!temp_value[4].equals("")){
		    		globalVars.setCar_type_lock(temp_value[4]);
		    	}
		    	if(temp_value.length>5&&temp_value[5]!=null&&!temp_value[5].equals("")){
		    		globalVars.setBtn_cofee(temp_value[5]);
		    	}
		    	if(temp_value.length>6&&temp_value[6]!=null&&!temp_value[6].equals("")){
		    		globalVars.setBtn_reset(temp_value[6]);
		    	}
		    	if(temp_value.length>7&&temp_value[7]!=null&&!temp_value[7].equals("")){
		    		globalVars.setBtn_exit_car_line(temp_value[7]);
		    	}
		    	if(temp_value.length>8&&temp_value[8]!=null&&!temp_value[8].equals("")){
		    		globalVars.setBtn_cancel(temp_value[8]);
		    	}
		    	if(temp_value.length>9&&temp_value[9]!=null&&!temp_value[9].equals("")){
		    		globalVars.setBtn_pause(temp_value[9]);
		    	}
		    	if(temp_value.length>10&&temp_value[10]!=null&&!temp_value[10].equals("")){
		    		globalVars.setFix_tarif_type_car(temp_value[10]);
		    	}
		    	// Fields 11, 20, 25, 26 and 29 are parsed without an emptiness check and must hold
		    	// numbers when present.
		    	if(temp_value.length>11){
		    		globalVars.setT_car_type(Integer.parseInt(temp_value[11]));
		    	}
		    	if(temp_value.length>12&&temp_value[12]!=null&&!temp_value[12].equals("")){
		    		globalVars.setS_unit(temp_value[12]);
		    	}
		    	if(temp_value.length>13&&temp_value[13]!=null&&!temp_value[13].equals("")){
		    		globalVars.setS_display_cost(temp_value[13]);
		    	}
		    	if(temp_value.length>14&&temp_value[14]!=null&&!temp_value[14].equals("")){
		    		globalVars.setS_display_my_cost(temp_value[14]);
		    	}
		    	if(temp_value.length>15&&temp_value[15]!=null&&!temp_value[15].equals("")){
		    		globalVars.setT_start_time_from_phoned(temp_value[15]);
		    	}
		    	if(temp_value.length>16&&temp_value[16]!=null&&!temp_value[16].equals("")){
		    		globalVars.setButton(temp_value[16].split(","));
		    	}
		    	if(temp_value.length>17&&temp_value[17]!=null&&!temp_value[17].equals("")){
		    		globalVars.setS_voice_lang(temp_value[17]);
		    	}
		    	if(temp_value.length>18&&temp_value[18]!=null&&!temp_value[18].equals("")){
		    		globalVars.setCorrect_summ(temp_value[18]);
		    	}
		    	if(temp_value.length>19&&temp_value[19]!=null&&!temp_value[19].equals("")){
		    		globalVars.setT_adv_downtime(temp_value[19]);
		    	}
		    	if(temp_value.length>20){
		    		globalVars.setTracker_type(Integer.parseInt(temp_value[20]));
		    	}
		    	if(temp_value.length>21&&temp_value[21]!=null&&!temp_value[21].equals("")){
		    		globalVars.setT_use_min_downtime_if_advance(temp_value[21]);
		    	}
		    	if(temp_value.length>22&&temp_value[22]!=null&&!temp_value[22].equals("")){
		    		globalVars.setT_allow_autoget_orders_in_radius(temp_value[22]);
		    	}
		    	if(temp_value.length>23&&temp_value[23]!=null&&!temp_value[23].equals("")){
		    		globalVars.setWork_with_gps(temp_value[23]);
		    	}
		    	if(temp_value.length>24&&temp_value[24]!=null&&!temp_value[24].equals("")){
		    		globalVars.setT_show_tarif_prices(temp_value[24]);
		    	}
		    	if(temp_value.length>25){
		    		globalVars.set_dist_coef(Double.parseDouble(temp_value[25]));
		    	}
		    	if(temp_value.length>26){
		    		globalVars.setT_round(Integer.parseInt(temp_value[26]));
		    	}
		    	if(temp_value.length>27){
		    		globalVars.setT_phone_driver_client(temp_value[27]);
		    	}
		    	if(temp_value.length>28){
		    		globalVars.setDisplay_new_order_window(temp_value[28]);
		    	}
		    	if(temp_value.length>29){
		    		globalVars.setMap_type(Integer.parseInt(temp_value[29]));
		    	}
		    	if(temp_value.length>30){
		    		globalVars.setMap_server_local(temp_value[30]);
		    	}
		    	if(temp_value.length>31){
		    		globalVars.setDisp_start_price_after_stop(temp_value[31]);
		    	}
		    	if(temp_value.length>32){
		    		globalVars.setBtn_exit(temp_value[32]);
		    	}
		    	// Restores the poll interval saved from the last login reply.
		    	if(temp_value.length>33){
		    		globalVars.setRequest_timer(temp_value[33]);
		    		try {
		    			globalVars.setHttp_timer(Integer.parseInt(globalVars.getRequest_timer())*1000);
					} catch (NumberFormatException e) {
						globalVars.setHttp_timer(5000);
					}
		    	}
		    	if(temp_value.length>34){
		    		globalVars.setT_tarif_add(temp_value[34]);
		    	}
		    	if(temp_value.length>35){
		    		globalVars.setCheck_tarif_on_trip(temp_value[35]);
		    	}
				// Unlike the other numeric fields, an empty car-type default is skipped.
				if (temp_value.length > 36 && temp_value[36] != null && !temp_value[36].isEmpty()) {
					globalVars.setT_car_type_def(Integer.parseInt(temp_value[36]));
				}
			}
		    
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Rewrites the take-order or left-order file from its pair of parallel queues, chosen by
	 * comparing the name; any other name writes nothing.
	 */
	public void writeOrderListToFile(String file_name){
		try {	
			if(file_name.equals(globalVars.getF_take_order())){
				FileOutputStream fos = openFileOutput(globalVars.getF_take_order(), MODE_PRIVATE);
				String orders="";
				// Rows are "url|id|" joined by "\r\n", stopping at the first slot where either
				// array is null.
				for(int i=0;i<globalVars.getURL_take_order_list().length&&globalVars.getURL_take_order_list()[i]!=null&&globalVars.getURL_take_order_id_list()[i]!=null;i++){
					if(orders==""){
						orders=globalVars.getURL_take_order_list()[i]+"|"+
								globalVars.getURL_take_order_id_list()[i]+"|";
					}else{
						orders+="\r\n"+
							globalVars.getURL_take_order_list()[i]+"|"+
							globalVars.getURL_take_order_id_list()[i]+"|";
					}
				}
				fos.write(orders.getBytes());
				fos.close();
			}else if(file_name.equals(globalVars.getF_left_order())){
				FileOutputStream fos = openFileOutput(globalVars.getF_left_order(), MODE_PRIVATE);
				String orders="";
				for(int i=0;i<globalVars.getURL_left_order().length&&globalVars.getURL_left_order()[i]!=null&&globalVars.getURL_left_order_id()[i]!=null;i++){
					if(orders==""){
						orders=globalVars.getURL_left_order()[i]+"|"+
								globalVars.getURL_left_order_id()[i]+"|";
					}else{
						orders+="\r\n"+
							globalVars.getURL_left_order()[i]+"|"+
							globalVars.getURL_left_order_id()[i]+"|";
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

	/**
	 * Removes orders whose id in column 0 is in the "ordersHide" string set from OrderActivity's
	 * preferences, keeping the rest in their original order.
	 */
	public String[][] filterHiddenOrders(String[][] list_order) {
		SharedPreferences shPrefsOrdersHide = getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME, MODE_PRIVATE);
		Set<String> ordersHide = null;
		if(shPrefsOrdersHide.contains("ordersHide")){
			ordersHide = shPrefsOrdersHide.getStringSet("ordersHide", null);
		}

		// With no stored set, or an empty one, the input array itself is returned.
		if(ordersHide == null || ordersHide.size()==0){
			return list_order;
		}

		int i;
		ArrayList<String[]> t_list_order = new ArrayList<>();
		for (i = 0; i < list_order.length; i++) {
			if (!ordersHide.contains(list_order[i][0])) {
				t_list_order.add(list_order[i]);
			}
		}

		String[][] new_list_order = new String[t_list_order.size()][];

		for(i=0;i<new_list_order.length;i++){
			new_list_order[i]=t_list_order.get(i);
		}

		return new_list_order;
	}

	/**
	 * Keeps orders whose pickup point, with columns 8 and 9 read as latitude and longitude, lies
	 * closer than Radius_filter km to the current position; 2.5 km passes a radius of 3.
	 */
	public String[][] filterOrders(String[][] list_order){
		
		int i;
		double distance;
		
		ArrayList<String[]> t_list_order=new ArrayList<String[]>();
		
		for(i=0;i<list_order.length;i++){

			// gps2m gives meters, so dividing by 1000 compares in km.
			distance=gps2m(Double.parseDouble(list_order[i][8]), Double.parseDouble(list_order[i][9]), globalVars.getLatitude(), globalVars.getLongitude())/1000;
			if(distance<globalVars.getRadius_filter()){
				t_list_order.add(list_order[i]);
			}
		}
		
		String[][] new_list_order=new String[t_list_order.size()][];
		
		for(i=0;i<new_list_order.length;i++){
			new_list_order[i]=t_list_order.get(i);
		}
		return new_list_order;
	}
	  
	
	/**
	 * Plays one of eight sounds. Each id prefers its custom mp3 file and otherwise uses a bundled
	 * resource: ids 1 to 4 from the sound list at id-1, id 5 a fixed online resource, id 6 list
	 * index 4, id 7 a fixed SOS resource, id 8 a fixed auction resource. Errors are swallowed. Any
	 * other id plays nothing.
	 */
	public void play_sound(int id_sound){
		
		Log.i("ServiceActionLog", "public void play_sound(int id_sound) {");
		
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Player volume follows the ring stream's share of its maximum; ring level 3 of 6 gives
		// 0.5. The cast comes before the division so the result is fractional.
		float currentVolume = (float) audio.getStreamVolume(AudioManager.STREAM_RING) / audio.getStreamMaxVolume(AudioManager.STREAM_RING);		
		
		if(id_sound==1){
			
			Log.i("ServiceActionLog", "if (id_sound == 1)");
			
			if(soundID1.exists()){
				
				Log.i("ServiceActionLog", "if (soundID1.exists())");
				
				try {
					Log.i("ServiceActionLog", "if (soundID1.exists()) try {");
					Uri mp3Uri = Uri.fromFile(soundID1);
					// The previous sound is stopped and released before a new player is created,
					// so only one player exists at a time.
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// MediaPlayer.create returns null when the file cannot be prepared; setVolume
					// then throws and the catch leaves the sound unplayed.
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					Log.i("ServiceActionLog", "if (soundID1.exists()) catch {");
				}
			}else{

				Log.i("ServiceActionLog", "if (soundID1.exists()) ELSE");
				
				try
				{
					Log.i("ServiceActionLog", "if (soundID1.exists()) try {");
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// The sound list index is id-1, so sound 1 uses the first entry of the
					// selected or default list.
					mediaPlayer = MediaPlayer.create(this, globalVars.getSound_list().get(id_sound-1));
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					Log.i("ServiceActionLog", "if (soundID1.exists()) catch {" + e.getMessage());
				}
			}
		}
		
		// Ids 2 and 3 form one if/else-if pair while the others are separate ifs; since each id
		// matches only one test, the effect is the same.
		if(id_sound==2){
			if(soundID2.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID2);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, globalVars.getSound_list().get(id_sound-1));
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
			
			
		}else if(id_sound==3){
			if(soundID3.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID3);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, globalVars.getSound_list().get(id_sound-1));
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
		}
		if(id_sound==4){
			if(soundID4.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID4);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, globalVars.getSound_list().get(id_sound-1));
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
		}
		if(id_sound==5){
			if(soundID5.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID5);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
				
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// Sound 5 has no entry in the sound list and falls back to a fixed bundled
					// resource.
					mediaPlayer = MediaPlayer.create(this, R.raw.online);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
			
			
		}
		if(id_sound==6){
			if(soundID6.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID6);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
					
				}
				catch (Exception e)
				{
					
				}
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// Id 6 maps to index 4, the fifth entry, which the default list fills with the
					// offline sound.
					mediaPlayer = MediaPlayer.create(this, globalVars.getSound_list().get(id_sound-2));
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
		}
		if(id_sound==7){
			if(soundID7.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID7);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
					
				}
				catch (Exception e)
				{
					
				}
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					// Sound 7 is played for SOS commands and also falls back to a fixed resource.
					mediaPlayer = MediaPlayer.create(this, R.raw.sos);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
		}
		if(id_sound==8){
			if(soundID8.exists()){
				
				try
				{
					Uri mp3Uri = Uri.fromFile(soundID8);
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, mp3Uri);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
					
				}
				catch (Exception e)
				{
					
				}
			}else{
				
				try
				{
					if (mediaPlayer != null && mediaPlayer.isPlaying())
					{
						mediaPlayer.stop();
					}
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
					}
					mediaPlayer = MediaPlayer.create(this, R.raw.auction);
					mediaPlayer.setVolume(currentVolume, currentVolume);
					mediaPlayer.start();
				}
				catch (Exception e)
				{
					
				}
			}
			
		}
	}
	
	/**
	 * Replaces the stored trip state with the current one after every reply, so loadTaxom can
	 * restore it after the process restarts.
	 */
	public void saveTaxom(){
		   
		SharedPreferences sp = getSharedPreferences("saveTaxom", MODE_PRIVATE); 
		
		SharedPreferences.Editor editor = sp.edit();
		// clear plus the puts below take effect together in apply, so keys that are not rewritten,
		// such as Area_in when it is null, end up absent.
		editor.clear();
		
		// The active order's fields are joined with '|'; loadTaxom splits them again.
		String My_order_active = null;
		
		if(globalVars.getMy_order_active()!=null){
			for(int i=0;i<globalVars.getMy_order_active().length;i++){
				if(My_order_active==null){
					My_order_active = globalVars.getMy_order_active()[i];
				}else{
					My_order_active = My_order_active +"|"+globalVars.getMy_order_active()[i];
				}
			}
		}
		
		// A null value here removes the key, which loadTaxom reads as no active order.
		editor.putString("My_order_active", My_order_active);
		// Totals are held as doubles but stored as floats, so restored values can differ in their
		// last digits.
		editor.putFloat("Distance", (float)globalVars.getDistance());
		editor.putFloat("Summ_dist", (float)globalVars.getSumm_dist());
		editor.putFloat("Summ_dist_min", (float)globalVars.getSumm_dist_min());
		editor.putFloat("Price_start", (float)globalVars.getPrice_start());
		
		// Charged area ids are joined with commas; loadTaxom splits them again.
		if(globalVars.getArea_in()!=null){
			String Area_in = "";
			for(int i=0;i<globalVars.getArea_in().length;i++){
				if(i==globalVars.getArea_in().length-1){
					Area_in = Area_in + globalVars.getArea_in()[i];
				}else{
					Area_in = Area_in + globalVars.getArea_in()[i] + ",";
				}
			}
			
			editor.putString("Area_in", Area_in);
		}
		
		editor.putFloat("Summ_area_add", (float)globalVars.getSumm_area_add());
		editor.putFloat("Price_finish", (float)globalVars.getPrice_finish());
		editor.putFloat("Summ_finish_with_bonuses", (float)globalVars.getSumm_finish_with_bonuses());
		editor.putFloat("Summ_bonus_fact", (float)globalVars.getSumm_bonus_fact());
		
		editor.putInt("Time_wait",globalVars.getTime_wait());
		editor.putInt("Time_wait_to_wait",globalVars.getTime_wait_to_wait());

		editor.putBoolean("Time_waiting",globalVars.isTime_waiting());
		
		editor.putBoolean("First_start",globalVars.isFirst_start());
		
		editor.putBoolean("Tracker_on", globalVars.isTracker_on());
		
		editor.putInt("Tarif_select", globalVars.getTarif_select());
		
	    // apply writes asynchronously and does not block the main thread.
	    editor.apply();
	}
	
	
	/**
	 * Restores trip state saved by saveTaxom when memory looks reset. It restores when no active
	 * order is in memory but one is stored, or when the stored Summ_dist exceeds the current one.
	 * After a restart mid-trip, memory holds 0 and storage holds 120.5, so the saved trip is
	 * restored.
	 */
	public void loadTaxom(){
		
		Log.i("denLog", "loadTaxom");
		
		SharedPreferences sp = getSharedPreferences("saveTaxom", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if(sp!=null&&((globalVars.getMy_order_active()==null&&sp.getString("My_order_active", null)!=null)||sp.getFloat("Summ_dist", 0)>globalVars.getSumm_dist())){
			
			String My_order_active = sp.getString("My_order_active", null);
			String area_in = sp.getString("Area_in", null);
			
			// A stored order string is split back on '|' into its fields.
			if(My_order_active!=null){
				globalVars.setMy_order_active(My_order_active.split("\\|"));
			}else{
				globalVars.setMy_order_active(null);
			}
			
			globalVars.setDistance(sp.getFloat("Distance", 0));
			globalVars.setSumm_dist(sp.getFloat("Summ_dist", 0));
			globalVars.setSumm_dist_min(sp.getFloat("Summ_dist_min", 0));
			globalVars.setPrice_start(sp.getFloat("Price_start", 0));
			
			// Area ids are replaced only when stored, so the in-memory list is kept otherwise.
			if(area_in!=null){
				globalVars.setArea_in(area_in.split(","));
			}
			
			globalVars.setSumm_area_add(sp.getFloat("Summ_area_add", 0));
			globalVars.setPrice_finish(sp.getFloat("Price_finish", 0));
			globalVars.setSumm_finish_with_bonuses(sp.getFloat("Summ_finish_with_bonuses", 0));
			globalVars.setSumm_bonus_fact(sp.getFloat("Summ_bonus_fact", 0));
			
			globalVars.setTime_wait(sp.getInt("Time_wait", 0));
			globalVars.setTime_wait_to_wait(sp.getInt("Time_wait_to_wait", 0));
			globalVars.setTime_waiting(sp.getBoolean("Time_waiting", false));
			
			globalVars.setFirst_start(sp.getBoolean("First_start", true));
			
			globalVars.setTracker_on(sp.getBoolean("Tracker_on", false));
			
			globalVars.setTarif_select(sp.getInt("Tarif_select", 0));
		}
		
		editor.remove("saveTaxom");
		editor.clear();
		
	}
	/**
	 * Distance in meters by the spherical law of cosines. The inputs are converted from degrees to
	 * radians, the central angle comes from acos, and the angle is multiplied by 6366000. Points
	 * 0.001° of latitude apart at the same longitude come out at about 111 m.
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) { 
		// The degrees-to-radians factor is held as a float, so the conversion carries float
		// precision.
		float pk = (float) (180/Math.PI);
		 
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		
		// t1 + t2 is the expansion of cos(a1)*cos(b1)*cos(a2 - b2).
		double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
		double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
		double t3 = Math.sin(a1)*Math.sin(b1);
		// Rounding can push the sum slightly above 1, and acos then returns NaN, which
		// onLocationChanged treats as no distance.
		double tt = Math.acos(t1 + t2 + t3);
		 
		return (6366000*tt);
		}
	/**
	 * The body is empty, so its calls produce no output.
	 */
	private void showLog(String string){
	}
	/**
	 * Returns the per-km cost from the first time window of the selected tariff that contains the
	 * current time, or c when none does. Both ends are exclusive, and a window whose start is
	 * after its end never matches.
	 */
	private double calcCostKmFromTarifTime(double c) throws ParseException{
		showLog("in calcCostKmFromTarifTime");
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY); // gets hour in 24h format
		int minute = calendar.get(Calendar.MINUTE); 
		int second = calendar.get(Calendar.SECOND);
		
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

		for(int t=0;t<globalVars.getTarif_time().length;t++){
			// Only rows whose tariff number in column 0 equals the selection plus one are
			// considered.
			if(Integer.parseInt(globalVars.getTarif_time()[t][0])==globalVars.getTarif_select()+1){
				Date d1 = sdf.parse(globalVars.getTarif_time()[t][1]);
			    Date d2 = sdf.parse(globalVars.getTarif_time()[t][2]);
			    // The current time is rebuilt without zero padding, so 09:05:07 becomes "9:5:7".
			    // The lenient parser still reads it, and all three dates fall on the same base
			    // day, so only the time of day is compared.
			    Date d3 = sdf.parse(hour+":"+minute+":"+second);
			    showLog("timeFrom="+d1+" timeTo"+d2+" curTime="+d3);
			    if(d1.compareTo(d3)==-1&&d3.compareTo(d2)==-1){
			    	return Double.parseDouble(globalVars.getTarif_time()[t][3]);
			    }
			}
		}
		return c;    
	}

	/**
	 * Picks decimals by magnitude of the integer part: 45.678 gives "45.68", 456.78 gives "456.8",
	 * 4567.8 gives "4567", and 45678.9 gives "45678.9" from Double.toString.
	 */
	String getPriceFormat(double price){//в зависимости от цены используем различное количество знаков после запятой
		return (int) price / 100 == 0 ? String.format(Locale.US, "%.2f", price) : (int) price / 1000 == 0 ? String.format(Locale.US, "%.1f", price) : (int) price / 10000 == 0 ? "" + (int) price : "" + price;
	}
	/**
	 * Rewrites route text for display by replacing fixed escaped tokens. Several are reduced to a
	 * single space, one is removed, and " - " and "/" are replaced with fixed words. Longer tokens
	 * that end in a period have their own entries because the shorter ones need a trailing space
	 * to match.
	 */
	private String get_route(String route){
		return route.replace(" \u0423\u041b ", " ").replace(" \u0423\u041b. ", " ").replace(" \u041f-\u0422 ", " ")
				.replace(" \u041f\u0420 ", " ").replace(" \u041f\u0420. ", " ").replace(" \u041f\u0415\u0420 ", " ")
				.replace(" \u041f\u0415\u0420. ", " ").replace(" - ", " \u041c\u0410\u0420\u0428\u0420\u0423\u0422 ")
				.replace(" \u0414:", "").replace(" \u041f:", " \u041f\u041e\u0414\u042a\u0415\u0417\u0414 ")
				.replace("/", " \u0414\u0420\u041e\u0411\u042c ");
	}
	/**
	 * Checks only the first message row for commands and returns true when it handled one, so
	 * processing does not store it as a normal message. A null message returns false.
	 */
	private Boolean check_command(String message[][]){
		Boolean handled=false;
		
		if(message==null){
			handled=false;
		}else if(message[0][0].equals("#clear")){
			clear_message();
			handled=true;
		}else if(message[0][0].length()>=4&&message[0][0].substring(0, 4).equals("#sos")){
			globalVars.setCall_sos(message[0][0]);
			
			Intent dialog_sos = new Intent(getBaseContext(), Dialog_sos.class);
			dialog_sos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplication().startActivity(dialog_sos);
			play_sound(7);
			handled=true;
		}
		return handled;
	}
	
}
