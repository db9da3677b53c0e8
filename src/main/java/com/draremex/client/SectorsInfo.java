/*
 * Shows the vehicles in the currently selected sector as rows of car icons and refreshes them once
 * a second. onCreate works out how many icons fit on one row and starts a background thread. That
 * thread posts an empty message every second to a Handler built on the UI thread, and the Handler
 * calls checkAndUpdate. checkAndUpdate rebuilds all rows from the shared Global_vars area data,
 * updates the title with vehicle counts, and jumps to OrderActivity when a new order is flagged.
 * The Back key and onDestroy clear active to stop the loop; Back also empties the sector-info
 * query kept in Global_vars.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.util.concurrent.TimeUnit;

public class SectorsInfo extends Activity {

Global_vars gv;


/**
 * Icons per row; the initial 5 is replaced in onCreate by the width-based value, and
 * checkAndUpdate uses it to decide where rows break.
 */
public static int count = 5;//в строке выводим 5 авто, далее вставляем строку и продолжаем

/**
 * Set in onCreate and read by every checkAndUpdate call; insertPoint is the container that
 * receives the icon rows.
 */
public static LayoutInflater inflater = null;
public static ViewGroup insertPoint;

Thread timer;
Handler handelr;
/**
 * Checked by the timer thread before each sleep; cleared by the Back key and onDestroy.
 */
boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sectors_info_layout);

        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        insertPoint = (ViewGroup) findViewById(R.id.sector_info);	
        
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth without allocating the bitmap, so the icon width is
        // read cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.car_info, options);
        
       
        
        float faktor = Resources.getSystem().getDisplayMetrics().density;
        //image_width иконки меняется при разных разрешениях, его длина и есть ширина!
        float image_width = options.outWidth*faktor +6*faktor;
    
         // Truncating division: a 720-pixel screen with 92-pixel icons gives count 7.
         count = (int) (screenWidth/image_width);
       
        gv = (Global_vars)getApplicationContext();
        
        // Style value 1 switches the screen to a white background with black title text.
        if (gv.getStyle_light()==1){
        	LinearLayout LL_SectorInfo = (LinearLayout) findViewById(R.id.LL_SectorInfo);
        	LL_SectorInfo.setBackgroundResource(R.drawable.background_white);
        	TextView t1_tracker = (TextView) findViewById(R.id.t1_tracker);
        	t1_tracker.setTextColor(Color.BLACK);
        }

        // Created on the UI thread, so handleMessage and checkAndUpdate run there and can touch
        // views, even though messages come from the timer thread.
        handelr = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
        		checkAndUpdate();
        	}
        };
        timer = new Thread( new Runnable()
        {
        	@Override
        	public void run()
        	{
        		// Loops until active is cleared by the back key or onDestroy, posting one refresh
        		// after each one-second sleep.
        		while(active)
        		{
        			try
        			{
        				TimeUnit.SECONDS.sleep(1);
        			} catch (InterruptedException e)
        			{
        				e.printStackTrace();
        			}
        			// The message is sent after the sleep without re-checking active, so one more
        			// refresh can arrive after active has been cleared.
        			handelr.sendEmptyMessage(0);
        		}
        	}
        });
        timer.start();
        
        // пишем имя сектора
        TextView t1_tracker = (TextView) findViewById(R.id.t1_tracker);
        // Each sectors_list row holds the sector id at index 0 and its display name at index 1,
        // selected by getId_sector_list.
        t1_tracker.setText(gv.getSectors_list()[gv.getId_sector_list()][1]);
        
        // Stores a query fragment for the selected sector's area info in Global_vars; the Back key
        // resets it to an empty string.
        gv.setURL_sector_info("&get_areas_info=1&id_area="+gv.getSectors_list()[gv.getId_sector_list()][0]);
    }


/**
 * Back stops the refresh loop, clears the sector query and closes the screen; every other key goes
 * to the default handling.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean result=false;
	if (keyCode == KeyEvent.KEYCODE_BACK){	
		active = false;
		gv.setURL_sector_info("");
		finish();
		result=true;
	}else{
		result =super.onKeyDown(keyCode, event);
	}
	return result;
}

public void onDestroy(){
	active = false;
	super.onDestroy();
}

/**
 * Runs on each timer tick and does nothing while the sector list is null.
 */
