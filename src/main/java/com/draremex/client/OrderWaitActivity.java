/*
 * Shows the order a driver is currently waiting on, with its address, comment, advance time, car
 * type and extra tariffs, and counts how long the client has kept the driver waiting. A background
 * thread posts one empty message per second to a Handler on the main thread. Each tick checks the
 * service, closes the screen once the active order leaves the order list, advances the wait and
 * downtime counters kept in the shared Global_vars object, redraws the timer and saves that state
 * to the "OrderWaitData" preferences. The buttons move on to the next screen, dial the client, or,
 * after a confirming dialog, queue an "on site" or "cancel" request in gv's request array and
 * write that array to a private file.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class OrderWaitActivity extends Activity {

	/**
	 * Set to this instance in onCreate and not cleared in this class.
	 */
	public static Activity activity = null;
	private long  milisec;
	Handler handelr;
	Thread timer;
	Global_vars gv;
	String phone;
	/**
	 * Id of the one managed dialog, which serves both the "on site" and the cancel confirmation.
	 */
	final int DIALOG_EXIT = 1;
	/**
	 * 1 means "on site" and 2 means cancel. It is set before showDialog, and both onPrepareDialog
	 * and the click listener read it.
	 */
	int id_button = 0;
	/**
	 * Ticker flag. The thread loop exits and the handler ignores messages once it is false, which
	 * happens in onDestroy and on a confirmed cancel.
	 */
	public Boolean active = true;
	TextView textTimer;
	TextView textInform;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.order_wait_layout);
	    
	    gv = (Global_vars) getApplicationContext();
	    activity = this;
		gv.setOrderWaitActive(true);
	    
		//Если исполняемый заказ пустой
		if((gv.getMy_order_list() == null && ServiceAction.loaded_my_order_list_is_null > 2) || gv.getMy_order_active() == null){
			gv.setOrderWaitActive(false);
			clearOrderWaitData();
			finish();
		} else {
			// Keeps the display awake for as long as the driver waits.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        //Кнопка отменить
	        if(gv.getBtn_cancel().equals("f")){
	        	Button button_cancel = (Button) findViewById(R.id.button_cancel);
		        button_cancel.setEnabled(false);
	        }
	        
	        //Адрес
			TextView textAddress = (TextView) findViewById(R.id.textAddress);
			// Active order fields as read here: 0 id, 1 address, 2 address extra, 3 comment, 4
			// advance time, 5 tariff row, 14 phone, 20 phoned time, 24 extra tariff ids. For
			// example, "A" and "B" are shown as "A - B".
			String address = gv.getMy_order_active()[1];
			if(!"".equals(gv.getMy_order_active()[2])) address = address + " - " + gv.getMy_order_active()[2];
			textAddress.setText(address);
			// Sizes are percentages of gv's text size. With a text size of 100, this gives 24 sp.
			textAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 24 / 100));
			//Примечание
			TextView commenView = (TextView) findViewById(R.id.textComment);
			commenView.setText(gv.getMy_order_active()[3]);
			commenView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 20 / 100));
			//Телефон
			if(gv.getMy_order_active().length > 14) phone = gv.getMy_order_active()[14]; else phone= null;
					
			
			TextView textAdvanced = (TextView) findViewById(R.id.textAdvanced);
			textAdvanced.setText(gv.getMy_order_active()[4]);
			textAdvanced.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 24 / 100));
			TextView textCarType = (TextView) findViewById(R.id.textCarType);
			// Field 5 is parsed as a row index into the tariff list, and column 0 of that row is
			// the name shown.
			textCarType.setText(gv.getTarif_list()[Integer.parseInt(gv.getMy_order_active()[5])][0]);
			textCarType.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 24 / 100));
			
			textInform = (TextView) findViewById(R.id.textInform);
			textInform.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
			
			TextView order_tarif_add = (TextView) findViewById(R.id.textTarifAdd);
			// Each id in field 24 is looked up in column 0 of the extra-tariff list, and the
			// column 1 names are joined with ", ". For example, "2,5" becomes "(name2, name5)".
			// The view is hidden when there are no ids.
			if(gv.getMy_order_active().length > 24 && !gv.getMy_order_active()[24].equals("")){
				String add_tarif = "";
				String tarif_add[] = gv.getMy_order_active()[24].split(",");
				for(int j = 0;j<tarif_add.length;j++)
					for(int k = 0;k<gv.getTarif_add_list().length;k++)
						if(tarif_add[j].equals(gv.getTarif_add_list()[k][0])){
							if(j != (tarif_add.length - 1)) add_tarif = add_tarif +  gv.getTarif_add_list()[k][1] + ", ";
							else add_tarif = add_tarif +  gv.getTarif_add_list()[k][1];
						}
				order_tarif_add.setText("(" +add_tarif + ")");
			} else order_tarif_add.setVisibility(View.GONE);
			order_tarif_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 16 / 100));	
			
			Button buttonPhone = (Button) findViewById(R.id.button_phone);
			// The call button is shown only for a phone longer than 5 characters.
			if(phone!= null && phone.length() > 5) buttonPhone.setVisibility(View.VISIBLE); else buttonPhone.setVisibility(View.GONE);
			buttonPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
	        //Кнопка ок
	        Button button_ok = (Button) findViewById(R.id.button_ok);
	        button_ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
	        //Кнопка на месте
	        Button button_noone = (Button) findViewById(R.id.button_noone);
	        button_noone.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
	        //Кнопка отмены заказа
			Button button_cancel = (Button) findViewById(R.id.button_cancel);
	        button_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
	        
	        milisec=0;
	        
	        Typeface digitalFont = Typeface.createFromAsset(getAssets(), "fonts/DS-DIGIB.TTF");
	    	textTimer = (TextView) findViewById(R.id.textTimer);
	    	textTimer.setTypeface(digitalFont);
	    	
	    	//Если стиль для работы в солнечном свете
	    	if(gv.getStyle_light() == 1){
	        	LinearLayout LL_Wait = (LinearLayout) findViewById(R.id.LL_Wait);
	        	LL_Wait.setBackgroundResource(R.drawable.background_white);
	        	                 
	        	textAddress.setTextColor(Color.BLACK);
	    	    commenView.setTextColor(Color.BLACK);
	    	    textAdvanced.setTextColor(Color.BLACK);
	    	    textCarType.setTextColor(Color.BLACK);
	    	    textTimer.setTextColor(Color.BLACK);
	    	    textInform.setTextColor(Color.BLACK);	        
			}
	    	
	        // The Handler is created on the main thread, so each tick's view updates run on the UI
	        // thread.
	        handelr = new Handler(){
	            @Override
	            public void handleMessage(android.os.Message msg) {
	    
	            	if(active){
		        		check_service();
		            	//Если исполняемый заказ пустой
		            	if(gv.getMy_order_list()!= null && gv.getMy_order_active()!= null){
		            		// The order counts as fictive when its id matches no column 0 entry of
		            		// the current order list. In that case the screen closes.
		            		boolean fictive = true;
		        			for (int i = 0; i < gv.getMy_order_list().length; i++) {
		        				if(gv.getMy_order_list()[i][0].equals(gv.getMy_order_active()[0])){
		        					fictive = false;
		        				}
		        			}
		        			if(fictive){//Фиктивный выход
		        				Log.i("dsnmcvkjsd", "if (todov1    e) { ");
			    				gv.setOrderWaitActive(false);
			    				gv.setMy_order_active(null);
			    				clearOrderWaitData();
			    				finish();
			    				return;
		        			}
		            	}else
		    				if(gv.getMy_order_active() == null || ServiceAction.loaded_my_order_list_is_null > 2){
		    					gv.setOrderWaitActive(false);
		    					gv.setMy_order_active(null);
		    					clearOrderWaitData();
		    					gv.setTime_client_wait(0);
			    				gv.setTime_wait(0);
			    				gv.setOrderWaitActive(false);
			    				gv.setId_order_select("0");
			    				finish();
			    				return;
		    	    		}
		    			
		            	
		            	Boolean adv = false;
		        		//Если заказ предварительный время клиента ждать не считаем
		        		if(gv.getMy_order_active() != null  && gv.getMy_order_active()[4] != null && gv.getMy_order_active()[4].length()>1){
		        			adv = true;
		        			String dtAdvanced = gv.getMy_order_active()[4];
		        			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        			try {
		        		        Date date = format.parse(dtAdvanced);
		        		        Date currentDate = new Date(System.currentTimeMillis());
		        		        if(currentDate.getTime() > date.getTime()){
		        		        	gv.setTime_client_wait(gv.getTime_client_wait() + 1000);
		        		        }
		        		    } catch (ParseException e) {
		        		        e.printStackTrace();
		        		    }
		        		}else
		        			if(gv.getT_start_time_from_phoned().equals("f") || 
		        					(gv.getT_start_time_from_phoned().equals("t") && gv.getMy_order_active().length > 20 && gv.getMy_order_active()[20].length() > 0))
		        				gv.setTime_client_wait(gv.getTime_client_wait() + 1000);
		            	
		            	// Past the allowed wait, downtime grows by one per tick. For example, a
		            	// 5-minute limit is 300000 ms, so downtime starts after 300 counted ticks.
		            	if(gv.getTime_client_wait() > (gv.getT_time_client_wait() * 60 * 1000)) gv.setTime_wait(gv.getTime_wait() + 1);
		            	else
		            		if(adv && gv.getT_adv_downtime().equals("t")){
		            			String dtAdvanced = gv.getMy_order_active()[4];
			        			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        			try {
			        		        Date date = format.parse(dtAdvanced);
			        		        Date currentDate = new Date(System.currentTimeMillis());
			        		        if(currentDate.getTime() > date.getTime()){
			        		        	gv.setTime_wait(gv.getTime_wait() + 1);
			        		        	gv.setTime_client_wait(gv.getTime_wait() * 1000);
			        		        }
			        		    } catch (ParseException e) {
			        		        e.printStackTrace();
			        		    }
		            		}
		            	
		            	//если время ожидания 0 то обновление данных 
		            	if(gv.getT_time_wait() == 0) gv.setURL_get_setup("&log_in=2");
		            	
		            	// Milliseconds are formatted in GMT so the value reads as an elapsed time.
		            	// For example, 75000 shows as 00:01:15, and the display rolls over after
		            	// 24 hours.
		            	Date date = new Date(gv.getTime_client_wait()); 
		            	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss"); 
		            	formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		            	textTimer.setText(formatter.format(date));
		            	
		            	// Field 20, the time the client was phoned, is shown as HH:mm after the
		            	// label. Otherwise the label is cleared.
		            	if(gv.getMy_order_active().length > 20 && gv.getMy_order_active()[20].length() > 0){
		            		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    				SimpleDateFormat format_need = new SimpleDateFormat("HH:mm");
		    			    Date date_inform;
		    			    try {
		    			    	date_inform = format.parse(gv.getMy_order_active()[20]);
		    					textInform.setText(getString(R.string.t_client_phone) + " " + format_need.format(date_inform));
		    				}catch (ParseException e) {
		    						e.printStackTrace();
		    				}
		            		
		            	}else textInform.setText("");
		    			   
		            	
		            	// State is saved on every tick, so the preferences trail the screen by at
		            	// most one second.
		            	saveOrderWaitData();
	            	}
	            };
	        };
	                    
	        // Sends a tick, then sleeps one second. After active turns false, the loop ends after
	        // its current sleep and the wait state is cleared.
	        timer = new Thread(new Runnable() {
	
	            @Override
	            public void run() {
	                while (active) {
	                    handelr.sendEmptyMessage(0);
	                    try {
	                        TimeUnit.SECONDS.sleep(1);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                }
	                gv.setOrderWaitActive(false);
	                clearOrderWaitData();
	            }
	        });
	        timer.start();
	        
			// Starts ServiceAction when gv reports it is not working.
			if(gv.getWork_service() == 0){
				startService(new Intent(OrderWaitActivity.this, ServiceAction.class));
			}
		}
	}

	/**
	 * When the application is marked working and gv's service timestamp is more than 10000 ms old,
	 * the service is stopped and started again, and the timestamp is reset so the restart is not
	 * repeated on the next tick.
	 */
	private void check_service() {
		if( gv.getWork_application() == 1 && (System.currentTimeMillis() - gv.getTime_service()) > 10000){
			stopService(new Intent(OrderWaitActivity.this, ServiceAction.class));
			startService(new Intent(OrderWaitActivity.this, ServiceAction.class));
			gv.setTime_service(System.currentTimeMillis());
		}
	}

	@Override 
	public void onResume() {
		// Records this screen as the last activity shown.
		MenuActivity.writeLastActivity(getBaseContext(),OrderWaitActivity.class);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		Log.i("dsnmcvkjsd", "OrderWaitACtivity onDestroy");
		// Clearing active lets the ticker thread end, and its loop then clears the preferences
		// once more.
		gv.setOrderWaitActive(false);
		active = false;
		clearOrderWaitData();
	};

	/**
	 * The back key is consumed, so this screen can only be left through its buttons or when the
	 * order ends.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
	
/**
 * Opens ClientInActivity, bringing an existing instance to the front. This screen stays open and
 * keeps ticking.
 */
