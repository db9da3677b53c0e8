/*
 * Shows a splash screen whose texts and logo depend on Global_vars.logo_taxi. It also displays the
 * app version and stores it in Global_vars as a number. It starts Adobe Mobile lifecycle data
 * collection, and after SPLASH_TIME_OUT opens MenuActivity and finishes itself.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.draremex.data.Global_vars;

public class SplashScreenActivity extends Activity {
	/**
	 * Splash delay in milliseconds, that is 3 seconds.
	 */
	private static int SPLASH_TIME_OUT = 3000;
	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		gv = (Global_vars)getApplicationContext(); 
		
		// The SDK gets the application context, and debug logging is switched on before lifecycle
		// collection starts in onResume.
		Config.setContext(this.getApplicationContext());
		Config.setDebugLogging(true);
		
		// Values 1 and 2 select their own texts, logo and site; any other value uses the default
		// branding with an empty site line.
		if (Global_vars.logo_taxi == 1){
			((TextView) findViewById(R.id.textView1)).setText(R.string.splash_screen_softlogic1);
			((TextView) findViewById(R.id.textView2)).setText(R.string.splash_screen_softlogic2);
			((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.splash_logo_s);
			((TextView) findViewById(R.id.site)).setText(R.string.splash_screen_site2);
		}else if (Global_vars.logo_taxi == 2){
			((TextView) findViewById(R.id.textView1)).setText(R.string.splash_screen_pamdrive1);
			((TextView) findViewById(R.id.textView2)).setText(R.string.splash_screen_pamdrive2);
			((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.splash_logo_p);
			((TextView) findViewById(R.id.site)).setText(R.string.splash_screen_site3);
		}else{// используется стандартный от taxitime
			((TextView) findViewById(R.id.textView1)).setText(R.string.splash_screen_taxitime);
			((TextView) findViewById(R.id.textView2)).setText(R.string.splash_screen_pamdrive2);
			((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.taxitime);
			((TextView) findViewById(R.id.site)).setText("");
		}
		
		
		TextView version = (TextView) findViewById(R.id.appVersion); 
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pInfo != null){
			version.setText("v. "+pInfo.versionName);
			// versionName must parse as a double, such as "2.5"; a name like "2.5.1" makes
			// parseDouble throw.
			gv.setVersionOfApp(Double.parseDouble(pInfo.versionName));
		}else{
			version.setText("");
		}
		
		// The Handler is created on the main thread, so the delayed task starts MenuActivity there
		// and then finishes the splash.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity
				Intent i = new Intent(SplashScreenActivity.this, MenuActivity.class);
				startActivity(i);

				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

    @Override
    protected void onPause() {
    	super.onPause();		
    	// Pauses lifecycle collection, paired with collectLifecycleData in onResume.
    	Config.pauseCollectingLifecycleData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();		
    	Config.collectLifecycleData();
    }
}
