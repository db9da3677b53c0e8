/*
 * Lets the user pick the sound for one event slot, chosen by the id_sound extra. The choices are
 * one "standard" entry plus raw resources sound1 to sound55. Tapping a row turns its radio marker
 * on and every other row's off, writes the choice into the shared sound list at id_sound at once,
 * and previews it through a static MediaPlayer. Back puts back the value captured at startup. Save
 * writes the whole sound list to a private file, one resource id per line, and closes.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundSelectActivity extends Activity {
	
	Global_vars gv;
	int id_sound = 0;
	/**
	 * Filled by name lookup of sound1 to sound55 in the raw folder; getIdentifier returns 0 for
	 * any name it cannot find.
	 */
	int sounds [] = new int [55];
	/**
	 * Static, so one preview player is shared by all instances and is released before each new
	 * preview.
	 */
	private static LinearLayout sound_select_list;
	private static MediaPlayer mp;
	
	/**
	 * The slot's value on entry, restored by the Back key because clicks change the shared list
	 * right away.
	 */
	int current_sound = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sound_select_layout);
        
        gv = (Global_vars)getApplicationContext();

        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the slot stays 0; the standard-sound mapping below covers slots 0 to
			// 4.
			id_sound = extras.getInt("id_sound"); //  0= новый заказ, 1= всосан, 2=новое сообщение
		}
        
		
		for (int i = 0; i < sounds.length; i++) {
			sounds[i] = getResources().getIdentifier("sound"+(i+1), "raw", getPackageName());
		}
		
	
		sound_select_list = (LinearLayout)findViewById(R.id.sound_select_list);
        View t_new_view;
        // getSound_list must already hold an entry at index id_sound, or get throws.
        current_sound = gv.getSound_list().get(id_sound); 
        
        //---------стандартны---------//
        LayoutInflater inflater = (LayoutInflater) MenuActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        t_new_view = inflater.inflate(R.layout.sound_select_item, null);

    	TextView sound_name = (TextView)t_new_view.findViewById(R.id.sound_name);
    	sound_name.setText(getResources().getString(R.string.t_standart_sound));
    	sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);

    	ImageView sound_radio_button = (ImageView)t_new_view.findViewById(R.id.sound_radio_button);
    	// The standard row is marked only when the slot still holds that slot's built-in sound,
    	// for example neworder for slot 0.
    	if ((id_sound == 0)&&(gv.getSound_list().get(id_sound) == R.raw.neworder)){sound_radio_button.setTag("on"); sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);}
    	if ((id_sound == 1)&&(gv.getSound_list().get(id_sound) == R.raw.ordersapply)){sound_radio_button.setTag("on"); sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);}
    	if ((id_sound == 2)&&(gv.getSound_list().get(id_sound) == R.raw.message)){sound_radio_button.setTag("on"); sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);}
    	if ((id_sound == 3)&&(gv.getSound_list().get(id_sound) == R.raw.newprorder)){sound_radio_button.setTag("on"); sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);}
    	if ((id_sound == 4)&&(gv.getSound_list().get(id_sound) == R.raw.offline)){sound_radio_button.setTag("on"); sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);}
    	
    	t_new_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Visiting every child keeps exactly one row marked, and the "on"/"off" tag
		    	// mirrors the drawable.
		    	for (int i = 0; i < sound_select_list.getChildCount(); i++) {	
		    		if (sound_select_list.getChildAt(i).equals(v)){
		    			ImageView sound_radio_button = (ImageView)v.findViewById(R.id.sound_radio_button);
		    			sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
		    			sound_radio_button.setTag("on");
		    		}else{
		    			ImageView sound_radio_button = (ImageView)sound_select_list.getChildAt(i).findViewById(R.id.sound_radio_button);
		    			sound_radio_button.setBackgroundResource(R.drawable.radio_button_off);
		    			sound_radio_button.setTag("off");
		    		}
		    	}
				
		    	int play_sound=0;
				// Maps the slot to its built-in sound; any slot above 4 leaves play_sound at 0.
				switch (id_sound) {
				case 0:
					play_sound = R.raw.neworder;
					break;
				case 1:
					play_sound = R.raw.ordersapply;
					break;
				case 2:
					play_sound = R.raw.message;
					break;
				case 3:
					play_sound = R.raw.newprorder;
					break;
				case 4:
					play_sound = R.raw.offline;
					break;
				default:
					break;
				}
		    	
		    	gv.getSound_list().set(id_sound, play_sound);
		    	
		    	// сразу включаем
				AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				// Preview volume is the ring stream's fraction of its maximum, for example 5 of 7
				// gives about 0.71 on both channels.
				float currentVolume = (float) amanager.getStreamVolume(AudioManager.STREAM_RING) / amanager.getStreamMaxVolume(AudioManager.STREAM_RING);    			
				// The previous preview is stopped and released before a new player is created, so
				// only one player holds resources.
				if(mp != null && mp.isPlaying()){mp.stop();					
				}
				if(mp != null){mp.release();
					mp = null;  // Освобождение ресурсов
				}	        		
				mp = MediaPlayer.create(SoundSelectActivity.this, play_sound);
				mp.setVolume(currentVolume, currentVolume);
				mp.start();
			}
		});
    	// The standard row is inserted at index 0, which is why the raw sounds are added at i+1.
    	sound_select_list.addView(t_new_view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //---------звуки sound1..sound55 из ресурсов raw---------///
        for (int i = 0; i < sounds.length; i++) {
        	
        	LayoutInflater t_inflater = (LayoutInflater) MenuActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	t_new_view = t_inflater.inflate(R.layout.sound_select_item, null);

        	TextView t_sound_name = (TextView)t_new_view.findViewById(R.id.sound_name);
        	// Rows are labelled with the resource entry name, such as sound7.
        	t_sound_name.setText(getResources().getResourceEntryName(sounds[i]));
        	t_sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);

        	ImageView t_sound_radio_button = (ImageView)t_new_view.findViewById(R.id.sound_radio_button);
        	if (gv.getSound_list().get(id_sound) == sounds[i]){
        		t_sound_radio_button.setTag("on"); t_sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
        	}
        
        	// A final copy of the index is needed so the click listener can read it.
        	final int id_t = i;
        	t_new_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			    	for (int i = 0; i < sound_select_list.getChildCount(); i++) {	
			    		if (sound_select_list.getChildAt(i).equals(v)){
			    			ImageView sound_radio_button = (ImageView)v.findViewById(R.id.sound_radio_button);
			    			sound_radio_button.setBackgroundResource(R.drawable.radio_button_on);
			    			sound_radio_button.setTag("on");
			    		}else{
			    			ImageView sound_radio_button = (ImageView)sound_select_list.getChildAt(i).findViewById(R.id.sound_radio_button);
			    			sound_radio_button.setBackgroundResource(R.drawable.radio_button_off);
			    			sound_radio_button.setTag("off");
			    		}
			    	}
			    	
			    	// Stores the picked raw resource id for the slot; the change only reaches the
			    	// file when Save is pressed.
			    	gv.getSound_list().set(id_sound, sounds[id_t]);
			    	// сразу включаем
					AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					float currentVolume = (float) amanager.getStreamVolume(AudioManager.STREAM_RING) / amanager.getStreamMaxVolume(AudioManager.STREAM_RING);    			
					if(mp != null && mp.isPlaying()){mp.stop();					
					}
					if(mp != null){mp.release();
						mp = null;  // Освобождение ресурсов
					}		        		
					mp = MediaPlayer.create(SoundSelectActivity.this, sounds[id_t]);
					mp.setVolume(currentVolume, currentVolume);
					mp.start();
				}
			});
        	sound_select_list.addView(t_new_view, i+1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
		}
	}
	

    @Override
    protected void onResume() {
    	MenuActivity.writeLastActivity(getBaseContext(), SoundSelectActivity.class);  
    	super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Restores the slot's original sound, then passes the key on so the default Back
    		// handling still runs.
    		gv.getSound_list().set(id_sound, current_sound);
    		
    	} return super.onKeyDown(keyCode, event); 
    }
	
	public void btn_save(View view) {
		//сохраняем лист звуков
		try {
			// MODE_PRIVATE replaces any earlier contents of the file named by
			// getF_selected_sounds.
			FileOutputStream fos = openFileOutput(gv.getF_selected_sounds(), Context.MODE_PRIVATE);
			String sound = "";
			for (int i = 0; i < gv.getSound_list().size(); i++) {
				// The == test only matches the starting literal, so it is true only for the first
				// item; after that each value is joined with CRLF, for example values 7 and 9 give
				// "7\r\n9".
				if (sound == ""){
					sound = sound + String.valueOf(gv.getSound_list().get(i));
				}else{
					sound = sound + "\r\n"+ String.valueOf(gv.getSound_list().get(i));
				}
			}
			fos.write(sound.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
		}catch (IOException e) {
			e.printStackTrace();
		}
		
		finish();
	}
}
