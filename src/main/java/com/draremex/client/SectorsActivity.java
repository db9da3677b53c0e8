/*
 * Lists sectors and waiting places from the shared Global_vars sectors array. While the screen is
 * open it asks for area data by setting an HTTP interval and a get_car_line_areas URL fragment,
 * and it rebuilds the list once a second through the same thread-and-Handler loop. The rebuild can
 * narrow the list by the typed search name. Tapping a row, or the exit button, opens a yes/no
 * dialog, and "yes" stores a set_car_line URL fragment in Global_vars. Leaving by back, by the
 * tracker button or because of a new order clears the area request. onDestroy restores the normal
 * request interval.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SectorsActivity extends Activity {
	Global_vars globalVars;
	Handler handelr;
	Thread timer;
	boolean active = true;
	/**
	 * Position of the last tapped row within the list as shown, which may be filtered;
	 * onPrepareDialog reads it.
	 */
	int id_list = 0;
	int dialog_type = 0; //0 - встать в сектор, 1 - покинуть сектор, 2 - покинуть выбранный сектор
	/**
	 * Id passed to showDialog; onCreateDialog and onPrepareDialog handle only this id.
	 */
	final int DIALOG_EXIT = 1;
	/**
	 * Column 0 id of the chosen row, set in onPrepareDialog and sent as id_area when "yes" is
	 * pressed.
	 */
	String id_sector_select = "0";
	/**
	 * Rows currently shown: either the filtered rows or the same array as the global list.
	 * checkAndUpdate rebuilds it each tick.
	 */
	String[][] sectors_list = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sectors_layout);       
        globalVars = (Global_vars)getApplicationContext();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Button btn_exit_sector = (Button) findViewById(R.id.btn_exit_sector);
        
        if(globalVars.getStyle_light() == 1){
            LinearLayout LL_Sectors = (LinearLayout)findViewById(R.id.LL_Sectors);
            LL_Sectors.setBackgroundResource(R.drawable.background_white);
            btn_exit_sector.setBackgroundResource(R.drawable.button_style_w);
            btn_exit_sector.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_finish, 0, 0, 0);
    		btn_exit_sector.setTextColor(Color.BLACK);
            
            Button btn_tracker_secrot = (Button) findViewById(R.id.btn_tracker_secrot);
            btn_tracker_secrot.setBackgroundResource(R.drawable.button_style_w);
        }
        
        if(globalVars.getBtn_exit_car_line().equals("f")){
        	btn_exit_sector.setVisibility(View.GONE);
        }
        
        btn_exit_sector.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*14/100);
        
        EditText editSectorName = (EditText)findViewById(R.id.editSectorName);
        
        // Keeps the keyboard hidden when the screen opens, even though a search field may be
        // shown.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        //если списока мест меньше 10, то строка поиска не нужна :)
        if((globalVars.getSectors_list() == null) || ((globalVars.getSectors_list()!=null) && (globalVars.getSectors_list().length < 10))){
        	editSectorName.setVisibility(View.GONE);
        }
        
        Button btn_tracker_secrot = (Button) findViewById(R.id.btn_tracker_secrot);
    	if(!globalVars.isTracker_on()){
    		btn_tracker_secrot.setVisibility(View.GONE);
    	}
        
        // Drops old rows, so the list stays empty until fresh area data is stored.
        globalVars.setSectors_list(null);
		checkAndUpdate();
        
        handelr = new Handler() {
	          public void handleMessage(Message msg) {
	        	  checkAndUpdate();
	        	  check_service();
	          }
        };
	    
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
		
		// A 1000 ms request interval while this screen is open; onDestroy sets it back.
		globalVars.setHttp_timer(1000);
		globalVars.setURL_get_car_line_areas("&get_car_line_areas=1");//получить сектора
		
		//список секторов
        ListView listSectors = (ListView)findViewById(R.id.listSectors);
        listSectors.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Column 3 other than "0" marks a sector, which opens the leave-selected dialog
	        	// (type 2). Anything else, including a missing row, opens the join dialog (type
	        	// 0).
	        	id_list = position;
	        	String[][] sectors_list = SectorsActivity.this.sectors_list;
	        	//проверяем сектор или место ожидания
	        	if((sectors_list!=null) && (sectors_list[id_list] != null) && (sectors_list[id_list][3] != null) && (!sectors_list[id_list][3].equals("0"))){
	        		dialog_type = 2;
	        	}else{
	        		dialog_type = 0;
	        	}
	        	// When the exit button is configured as "f", tapping a sector shows nothing, while
	        	// tapping a waiting place still shows the join dialog.
	        	if(!((dialog_type == 2) && (globalVars.getBtn_exit_car_line().equals("f")))){
	        		showDialog(DIALOG_EXIT);
	        	}
	        }
        });
        
        listSectors.setOnItemLongClickListener(new OnItemLongClickListener() {
        	
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
        		// The position indexes the rows shown, which the search may filter; SectorsInfo reads the full list.
        		for(int i=0; i < globalVars.getSectors_list().length; i++){
        			// Matches by column 0 id. If ids repeat, the last match wins. If none match,
        			// the stored index is left unchanged.
        			if(globalVars.getSectors_list()[i][0].equals(sectors_list[position][0])) globalVars.setId_sector_list(i);
        		}
        		Intent intent = new Intent(SectorsActivity.this, SectorsInfo.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	startActivity(intent);
	        	
				// Returns false, so the long click is reported as not consumed.
				return false;
        	}
        });
        
        //стар сервиса
        if(globalVars.getWork_service()==0){
    		Intent intent = new Intent(this, ServiceAction.class);
    		startService(intent);
        }
    }

	/**
	 * Same 10-second watchdog as in the rating screen: it restarts ServiceAction only while
	 * work_application is 1.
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
	
	public void onDestroy(){
		active = false;
		try {   
			// The stored request timer is in seconds, so "7" gives 7000 ms; a null or non-numeric
			// value falls back to 5000 ms.
			globalVars.setHttp_timer(Integer.parseInt(globalVars.getRequest_timer())*1000);
		} catch( NumberFormatException nfe ) {
			globalVars.setHttp_timer(5000); //5 seconds
		}
		super.onDestroy();
	}
	
	private void checkAndUpdate() {
		sectors_list = null;
		ListView listSectors = (ListView) findViewById(R.id.listSectors);
		EditText editSectorName = (EditText)findViewById(R.id.editSectorName);
		
		//проверка слов в поиске имени
		String str = editSectorName.getText().toString();
		
		// Two passes over the list: the first counts matches to size the array, the second fills
		// it. A name matches if it starts with the search text and is longer, or equals it,
		// ignoring case. So "ce" matches "Center" and "CE" but not "C".
		if((globalVars.getSectors_list() != null) && (str.length() > 0)){	
			int list_size = 0;
	    	
			for(int i=0; i < globalVars.getSectors_list().length; i++){
				if((str.length() < globalVars.getSectors_list()[i][1].length()) && (globalVars.getSectors_list()[i][1].substring(0,str.length()).equalsIgnoreCase(str))){
					list_size++;
				}else if(globalVars.getSectors_list()[i][1].equalsIgnoreCase(str)){
					list_size++;
				}
			}
	    	if(list_size >0){
	    		sectors_list = new String[list_size][];
	    		list_size =0;
		    	for(int i=0; i < globalVars.getSectors_list().length; i++){
		    		if((str.length() < globalVars.getSectors_list()[i][1].length()) && (globalVars.getSectors_list()[i][1].substring(0,str.length()).equalsIgnoreCase(str))){
	    				sectors_list[list_size]= globalVars.getSectors_list()[i];
	    				list_size++;
	    			}else if(globalVars.getSectors_list()[i][1].equalsIgnoreCase(str)){
	    				sectors_list[list_size]= globalVars.getSectors_list()[i];
	    				list_size++;
	    			}
	    		}
	    	}
	    }
		
		// An empty search, or a search with no matches, shows the full list rather than an empty
		// one.
		if(sectors_list == null){
			sectors_list = globalVars.getSectors_list();
		}
		
		updateSectorsList(listSectors, sectors_list);
		check_my_order();
				
		// When a new order arrives, the loop and the area request stop, and OrderActivity opens
		// with the new-order tab flag set.
		if(globalVars.getNew_order()){
			globalVars.setNew_order(false);
			globalVars.setTab_new_order(true);
			active = false;
			
			// The empty fragment stops the sector requests.
			globalVars.setURL_get_car_line_areas(""); //остановка потока запроса сектов
			Intent intent = new Intent(SectorsActivity.this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}
	}
	
	private void check_my_order(){
		if((globalVars.getOrder_assigned() != null) && (globalVars.getUpdate_http()==true)){
			globalVars.setUpdate_http(false);
			if((globalVars.getOrder_assigned()[0].length > 13) && (globalVars.getOrder_assigned()[0][13] != null)){
				if(globalVars.getOrder_assigned()[0][13].equals("1")){
					Intent intent = new Intent(SectorsActivity.this, Dialog_order_accept_adv.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					SectorsActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(SectorsActivity.this, Dialog_order_accept.class)
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					SectorsActivity.this.startActivity(intent);
				}
			}else{
				Intent intent = new Intent(SectorsActivity.this, Dialog_order_accept.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				SectorsActivity.this.startActivity(intent);
			}
		}
	}
		
	private void updateSectorsList(ListView listSectors, String[][] sectors_list){
		if(sectors_list != null){
			ArrayList<HashMap<String, Object>> myBooks; 
			myBooks= new ArrayList<HashMap<String, Object>>();
		
			HashMap<String, Object> map;
			String price;
			String BOOKKEY = "bookname";
			String PRICEKEY = "bookprice";
			for (int i = 0; i < sectors_list.length; i++) {
				//проверяем сектор или место ожидания
				if(Integer.parseInt(sectors_list[i][3])==0){
					//место
					price = sectors_list[i][2];
				}else{
					//сектор
					price = getString(R.string.t_you)+" "+sectors_list[i][3]+ getString(R.string.t_of) + " "+sectors_list[i][2];
				}
					
				map = new HashMap<String, Object>();
				map.put(BOOKKEY, sectors_list[i][1]);
				map.put(PRICEKEY, price);
				myBooks.add(map);
			}
			int style_list_order = R.layout.list_order;
			if(globalVars.getStyle_light() == 1){
				style_list_order = R.layout.list_order_white;
			}
			
			SimpleAdapter adapter = new SimpleAdapter(this, myBooks, style_list_order,
				new String[] { BOOKKEY, PRICEKEY }, new int[] { R.id.text1,
						R.id.text2 }){
				// Each row view is resized from the shared text size; for example, 100 gives 23
				// and 20 sp.
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					
					TextView text1 = (TextView) view.findViewById(R.id.text1);
					text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*23/100);

					TextView text2 = (TextView) view.findViewById(R.id.text2);
					text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, globalVars.getTextSize()*20/100);
					
					return view;
				};
			};
			
			// The scroll position is saved before the adapter is replaced and restored after, so
			// the once-a-second rebuild does not jump the list to the top.
			int index = listSectors.getFirstVisiblePosition();
		    View v = listSectors.getChildAt(0);
		    int top = (v == null) ? 0 : v.getTop();

		    listSectors.setAdapter(adapter);
			listSectors.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listSectors.setSelectionFromTop(index, top);
		}else{
			// With no data, the adapter is removed and the list shows no rows.
			listSectors.setAdapter(null);
		}
	}
  
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Brings the menu to the front, stops the loop and clears the area request before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(SectorsActivity.this, MenuActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			
        	active = false;
        	globalVars.setURL_get_car_line_areas("");
			finish();
			
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } 
	
	public void btn_exit_sector_Click(View v) {
		// Type 1 asks to leave the current sector, with no row or id involved.
		dialog_type = 1;
		showDialog(DIALOG_EXIT);
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_EXIT) {
			// Создаем диалоговое окно
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			// Задаем заголовок
			adb.setTitle(R.string.t_ask_set_sector);
			// сообщение
			adb.setMessage("Sector");
			// иконка
			adb.setIcon(android.R.drawable.ic_dialog_info);
			// Задаем положительную кнопку
			adb.setPositiveButton(R.string.btn_yes, myClickListener);
			// Устанавливаем отрицательную кнопку
			adb.setNegativeButton(R.string.btn_no, myClickListener);
			
			// Built once for DIALOG_EXIT; the "Sector" text and the title are replaced in
			// onPrepareDialog before each showing.
			dialog = adb.create();
			
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// If the tapped row is missing or has no name, id_sector_select keeps its earlier value.
		// For type 2, the title also stays as it was.
		if (id == DIALOG_EXIT) {
			//проверяем выйти или встать в сектор
			//встать в сектор
			if(dialog_type == 0){
				((AlertDialog) dialog).setTitle(R.string.dlg_stay_sector);
				if((sectors_list != null) && (sectors_list[id_list] != null) && (sectors_list[id_list][1] !=null)){
					((AlertDialog) dialog).setMessage(sectors_list[id_list][1]);
					id_sector_select = sectors_list[id_list][0];
				}
			}else if(dialog_type == 1){
				//покинуть сектор
				((AlertDialog) dialog).setTitle(R.string.dlg_leave_sector);
				((AlertDialog) dialog).setMessage("");
			}else if(dialog_type == 2){
				//покинуть выбранный сектор
				if((sectors_list != null) && (sectors_list[id_list] != null) && (sectors_list[id_list][1] !=null)){
					id_sector_select = sectors_list[id_list][0];
					((AlertDialog) dialog).setTitle(R.string.dlg_leave_from_sector);
					((AlertDialog) dialog).setMessage(sectors_list[id_list][1]);
				}
			}
		}
	}
	
	// Обрабатываем нажатие кнопки
	android.content.DialogInterface.OnClickListener myClickListener = new android.content.DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Положительная кнопка
			case Dialog.BUTTON_POSITIVE:
				// For id "15", "yes" stores "&set_car_line=1&id_area=15" for type 0,
				// "&set_car_line=2" for type 1, and "&set_car_line=4&id_area=15" for type 2; "no"
				// stores nothing.
				if(dialog_type == 0){
					//встать в сектор
					globalVars.setURL_set_car_line("&set_car_line=1"+"&id_area="+id_sector_select);
				}else if(dialog_type == 1){
					//выйти из сектора
					globalVars.setURL_set_car_line("&set_car_line=2");
				}else if(dialog_type == 2){
					//выйти из выбранного сектора
					globalVars.setURL_set_car_line("&set_car_line=4"+"&id_area="+id_sector_select);
				}
				
				break;
			// Негативная кнопка
			case Dialog.BUTTON_NEGATIVE:
				break;
			}
		}
	};
	
	public void btn_tracker_secrot_Click(View v){
		// Stops the loop and the area request before switching to TrackerActivity, as the back key
		// does.
		active = false;
    	globalVars.setURL_get_car_line_areas("");
		Intent intent = new Intent(SectorsActivity.this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	startActivity(intent);
		finish();
	}
	
	public void onResume(){
    	MenuActivity.writeLastActivity(getBaseContext(), SectorsActivity.class);
    	super.onResume();
    }
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
