/*
 * Polls the taxi server on its own thread until set_do_action(false) is called. On each pass, when
 * updates are enabled and the address, login and password are set, it builds one GET from URL
 * fragments held in Global_vars. That GET is either a login request or a combined request carrying
 * every pending action. The response body, or null on failure, goes to the handler as message 1.
 * Other code fills and clears the fragments; this thread rewrites only the credentials, orders and
 * position fragments on each pass.
 */
package com.draremex.http;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draremex.data.Global_vars;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetHTTPdata extends Thread {
	Handler handler;
    public String http_response;
    Global_vars gv;
    private int sec;
    /**
     * Volatile, so a set_do_action call from another thread is seen at the loop's next check; the
     * current pass still runs to its end.
     */
    private volatile Boolean do_action;
    
    public GetHTTPdata(Handler mHandler, Global_vars var_ptr) {
        super();
        sec = 0;
        do_action = true;
        this.handler = mHandler;
        gv = var_ptr;
    }

    // Masks the password in a request URL before it is logged
    private String hide_pass(Object url){
    	// Masks the first pass value up to the next &: "id_car=7&pass=abc&x=1" becomes
    	// "id_car=7&pass=***&x=1". Only log text goes through this, never the request that is
    	// sent.
    	return String.valueOf(url).replaceFirst("pass=[^&]*", "pass=***");
    }

    public void run() {
    	while(do_action){
    		if(gv.getUpdate_http() && !TextUtils.isEmpty(gv.getS_ip_address_active()) && !TextUtils.isEmpty(gv.getS_login()) && !TextUtils.isEmpty(gv.getS_pass())){
	        	sec++;
	        	HttpParams httpParams = new BasicHttpParams();
	        	HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	            HttpConnectionParams.setSoTimeout(httpParams, 5000);
	            HttpClient httpclient = new DefaultHttpClient(httpParams);
	        	
	        	try {
	        		// The credentials are URL-encoded, so characters such as & or spaces cannot
	        		// split the query.
	        		gv.setURL_p_l("id_car="+URLEncoder.encode(gv.getS_login(), "UTF-8")+"&pass="+URLEncoder.encode(gv.getS_pass(), "UTF-8"));
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
	        	gv.setURL_orders("&get_order="+"1");
	        	gv.setURL_set_x_y("&x="+gv.getLatitude()+"&y="+gv.getLongitude());
	        	gv.setURL_my_orders("&get_my_order="+"1");
	        	
	        	String URL_set_order_list = "";
	    		String URL_take_order_list = "";
	    		String URL_left_order_list = "";
	    		String URL_set_auction = "";
	        	
	    		// Only the first slot of each pending-action list is sent per pass; take and leave
	    		// also append the matching order id from their parallel id lists.
	    		if(gv.getURL_set_order_list()[0] != null){
					URL_set_order_list = gv.getURL_set_order_list()[0];
	    		}
				if(gv.getURL_take_order_list()[0] != null){
					URL_take_order_list = gv.getURL_take_order_list()[0]+"&take_order_id="+gv.getURL_take_order_id_list()[0];
	    		}
				if(gv.getURL_left_order()[0] != null){
					URL_left_order_list = gv.getURL_left_order()[0]+"&left_order_id="+gv.getURL_left_order_id()[0];
	    		}
				if(gv.getURL_set_auction()[0] != null){
					URL_set_auction = gv.getURL_set_auction()[0];
				}
	    		
	    		HttpGet request = null;
	        	
				try{
		            if(gv.getURL_login() != ""){
		            	Random randomGenerator = new Random();
						// A login id from 0 to 998 is made once and then reused until it is
						// cleared, so repeated login requests carry the same id.
						if(gv.getURL_login_id() == null || gv.getURL_login_id().equals("")){
		            		gv.setURL_login_id("&login_id="+String.valueOf(randomGenerator.nextInt(999)));
		            	}
		            	// While a login fragment is set, only the login request goes out; the
		            	// combined request with all other fragments follows once that fragment is
		            	// empty.
		            	request =  new HttpGet("http://"+gv.getS_ip_address_active()+"/taxi/index.php?"+gv.getURL_p_l()+gv.getURL_login()+gv.getURL_login_id());
		            	Log.i("LOGIN 1",hide_pass("http://"+gv.getS_ip_address_active()+"/taxi/index.php?"+gv.getURL_p_l()+gv.getURL_login()+gv.getURL_login_id()));
		            }else{
		            	request =  new HttpGet("http://"+gv.getS_ip_address_active()+"/taxi/index.php?"+gv.getURL_p_l()+gv.getURL_orders()+gv.getURL_my_orders()+URL_set_order_list+gv.getURL_sector_info()+
		            	gv.getURL_set_car_line()+URL_take_order_list+gv.getURL_get_car_line_areas()+gv.getURL_sos()+gv.getURL_set_x_y()+gv.getURL_set_work_status()+URL_left_order_list+
		            	gv.getURL_get_account_info()+gv.getURL_message()+
		            	gv.getURL_get_setup()+gv.getURL_get_cars_position()+gv.getURL_set_phone_to_client()+URL_set_auction);
		            	Log.i("LOGIN 2",hide_pass("http://"+gv.getS_ip_address_active()+"/taxi/index.php?"+gv.getURL_p_l()+gv.getURL_orders()+gv.getURL_my_orders()+URL_set_order_list+gv.getURL_sector_info()+
		            	gv.getURL_set_car_line()+URL_take_order_list+gv.getURL_get_car_line_areas()+gv.getURL_sos()+gv.getURL_set_x_y()+gv.getURL_set_work_status()
		            	+URL_left_order_list+gv.getURL_get_account_info()+gv.getURL_message()+
		            	gv.getURL_get_setup()+gv.getURL_get_cars_position()+gv.getURL_set_phone_to_client()));
		            }	 
	
	            }catch (NullPointerException e){
	            	Log.i("HttpRequestProccessing", "ATTENTION="+hide_pass(request.getURI()));
	            	Log.i("HttpRequestProccessing", "ATTENTION="+http_response);
	            	e.printStackTrace();
	            }
				try{
					Log.i("HttpRequestProccessing", "1");
			        if(request.getURI() != null  ){
			        	Log.i("HttpRequestProccessing", "2"+hide_pass(request));
						Log.i("HttpRequestProccessing", "REQUEST="+hide_pass(request.getURI()));
			    		HttpResponse response = httpclient.execute(request);
			    		Log.i("HttpRequestProccessing", "3");
			    		Log.i("HttpRequestProccessing", "ATTENTION ="+response.toString());
			    		HttpEntity httpEntity = response.getEntity();
			    		Log.i("HttpRequestProccessing", "4");
			    		http_response = EntityUtils.toString(httpEntity);
			    		Log.i("HttpRequestProccessing", "5");
			        } 
				}catch(Exception ex){
					Log.i("HttpRequestProccessing", "Exceprion "+ex.getMessage());
					Log.i("HttpRequestProccessing", "ATTENTION request="+hide_pass(request.getURI()));
	            	Log.i("HttpRequestProccessing", "ATTENTION responce="+http_response);
					http_response = null;
	            }
				httpclient.getConnectionManager().shutdown();
				// A message is sent on every pass that attempted a request, so the handler must
				// accept a null object.
				Message msg = handler.obtainMessage(1,http_response);
		        handler.sendMessage(msg);
			}
			
			
	        try {
			    	// Waits one second. When no order is being set, taken or left, it tops the
			    	// wait up to getHttp_timer in total, so a timer of 5000 adds 4000 more. A
			    	// timer under 2000 gives only the one second, and a pending action keeps the
			    	// loop at the one-second pace.
			    	Thread.sleep(1000);
			    	if(	gv.getURL_set_order_list()[0] == null &&
						gv.getURL_take_order_list()[0] == null &&
						gv.getURL_left_order()[0] == null ){
			    		if(gv.getHttp_timer() >= 2000){
			    			Thread.sleep(gv.getHttp_timer()-1000);
			    		}
			    	}
			    } catch (InterruptedException e) {
			    	Log.i("HttpRequestProccessing", "ATTENTION="+http_response);
			    	e.printStackTrace();
			    }
		}
	    }
    
    public void set_do_action(boolean action){
    	do_action = action;
    }
}
