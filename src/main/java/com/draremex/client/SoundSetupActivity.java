/*
 * Lists five sound events in order: new order, assigned order, new message, new reserved order and
 * lost server connection. Tapping an event's name previews the sound currently stored at that
 * index in the shared sound list. Tapping its setup icon opens SoundSelectActivity with that index
 * as id_sound. Save only closes the screen; this screen does not write the list to storage.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.data.Global_vars;

public class SoundSetupActivity extends Activity {


Global_vars gv;
private static MediaPlayer mp;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.sound_list_layout);
	
	gv = (Global_vars)getApplicationContext();
	
    TextView sound_list_text1 = (TextView)findViewById(R.id.sound_list_text);
    sound_list_text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*18/100);
    Button btn_save = (Button) findViewById(R.id.btn_save); btn_save.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
	
	// The array position of each label is the index passed as id_sound, matching the slot numbers
	// 0 to 4 used by SoundSelectActivity.
	String [] sound_list_text = {		
		getResources().getString(R.string.t_new_order),
        getResources().getString(R.string.t_assign_order),
        getResources().getString(R.string.t_new_message),
        getResources().getString(R.string.t_new_rsrvd_order),
        getResources().getString(R.string.t_no_server_connection)
	 };
        
    LinearLayout sound_list = (LinearLayout)findViewById(R.id.sound_list);
    for (int i = 0; i < sound_list_text.length; i++) {
    	LayoutInflater inflater = (LayoutInflater) MenuActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View new_view = inflater.inflate(R.layout.sound_list_item, null);

    	TextView sound_name = (TextView)new_view.findViewById(R.id.sound_name);
    	sound_name.setText(sound_list_text[i]);
    	sound_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
    	// A final copy of the loop index is needed so both listeners can use it.
    	final int id = i;
    	sound_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Any exception during preview, including a failed player creation, is caught and
				// ignored.
				try {
					AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					float currentVolume = (float) amanager.getStreamVolume(AudioManager.STREAM_RING) / amanager.getStreamMaxVolume(AudioManager.STREAM_RING);
					
					// The previous player is stopped and released before the next preview starts.
					if(mp != null && mp.isPlaying()){		
						mp.stop();					
					}
					if(mp != null){    							
						mp.release();
						mp = null;  // Освобождение ресурсов
					}
		        		
					// Reads the shared list, so a sound picked in SoundSelectActivity is heard
					// here right away.
					mp = MediaPlayer.create(SoundSetupActivity.this, gv.getSound_list().get(id));
					mp.setVolume(currentVolume, currentVolume);
					mp.start();
				} catch (Exception e) {
							
				}
			}
		});
    	
    	ImageView sound_setup = (ImageView)new_view.findViewById(R.id.sound_setup);
    	sound_setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// REORDER_TO_FRONT brings an existing SoundSelectActivity to the top instead of
				// adding another copy.
				Intent intent = new Intent(SoundSetupActivity.this, SoundSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("id_sound", id);
				startActivity(intent);
			}
		});
    	sound_list.addView(new_view, i, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}

@Override
protected void onResume() {
	MenuActivity.writeLastActivity(getBaseContext(), SoundSetupActivity.class);
	super.onResume();
}

public void btn_save(View view) {
	finish();	
}

}
