/*
 * Lists stored messages and sends new ones. Each line of the private message file is split on "|"
 * into the two text fields of a list row; after more than 99 lines are read, the file is rewritten
 * with the first 100. The send button URL-encodes the typed text and stores it as a request
 * parameter in gv.setURL_message, where other code picks it up.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageActivity extends Activity{


	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		gv = (Global_vars) getApplicationContext();

		Button btn_send=(Button)findViewById(R.id.btn_send_message);
		if (gv.getStyle_light()==1){
			LinearLayout l_LL_Message=(LinearLayout)findViewById(R.id.LL_Message);
			l_LL_Message.setBackgroundResource(R.drawable.background_white);
			btn_send.setBackgroundResource(R.drawable.button_style_w);
			btn_send.setTextColor(Color.BLACK);
		}
		btn_send.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);

		open_message_file();
	}

	private void open_message_file() {
		// Unfilled message rows keep two null fields and updateMessageList skips them.
		String [] lines = new String[200];
		String [][] message = new String[101][2];
		int i=0;

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput(gv.getF_message())));
			String str = "";

			while ((str = br.readLine()) != null) {
				lines[i]=str;
				message[i]=str.split("\\|");

				i++;
			}
			br.close();

			// The list still shows every line read this time; only the file is trimmed to indexes
			// 0 to 99.
			if (i>99){
				str="";
				for (i=0; i<=99; i++){
					str=str+lines[i]+"\r\n";
				}
				FileOutputStream fos = openFileOutput(gv.getF_message(), MODE_PRIVATE);
				fos.write(str.getBytes());
				fos.close();
			}

			ListView listMessage=(ListView)findViewById(R.id.listMessage);

			// A missing or unreadable file lands in the empty catch, so the list stays empty.
			updateMessageList(listMessage, message);

		}
		catch (IOException e) {}
	}

	/**
	 * Every row with a non-null first field becomes a list item; a line such as "a|" splits to one
	 * field, so its second text shows "text".
	 */
	private void updateMessageList(ListView listMessage, String[][] message_list)
	{
		if (message_list==null)
		{
			listMessage.setAdapter(null);
		} else
		{
			ArrayList<HashMap<String, Object>> myBooks = new ArrayList<HashMap<String, Object>>();
			String BOOKKEY = "bookname";
			String PRICEKEY = "bookprice";
			HashMap<String, Object> hm;

			for (int i=0; i<message_list.length;i++)
			{
				if (message_list[i][0]!=null)
				{
					hm = new HashMap<String, Object>();
					hm.put(BOOKKEY, message_list[i][0]);

					if(message_list[i].length>1) {
				  		hm.put(PRICEKEY, message_list[i][1]);
					}
					else {
						hm.put(PRICEKEY, "text");
					}

					myBooks.add(hm);
				}
			}

			int style_list_order=R.layout.list_order;

			if (gv.getStyle_light()==1)
			{
				style_list_order=R.layout.list_order_white;
			}

			SimpleAdapter adapter = new SimpleAdapter(this, myBooks,
					style_list_order,
					new String[] {BOOKKEY, PRICEKEY }, new int[] {R.id.text1,
							R.id.text2}) {

			  @Override
			  public View getView(int position, View convertView, ViewGroup parent)
			  {
			      View view = super.getView(position, convertView, parent);
			      TextView text1= (TextView) view.findViewById(R.id.text1);
			      // The first line is shown at 23 percent of the base size and the second at 20
			      // percent.
			      text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*23/100);
			      TextView text2= (TextView) view.findViewById(R.id.text2);
			      text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*20/100);
			      return view;
			  }
			};

			// Saving and restoring the list state around the adapter swap keeps the scroll
			// position.
			Parcelable state = listMessage.onSaveInstanceState();

			listMessage.setAdapter(adapter);

			listMessage.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			listMessage.onRestoreInstanceState(state);
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


		public void btn_send_message_Click(View v) {
		EditText editMessage = (EditText)findViewById(R.id.EditMessage);

			String text_message=editMessage.getText().toString();

			try {
				// Encoding turns spaces into "+" and non-ASCII text into percent escapes so the
				// text fits in the request string.
				text_message = URLEncoder.encode(text_message, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			gv.setId_msg("0");

			// Empty input leaves the earlier request parameter unchanged, but the id is reset to
			// "0" anyway.
			if (text_message.length()>0){
				gv.setURL_message("&set_message=1&id_msg="+gv.getId_msg()+"&text="+text_message);
			}

			editMessage.setText("");

			//Что бы убрать клавиатуру
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);

		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent=new Intent(this, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onResume()
	{
		MenuActivity.writeLastActivity(getBaseContext(), MessageActivity.class); //Запись активити в лог
		super.onResume();
	}
}
