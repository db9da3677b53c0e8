/*
 * Shows the driver's account screen: a balance title and a list of account entries, both read from
 * the shared application state in Global_vars. A background thread wakes once a second and posts a
 * message to a Handler created on the UI thread. Each message re-renders any fresh data, opens an
 * order-accept dialog when an assigned order arrives, and restarts ServiceAction if its timestamp
 * is more than ten seconds old. Data fields are set to null once shown, so the screen redraws only
 * when new values appear. The back key returns to MenuActivity and stops the loop.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AccountActivity extends Activity {

	/**
	 * Application object shared with the service and the other screens; every value this screen
	 * shows is read from it.
	 */
	Global_vars gv;
	Handler handelr;
	Thread timer;
	/**
	 * Cleared by onDestroy and by the back key; the timer thread checks it once per pass.
	 */
	boolean active = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_layout);
		gv = (Global_vars) getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (gv.getStyle_light() == 1) {
			LinearLayout LL_Account = (LinearLayout) findViewById(R.id.LL_Account);
			LL_Account.setBackgroundResource(R.drawable.background_white);
			TextView textAccount = (TextView) findViewById(R.id.textAccount);
			textAccount.setTextColor(Color.BLACK);
		}

		clearOrderHideSet();

		checkAndUpdate();

		// Created in onCreate, so it is bound to the UI thread's looper and its work may touch
		// views.
		handelr = new Handler() {
			public void handleMessage(Message msg) {
				checkAndUpdate();
				check_service();
			}
		};

		timer = new Thread(new Runnable() {
			public void run() {
				// The loop runs until active is cleared, by the back key or when the screen is
				// destroyed.
				while (active) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The thread only signals; all view updates run in handleMessage on the UI
					// thread.
					handelr.sendEmptyMessage(0);
				}

			}
		});
		timer.start();

		gv.setURL_get_account_info("&get_account_info=1");

		// Starts the service here only when the shared flag says it is not running; check_service
		// handles later restarts.
		if (gv.getWork_service() == 0) {
			startService(new Intent(this, ServiceAction.class));
		}

		final TextView textAccount = (TextView) findViewById(R.id.textAccount);
		// Sizes scale by the text-size setting as a percentage: at 150 the title becomes 22 * 150
		// / 100 = 33sp.
		textAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22 * gv.getTextSize() / 100);
	}

	private void clearOrderHideSet() {
		Log.d("sdcsdcsdc", "clearOrderHideSet");

		SharedPreferences shPrefsOrdersHide = getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the hidden-order set is empty before this screen starts
		// polling.
		shPrefsOrdersHide.edit().remove("ordersHide").commit();
	}

	private void check_service() {
		// With ticks once a second, a restart happens on the first tick more than 10000 ms after
		// the last stamp, so at most about every ten seconds; the stamp is reset right after.
		if (gv.getWork_application() == 1 && System.currentTimeMillis() - gv.getTime_service() > 10000) {
			stopService(new Intent(this, ServiceAction.class));
			startService(new Intent(this, ServiceAction.class));
			gv.setTime_service(System.currentTimeMillis());
		}
	}

	@Override
	public void onDestroy() {
		active = false;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), AccountActivity.class);
		super.onResume();
	}

	private void checkAndUpdate() {
		ListView listAccount = (ListView) findViewById(R.id.listAccount);
		updateAccountList(listAccount, gv.getAccount_info());
		// Nulling the consumed list means the next tick leaves the adapter alone unless new
		// account data has arrived.
		gv.setAccount_info(null);

		if (gv.getAccount_balance() != null) {
			TextView textAccount = (TextView) findViewById(R.id.textAccount);
			// Rounds to at most two decimals, so "1234.567" becomes 1234.57; the replace turns a
			// locale comma separator into a dot.
			DecimalFormat df = new DecimalFormat("#.##");
			String account = df.format(Double.parseDouble(gv.getAccount_balance()[0][0]));

			textAccount.setText(getString(R.string.t_account) + "  " + account.replace(",", "."));
			gv.setAccount_balance(null);
		}

		check_my_order();
	}

	private void check_my_order() {

		// The update flag is cleared first, so one server update opens one dialog rather than one
		// per tick.
		if (gv.getOrder_assigned() != null && gv.getUpdate_http()) {
			gv.setUpdate_http(false);

			// Column 13 of the first row equal to "1" picks the advanced dialog; shorter rows, a
			// null or any other value fall back to the plain one.
			if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null) {
				if (gv.getOrder_assigned()[0][13].equals("1")) {
					Intent intent = new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					this.startActivity(intent);
				} else {
					Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					this.startActivity(intent);
				}

			} else {
				Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			}
		}
	}

	/**
	 * Does nothing on a null list, keeping whatever is already shown.
	 */
	private void updateAccountList(ListView listAccount, String[][] account_list) {

		if (account_list != null) {

			ArrayList<HashMap<String, Object>> myBooks = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> hm;

			String BOOKKEY = "bookname";
			String PRICEKEY = "bookprice";

			for (int i = 0; i < account_list.length; i++) {
				// Each row gives two lines: {"A","B","C","D"} yields "A  [B]" and "C\n[D]", and
				// column 3 is skipped when it is absent or empty.
				String line1 = account_list[i][0] + "  [" + account_list[i][1] + "]";

				String line2 = account_list[i][2];

				if (account_list[i].length > 3 && account_list[i][3] != null && account_list[i][3].length() > 0) {
					line2 += "\n[" + account_list[i][3] + "]";
				}

				hm = new HashMap<String, Object>();
				hm.put(BOOKKEY, line1);
				hm.put(PRICEKEY, line2);
				myBooks.add(hm);
			}

			int style_list_order = R.layout.list_order;
			if (gv.getStyle_light() == 1) {
				style_list_order = R.layout.list_order_white;
			}

			SimpleAdapter adapter = new SimpleAdapter(this, myBooks, style_list_order, new String[] { BOOKKEY, PRICEKEY }, new int[] {
					R.id.text1, R.id.text2 }) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					View view = super.getView(position, convertView, parent);

					final TextView text1 = (TextView) view.findViewById(R.id.text1);
					text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23 * gv.getTextSize() / 100);

					final TextView text2 = (TextView) view.findViewById(R.id.text2);
					text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * gv.getTextSize() / 100);

					return view;
				}
			};

			// The adapter is replaced on every update, so the list state, including scroll
			// position and choice, is saved before and restored after to keep the view from
			// jumping.
			Parcelable state = listAccount.onSaveInstanceState();
			listAccount.setAdapter(adapter);
			listAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listAccount.onRestoreInstanceState(state);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
			// Clearing active ends the timer loop after its current sleep, since finish alone does
			// not stop the thread.
			active = false;
			finish();
			res = true;
			break;
		default:
			res = super.onKeyDown(keyCode, event);
			break;
		}
		return res;
	}
}
