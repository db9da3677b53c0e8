/*
 * Shows the add-on tariffs from Global_vars as a checkable list and keeps the shared selection and
 * its price total in step with what the driver ticks. Each row is a Tarif built from column 1 of
 * getTarif_add_list, with its initial tick taken from getTarif_add, or it comes from the array
 * retained across a configuration change. A tap on a row or on its CheckBox changes the Tarif and
 * then calls get_summ, which writes every tick back to Global_vars and redraws the total.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackerTarifAddActivity extends Activity {
	
	private ListView mainListView ; 
	private ArrayAdapter<Tarif> listAdapter ;
	TextView textTarifSummAdd;
	Global_vars gv;
	private Tarif[] tarifs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.tracker_tarif_add_layout );
		gv = (Global_vars)getApplicationContext();
		
		textTarifSummAdd = (TextView)findViewById(R.id.textTarifSummAdd);
		// Shows the sum stored on an earlier visit, with a plus sign in front, before anything is
		// toggled.
		textTarifSummAdd.setText("+"+String.valueOf(gv.getSumm_tarif_add()));
		// Find the ListView resource. 
		mainListView = (ListView) findViewById( R.id.mainListView );
		
		// When item is tapped, toggle checked properties of CheckBox and Tarif.
		mainListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View item, 
									 int position, long id) {
				// The Tarif is toggled before get_summ runs so the sum sees the new state; the
				// ViewHolder tag set in getView gives the CheckBox without another findViewById.
				Tarif plan = listAdapter.getItem( position );
				plan.toggleChecked();
				TarifViewHolder viewHolder = (TarifViewHolder) item.getTag();
				viewHolder.getCheckBox().setChecked( plan.isChecked() );
				get_summ();
			}
		});
        
        // See if we're recreating and can restore the list of tarifs.
        tarifs = (Tarif[]) getLastNonConfigurationInstance();

        // Otherwise recreate the list of tarifs.
        if ( tarifs == null ) {
        	// There is one slot per row of getTarif_add_list, so indices line up with getTarif_add
        	// and with the price column read in get_summ.
        	tarifs = new Tarif[gv.getTarif_add_list().length];
        	for(int i = 0; i < gv.getTarif_add_list().length; i++){
        		// A null getTarif_add or a null entry leaves the row unchecked; when it is
        		// non-null it must be at least as long as the list, because it is indexed by i.
        		if(gv.getTarif_add() != null && gv.getTarif_add()[i] != null){
        			tarifs[i] = new Tarif(gv.getTarif_add_list()[i][1],gv.getTarif_add()[i]);
        		}else{
        			tarifs[i] = new Tarif(gv.getTarif_add_list()[i][1]);
        		}
        	}	
        } 
        // Create ArrayAdapter using the tarif list.
        ArrayList<Tarif> tarifList = new ArrayList<Tarif>();
        // The list is new but the Tarif objects are shared, so toggles through the adapter also
        // change the retained tarifs array.
        tarifList.addAll( Arrays.asList(tarifs) );
        listAdapter = new TarifArrayAdapter(this, tarifList);

        // Set the ArrayAdapter as the ListView's adapter.
        mainListView.setAdapter( listAdapter );  
    }

	/**
	 * Adapter positions match the rows of getTarif_add_list because the list was built in that
	 * order. Each checked row adds column 2 parsed as a double: two checked rows priced 10 and
	 * 15.5 give 25.5, shown as "+25.5". Every entry of getTarif_add is overwritten, so that array
	 * must exist with at least getCount() slots, and a non-numeric price throws
	 * NumberFormatException.
	 */
	private void get_summ(){
		double tarif_add_summ = 0;
		for(int i=0; i<listAdapter.getCount(); i++){
	        if(listAdapter.getItem(i).isChecked()){
	        	gv.getTarif_add()[i] = true;
	        	tarif_add_summ += Double.valueOf(gv.getTarif_add_list()[i][2]);
	        }else{
	        	gv.getTarif_add()[i] = false;
	        }
	    }
		gv.setSumm_tarif_add(tarif_add_summ);
		textTarifSummAdd.setText("+"+String.valueOf(tarif_add_summ));
	}
	
	/**
	 * The selection itself was already stored by get_summ on each toggle; this only flags it as
	 * changed by the driver and closes the screen.
	 */
	public void btn_apply_Click(View v){
		gv.setTarif_add_changed_by_driver(true);
		finish();
	}
	
	@Override
	public void onResume(){
		MenuActivity.writeLastActivity(getBaseContext(), TrackerTarifAddActivity.class);
		super.onResume();
	}
	
	 // save the tarif data.
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands back the same Tarif objects, so the ticks survive a rotation and onCreate picks
        // them up through getLastNonConfigurationInstance.
        return tarifs;
    }
	
	// Tarif POJO class 
	private static class Tarif {
		
		private String name = "";
		private boolean checked = false;		
	
		public Tarif() {}
		
		public Tarif( String name ) {
			this.name = name;
		}

		public Tarif( String name, boolean checked ) {
			this.name = name;
			this.checked = checked;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}



		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public String toString() {
			return name; 
		}
		
		public void toggleChecked() {
			checked = !checked ;
		} 
	}
	
	// Holds tarifs data in the view
	private static class TarifViewHolder {
		private CheckBox checkBox ;
		private TextView textView ;
		
		public TarifViewHolder() {}
		
		public TarifViewHolder( TextView textView, CheckBox checkBox ) {
			this.checkBox = checkBox ;
			this.textView = textView ;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public TextView getTextView() {
			return textView;
		}

		public void setTextView(TextView textView) {
			this.textView = textView;
		} 
	}
	
	// Custom adapter for displaying an array of Tarif objects.
	private static class TarifArrayAdapter extends ArrayAdapter<Tarif> {
	
		private LayoutInflater inflater;
	
		public TarifArrayAdapter( Context context, List<Tarif> tarifList ) {
			super( context, R.layout.check_list, R.id.rowTextView, tarifList );
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context) ;
		} 
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Tarif to display
			Tarif tarif = this.getItem( position ); 
	
			// The child views in each row.
			CheckBox checkBox ; 
			TextView textView ; 
			
			// Create a new row view
			if ( convertView == null ) {
				// The click listener is attached only when a row is inflated; a recycled row keeps
				// its listener, and only the tag set below changes.
				convertView = inflater.inflate(R.layout.check_list, null);
				
				// Find the child views.
				textView = (TextView) convertView.findViewById( R.id.rowTextView );
				checkBox = (CheckBox) convertView.findViewById( R.id.CheckBox01 );
				
				// Optimization: Tag the row with it's child views, so we don't have to 
				// call findViewById() later when we reuse the row.
				convertView.setTag( new TarifViewHolder(textView,checkBox) );
				
				// If CheckBox is toggled, update the tarif it is tagged with.
				checkBox.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v ;
	        		
						// The Tarif comes from the tag and not from a captured position, because a
						// recycled row may now show a different Tarif. The cast of getContext()
						// means this adapter works only when created by TrackerTarifAddActivity.
						Tarif plan = (Tarif) cb.getTag();
						plan.setChecked( cb.isChecked() );
						((TrackerTarifAddActivity) getContext()).get_summ();
					}
				});        
			}
			// Reuse existing row view
			else {
				// Because we use a ViewHolder, we avoid having to call findViewById().
				TarifViewHolder viewHolder = (TarifViewHolder) convertView.getTag();
				checkBox = viewHolder.getCheckBox() ;
				textView = viewHolder.getTextView();
			}
			
			// Tag the CheckBox with the Tarif it is displaying, so that we can
			// access the tarif in onClick() when the CheckBox is toggled.
			checkBox.setTag( tarif ); 
			
			// Display tarif data
			checkBox.setChecked( tarif.isChecked() );
			textView.setText( tarif.getName() );
			  
			return convertView;
		}	
	}
}
