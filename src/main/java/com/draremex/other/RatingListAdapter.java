/*
 * Supplies ListView rows for ratings, each with up to five filled stars and an optional comment.
 * rates and comments are parallel arrays read by row position. comments must be at least as long
 * as rates, because getCount uses rates alone. The star drawable is chosen once from the
 * light-style flag, and comment size follows the global text-size setting.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import taxitime.drivernew.R;

public class RatingListAdapter  extends BaseAdapter {  
    String [] rates;
    String [] comments;
    Global_vars gv;
    Context context;
    /**
     * Drawable resource id applied to every filled star in a row.
     */
    int star_image;
    
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater=null;
    
    public RatingListAdapter(Context activity, String[] _rates, String[] _comments) {  
    	gv=(Global_vars)activity.getApplicationContext();
        rates = _rates;
        context = activity;
        comments = _comments;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(gv.getStyle_light()==1){
            star_image = R.drawable.rate_true_blue;
        }else{
            star_image = R.drawable.rate_true;
        }
    }  
      
    public int getCount() {  
        return rates.length;  
    }  
  
    /**
     * Returns the position itself rather than the rating, boxed as an Integer.
     */
    public Object getItem(int position) {  
        return position;  
    }  
  
    public long getItemId(int position) {  
        return position;  
    }  
  
    /**
     * Groups the views looked up for one row. It is never attached to the row, so each getView
     * call starts with an empty one.
     */
    public class Holder  
    {  
    	ImageView star1;	
    	ImageView star2;	
    	ImageView star3;	
    	ImageView star4;	
    	ImageView star5;	

    	TextView comment;
    }  
  
    public View getView(int position, View convertView, ViewGroup parent) {  
        Holder holder=new Holder();  
        View rowView;  
              
        rowView = inflater.inflate(R.layout.list_rating_item, null);  
        try{
	        // A rating of n fills stars 1 to n; for example, "3" fills star1 to star3. Values
	        // outside 1 to 5 leave the stars as laid out, and a non-numeric rating is caught below
	        // with the same result.
	        switch(Integer.parseInt(rates[position])){
	        case 1:
		        holder.star1=(ImageView) rowView.findViewById(R.id.star1);
		        holder.star1.setImageResource(star_image);

	        	break;
	        case 2:
		        holder.star1=(ImageView) rowView.findViewById(R.id.star1);
		        holder.star1.setImageResource(star_image);
		        holder.star2=(ImageView) rowView.findViewById(R.id.star2);
		        holder.star2.setImageResource(star_image);

	        	break;
	        case 3:
		        holder.star1=(ImageView) rowView.findViewById(R.id.star1);
		        holder.star1.setImageResource(star_image);
		        holder.star2=(ImageView) rowView.findViewById(R.id.star2);
		        holder.star2.setImageResource(star_image);
		        holder.star3=(ImageView) rowView.findViewById(R.id.star3);
		        holder.star3.setImageResource(star_image);

	        	break;
	        case 4:
		        holder.star1=(ImageView) rowView.findViewById(R.id.star1);
		        holder.star1.setImageResource(star_image);
		        holder.star2=(ImageView) rowView.findViewById(R.id.star2);
		        holder.star2.setImageResource(star_image);
		        holder.star3=(ImageView) rowView.findViewById(R.id.star3);
		        holder.star3.setImageResource(star_image);
		        holder.star4=(ImageView) rowView.findViewById(R.id.star4);
		        holder.star4.setImageResource(star_image);
	        	break;
	        case 5:
		        holder.star1=(ImageView) rowView.findViewById(R.id.star1);
		        holder.star1.setImageResource(star_image);
		        holder.star2=(ImageView) rowView.findViewById(R.id.star2);
		        holder.star2.setImageResource(star_image);
		        holder.star3=(ImageView) rowView.findViewById(R.id.star3);
		        holder.star3.setImageResource(star_image);
		        holder.star4=(ImageView) rowView.findViewById(R.id.star4);
		        holder.star4.setImageResource(star_image);
		        holder.star5=(ImageView) rowView.findViewById(R.id.star5);
		        holder.star5.setImageResource(star_image);
	        	break;
	        }
        }catch(NumberFormatException nfe){
        	
        }
        // An empty comment hides the comment view. A null entry throws NullPointerException here.
        if(!comments[position].equals("")){
	        holder.comment=(TextView) rowView.findViewById(R.id.comment);
	        holder.comment.setText(comments[position]);
			// Light style forces black comment text. Otherwise the layout's color stays.
			if(gv.getStyle_light()==1){
		        holder.comment.setTextColor(Color.BLACK);
			}
	        // Treats the global text size as a percent of a 14 sp base, so a setting of 100 gives
	        // 14 sp.
	        holder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP,(gv.getTextSize()*14/100));
        }else{
	        holder.comment=(TextView) rowView.findViewById(R.id.comment);
	        holder.comment.setVisibility(View.GONE);
        }
        return rowView;
    }  
  
}
