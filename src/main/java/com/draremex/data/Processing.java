/*
 * Pulls tagged sections out of a server response string. parser_check reports whether both the
 * opening and the closing tag of a command occur, and parser splits the text between them into
 * rows on <br> and fields on |, giving null when the input is null or a tag is absent.
 */
package com.draremex.data;

import android.util.Log;

public class Processing{
	private String http_request;

	public String[][] parser(String command, String http_request){
		String[][] order_list;
		Log.i("HttpRequestProccessing", String.valueOf(http_request));
		Log.i("HttpRequestProccessing", command);
		if(http_request == null){
			order_list = null;
		}else{
			if(http_request.indexOf("<"+command+">") != -1 && http_request.indexOf("</"+command+">") != -1){
				String cmd =  "<"+command+">";
				// Rows are separated by <br>, fields by |
				String[] order_data_list = http_request.substring(http_request.indexOf("<"+command+">") + (cmd.length()+4), http_request.indexOf("</"+command+">")).split("<br>");
				order_list = new String[order_data_list.length][];
			 	for(int i = 0; i < order_data_list.length; i++){
			 		// The -1 limit keeps trailing empty fields, so "a|b|" yields three fields and
			 		// not two.
			 		order_list[i] = order_data_list[i].split("\\|",-1);
			 	}
			}else{
				order_list = null;
			}
		}
		return order_list;
	}
	
	public Boolean parser_check(String command, String http_request){
		Boolean check = false;
		if(http_request == null){
			check = false;
		}else{
			if(http_request.indexOf("<"+command+">") != -1 && http_request.indexOf("</"+command+">") != -1){
				check = true;
			}
		}
		return check;
	}


	public void setHttp_request(String http_request){
		this.http_request = http_request;
	}
	

}