private void checkAndUpdate()
{
	if (gv.getSectors_list() != null ){
		
		// All rows are dropped and rebuilt on every tick, so no view state survives between
		// refreshes.
		insertPoint.removeAllViews();
		
		LinearLayout new_linear = new LinearLayout(this);  
		new_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		new_linear.setOrientation(LinearLayout.HORIZONTAL);
		new_linear.setGravity(Gravity.CENTER);
		
	// Insert position of the next icon within the current row; it resets to 0 whenever a new row
	// starts.
	int count_t=0;
	String name_sector = gv.getSectors_list()[gv.getId_sector_list()][1];
	
	int i_sector = 0; //количество авто в секторе
	int count_all = 0; //количество авто всего
	
	
	// With no area data, no rows are built and the title shows the sector name followed by [0].
	if (gv.getAreas_info() != null){
		count_all = gv.getAreas_info().length;
		        // The first row is attached before the loop, so icons added to new_linear appear
		        // in it.
		        insertPoint.addView(new_linear);
				
				for (int i = 0; i<count_all; i++){// цикл по авто, если fl=0 (не в сектор) и (order_status=0) ,т.е. в свободном
					// Entries whose field 1 is "0" get a coloured icon: yellow when field 3 is
					// "1", otherwise green when field 2 is "0", otherwise red when field 2 is "1"
					// to "5". Entries with any other field-2 value get no icon.
					if ((gv.getAreas_info()[i].length >1) && (gv.getAreas_info()[i][1].equals("0"))){

						if ((gv.getAreas_info()[i].length >3) && (gv.getAreas_info()[i][3] != null) && (gv.getAreas_info()[i][3].equals("1"))){
							
							RelativeLayout t_new_view = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
							TextView callsign = (TextView)t_new_view.findViewById(R.id.call);
							callsign.setText(gv.getAreas_info()[i][0]);
				        	
				        	ImageView car = (ImageView)t_new_view.findViewById(R.id.car);
				        	car.setImageResource(R.drawable.car_info_yellow);
				        	
				        	new_linear.addView(t_new_view,count_t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				        	count_t++;
						}else{
							if ((gv.getAreas_info()[i].length >2) && (gv.getAreas_info()[i][2] != null) && (gv.getAreas_info()[i][2].equals("0"))){
								
								RelativeLayout t_new_view = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
								TextView callsign = (TextView)t_new_view.findViewById(R.id.call);
								callsign.setText(gv.getAreas_info()[i][0]);
					        	
					        	ImageView car = (ImageView)t_new_view.findViewById(R.id.car);
					        	car.setImageResource(R.drawable.car_info_green);
					        	
					        	new_linear.addView(t_new_view,count_t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					        	count_t++;
							}else{
										if ((gv.getAreas_info()[i].length >=3) && (gv.getAreas_info()[i][2] != null) && ((gv.getAreas_info()[i][2].equals("1")) ||
												(gv.getAreas_info()[i][2].equals("2")) || (gv.getAreas_info()[i][2].equals("3")) || 
												(gv.getAreas_info()[i][2].equals("4")) || (gv.getAreas_info()[i][2].equals("5")   ))){
										
											RelativeLayout t_new_view = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
											TextView callsign = (TextView)t_new_view.findViewById(R.id.call);
											callsign.setText(gv.getAreas_info()[i][0]);
								        	
								        	ImageView car = (ImageView)t_new_view.findViewById(R.id.car);
								        	car.setImageResource(R.drawable.car_info_red);
								        	
								        	new_linear.addView(t_new_view,count_t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								        	count_t++;
										}
							}
						}
					}else{//то есть не датчиком
						// Entries whose field 1 is not "0" keep the layout's default car icon and
						// always get a tile.
						RelativeLayout t_new_view = (RelativeLayout) inflater.inflate(R.layout.car_info_layout, null);
						TextView callsign = (TextView)t_new_view.findViewById(R.id.call);
						callsign.setText(gv.getAreas_info()[i][0]);
			        	
			        	new_linear.addView(t_new_view,count_t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			        	count_t++;
			        	
			        	// Records one past the index of the latest such entry, not a running
			        	// count. For example, if those entries sit at indexes 0, 1 and 2, the
			        	// result is 3.
			        	i_sector = i + 1;
					}

					// Row breaks follow the entry index i, not the number of icons drawn, so
					// skipped entries still use up row slots. With count 5, a new row starts after
					// i = 4, 9, and so on.
					if (((i+1)%count)==0){
						count_t=0;
						new_linear = new LinearLayout(this);  
						new_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						new_linear.setOrientation(LinearLayout.HORIZONTAL);
						new_linear.setGravity(Gravity.CENTER);
						insertPoint.addView(new_linear);
					}
					
				}
			}
			//цифра- количество авто в текущем секторе
			TextView t1_tracker = (TextView) findViewById(R.id.t1_tracker);
			// The title becomes, for example, "Name [3/12]" when i_sector is set, or "Name[12]"
			// (no space) otherwise.
			if (i_sector > 0){
				name_sector= name_sector + " [" + String.valueOf(i_sector) + "/" + String.valueOf(count_all)+ "]";
			}else{
				name_sector= name_sector + "[" + String.valueOf(count_all)+ "]";
			}
			t1_tracker.setText(name_sector);

			// The flag is reset and the order tab flag set before OrderActivity is started, so the
			// redirect happens once per new order.
			if (gv.getNew_order()){	// если пришел заказ, переключаемся сразу на него
				gv.setNew_order(false); gv.setTab_new_order(true);
				Intent intent = new Intent(SectorsInfo.this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
	}
}


@Override
public void onResume() {
	// Passes this class to MenuActivity.writeLastActivity each time the screen comes to the
	// foreground.
	MenuActivity.writeLastActivity(getBaseContext(), SectorsInfo.class);
	super.onResume();
}



}
