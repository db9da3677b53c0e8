/*
 * An osmdroid map marker that draws two lines of bold, centred black text above its position: a
 * street line and a house line. Both are sized to the canvas density on each draw. It also carries
 * an index and a status string, "0" by default, for callers to read and change.
 */
package com.draremex.other;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Typeface;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class MarkerAddress extends Marker {
	
	Paint textStreet = null;
	Paint textHome = null;

	String mStreet = null;
	String mHome = null;
	String mStatus = "0";
	String mIndex = null;
	
	public MarkerAddress(MapView map, String index, String street, String home) {		
		super(map);
		
		mStreet = street;
		mHome = home;
		mIndex = index;
		
		textStreet = new Paint();
		textStreet.setColor(Color.BLACK);
		float tSize = 10;
		// Initial sizes are 10 for street text of up to 3 characters and 8 for longer text; the
		// house text uses 8 and 6 in the same way.
		if (street.length() > 3)
			tSize = 8;
		textStreet.setTextSize(tSize);
		textStreet.setAntiAlias(true);
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		textStreet.setTypeface(tf);
		textStreet.setTextAlign(Align.CENTER);
		
		textHome = new Paint();
		textHome.setColor(Color.BLACK);
		float tSizeHome = 8;
		if (home.length() > 3)
			tSizeHome = 6;
		textHome.setTextSize(tSizeHome);
		textHome.setAntiAlias(true);
		Typeface tf_home = Typeface.create("Helvetica", Typeface.BOLD);
		textHome.setTypeface(tf_home);
		textHome.setTextAlign(Align.CENTER);
	}
	
	/**
	 * The shadow flag is ignored, so the icon and labels are always drawn once as a non-shadow
	 * pass.
	 */
	@Override public void draw(final Canvas c, final MapView osmv, final boolean shadow) {
		draw(c, osmv);		
	}
	
	public void draw(Canvas c, MapView osmv) {
	
		// super.draw draws the icon and fills mPositionPixels with the screen point used below, so
		// it has to run first.
		super.draw(c, osmv, false);

		Point p = mPositionPixels;
		
		// Scales to the canvas density: 12 px at 160 dpi, 24 px at 320. The 38 and 24 offsets
		// scale the same way, e.g. 76 and 48 px at 320. A canvas with no density (0) takes the
		// display's.
		int density = c.getDensity() != 0 ? c.getDensity() : osmv.getResources().getDisplayMetrics().densityDpi;
		float tSize = 12.0F * density / 160.0F;
		textStreet.setTextSize(tSize);	
		// The 1-pixel x offset is not scaled, and both labels are centred on that x.
		c.drawText(mStreet, p.x + 1, p.y - 38 * density / 160, textStreet);
		
		tSize = 12.0F * density / 160.0F;
		textHome.setTextSize(tSize);	
		c.drawText(mHome, p.x + 1, p.y - 24 * density / 160, textHome);
	}
	
	public String getIndex() {
		return mIndex;
	}
	
	public void setStatus(String status) {
		mStatus = status;
	}
	
	public String getStatus() {
		return mStatus;
	}	
}
