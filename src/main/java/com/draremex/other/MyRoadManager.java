/*
 * Fetches a route through a list of loc points from a routing script over HTTP and draws it as a
 * translucent blue line on the order map or the tracker map. onPreExecute caches Global_vars on
 * the UI thread. doInBackground builds the URL and reads the body into http_response.
 * onPostExecute parses that body as JSON and replaces the static pathOverlay of OrderActivity
 * (type 0) or TrackerActivity (type 1). Network or parse failures are only printed, and no new
 * route is added to the map.
 */
package com.draremex.other;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;

import com.draremex.client.MenuActivity;
import com.draremex.client.OrderActivity;
import com.draremex.client.TrackerActivity;
import com.draremex.data.Global_vars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

public class MyRoadManager extends AsyncTask<Void, Void, Void> {
	String http_response = "";
	/**
	 * Each entry is placed verbatim after "loc=", so it must already be in the form the routing
	 * script accepts.
	 */
	ArrayList<String> route_points;
	/**
	 * Static and assigned in onPreExecute, so it is shared by all instances and is set before
	 * doInBackground reads it.
	 */
	static Global_vars gv;
	int type = 0; // 0 - прогноз на карте ордера; 1 - прогноз на карте назначение

	public MyRoadManager(ArrayList<String> points, int _type) {
		route_points = points;
		type = _type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		gv = (Global_vars) MenuActivity.context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String str_url = "";
			String ip_address;
			// Map type 4 uses the server address stored in Global_vars, and every other type uses
			// a fixed host.
			if(gv.getMap_type() == 4){
				ip_address = "http://" + gv.getS_ip_address() + "/taxi/map/osrm_trans.php";
			} else {
				ip_address = "http://203.0.113.10/taxi/map/osrm_trans_native.php";
			}

			// Both branches build the same chain. For example, points "a" and "b" give
			// "?url_get=|loc=a|loc=b". With fewer than two points str_url stays empty, new URL
			// throws MalformedURLException, and nothing is drawn.
			if (route_points.size() == 2) {
				str_url = ip_address + "?url_get=" + "|loc="
						+ route_points.get(0) + "|loc=" + route_points.get(1);
			} else if (route_points.size() > 2) {
				str_url = ip_address + "?url_get=";
				for (int i = 0; i < route_points.size(); i++) {
					str_url = str_url + "|loc=" + route_points.get(i);
				}
			}

			Log.i("ROAD URL", str_url);

			InputStream is = null;
			try {
				URL url = new URL(str_url);
				is = url.openStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line = "";
				while ((line = br.readLine()) != null)
					http_response += line;

				// Drops the first five characters and the last one to leave the JSON object. A
				// body shorter than six characters throws here, the outer catch absorbs it, and
				// the later JSON parse then fails.
				http_response = http_response.substring(5, http_response.length() - 1);

			} catch (MalformedURLException mue) {
				mue.printStackTrace();
				return null;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException ioe) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		try {
			if (type == 0) {
				OrderActivity.pathOverlay = new PathOverlay(Color.parseColor("#9900a8ff"), MenuActivity.context);

				Log.i("ROAD RESPONSE", http_response);
				// route_geometry is read as an array of [latitude, longitude] pairs. Each value
				// goes through toString, so both numbers and numeric strings parse.
				JSONObject jO = new JSONObject(http_response);
				JSONArray route_geometry = jO.getJSONArray("route_geometry");

				for (int i = 0; i < route_geometry.length(); i++) {
					OrderActivity.pathOverlay.addPoint(new GeoPoint(Double.parseDouble(route_geometry.getJSONArray(i).get(0).toString()), Double.parseDouble(route_geometry.getJSONArray(i).get(1).toString())));
				}

				Paint pPaint = OrderActivity.pathOverlay.getPaint();
				pPaint.setStrokeWidth(8);
				OrderActivity.pathOverlay.setPaint(pPaint);

				// Without a live map view the overlay is still stored in OrderActivity.pathOverlay
				// but is not attached to any map.
				if (OrderActivity.myOpenMapView != null) {
					OrderActivity.myOpenMapView.getOverlays().add(OrderActivity.pathOverlay);
				}
			} else if (type == 1) {
				// Same steps as type 0, without logging the response. Any other type value builds
				// nothing.
				TrackerActivity.pathOverlay = new PathOverlay(Color.parseColor("#9900a8ff"), MenuActivity.context);

				JSONObject jO = new JSONObject(http_response);
				JSONArray route_geometry = jO.getJSONArray("route_geometry");

				for (int i = 0; i < route_geometry.length(); i++) {
					TrackerActivity.pathOverlay.addPoint(new GeoPoint(Double.parseDouble(route_geometry.getJSONArray(i).get(0).toString()), Double.parseDouble(route_geometry.getJSONArray(i).get(1).toString())));
				}

				Paint pPaint = TrackerActivity.pathOverlay.getPaint();
				pPaint.setStrokeWidth(8);
				TrackerActivity.pathOverlay.setPaint(pPaint);

				if (TrackerActivity.myOpenMapView != null) {
					TrackerActivity.myOpenMapView.getOverlays().add(TrackerActivity.pathOverlay);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
