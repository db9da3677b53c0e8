/*
 * Runs a loop once per second that advances waiting and idle counters in Global_vars while the
 * tracker is on, until set_do_action(false) ends it. Also holds a haversine distance helper and
 * two static ray-casting tests that decide whether a point lies inside a polygon by counting edge
 * crossings on one side of it.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Point;

import com.draremex.data.Global_vars;

public class TrackerAction extends Thread {
	private Context mContext;
	/**
	 * Volatile so that a call from another thread to set_do_action(false) is seen by the loop. The
	 * loop then exits within about a second.
	 */
	private volatile boolean do_action=true;
	private double section;

	Global_vars gv;

	public TrackerAction(Global_vars gv){
		this.gv=gv;
	}

	public void run() {
		while (do_action) {
			if (gv.isTracker_on()) {
				// Outside waiting, each second adds to time_wait_to_wait. Once that reaches a
				// positive t_time_wait, the accumulated seconds move into time_wait and waiting
				// starts, after which each second goes straight to time_wait. For example, with
				// t_time_wait 60, time_wait jumps by 60 after 60 ticks and then grows by 1.
				if (!gv.isTime_waiting()) {
					gv.setTime_wait_to_wait(gv.getTime_wait_to_wait() + 1);
					if (gv.getTime_wait_to_wait() >= gv.getT_time_wait() && gv.getT_time_wait()>0) {
						// если прошло нужное кол-во времени
						gv.setTime_wait(gv.getTime_wait() + gv.getTime_wait_to_wait());
						gv.setTime_wait_to_wait(0);

						// пишем, что началось ожидание
						gv.setTime_waiting(true);
					}
				} else {
					// в режиме ожидания считаем каждую секунду
					gv.setTime_wait(gv.getTime_wait() + 1);
				}

				// суммируем стояз
				gv.setTime_order_wait(gv.getTime_order_wait() + 1);

				// A t_time_wait of 0 sets the "&log_in=2" setup request again on every tick.
				if (gv.getT_time_wait() == 0) {
					gv.setURL_get_setup("&log_in=2");
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	// расстояние между координатами в метрах
	protected double distance(double lat1, double lng1, double lat2, double lng2) {
		// The radius is in kilometres, so the final multiplication by 1000 turns the result into
		// metres.
		double earthRadius = 6372.797; // !!км!!
		double dLat = (lat2 - lat1) * Math.PI / 180;
		double dLng = (lng2 - lng1) * Math.PI / 180;
		lat1 = lat1 * Math.PI / 180;
		lat2 = lat2 * Math.PI / 180;

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(lat1) * Math.cos(lat2);
		double c = 2 * Math.atan(Math.sqrt(a) / Math.sqrt(1 - a));
		return earthRadius * c * 1000;
	}

	public void set_do_action(boolean do_action){
		this.do_action = do_action;
	}

	/**
	 * Tests edges from vertex i-1 to vertex i only, so the polygon must repeat its first vertex at
	 * the end. Horizontal edges are skipped, xinters truncates by integer division, and an odd
	 * count of crossings at or right of x means inside.
	 */
	public static boolean in_or_out_of_polygon(int[] X, int[] Y, int x, int y) {
		boolean inPoligon = false;	
		int intersections = 0;	
	
		for (int i = 1; i < X.length; i++) {
			if (y > Math.min(Y[i-1], Y[i]) && y <= Math.max(Y[i-1], Y[i]) && x <= Math.max(X[i-1], X[i]) && Y[i-1] != Y[i]) {
				int xinters = (y - Y[i-1]) * (X[i] - X[i-1]) / (Y[i] - Y[i-1]) + X[i-1];
				if (X[i-1] == X[i] || x <= xinters) {
					intersections++;
				}
			}
		}
	
		if (intersections % 2 != 0) {
			inPoligon = true;
		} else {
			inPoligon = false;
		}
	
		return inPoligon;
	}
	
	public static boolean crossing(Point[] points, int x, int y) {
	    boolean result = false;
	    int count = points.length;
	    int[] xp = new int[count];
	    int[] yp = new int[count];
	    for( int i=0; i<points.length; i++ ) {
	    	xp[i] = points[i].x;
	    	yp[i] = points[i].y;
	    }
	    // j trails i, so the first edge joins the last point to the first. The result flips for
	    // each crossing left of x, and vertical edges use x1 directly because k is infinite there.
	    for( int i=0, j= count-1; i<count; i++ ) {
	        if((yp[i]!=yp[j]) && 
		        	((yp[i]<=y && y<yp[j]) || 
		             (yp[j]<=y && y<yp[i]))) { 
		        float x1 = xp[i], y1 = yp[i], x2 = xp[j], y2 = yp[j]; 
		        float k = (y2-y1) / (x2-x1); 
		        float b = y1 - k * x1; 
		            
		        float crossX = (x1 == x2) ? x1 : (y - b) / k; 
		        if(x > crossX) {
		            if(!result) {
		            	result = true;
		            }else {
		            	result = false;
		            }
		        }
	        } 
	        j = i; 
	    } 
	    return result; 
	}
}