public void button_ok_Click(View v){
	//Старт исполнения заказа
	Intent intent = new Intent(this, ClientInActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	startActivity(intent);
}

public void button_cancel_Click(View v){
	//формируем сообщение 
	id_button = 2;//Отменa
	showDialog(DIALOG_EXIT);
}

public void button_noone_Click(View v){
	//формируем сообщение 
	id_button = 1;//На месте
	showDialog(DIALOG_EXIT);
}

/**
 * With the paid-phone setting "t", a server request to connect the phone is queued instead of
 * dialing. Otherwise "380…" loses its first 2 characters and "+380…" its first 3, so
 * "+380501234567" becomes "0501234567". ACTION_DIAL only fills in the dialer.
 */
public void button_phone_Click(View v){
	//Проверяем платный или бесплатный телефон
	if(gv.getT_phone_driver_client().equals("t"))
		gv.setURL_set_phone_to_client("&set_phone_to_client=1&id_order=" + gv.getMy_order_active()[0]); 
	else
	if(phone != null && ! phone.equals("") && phone.length() > 5){
        //Убираем 380
        if(phone.substring(0,3).equals("380")) phone = phone.substring(2,phone.length()); else
        	if(phone.substring(0,4).equals("+380")) phone = phone.substring(3,phone.length());
        Intent out = new Intent();
	    out.setAction(Intent.ACTION_DIAL);
	    out.setData(Uri.parse("tel:" + Uri.encode(phone)));
	    startActivity(out);
	}else
	  Toast.makeText(this, getResources().getString(R.string.t_wrong_number) , Toast.LENGTH_LONG).show();
}
	
    OnClickListener myClickListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            // положительная кнопка
            case Dialog.BUTTON_POSITIVE:
            	// The loop stops at the first empty request slot, or at the last index when none
            	// is empty. The same index is used in the parallel id array.
            	int i = 0;
            	Random take_order_id = new Random();
                //Пробегаем по массиву
         		while(gv.getURL_take_order_list()[i] != null && i < gv.getURL_take_order_list().length-1) i++;  
         		// "On site" queues request type 4 and keeps the screen open. Cancel queues type 5,
         		// stops the ticker and closes the screen.
         		if(id_button == 1){//На месте
         			gv.getURL_take_order_list()[i] = "&take_order=4&id_order=" + gv.getId_order_select() ;
            		// Each request gets a random id from 0 to 998, stored alongside it, and the
            		// whole list is then written to the take-order file.
            		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
            		writeOrderListToFile(gv.getF_take_order());
            		clearOrderWaitData();
         		}else
         		if(id_button == 2){//Отменa
         			gv.getURL_take_order_list()[i] = "&take_order=5&id_order=" + gv.getId_order_select() ;
            		gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));
            		writeOrderListToFile(gv.getF_take_order());
					gv.setOrderWaitActive(false);
					active = false;
					clearOrderWaitData();
					finish();
         		}
                break;
            case Dialog.BUTTON_NEGATIVE:
            	break;
            }
        }
    };
    
	 @Override
	    protected Dialog onCreateDialog(int id) {
	        Dialog dialog;
	        switch (id) {
	        case DIALOG_EXIT:
	        	//Если на месте то выводить одно, если отменить заказ то другое
	            AlertDialog.Builder adb = new AlertDialog.Builder(this);
	            adb.setTitle(R.string.t_ask_client_in_car);
	            adb.setIcon(android.R.drawable.ic_dialog_info);
	            adb.setPositiveButton(R.string.btn_yes, myClickListener);
	            adb.setNegativeButton(R.string.btn_no, myClickListener);
	            dialog = adb.create();
	            break;
	        default:
	            dialog = super.onCreateDialog(id);
	        }
	        return dialog;
	    }
	 
	 @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
	        super.onPrepareDialog(id, dialog);
       		if (id == DIALOG_EXIT) {
       			if(id_button == 1){//На месте
       				((AlertDialog) dialog).setTitle(R.string.t_ask_noone);
       			}else if(id_button == 2){//Отменa
           				((AlertDialog) dialog).setTitle(R.string.t_ask_cancel_order);
       			}
	        }
	    }
	 
	    /**
	     * Wipes the preferences and then writes default values: no order, zero counters, inactive,
	     * and selection "0".
	     */
	    public void clearOrderWaitData(){
	    	SharedPreferences sp = getSharedPreferences("OrderWaitData", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.clear();
			editor.putString("My_order_active", null);
			editor.putInt("Time_client_wait", 0);
			editor.putInt("Time_wait", 0);
			editor.putBoolean("OrderWaitActive", false);
			editor.putString("Id_order_select", "0");
			editor.apply();
	    }

	    /**
	     * Order fields are joined with "|", so ["7","Main"] is stored as "7|Main". The key is
	     * omitted when there is no active order.
	     */
	    public void saveOrderWaitData(){
	    	SharedPreferences sp = getSharedPreferences("OrderWaitData", MODE_PRIVATE);
	        Editor editor = sp.edit();
	        editor.clear();
	        
	        String My_order_active = null;
	        
	        
	        if(gv.getMy_order_active() != null){
	      	    for(int i=0;i<gv.getMy_order_active().length;i++)
	      	    	if(My_order_active == null) My_order_active = gv.getMy_order_active()[i];
	      	    	else My_order_active = My_order_active + "|" + gv.getMy_order_active()[i];
	        }
	        
	        if(My_order_active != null) editor.putString("My_order_active", My_order_active);
	        
	    	editor.putInt("Time_client_wait", gv.getTime_client_wait());
	    	editor.putInt("Time_wait", gv.getTime_wait());
	    	editor.putBoolean("OrderWaitActive", gv.getOrderWaitActive());
	    	if(gv.getId_order_select() != null) editor.putString("Id_order_select", gv.getId_order_select());
	   
			editor.apply();
		}
	    
		/**
		 * Overwrites the named file with one "request|id|" line per filled slot, separated by CRLF
		 * and stopping at the first empty slot. Only the take-order and left-order file names are
		 * written; other names write nothing.
		 */
		public void writeOrderListToFile(String file_name){
			try {
				if(file_name.equals(gv.getF_take_order())){
					//Записываем в файл
					FileOutputStream fos = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
					String orders = "";
					for(int i = 0; i < gv.getURL_take_order_list().length; i++){
						if(gv.getURL_take_order_list()[i] == null) break;
						if(orders == "") orders = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
						else orders = orders + "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
					}
					fos.write(orders.getBytes());
					//Закрываем файл
					fos.close();
				}else
					if(file_name.equals(gv.getF_left_order())) {
						FileOutputStream fos = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
				    String orders = "";
					for(int i = 0; i < gv.getURL_left_order().length; i++){
						if(gv.getURL_left_order()[i] == null) break;
						if(orders == "") orders = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
						else orders = orders + "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
					}
					fos.write(orders.getBytes());
				    //Закрываем файл
				    fos.close();
				}
			}
			catch (FileNotFoundException e) 
		    {
		    } catch (IOException e) 
		    {
		    	e.printStackTrace();
		    }
		}
		
		/**
		 * No extra instance state is kept here. The wait state lives in gv and the OrderWaitData
		 * preferences.
		 */
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			// Always call the superclass so it can restore the view hierarchy
			super.onRestoreInstanceState(savedInstanceState);
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// Always call the superclass so it can save the view hierarchy state
			super.onSaveInstanceState(outState);
		}
}
