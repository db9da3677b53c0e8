/*
 * Passes each received broadcast to Adobe Mobile Analytics processReferrer, which reads the
 * install referral data from the intent.
 */
package com.draremex.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.mobile.Analytics;

public class InstallBroadcastReceiver extends BroadcastReceiver { 

	@Override
	public void onReceive(Context context, Intent intent) { 

		Analytics.processReferrer(context, intent);
	} 
}
