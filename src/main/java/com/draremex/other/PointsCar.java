/*
 * Keeps car markers in a list and looks them up by the label returned by getCall. addPoint appends
 * a placed MarkerCar, which starts with MarkerCar's status "0". update swaps the icon only when
 * the status string changes, and moves the marker whenever a different GeoPoint object is passed.
 */
package com.draremex.other;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class PointsCar{
	List<MarkerCar> markers = new ArrayList<MarkerCar>();

    public void addPoint(MapView mapView, String call, Drawable icon, String status, GeoPoint point){
    	markers.add(new MarkerCar(mapView, call));
    	markers.get(markers.size()-1).setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
    	markers.get(markers.size()-1).setIcon(icon);
    	markers.get(markers.size()-1).setPosition(point);
    }

    public void update(String call, Drawable icon, String status, GeoPoint point){
    	int i=getIndex(call);
    	// An unknown label gives i equal -1, and get throws IndexOutOfBoundsException.
    	if(!markers.get(i).getStatus().equals(status)){
			markers.get(i).setStatus(status);
			markers.get(i).setIcon(icon);
    	}
    	// Reference comparison, so any new GeoPoint object replaces the position even when its
    	// coordinates are equal.
    	if(markers.get(i).getPosition()!=point){
			markers.get(i).setPosition(point);
    	}
    }

    public int size(){
    	return markers.size();
    }

    public int getIndex(String call){
    	for (int i = 0; i < markers.size(); i++){
    		if(markers.get(i).getCall().equals(call)){
    			return i;
    		}
    	}
    	return -1;
    }

    public String getCall(int index){
    	return markers.get(index).getCall();
    }

    /**
     * Removes the marker from the map first, then from the list, and later positions shift down by
     * one.
     */
    public void remove(int index, MapView mapView){
    	markers.get(index).remove(mapView);
    	markers.remove(index);
    }

    public MarkerCar get(int index){
    	return markers.get(index);
    }
}
