/*
 * Draws an osmdroid marker with a text label centered above its icon. The paint is set up once in
 * the constructor and resized on every draw from the display density, with labels longer than
 * three characters using a smaller font. PointsCar finds markers through getCall and compares
 * getStatus to decide when to swap the icon.
 */
package com.draremex.other;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.draremex.client.MenuActivity;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/** Иконка авто с подписью на карте. */
public class MarkerCar extends Marker {
	Paint textPaint = null;
    String mLabel = null;
    /**
     * Starts as "0", so the first update with any other status replaces the icon.
     */
    String mStatus = "0";

    public MarkerCar(MapView mapView, String label) {
        super(mapView);
        mLabel = label;
        this.textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        float tSize = 12;
        if(label.length()>3) tSize=9;
        System.out.println(tSize);
		textPaint.setTextSize(tSize);
        textPaint.setAntiAlias(true);
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas c, MapView osmv, boolean shadow) {
        this.draw(c, osmv);
    }

    public void draw(Canvas c, MapView osmv) {
        super.draw(c, osmv, false);
        Point p = mPositionPixels;
        // Canvas density over 160 is kept only when reading the display density throws
        // NullPointerException. At density 1.5 a three-letter label is drawn at 18 px, 42 px above
        // the marker position.
        float density=(c.getDensity()/160f);
        try{
         density=MenuActivity.context.getResources().getDisplayMetrics().density;
         }catch(NullPointerException ne){
        	}
		float tSize = 12*density;
		if(mLabel.length()>3) tSize=9*density;
		textPaint.setTextSize(tSize);
        c.drawText(mLabel, p.x, p.y-density*28, textPaint);
    }

    public String getCall(){
    	return mLabel;
    }
    public void setStatus(String status){
    	mStatus=status;
    }
    public String getStatus(){
    	return mStatus;
    }
}
