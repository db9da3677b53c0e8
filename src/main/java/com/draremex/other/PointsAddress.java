/*
 * Keeps the address markers of the order map in a list, keyed by the string index each marker
 * carries. addPoint places a new MarkerAddress and, for status "1", gives it a bubble showing
 * address and comment. update changes icon, status and position, and drops the bubble at status
 * "2". Long-pressing the bubble text asks whether to take the order, and "yes" writes a set_order
 * request with that index into the first free slot of Global_vars' URL list. Lookups are linear,
 * so duplicate indexes resolve to the first match.
 */
package com.draremex.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draremex.client.OrderActivity;
import com.draremex.data.Global_vars;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import taxitime.drivernew.R;

public class PointsAddress{
	List<MarkerAddress> markers = new ArrayList<MarkerAddress>();
	Global_vars gv;

    public void addPoint(MapView mapView, String index, String street, String home, String address, String comment, Drawable icon, String status, GeoPoint point){
    	// The new marker is always the last element, which is why every following setter uses
    	// markers.size()-1.
    	markers.add(new MarkerAddress(mapView, index, street, home));
    	markers.get(markers.size()-1).setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
    	markers.get(markers.size()-1).setIcon(icon);
    	markers.get(markers.size()-1).setPosition(point);
    	if(status.equals("1")){
        	final MarkerInfoWindow infoWindow = new MyInfoWindow(index, R.layout.bubble_info_order, mapView, address, comment);
        	markers.get(markers.size()-1).setInfoWindow(infoWindow);
    	}else{
    		markers.get(markers.size()-1).setInfoWindow(null);
    	}
    	// gv is reassigned on every add and read later by the dialog listener, so addPoint must
    	// have run before any bubble's "yes" is pressed.
    	gv = (Global_vars) OrderActivity.getContext();
    }

    public void update(String index, Drawable icon, String status, GeoPoint point){
    	int i=getIndex(index);
    	// Positions are compared by reference, so a new GeoPoint with equal coordinates still
    	// counts as a change. An unknown index makes i equal -1, and markers.get throws
    	// IndexOutOfBoundsException.
    	if(!markers.get(i).getStatus().equals(status) || markers.get(i).getPosition() != point){
			markers.get(i).setStatus(status);
			markers.get(i).setIcon(icon);
			markers.get(i).setPosition(point);
			// Status "2" removes the bubble, and a later return to "1" does not bring it back,
			// since only addPoint creates one.
			if(status.equals("2")) {
				markers.get(i).setInfoWindow(null);
			}
    	}
    }

    public int size(){
    	return markers.size();
    }

    public GeoPoint getPoint(String index){
    	for (int i = 0; i < markers.size(); i++){
    		if(markers.get(i).getIndex().equals(index)){
    			return markers.get(i).getPosition();
    		}
    	}
		return null;
    }

    /**
     * Returns the list position, or -1 when no marker carries this index. getIndex(int) maps a
     * position back to its index.
     */
    public int getIndex(String index){
    	for (int i = 0; i < markers.size(); i++){
    		if(markers.get(i).getIndex().equals(index)){
    			return i;
    		}
    	}
    	return -1;
    }

    public String getIndex(int index){
    	return markers.get(index).getIndex();
    }

    /**
     * The marker leaves the map before the list, and every later position shifts down by one, so
     * callers looping by position must account for that.
     */
    public void remove(int index, MapView mapView){
    	markers.get(index).remove(mapView);
    	markers.remove(index);
    }

    public MarkerAddress get(int index){
    	return markers.get(index);
    }

    private class MyInfoWindow extends MarkerInfoWindow {
		String myIndex;
		String myAddress;
		String myComment;

		public MyInfoWindow(String index, int layoutResId, MapView mapView, String address, String comment) {
			super(layoutResId, mapView);
			this.myIndex = index;
			this.myAddress = address;
			this.myComment = comment;
		}

		@Override
		public void onOpen(Object arg0) {
			LinearLayout layout = (LinearLayout)mView.findViewById(R.id.bubble_layout);

			TextView txtTitle = (TextView)mView.findViewById(R.id.bubble_title);
			TextView txtDescription = (TextView)mView.findViewById(R.id.bubble_description);

			txtTitle.setText(myAddress);
			// An empty comment hides the description line instead of leaving a blank one.
			if(myComment.length() > 0){
				txtDescription.setText(myComment);
			}else{
				txtDescription.setVisibility(View.GONE);
			}

			txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					MyInfoWindow.this.close();
                }
            });

			txtDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					MyInfoWindow.this.close();
                }
            });

			txtTitle.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Both long-press handlers show the same dialog and close the bubble right
					// after. The dialog keeps its own reference to myClickListener.
					AlertDialog.Builder adb = new AlertDialog.Builder(OrderActivity.context);
					adb.setTitle(R.string.t_ask_get_order);
					adb.setMessage(myAddress + "\n" + myComment);
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setPositiveButton(R.string.btn_yes, myClickListener);
					adb.setNegativeButton(R.string.btn_no, myClickListener);
					adb.show();
					MyInfoWindow.this.close();
					return true;
				}
			});

			txtDescription.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					AlertDialog.Builder adb = new AlertDialog.Builder(OrderActivity.context);
					adb.setTitle(R.string.t_ask_get_order);
					adb.setMessage(myAddress + "\n" + myComment);
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setPositiveButton(R.string.btn_yes, myClickListener);
					adb.setNegativeButton(R.string.btn_no, myClickListener);
					adb.show();
					MyInfoWindow.this.close();
					return true;
				}
			});
		}

		@Override
		public void onClose() {

		}

		android.content.DialogInterface.OnClickListener myClickListener = new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE: // yes
					int i;
					// Stops at the first null slot or at the last slot, so a full list has its
					// last entry overwritten. For example, with length 5 and slots 0 and 1 filled,
					// the request goes to slot 2.
					for (i = 0; gv.getURL_set_order_list()[i] != null && i < gv.getURL_set_order_list().length-1; i++);
					gv.getURL_set_order_list()[i] = "&set_order=1&id_order=" + myIndex;			
					break;
				case DialogInterface.BUTTON_NEGATIVE: // no
					
					break;
				}
			}
		};
	}
}
