/*
 * Builds the settings screen: one tab for order filters and display options, one for server
 * connection details. onCreate fills the widgets from the shared Global_vars application object
 * and SharedPreferences, then attaches listeners that write each change back to both at once. The
 * save button checks each server address against its key, using three character-based codes or a
 * sum over dotted-quad parts. On success it writes all settings as one pipe-separated line to a
 * private file and closes the screen. A promo-code dialog can fetch the six server fields from a
 * remote JSON answer on a background task and put them into the fields before saving.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isActive is a public static flag. It is set in onStart and cleared in onStop or just before a
 * successful save finishes the screen, so other classes can test it without holding a reference to
 * this activity.
 */
@SuppressWarnings("deprecation")
public class SetupActivity extends Activity {
	/**
	 * changeTextSize walks this host's tab widget, so it can only run after both tabs have been
	 * added in onCreate.
	 */
	TabHost mTabHost;	
	/**
	 * Shared settings holder. Every save path writes here as well as to SharedPreferences or the
	 * setup file, so the rest of the app sees a change without reloading it.
	 */
	Global_vars gv;
	CheckBox mapCheckBox;
	CheckBox ordersSwipeHideCheckBox;
	/**
	 * Assigned partway through onCreate. loadFilterSetup checks both spinners for null because it
	 * first runs before the autoget spinner exists.
	 */
	Spinner spinner_filter;
	Spinner spinner_autoget_orders_filter;
    SeekBar seek;
    TextView text_size_text;
	/**
	 * Written only by the lifecycle methods and btn_save_Click, never by other classes in the
	 * shown code.
	 */
	public static boolean isActive = false;
	/**
	 * Kept in a field so the promo success callback can dismiss the dialog. That callback runs
	 * after a background request, and the dialog may already be gone by then.
	 */
	private AlertDialog promoCodeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_layout);
		Log.i("SetupActivity", "onCreate");
		
		// The cast assumes the application object is a Global_vars; every settings read and write
		// in this class goes through it.
		gv=(Global_vars)getApplicationContext();		
		
		mapCheckBox = (CheckBox)findViewById(R.id.mapCheckBox);
		ordersSwipeHideCheckBox = (CheckBox)findViewById(R.id.ordersSwipeHideCheckBox);
		
        // The saved states are loaded before the listeners are attached, so the setChecked calls
        // here never trigger a save of the same value.
        loadMapSetup();
		loadSetupSwipeOrders();
		
        mapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetupActivity.this.saveMapSetup(isChecked);
			}
		});
        
        ordersSwipeHideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetupActivity.this.saveSetupSwipeOrders(isChecked);
			}
		});
		
    	// Light style: white background, black text on both buttons and on every label in the
    	// filter tab.
    	if(gv.getStyle_light()==1){
   	     	LinearLayout 	LL_Setup = (LinearLayout)findViewById(R.id.LL_Setup);
   	     	LL_Setup.setBackgroundResource(R.drawable.background_white);
   		
	     	Button 	btn_save  = (Button)findViewById(R.id.button1);
	     	btn_save.setBackgroundResource(R.drawable.button_style_w);
	     	btn_save.setTextColor(Color.BLACK);
	     	
   	     	Button 	btn_save2  = (Button)findViewById(R.id.button2);
   	     	btn_save2.setBackgroundResource(R.drawable.button_style_w);
	     	btn_save2.setTextColor(Color.BLACK);
	     	
	     	TextView t_radius	 = (TextView)findViewById(R.id.t_radius);
	 		t_radius.setTextColor(Color.BLACK);
	 		
	 		TextView t_autoget	 = (TextView)findViewById(R.id.t_autoget_orders_in_radius);
	 		t_autoget.setTextColor(Color.BLACK);

	 		TextView t_show_map	 = (TextView)findViewById(R.id.t_show_map);
	 		t_show_map.setTextColor(Color.BLACK);

			TextView t_hide_orders_using_swipe	 = (TextView)findViewById(R.id.t_hide_orders_using_swipe);
			t_hide_orders_using_swipe.setTextColor(Color.BLACK);

	 		TextView t_new_order_window_delay	 = (TextView)findViewById(R.id.t_new_order_window_delay);
	 		t_new_order_window_delay.setTextColor(Color.BLACK);

	 		TextView t_select_sound	 = (TextView)findViewById(R.id.t_select_sound);
	 		t_select_sound.setTextColor(Color.BLACK);
	 		
	 		TextView t_text_size	 = (TextView)findViewById(R.id.t_text_size);
	 		t_text_size.setTextColor(Color.BLACK);
	 		
	 		// Only the map checkbox gets the white drawable; the swipe checkbox keeps the layout's
	 		// default look.
	 		mapCheckBox.setButtonDrawable(R.drawable.checkbox_style_white);
    	}

		// setup() must be called before addTab when a TabHost is found by id rather than hosted by
		// a TabActivity.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		
		// Tab order matters: the filter tab is index 0 and the server tab is index 1, which the
		// check below relies on.
		setupTab(new TextView(this), getString(R.string.tab_filter),R.id.tab1, R.drawable.ic_tab_filter);
		setupTab(new TextView(this), getString(R.string.tab_server),R.id.tab2, R.drawable.ic_tab_server);
		
		// Any missing connection field, or a pending link registration, means the app cannot run
		// yet. The screen opens on the server tab and shows the exit buttons, since onKeyDown
		// swallows Back.
		if(gv.getS_ip_address() == null || gv.getS_ip_address().equals("") ||
		   gv.getS_key()        == null || gv.getS_key().equals("") ||
		   gv.getS_login()      == null || gv.getS_login().equals("") ||
		   gv.getS_pass()       == null || gv.getS_pass().equals("") ||
		   gv.getRegister_by_link()){
			
			mTabHost.setCurrentTab(1);

			// Both tabs get an exit button, so the user can quit from either tab without entering
			// valid settings.
			Button buttonExit = (Button) findViewById(R.id.buttonExit);
			buttonExit.setVisibility(View.VISIBLE);
			buttonExit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					exitApp();
				}
			});

			Button buttonExit2 = (Button) findViewById(R.id.buttonExit2);
			buttonExit2.setVisibility(View.VISIBLE);
			buttonExit2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					exitApp();
				}
			});
		}
		
		// Both servers' addresses and keys, plus login and password, are copied from gv so the
		// user edits the current values.
		EditText editIpAddress = (EditText)findViewById(R.id.editIpAddress);
		editIpAddress.setText(gv.getS_ip_address());
		
		EditText editKey = (EditText)findViewById(R.id.editKey);
	    editKey.setText(gv.getS_key());

		EditText editIpAddress2 = (EditText)findViewById(R.id.editIpAddress2);
		editIpAddress2.setText(gv.getS_ip_address2());

		EditText editKey2 = (EditText)findViewById(R.id.editKey2);
		editKey2.setText(gv.getS_key2());
	    
		EditText editLogin = (EditText)findViewById(R.id.editLogin);
		editLogin.setText(gv.getS_login());
		
		EditText editPass = (EditText)findViewById(R.id.editPass);
		editPass.setText(gv.getS_pass());
		
		EditText editSoundPath = (EditText)findViewById(R.id.editSoundPath);
		// Falls back to a default sound folder before the path is shown and later saved.
		if(gv.getS_sound_path()=="") gv.setS_sound_path("/sdcard/sound/");
		editSoundPath.setText(gv.getS_sound_path());
		
        // Empty fields are switched to plain text input; filled fields keep whatever input type
        // the layout declares.
        if (editIpAddress.getText().toString().equals("")) {
            editIpAddress.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        
		if (editKey.getText().toString().equals("")) {
			editKey.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		if (editIpAddress2.getText().toString().equals("")) {
			editIpAddress2.setInputType(InputType.TYPE_CLASS_TEXT);
		}

		if (editKey2.getText().toString().equals("")) {
			editKey2.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	     
        if (editPass.getText().toString().equals("")) {
            editPass.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        
        // Once a field is emptied it switches to plain text input. Nothing switches it back when
        // text is typed again, and the same pattern repeats for each field below.
        editIpAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {	
				if (editIpAddress.getText().toString().length() == 0) {
					editIpAddress.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
        
        editKey.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {	
				if (editKey.getText().toString().length() == 0) {
					editKey.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		editIpAddress2.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (editIpAddress2.getText().toString().length() == 0) {
					editIpAddress2.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		editKey2.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (editKey2.getText().toString().length() == 0) {
					editKey2.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		editPass.addTextChangedListener(new TextWatcher() {
    		@Override
    		public void afterTextChanged(Editable s) {	
				if (editPass.getText().toString().length() == 0) {
					editPass.setInputType(InputType.TYPE_CLASS_TEXT);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		    
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
        // Parallel arrays: spinner position i stores radius_values[i]. Position 0 shows the
        // infinity sign and stores 0; every other label gets the km unit appended, so "2" is shown
        // as "2 " followed by the unit string.
        final String[] radius_labels = {"\u221E", "0.5", "1", "2", "3", "4", "5", "10"};
        final double[] radius_values = {0, 0.5, 1, 2, 3, 4, 5, 10};
		int index;
		for (index = 0; index < radius_labels.length; ++index) {
			if(index != 0) radius_labels[index] = radius_labels[index] + " " + getString(R.string.t_km);
	    }
        
        ArrayAdapter<String> adapter;
        if(gv.getStyle_light()==1)
        	adapter = new ArrayAdapter<String>(this, R.layout.spinner_black, radius_labels);
        else
        	adapter = new ArrayAdapter<String>(this, R.layout.spinner, radius_labels);

	    // The closed spinner uses the style-specific layout, while the open drop-down list always
	    // uses the platform item layout.
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	    spinner_filter = (Spinner)findViewById(R.id.spinner_filter);
	    spinner_filter.setAdapter(adapter);
	    
	    if(gv.getStyle_light()==1){
	    	spinner_filter.setBackgroundResource(R.drawable.spinner_style_white);
	    }
	    
	    spinner_filter.setPrompt(getString(R.string.t_select_radius));
	    // At this point spinner_autoget_orders_filter is still null, so only the radius spinner is
	    // positioned. Both saved values are still pushed into gv.
	    loadFilterSetup();
	    spinner_filter.setOnItemSelectedListener(new OnItemSelectedListener() {
	                @Override
	                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int i = spinner_filter.getSelectedItemPosition();
	                    saveFilterSetup(i, radius_values[i], false);
	                }

	                @Override
	                public void onNothingSelected(AdapterView<?> arg0) {
	                }
	        });

	        // Same layout as the radius arrays: position 0 shows a dash and stores 0, and the
	        // others get the km unit.
	        final String[] autoget_orders_labels = {"\u2014", "0.1", "0.2", "0.5", "1", "2", "5", "10"};
	        final double[] autoget_orders_values = {0, 0.1, 0.2, 0.5, 1, 2, 5, 10};
			for (index = 0; index < autoget_orders_labels.length; ++index) {
				if(index != 0) autoget_orders_labels[index] = autoget_orders_labels[index] + " " + getString(R.string.t_km);
		    }
	        
	        ArrayAdapter<String> adapter2;
	        if(gv.getStyle_light()==1)
	        	adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_black, autoget_orders_labels);
	        else
	        	adapter2 = new ArrayAdapter<String>(this, R.layout.spinner, autoget_orders_labels);

			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner_autoget_orders_filter = (Spinner)findViewById(R.id.spinner_autoget_orders_filter);
	        spinner_autoget_orders_filter.setAdapter(adapter2);
		    
		    if(gv.getStyle_light()==1){
		    	spinner_autoget_orders_filter.setBackgroundResource(R.drawable.spinner_style_white);
		    }
		    
		    spinner_autoget_orders_filter.setPrompt(getString(R.string.t_select_radius));
		    // Called a second time now that both spinners exist, so the autoget spinner also shows
		    // its saved position.
		    loadFilterSetup();
		    // When the server-side flag is "f", the autoget spinner and its label are hidden. Its
		    // listener is still attached below.
		    if(gv.getT_allow_autoget_orders_in_radius().equals("f")){
		    	spinner_autoget_orders_filter.setVisibility(View.GONE);
		    	TextView t_autoget	 = (TextView)findViewById(R.id.t_autoget_orders_in_radius);
		    	t_autoget.setVisibility(View.GONE);
		    }
		    spinner_autoget_orders_filter.setOnItemSelectedListener(new OnItemSelectedListener() {
		                @Override
		                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							int i = spinner_autoget_orders_filter.getSelectedItemPosition();
		                    saveFilterSetup(i, autoget_orders_values[i], true);
		                }

		                @Override
		                public void onNothingSelected(AdapterView<?> arg0) {
		                }
		        });

	        // The flag is cleared before saving so the automatic save runs once. btn_save_Click
	        // then checks the values already loaded from gv and, if they pass, finishes this
	        // screen during onCreate.
	        if(gv.getRegister_by_link()){	    	
	        	gv.setRegister_by_link(false);
	    		Button button1 = (Button) findViewById(R.id.button1);
	    		btn_save_Click(button1);
	        }
	        
	        // Applies the stored text size to the tabs and labels; the tabs must already exist.
	        changeTextSize();

            text_size_text = (TextView)findViewById(R.id.t_text_size);
            seek = (SeekBar)findViewById(R.id.setup_text_size);
            // Text size is a percentage in steps of 10 starting at 70: progress p means 70 + 10p.
            // So 100% is progress 3, and 105% would truncate to progress 3 through integer
            // division.
            seek.setProgress((gv.getTextSize() - 70) / 10);
            text_size_text.setText(getResources().getString(R.string.t_text_size) + " " + gv.getTextSize() + "%");

            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Forward mapping of the same formula. Sizes are reapplied on every step, so
                    // the screen previews the change before any save.
                    gv.setTextSize(progress * 10 + 70);
                    text_size_text.setText(getResources().getString(R.string.t_text_size) + " " + gv.getTextSize() + "%");
                    changeTextSize();
                }
            });

			TextView t_new_order_window_delay	 = (TextView)findViewById(R.id.t_new_order_window_delay);
			SeekBar setup_new_order_window_delay = (SeekBar)findViewById(R.id.setup_new_order_window_delay);
			// The delay is kept in milliseconds but shown and edited in seconds: 5000 ms gives
			// progress 5 and the label "5".
			setup_new_order_window_delay.setProgress(gv.getNew_order_window_delay()/1000);
			t_new_order_window_delay.setText(getResources().getString(R.string.t_new_order_window_delay) + " " + gv.getNew_order_window_delay()/1000);

			setup_new_order_window_delay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The bar's seconds are turned back into milliseconds for gv. Only
					// btn_save_Click writes the delay to the setup file.
					gv.setNew_order_window_delay(progress * 1000);
					t_new_order_window_delay.setText(getResources().getString(R.string.t_new_order_window_delay) + " " + gv.getNew_order_window_delay()/1000);

					// The preference file is cleared first, so after commit it holds only this one
					// key.
					SharedPreferences sp = SetupActivity.this.getSharedPreferences("toasts_about_new_orders", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.clear();
					// A delay of 0 also turns off the new-order toasts flag; any other delay turns
					// it on.
					if(progress == 0){
						editor.putString("show_toasts_about_new_orders", "f");
						gv.setT_show_toasts_about_new_orders("f");
					} else{
						editor.putString("show_toasts_about_new_orders", "t");
						gv.setT_show_toasts_about_new_orders("t");
					}
					editor.commit();
				}
			});

			// With no primary address yet, the promo dialog opens at once as the first step of
			// setup.
			if (editIpAddress.getText().toString().equals("")) {
				show_promo_dialog();
			}
		}
    
	/**
	 * Collects the six server fields so the success callback can fill them. Nothing is stored
	 * until btn_save_Click runs and the keys pass its checks.
	 */
	private void show_promo_dialog() {

		final EditText editIpAddress = (EditText)findViewById(R.id.editIpAddress);
		final EditText editKey = (EditText)findViewById(R.id.editKey);
		final EditText editIpAddress2 = (EditText)findViewById(R.id.editIpAddress2);
		final EditText editKey2 = (EditText)findViewById(R.id.editKey2);
		final EditText editLogin = (EditText)findViewById(R.id.editLogin);
		final EditText editPass = (EditText)findViewById(R.id.editPass);

		showCodeInputDialog(new ProcessPromoCodeListener() {
			@Override
			public void onSuccess(String ip1, String key1, String ip2, String key2, String login, String pass) {
				// Dismisses only if the dialog is still showing, because the builder's buttons may
				// already have closed it.
				if (promoCodeDialog != null && promoCodeDialog.isShowing()) {
					promoCodeDialog.dismiss();
				}
				editIpAddress.setText(ip1);
				editKey.setText(key1);
				editIpAddress2.setText(ip2);
				editKey2.setText(key2);
				editLogin.setText(login);
				editPass.setText(pass);

				Button button = (Button) findViewById(R.id.button1);
			}
		});
	}
    
    /**
     * Stops the background service, sets the work flag in gv to 0, finishes the menu activity
     * through its static reference, then ends the process. Any exception is swallowed, so an
     * earlier failure skips System.exit.
     */
    private void exitApp() {
    	try {
	        stopService(new Intent(this, ServiceAction.class));
	        gv.setWork_application(0);
	        MenuActivity.activity.finish();
	        System.exit(1);
    	}catch(Exception e){}
    }

    /**
     * Builds a dialog with one text field that ignores Back and outside touches. Builder buttons
     * dismiss the dialog after their handler runs, so an empty code shows a toast and also closes
     * it; a non-empty code is passed on to processPromoCode.
     */
    private void showCodeInputDialog(final ProcessPromoCodeListener processPromoCodeListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.s_enter_promocode));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dialog_promo_code_layout, null);
		builder.setView(dialogView);

		final EditText input = (EditText) dialogView.findViewById(R.id.edit1);

		builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String promoCode = input.getText().toString();
				if (promoCode.equals("")) {
					Toast.makeText(SetupActivity.this, getResources().getString(R.string.s_enter_promocode), Toast.LENGTH_SHORT).show();
				} else
					processPromoCode(promoCode, processPromoCodeListener);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Kept in the field so onSuccess can close it later.
		promoCodeDialog = builder.create();
		promoCodeDialog.setCancelable(false);
		promoCodeDialog.setCanceledOnTouchOutside(false);
		promoCodeDialog.show();
	}

    /**
     * Implemented by show_promo_dialog. It is called on the UI thread from onPostExecute, only
     * when the answer holds a driver_config object with all six keys.
     */
    public interface ProcessPromoCodeListener {
		void onSuccess(String ip1, String key1, String ip2, String key2, String login, String pass);
	}

	/**
	 * Runs the lookup off the UI thread. onPreExecute shows a blocking progress dialog,
	 * doInBackground fetches the raw response, and onPostExecute hides the progress dialog and
	 * parses the response on the UI thread.
	 */
	private void processPromoCode(final String promocode, final ProcessPromoCodeListener processPromoCodeListener) {

		new AsyncTask<Void, Void, Void>() {
			// Shared between doInBackground and onPostExecute; null means the request failed, and
			// timeOut says the failure came from the network layer.
			String http_response = "";
			ProgressDialog dialog;
			boolean timeOut = false;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Indeterminate progress dialog that stays up until onPostExecute, so the user
				// cannot trigger a second lookup in the meantime.
				dialog = ProgressDialog.show(SetupActivity.this, "", getResources().getString(R.string.s_processing) + "...", true);

			}

			protected Void doInBackground(Void... unused) {
				try {

					// The code is URL-encoded as UTF-8, so spaces and symbols survive in the query
					// string. An encoding failure lands in the outer catch and does not set
					// timeOut.
					String url = "https://configs.example/driver_configs/driver_configs.php?log_in_promo=1"+"&promo_code=" + URLEncoder.encode(promocode, "UTF-8");
					Log.i("SEND PROMO", url);

					try {

						// Allows 10 seconds to connect and 40 seconds of silence while reading, so
						// a stalled server ends the task within about 50 seconds.
						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

						int timeoutSocket = 40000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

						HttpClient client = new DefaultHttpClient(httpParameters);
						HttpGet request = new HttpGet(url);
						HttpResponse response = client.execute(request);

						HttpEntity entity = response.getEntity();
						// Reads the whole body as a string, whatever the HTTP status code.
						http_response = EntityUtils.toString(entity);

					} catch (IOException e) {
						timeOut = true;
						http_response = null;
					}
				} catch (Exception e) {
					http_response = null;
				}

				return null;
			}


			protected void onPostExecute(Void unused) {
				super.onPostExecute(unused);

				// Dismissed before any result handling, so an exception while parsing cannot leave
				// the progress dialog on screen.
				dialog.dismiss();

				if (timeOut) {
					Toast.makeText(SetupActivity.this, getResources().getString(R.string.e_time_out), Toast.LENGTH_LONG).show();
					timeOut = false;
				}

				if (http_response != null) {

					JSONObject jObj;
					try {
						jObj = new JSONObject(http_response);

						// driver_config is checked before error. If neither key is present nothing
						// is shown, and a missing inner key throws JSONException, which is only
						// logged.
						if (!jObj.isNull("driver_config")) {
							jObj = jObj.getJSONObject("driver_config");

							String ip1 = jObj.getString("ip1");
							String key1 = jObj.getString("key1");
							String ip2 = jObj.getString("ip2");
							String key2 = jObj.getString("key2");
							String login = jObj.getString("login");
							String pass = jObj.getString("pass");

							// Hands the six strings to the caller, which copies them into the edit
							// fields without checking them.
							processPromoCodeListener.onSuccess(ip1, key1, ip2, key2, login, pass);
						}
						else if (!jObj.isNull("error")) {
							jObj = jObj.getJSONObject("error");

							String code = jObj.getString("code");
							String message = jObj.getString("message");

							// Every error object leads to the same fixed invalid-code toast.
							Toast.makeText(SetupActivity.this, getResources().getString(R.string.e_invalid_promocode), Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	/**
	 * Scales the text of both tabs from gv.getTextSize(). Tab labels use a 12 sp base and
	 * everything else a 14 sp base, with integer division: at 130% the tabs get 15 sp and the
	 * labels 18 sp, and at 70% they get 8 sp and 9 sp.
	 */
	private void changeTextSize(){
		// Each tab indicator is a tabs_bg view built by createTabView, so each holds a tabsText
		// view to resize.
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			View tabIndicator = mTabHost.getTabWidget().getChildTabViewAt(i);
			TextView tab_text = (TextView) tabIndicator.findViewById(R.id.tabsText);
			tab_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*12/100);
			tab_text.setText(tab_text.getText(), TextView.BufferType.SPANNABLE);
		}

		// Every view listed below must exist in setup_layout, because findViewById results are
		// used without a null check.
		TextView t_radius	 = (TextView)findViewById(R.id.t_radius);
		t_radius.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t_radius.setText(t_radius.getText(), TextView.BufferType.SPANNABLE);

		TextView t_autoget_orders_in_radius = (TextView)findViewById(R.id.t_autoget_orders_in_radius);
		t_autoget_orders_in_radius.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t_autoget_orders_in_radius.setText(t_autoget_orders_in_radius.getText(), TextView.BufferType.SPANNABLE);

		TextView t_show_map	 = (TextView)findViewById(R.id.t_show_map);
		t_show_map.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t_show_map.setText(t_show_map.getText(), TextView.BufferType.SPANNABLE);

		TextView t_select_sound	 = (TextView)findViewById(R.id.t_select_sound);
		t_select_sound.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t_select_sound.setText(t_select_sound.getText(), TextView.BufferType.SPANNABLE);

		TextView t_text_size	 = (TextView)findViewById(R.id.t_text_size);
		t_text_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t_text_size.setText(t_text_size.getText(), TextView.BufferType.SPANNABLE);

		Button btn_save  = (Button)findViewById(R.id.button1);
		btn_save.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		btn_save.setText(btn_save.getText(), TextView.BufferType.SPANNABLE);

		Button btn_save2  = (Button)findViewById(R.id.button2);
		btn_save2.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		btn_save2.setText(btn_save2.getText(), TextView.BufferType.SPANNABLE);

		TextView t1_tracker	 = (TextView)findViewById(R.id.t1_tracker);
		t1_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t1_tracker.setText(t1_tracker.getText(), TextView.BufferType.SPANNABLE);

		TextView t6_tracker	 = (TextView)findViewById(R.id.t6_tracker);
		t6_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t6_tracker.setText(t6_tracker.getText(), TextView.BufferType.SPANNABLE);

		TextView TextView01	 = (TextView)findViewById(R.id.TextView01);
		TextView01.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		TextView01.setText(TextView01.getText(), TextView.BufferType.SPANNABLE);

		TextView TextView02	 = (TextView)findViewById(R.id.TextView02);
		TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		TextView02.setText(TextView02.getText(), TextView.BufferType.SPANNABLE);

		TextView textSummOrder	 = (TextView)findViewById(R.id.textSummOrder);
		textSummOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		textSummOrder.setText(textSummOrder.getText(), TextView.BufferType.SPANNABLE);

		TextView textView4	 = (TextView)findViewById(R.id.textView4);
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		textView4.setText(textView4.getText(), TextView.BufferType.SPANNABLE);

		TextView textDistanceOrder	 = (TextView)findViewById(R.id.textDistanceOrder);
		textDistanceOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		textDistanceOrder.setText(textDistanceOrder.getText(), TextView.BufferType.SPANNABLE);

		TextView t_new_order_window_delay	 = (TextView)findViewById(R.id.t_new_order_window_delay);
		t_new_order_window_delay.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
		t_new_order_window_delay.setText(t_new_order_window_delay.getText(), TextView.BufferType.SPANNABLE);

    }

	/**
	 * REORDER_TO_FRONT brings an existing sound list screen forward instead of stacking a new one.
	 */
	public void btn_open_sound_list(View v) {
    	Intent intent = new Intent(this, SoundSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * isActive tracks visibility, set true here and false in onStop.
	 */
	public void onStart(){
		super.onStart();
    	isActive=true;
    }
	
	public void onStop(){        
		super.onStop();
		isActive=false;
	}

	/**
	 * Clears the whole MapSetup file, then writes the one flag as "t" or "f" and mirrors it into
	 * gv, so screens reading either source agree.
	 */
	private void saveMapSetup(boolean isChecked) {
        SharedPreferences sp = getSharedPreferences("MapSetup", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        
        if(isChecked){
        	editor.putString("show_map_in_orders", "t");
        	gv.setT_show_map_in_orders("t");
        }else{
        	editor.putString("show_map_in_orders", "f");
        	gv.setT_show_map_in_orders("f");
        }
        editor.commit();
	} 
	
    /**
     * With no saved value the default is "t", so the map is shown. gv receives the raw stored
     * string, while the checkbox is ticked only for exactly "t".
     */
    private void loadMapSetup() {
        SharedPreferences sp = getSharedPreferences("MapSetup", MODE_PRIVATE);
        if (sp != null && mapCheckBox != null) {
        	if(sp.getString("show_map_in_orders","t").equals("t")){
        		mapCheckBox.setChecked(true);
        	}else{
        		mapCheckBox.setChecked(false);
        	}
        	gv.setT_show_map_in_orders(sp.getString("show_map_in_orders","t"));
        }
    } 

	/**
	 * Same pattern as saveMapSetup, using its own file and key.
	 */
	private void saveSetupSwipeOrders(boolean isChecked) {
		SharedPreferences sp = getSharedPreferences("hideOrdersSetup", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();

		if(isChecked){
			editor.putString("t_hide_orders_swipe", "t");
			gv.setT_hide_orders_swipe("t");
		}else{
			editor.putString("t_hide_orders_swipe", "f");
			gv.setT_hide_orders_swipe("f");
		}
		editor.commit();
	}

	/**
	 * Unlike the map flag, the default here is "f", so swipe hiding is off until the user turns it
	 * on.
	 */
	private void loadSetupSwipeOrders() {
		SharedPreferences sp = getSharedPreferences("hideOrdersSetup", MODE_PRIVATE);
		if (sp != null && ordersSwipeHideCheckBox != null) {
			if(sp.getString("t_hide_orders_swipe","f").equals("t")){
				ordersSwipeHideCheckBox.setChecked(true);
			}else{
				ordersSwipeHideCheckBox.setChecked(false);
			}
			gv.setT_hide_orders_swipe(sp.getString("t_hide_orders_swipe","f"));
		}
	}
	
	/**
	 * Saves one pair of the filter settings. The pair not being changed is read back first and
	 * rewritten unchanged, so after commit all four keys are always present. Values are stored as
	 * float, so 0.1 comes back with float rather than double precision.
	 */
	private void saveFilterSetup(int index, double value, boolean autogetfilter) {
        SharedPreferences sp = getSharedPreferences("FilterSetup", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int radius_index = sp.getInt("radius_index", 0);
        double radius_value = sp.getFloat("radius_value", 0);
        
        int autoget_radius_index = sp.getInt("autoget_radius_index", 0);
        double autoget_radius_value = sp.getFloat("autoget_radius_value", 0);
        
        editor.remove("FilterSetup");
        editor.clear();
        
        // A fresh editor is taken here; only this second editor is committed below.
        editor = sp.edit(); 
        // false: the main radius pair takes the new index and value, and the autoget pair keeps
        // its stored values.
        if(!autogetfilter){
	        editor.putInt("radius_index", index);
	        editor.putFloat("radius_value", (float) value);
	
	        editor.putInt("autoget_radius_index", autoget_radius_index);
	        editor.putFloat("autoget_radius_value", (float) autoget_radius_value);
	        
	        gv.setRadius_filter(value);
        }else{
        	editor.putInt("autoget_radius_index", index);
	        editor.putFloat("autoget_radius_value", (float) value);
	        
	        editor.putInt("radius_index", radius_index);
	        editor.putFloat("radius_value", (float) radius_value);
        	
	        gv.setAutoget_radius_filter(value);
        }
        editor.commit();
	} 
	
    /**
     * Positions whichever spinners already exist and always pushes both saved values into gv.
     * Missing keys give index 0 and value 0, the first entry in each list.
     */
    private void loadFilterSetup() {
        SharedPreferences sp = getSharedPreferences("FilterSetup", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        if (sp != null) {
			if(spinner_filter != null)
				spinner_filter.setSelection(sp.getInt("radius_index", 0));
            gv.setRadius_filter(sp.getFloat("radius_value", 0));
            
            if(spinner_autoget_orders_filter != null)
            	spinner_autoget_orders_filter.setSelection(sp.getInt("autoget_radius_index", 0));
            gv.setAutoget_radius_filter(sp.getFloat("autoget_radius_value", 0));
        }
        
        editor.remove("FilterSetup");
        editor.clear();
    }
	
	/**
	 * The tag doubles as the tab label, and cont is the id of the layout view shown as that tab's
	 * content.
	 */
	private void setupTab(final View view, final String tag, int cont, int img) {
		View tabview = createTabView(mTabHost.getContext(), tag, img);
		TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
		tabSpec.setContent(cont);
		mTabHost.addTab(tabSpec);

	}

	/**
	 * Inflates tabs_bg without a parent and sets its label and icon; changeTextSize later finds
	 * the label through the tabsText id.
	 */
	private static View createTabView(final Context context, final String text, int img) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);

		ImageView im = (ImageView) view.findViewById(R.id.tabsImage);
		tv.setText(text);
		im.setImageResource(img);
		return view;
	}
	
	/**
	 * The public method with a single View parameter matches the signature a layout onClick
	 * handler needs.
	 */
	public void btn_use_promo_Click(View v) {
		show_promo_dialog();
	}

	/**
	 * Reads every field, removes spaces, and checks the primary key. Only if it passes does it
	 * store the primary settings, check the fallback server separately, write the setup file and
	 * close the screen.
	 */
	public void btn_save_Click(View v) {

		EditText editIpAddress = (EditText)findViewById(R.id.editIpAddress);
		String s_ip_address = editIpAddress.getText().toString();
		
		EditText editKey = (EditText)findViewById(R.id.editKey);
	    String s_key = editKey.getText().toString();

		EditText editIpAddress2 = (EditText)findViewById(R.id.editIpAddress2);
		String s_ip_address2 = editIpAddress2.getText().toString();

		EditText editKey2 = (EditText)findViewById(R.id.editKey2);
		String s_key2 = editKey2.getText().toString();
	    
		EditText editLogin = (EditText)findViewById(R.id.editLogin);
		String s_login = editLogin.getText().toString();
		
		EditText editPass = (EditText)findViewById(R.id.editPass);
		String s_pass = editPass.getText().toString();
		
		// The sound path is the only field whose spaces are kept, so folders with spaces still
		// work.
		EditText editSoundPath = (EditText)findViewById(R.id.editSoundPath);
		String s_sound_path = editSoundPath.getText().toString();
		
	    // Spaces are removed anywhere in the value, including inside the password.
	    if(s_ip_address.contains(" ")){
	    	s_ip_address = s_ip_address.replace(" ", "");
	    }
	    
	    if(s_key.contains(" ")){
	    	s_key = s_key.replace(" ", "");
	    }

		if(s_ip_address2.contains(" ")){
			s_ip_address2 = s_ip_address2.replace(" ", "");
		}

		if(s_key2.contains(" ")){
			s_key2 = s_key2.replace(" ", "");
		}
	    
	    if(s_login.contains(" ")){
	    	s_login = s_login.replace(" ", "");
	    }
	    
	    if(s_pass.contains(" ")){
	    	s_pass = s_pass.replace(" ", "");
	    }

		// Known primary servers get each other as the fallback server
		if(s_ip_address.equals("203.0.113.15") && s_ip_address2.equals("")){
			s_ip_address2 = "server.example";
			s_key2 = "3007";
		}else if(s_ip_address.equals("server.example") && s_ip_address2.equals("")){
			s_ip_address2 = "203.0.113.15";
			s_key2 = "135219";
		}

		// A code of 1 counts as no code. Each function starts at 1, and an address with no
		// letters, such as a bare dotted-quad address, still gives 1 from get_code and get_code3.
		int key = 1;
		int keyAlt = 1;
		int keyAlt2 = 1;
		key = get_code(s_ip_address);
		keyAlt = get_code2(s_ip_address);
		keyAlt2 = get_code3(s_ip_address);

        String[] ip_address = s_ip_address.split("\\.");
		if(ip_address.length > 3 && ip_address[3].contains(":")) {
			ip_address[3] = ip_address[3].substring(0, ip_address[3].indexOf(":"));
		}

		// The key must equal one of the codes derived from the server address
		if (ip_address != null &&
						((key != 1 && isInteger(s_key) && key == Integer.parseInt(s_key)) ||
								(keyAlt != 1 && isInteger(s_key) && keyAlt == Integer.parseInt(s_key)) ||
								(keyAlt2 != 1 && isInteger(s_key) && keyAlt2 == Integer.parseInt(s_key)) ||
								(ip_address.length == 4 && isInteger(s_key) && (Integer.parseInt(ip_address[0]) * 15 + Integer.parseInt(ip_address[1]) * 4 + Integer.parseInt(ip_address[2]) * 1989 - Integer.parseInt(ip_address[3])) == Integer.parseInt(s_key))
			    )
		) {
				// The active address is also set to the primary, so a save always restarts from
				// the first server.
				gv.setS_ip_address(s_ip_address);
				gv.setS_ip_address_active(gv.getS_ip_address());
				gv.setS_key(s_key);
				
				gv.setS_login(s_login);
				gv.setS_pass(s_pass);
				
				gv.setS_sound_path(s_sound_path);

				// The same four checks are repeated for the fallback server, reusing the same
				// variables.
				key = get_code(s_ip_address2);
				keyAlt = get_code2(s_ip_address2);
				keyAlt2 = get_code3(s_ip_address2);

				ip_address = s_ip_address2.split("\\.");
				if(ip_address.length > 3 && ip_address[3].contains(":")) {
					ip_address[3] = ip_address[3].substring(0, ip_address[3].indexOf(":"));
				}

				if (ip_address != null &&
								((key != 1 && isInteger(s_key2) && key == Integer.parseInt(s_key2)) ||
										(keyAlt != 1 && isInteger(s_key2) && keyAlt == Integer.parseInt(s_key2)) ||
										(keyAlt2 != 1 && isInteger(s_key2) && keyAlt2 == Integer.parseInt(s_key2)) ||
										(ip_address.length == 4 && isInteger(s_key2) && (Integer.parseInt(ip_address[0]) * 15 + Integer.parseInt(ip_address[1]) * 4 + Integer.parseInt(ip_address[2]) * 1989 - Integer.parseInt(ip_address[3])) == Integer.parseInt(s_key2))
						)
				) {
					gv.setS_ip_address2(s_ip_address2);
					gv.setS_key2(s_key2);
				}else{
					gv.setS_ip_address2("");
					gv.setS_key2("");
					if (s_ip_address2.length() > 0) {
						Toast toast = Toast.makeText(getApplicationContext(), R.string.t_key2_error, Toast.LENGTH_SHORT);
						toast.show();
					}
				}

				// Nine fields joined by "|" in a fixed order, which is the file's whole format.
				// Values are not escaped, so a "|" in any field, such as the sound path, adds an
				// extra separator.
				String string = gv.getS_ip_address()+"|"+gv.getS_key()+"|"+gv.getS_login()+"|"+gv.getS_pass()+"|"+gv.getS_sound_path()+"|"+gv.getS_ip_address2()+"|"+gv.getS_key2()+"|"+gv.getTextSize()+"|"+gv.getNew_order_window_delay();
				FileOutputStream fos;
				try {
			        // MODE_PRIVATE replaces the previous file. A write error is ignored, and the
			        // screen still closes with gv updated.
			        fos =  openFileOutput(gv.getF_setup(), MODE_PRIVATE);
				    fos.write(string.getBytes());
				    fos.close();
				} catch (IOException e) {
				}
				// Cleared before finish so other code sees the screen as gone right away, without
				// waiting for onStop.
				isActive=false;
				finish();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.t_key_error, Toast.LENGTH_SHORT);
			toast.show();
		}
		
	}
	
	/**
	 * True for anything Integer.parseInt accepts, including a leading sign. Null, an empty string
	 * and values outside the int range give false.
	 */
	public static boolean isInteger(String str) {
	    boolean result = false;
	    try {
	        Integer.parseInt(str);
	        result = true;
	    } catch(NumberFormatException e) {
	    }
	    return result;
	}
	
    /**
     * Back never closes this screen; the user leaves through a successful save or the exit
     * buttons.
     */
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK) return true;
        else return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume() {
    	// Records this screen as the last activity before the framework's own resume work.
    	MenuActivity.writeLastActivity(getBaseContext(), SetupActivity.class);
    	super.onResume();
    }
    
   	/**
   	 * Multiplies a running product by a fixed factor for each lowercase letter, and each ':' adds
   	 * 9. Uppercase letters, digits and dots leave it unchanged. Example: "wet" gives 1*2*3*5 = 30,
   	 * and "a:b" gives 2, then 11, then 66. Long inputs overflow and wrap silently in int
   	 * arithmetic.
   	 */
   	private int get_code(String str)
   	{
   	   	int key = 1;
   	   	
   	   	for(int i = 0; i < str.length(); i++)
   	   	{   		
   	   		if(str.substring(i, i + 1).equals("q")) key*=1;
   	   		if(str.substring(i, i + 1).equals("w")) key*=2;
   	   		if(str.substring(i, i + 1).equals("e")) key*=3;
   	   		if(str.substring(i, i + 1).equals("r")) key*=4;
   	   		if(str.substring(i, i + 1).equals("t")) key*=5;
   	   		if(str.substring(i, i + 1).equals("y")) key*=6;
   	   		if(str.substring(i, i + 1).equals("u")) key*=7;
   	   		if(str.substring(i, i + 1).equals("i")) key*=8;
   	   		if(str.substring(i, i + 1).equals("o")) key*=9;
   	   		if(str.substring(i, i + 1).equals("p")) key*=1;
   	   		if(str.substring(i, i + 1).equals("a")) key*=2;
   	   		if(str.substring(i, i + 1).equals("s")) key*=3;
   	   		if(str.substring(i, i + 1).equals("d")) key*=4;
   	   		if(str.substring(i, i + 1).equals("f")) key*=5;
   	   		if(str.substring(i, i + 1).equals("g")) key*=6;
   	   		if(str.substring(i, i + 1).equals("h")) key*=7;
   	   		if(str.substring(i, i + 1).equals("j")) key*=8;
   	   		if(str.substring(i, i + 1).equals("k")) key*=9;
   	   		if(str.substring(i, i + 1).equals("l")) key*=1;
   	   		if(str.substring(i, i + 1).equals("z")) key*=2;
   	   		if(str.substring(i, i + 1).equals("x")) key*=3;
   	   		if(str.substring(i, i + 1).equals("c")) key*=4;
   	   		if(str.substring(i, i + 1).equals("v")) key*=5;
   	   		if(str.substring(i, i + 1).equals("b")) key*=6;
   	   		if(str.substring(i, i + 1).equals("n")) key*=7;
   	   		if(str.substring(i, i + 1).equals("m")) key*=8;
   	   		if(str.substring(i, i + 1).equals(":")) key+=9;
   	   	}
   	    	  return key;
   	}
	
   	/**
   	 * Each letter either multiplies by 2, 3 or 4 or adds 1 or 5 to 9, and ':' adds 9. Every other
   	 * character, including digits, dots and uppercase, doubles the value. Example: "q1" gives 1+1
   	 * = 2, then 2*2 = 4.
   	 */
   	private int get_code2(String str)
   	{
   	   	int key = 1;
   	   	 for(int i = 0; i < str.length(); i++)
   	   	  {
   	   		  if(str.substring(i, i + 1).equals("q")) key++;  
   	   		else if(str.substring(i, i + 1).equals("w")) key*=2;  
	   	   	else if(str.substring(i, i + 1).equals("e")) key*=3; 
	   	   	else if(str.substring(i, i + 1).equals("r")) key*=4; 
	   	   	else if(str.substring(i, i + 1).equals("t")) key+=5; 
	   	   	else if(str.substring(i, i + 1).equals("y")) key+=6; 
	   	   	else if(str.substring(i, i + 1).equals("u")) key+=7; 
	   	   	else if(str.substring(i, i + 1).equals("i")) key+=8; 
	   	   	else if(str.substring(i, i + 1).equals("o")) key+=9;  
	   	   	else if(str.substring(i, i + 1).equals("p")) key++; 
	   	   	else if(str.substring(i, i + 1).equals("a")) key*=2; 
	   	   	else if(str.substring(i, i + 1).equals("s")) key*=3; 
	   	   	else if(str.substring(i, i + 1).equals("d")) key*=4; 
	   	   	else if(str.substring(i, i + 1).equals("f")) key+=5; 
	   	   	else if(str.substring(i, i + 1).equals("g")) key+=6; 
	   	   	else if(str.substring(i, i + 1).equals("h")) key+=7; 
	   	   	else if(str.substring(i, i + 1).equals("j")) key+=8; 
	   	   	else if(str.substring(i, i + 1).equals("k")) key+=9; 
	   	   	else if(str.substring(i, i + 1).equals("l")) key++; 	   	   	
	   	   	else if(str.substring(i, i + 1).equals("z")) key*=2; 
	   	   	else if(str.substring(i, i + 1).equals("x")) key*=3; 
	   	   	else if(str.substring(i, i + 1).equals("c")) key*=4; 
	   	   	else if(str.substring(i, i + 1).equals("v")) key+=5; 
	   	   	else if(str.substring(i, i + 1).equals("b")) key+=6; 
	   	   	else if(str.substring(i, i + 1).equals("n")) key+=7; 
	   	   	else if(str.substring(i, i + 1).equals("m")) key+=8; 
	   	   	else if(str.substring(i, i + 1).equals(":")) key+=9; 
	   	   	else key*=2; 
	   	 }
   	 	return key;
   	}
   	
	/**
	 * The same per-letter products as get_code, but ':' is ignored, so a port does not change the
	 * result: "a:b" gives 2*6 = 12 here, against 66 from get_code.
	 */
	private int get_code3(String str)
	{
		int key = 1;
		for(int i = 0; i < str.length(); i++)
		{
			if(str.substring(i, i + 1).equals("q")) key*=1;
			if(str.substring(i, i + 1).equals("w")) key*=2;
			if(str.substring(i, i + 1).equals("e")) key*=3;
			if(str.substring(i, i + 1).equals("r")) key*=4;
			if(str.substring(i, i + 1).equals("t")) key*=5;
			if(str.substring(i, i + 1).equals("y")) key*=6;
			if(str.substring(i, i + 1).equals("u")) key*=7;
			if(str.substring(i, i + 1).equals("i")) key*=8;
			if(str.substring(i, i + 1).equals("o")) key*=9;
			if(str.substring(i, i + 1).equals("p")) key*=1;
			if(str.substring(i, i + 1).equals("a")) key*=2;
			if(str.substring(i, i + 1).equals("s")) key*=3;
			if(str.substring(i, i + 1).equals("d")) key*=4;
			if(str.substring(i, i + 1).equals("f")) key*=5;
			if(str.substring(i, i + 1).equals("g")) key*=6;
			if(str.substring(i, i + 1).equals("h")) key*=7;
			if(str.substring(i, i + 1).equals("j")) key*=8;
			if(str.substring(i, i + 1).equals("k")) key*=9;
			if(str.substring(i, i + 1).equals("l")) key*=1;
			if(str.substring(i, i + 1).equals("z")) key*=2;
			if(str.substring(i, i + 1).equals("x")) key*=3;
			if(str.substring(i, i + 1).equals("c")) key*=4;
			if(str.substring(i, i + 1).equals("v")) key*=5;
			if(str.substring(i, i + 1).equals("b")) key*=6;
			if(str.substring(i, i + 1).equals("n")) key*=7;
			if(str.substring(i, i + 1).equals("m")) key*=8;
		}
		return key;
	}

}
