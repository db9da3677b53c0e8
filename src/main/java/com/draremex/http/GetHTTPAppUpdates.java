/*
 * Checks in the background for a newer app build and, when one exists, offers to install it.
 * doInBackground fetches a JSON list of apps for the device language and stores it in Global_vars
 * as rows of a version followed by change notes. onPostExecute then picks the highest version
 * above getVersionOfApp and shows a dialog on MenuActivity.context whose update button starts
 * UpdateApp on that version's apk. onPreExecute must run first, because it sets gv and lang.
 */
package com.draremex.http;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.UpdateApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taxitime.drivernew.R;

public class GetHTTPAppUpdates extends AsyncTask<Void, Void, Void>{
	
	Global_vars gv;
	String[][] updates;
	double new_version;
	int new_version_index;
	String lang;
	
	public GetHTTPAppUpdates(){
		new_version = 0;
		new_version_index = 0;
		lang = "ru";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		gv = (Global_vars) MenuActivity.context.getApplicationContext();
		// Replaces the "ru" default from the constructor with the device language code, which is
		// sent as the lang query parameter.
		lang = Locale.getDefault().getLanguage();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			
			String uri = "";
			
			// Global_vars.logo_taxi picks which app folder is queried, and the same value picks
			// the apk folder in the dialog.
			if(Global_vars.logo_taxi == 0){
				uri = "http://apps.example/app/info.php?lang="+lang;	
			}else if(Global_vars.logo_taxi == 1){
				uri = "http://apps.example/app_sl/info.php?lang="+lang;
			}
			HttpGet requestUpdate = new HttpGet(uri);
			
			HttpResponse response = httpClient.execute(requestUpdate);
			HttpEntity resEntity = response.getEntity();
			String responseString = EntityUtils.toString(resEntity);
			
			JSONObject jsonObject = new JSONObject(responseString);
			JSONArray list_of_apps = jsonObject.getJSONArray("apps");
			
			// Each row: [0] = version, [1..] = list of changes
			updates = new String[list_of_apps.length()][];
			
			for(int i=0; i<list_of_apps.length();i++){
				JSONArray list_of_updates = list_of_apps.getJSONObject(i).getJSONArray("updates");
				// One extra slot holds the version at index 0, so an app with three updates gives
				// a row of length four.
				updates[i] = new String[list_of_updates.length()+1];
				
				updates[i][0] = list_of_apps.getJSONObject(i).getString("version");
				for(int j=0; j<list_of_updates.length(); j++){
					updates[i][j+1] = list_of_updates.getString(j);
				}
			}
			
			// This line runs only when the whole response parses; otherwise getListOfUpdates keeps
			// its earlier value.
			gv.setListOfUpdates(updates);
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
    }
 
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(gv.getListOfUpdates() != null ){
			for(int i=0; i<gv.getListOfUpdates().length; i++){
				try{
					// Keeps the largest version strictly above the installed one: with 1.2
					// installed and rows 1.3, 1.5 and 1.4, new_version becomes 1.5 at index 1. A
					// row whose version is not a number is skipped, and a new_version of 0 means
					// nothing newer was found.
					if( gv.getVersionOfApp() < Double.parseDouble(gv.getListOfUpdates()[i][0]) ){
						if(new_version < Double.parseDouble(gv.getListOfUpdates()[i][0])){
							new_version = Double.parseDouble(gv.getListOfUpdates()[i][0]);
							new_version_index = i;
						}
					}
				} catch(NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
			if(new_version != 0){
				String updates = "";
				// Starts at 1 to skip the version. Line breaks are stripped from each note, and
				// the notes are joined as "- a;\n- b.", so the last note ends with a period.
				for(int i = 1; i<gv.getListOfUpdates()[new_version_index].length; i++){
					if(gv.getListOfUpdates()[new_version_index][i].contains("\n")){
						gv.getListOfUpdates()[new_version_index][i] = gv.getListOfUpdates()[new_version_index][i].replaceAll("\n", "");
					}
					if(gv.getListOfUpdates()[new_version_index][i].contains("\r")){
						gv.getListOfUpdates()[new_version_index][i] = gv.getListOfUpdates()[new_version_index][i].replaceAll("\r", "");
					}
					if(i != gv.getListOfUpdates()[new_version_index].length-1){
						updates +=  "- "+gv.getListOfUpdates()[new_version_index][i]+";"+"\n";	
					}else{
						updates +=  "- "+gv.getListOfUpdates()[new_version_index][i]+".";
					}
				}
				
				
				try {
					// Re-decodes the text: each char becomes one ISO-8859-1 byte, and those bytes
					// are read back as UTF-8.
					updates = new String(updates.getBytes("ISO-8859-1"), "UTF-8");
				} catch(UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.context);
				builder.setMessage(MenuActivity.context.getResources().getString(R.string.t_current_version)+" "+gv.getVersionOfApp()+"\n"+MenuActivity.context.getResources().getString(R.string.t_list_of_updates)+"\n\n"+updates)
				.setTitle(MenuActivity.context.getResources().getString(R.string.t_update_available)+" "+gv.getListOfUpdates()[new_version_index][0])
				.setPositiveButton(MenuActivity.context.getResources().getString(R.string.btn_update), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						UpdateApp atualizaApp = new UpdateApp();
						String url_execute = "";
						if(Global_vars.logo_taxi == 0){
							// The apk file name is the chosen version string, so the server must
							// host one file per version.
							url_execute = "http://apps.example/app/"+gv.getListOfUpdates()[new_version_index][0]+".apk";	
						}else if(Global_vars.logo_taxi == 1){
							url_execute = "http://apps.example/app_sl/"+gv.getListOfUpdates()[new_version_index][0]+".apk";
						}
						atualizaApp.setContext(MenuActivity.context);
						atualizaApp.setVersion(Double.parseDouble(gv.getListOfUpdates()[new_version_index][0])); // versao apk
						atualizaApp.execute(url_execute);
								
					}
				})
				.setNegativeButton(MenuActivity.context.getResources().getString(R.string.btn_hide), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) { //nao da acao para esse botao, volta para tela...
						
					}
				});
				
				builder.create();
				builder.show();
			}
		}
    }
}
