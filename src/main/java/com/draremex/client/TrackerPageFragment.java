/*
 * Builds the two pages of a trip meter screen from shared application state. Page 0 is the
 * running-fare panel: an optional map, a tariff spinner, price labels, counters and buttons. Page
 * 1 shows the active order's route, comment, extras, price and distance. Most views are stored in
 * static fields of TrackerActivity so that the activity and calculate() can update them later,
 * while fare data lives in the Global_vars object gv. Tariff rows come from gv.getTarif_list(),
 * and spinner position p always maps to row p+1. Pressing the close button when no trip is running
 * calls calculate(), queues a report string in gv's pending arrays, saves them with
 * writeOrderListToFile(), clears the trip counters and finishes the activity.
 */
package com.draremex.client;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.MyRoadManager;
import com.draremex.other.TrackerSumCorrect;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class TrackerPageFragment extends Fragment{

	/**
	 * Bundle key for the page index. It is written by newInstance() and read back in onCreate().
	 */
	static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

	/**
	 * Application-wide state, cast from the application context in onCreate(). Every method here
	 * reads and writes fare data through it, so it must be set before onCreateView() or
	 * calculate() runs.
	 */
	Global_vars gv;
	/**
	 * Page index: 0 builds the fare panel and 1 builds the order info page. Any other value makes
	 * onCreateView() return null.
	 */
	int pageNumber;
	/**
	 * Static so that setSelectCurrentTarif() and the close-button listener can reach it. It is
	 * assigned only on page 0 and only when the tariff list is non-null, so it stays null until
	 * such a page is built.
	 */
	public static Spinner selectTarifSpinner = null;

	/**
	 * Creates a page fragment with its index stored in the arguments bundle. Creating the fragment
	 * any other way leaves getArguments() null, and onCreate() would then fail.
	 */
	static TrackerPageFragment newInstance(int page) {
		TrackerPageFragment pageFragment = new TrackerPageFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
		pageFragment.setArguments(arguments);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
		gv = (Global_vars)getActivity().getApplicationContext();
	}

	/**
	 * Inflates the layout for pageNumber and wires page 0's views into TrackerActivity's static
	 * fields, sizing each text as a percentage of gv.getTextSize(). It also restores the tariff
	 * selection and installs the button listeners. The values shown here come straight from gv and
	 * the active order array; calculate() recomputes them later.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout tarif_prices = null;

		View view = null;
		if(pageNumber==0) {
			// The map layout is chosen only in landscape, with the map setting equal to "t" and
			// both coordinates nonzero. The same test is repeated below so that map setup runs
			// only when this layout, which contains map_order, was inflated.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && gv.getT_show_map_in_orders().equals("t")
					&& gv.getLatitude()!=0.0 && gv.getLongitude()!=0.0
					){
				view = inflater.inflate(R.layout.tracker_layout_new_with_map, null);
			} 
			else {
				view = inflater.inflate(R.layout.tracker_layout_new, null);
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && gv.getT_show_map_in_orders().equals("t")
					&& gv.getLatitude()!=0.0 && gv.getLongitude()!=0.0
					){
				// The map view and its controller are kept in TrackerActivity's static fields. The
				// later landscape checks test myOpenMapView against null to decide whether to
				// shrink the counters and draw the order route.
				TrackerActivity.myOpenMapView = (MapView) view.findViewById(R.id.map_order);
				TrackerActivity.myOpenMapView.setBuiltInZoomControls(true);
				TrackerActivity.myOpenMapView.setMultiTouchControls(true);

				// Sets the HTTP User-Agent that osmdroid sends with tile requests, before any tile
				// source is attached.
				OpenStreetMapTileProviderConstants.setUserAgentValue("taxitime.drivernew");
				// Map type 4 loads PNG tiles from the local server host in the settings, with zoom
				// levels 1 to 18 and 256-pixel tiles. Every other map type uses the standard
				// MAPNIK source.
				if (gv.getMap_type()==4) {
					// Create a custom tile source:
					String[] BASE_URL = { "http://"+gv.getMap_server_local()+"/osm_tiles/" };
					ITileSource tileSourceGoogleMap = new XYTileSource("Iraq", 1, 18, 256, ".png", BASE_URL);
					TrackerActivity.myOpenMapView.setTileSource(tileSourceGoogleMap);
				} else
					TrackerActivity.myOpenMapView.setTileSource(TileSourceFactory.MAPNIK );



				TrackerActivity.myMapController = (MapController) TrackerActivity.myOpenMapView.getController();
				// Fixed starting zoom of 15, applied before the map is centred on the driver's
				// position.
				TrackerActivity.myMapController.setZoom(15);

				// create marker
				TrackerActivity.startMarker = new Marker(TrackerActivity.myOpenMapView);
				TrackerActivity.startMarker.setPosition(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
				TrackerActivity.startMarker.setIcon(getResources().getDrawable(R.drawable.direction));
				TrackerActivity.startMarker.setAnchor(0.5f, 0.5f);
				TrackerActivity.startMarker.setInfoWindow(null);
				TrackerActivity.myOpenMapView.getOverlays().add(TrackerActivity.startMarker);

				// setCenter() places the view on the point at once, and animateTo() then moves
				// smoothly to the same point.
				TrackerActivity.myMapController.setCenter(new GeoPoint(gv.getLatitude(), gv.getLongitude()));

				TrackerActivity.myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));				

				// при прокрутке карты пользователем отключаем автоцентрирование
				TrackerActivity.myOpenMapView.setMapListener(new DelayedMapListener(new MapListener() {
					@Override
					public boolean onZoom(final ZoomEvent e) {
						return true;
					}
					@Override
					public boolean onScroll(final ScrollEvent e) {
						TrackerActivity.set_center=false;
						return true;
					}
				}, 100));



			}


			// скрыть/показать цены тарифа---------------------
			if(gv.getT_show_tarif_prices().equals("f")) {
				tarif_prices = (LinearLayout) view.findViewById(R.id.tarif_prices);
				tarif_prices.setVisibility(View.GONE);}


			// набор цен за мин, км, час и их названий--------------------------------
			TrackerActivity.min_price_text = (TextView) view.findViewById(R.id.min_price_text);
			TrackerActivity.km_price_text = (TextView) view.findViewById(R.id.km_price_text);
			TrackerActivity.h_price_text = (TextView) view.findViewById(R.id.h_price_text);

			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				TrackerActivity.min_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*13/100)*0.7f);
				TrackerActivity.km_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*13/100)*0.7f);
				TrackerActivity.h_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*13/100)*0.7f);
			}
			else{
				TrackerActivity.min_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);
				TrackerActivity.km_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);
				TrackerActivity.h_price_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);
			}


			// The price values use 34% of the text-size setting, with the same 0.7 factor in
			// landscape; a setting of 100 gives 34 sp or 23.8 sp.
			TrackerActivity.min_price = (TextView) view.findViewById(R.id.min_price);
			TrackerActivity.km_price = (TextView) view.findViewById(R.id.km_price);
			TrackerActivity.h_price = (TextView) view.findViewById(R.id.h_price);

			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				TrackerActivity.min_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*34/100)*0.7f);
				TrackerActivity.km_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*34/100)*0.7f);
				TrackerActivity.h_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*34/100)*0.7f);
			}
			else{
				TrackerActivity.min_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*34/100);
				TrackerActivity.km_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*34/100);
				TrackerActivity.h_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*34/100);
			}





			// блок стоимости с учетом бонусов---------------------------------
			TrackerActivity.sum_finish_with_bonuses = (LinearLayout) view.findViewById(R.id.sum_finish_with_bonuses);




			// кнопки--------------------------------------------------------
			TrackerActivity.btn_close =	(Button) view.findViewById(R.id.btn_close);
			TrackerActivity.btn_start = (Button) view.findViewById(R.id.btn_start);


			// With no active order and no trip running, both waiting timers return to zero, so a
			// fresh screen never shows waiting time left over from earlier.
			if(gv.getMy_order_active()==null) {
				Log.i("TrackFragment","if(gv.getMy_order_active() == null) {");
				// обнуление таймеров ожидания, если нет активного заказа
				// и не идет поездка
				if(!gv.isTracker_on()) {
					gv.setTime_client_wait(0);
					gv.setTime_wait(0);
				}
			}






			// Блок создания спинера выбора тарифа
			//---------------------------------------
			// Передаем список тарифов в срезе из 2,3,4 и т.д. элемента
			// 1 элемент - служебный
			if(gv.getTarif_list()!= null){



				// Row 0 of the tariff list is a service row, so the spinner gets one name fewer
				// than there are rows. For example, 4 rows give 3 names, and position 0 shows row
				// 1's column 0.
				String[] tarif_name = new String[gv.getTarif_list().length-1];

				for(int i=1;i<gv.getTarif_list().length;i++){
					tarif_name[i-1] = gv.getTarif_list()[i][0];
					Log.i("TarifLog",gv.getTarif_list()[i][0] +" "+gv.getTarif_list()[i][6]);
				}



				// When the driver has a car type, a row whose column 6 is "-1" is drawn disabled
				// unless it is the current selection. Making that row clickable lets it take the
				// tap itself, so the dropdown does not pick it. Available rows are enabled and not
				// clickable, so the spinner handles their taps normally.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(TrackerActivity.context,
						android.R.layout.simple_spinner_item, tarif_name){
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						View view = super.getDropDownView(position, convertView, parent);					

						if(gv.getT_car_type()>0 && gv.getTarif_list()[position+1].length>6 &&
								gv.getTarif_list()[position+1][6].equals("-1") &&
								gv.getTarif_select()!=position) {
							view.setEnabled(false);
							view.setClickable(true);
						} else {
							view.setEnabled(true);
							view.setClickable(false);
						}

						return view;
					}
				};


				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Fetched from the inflated layout and stored in the static field, replacing any
				// spinner from an earlier page build.
				selectTarifSpinner = (Spinner) view.findViewById(R.id.spinner_tarif);
				selectTarifSpinner.setAdapter(adapter);
				//------------------------------------------------------------------





				//        ===      если тариф водителю задан       ====
				if(gv.getFix_tarif_type_car().equals("t") && gv.getT_car_type()>0){
					// First case, a tariff fixed for the driver. The car type is a 1-based row
					// number, so type 3 selects position 2, which is row 3. Both the current and
					// the previous selection are stored, so the listener's fallback matches, and
					// the spinner is locked.
					Log.i("TarifLog","OK1!!!");
					selectTarifSpinner.setSelection(gv.getT_car_type()-1);
					gv.setTarif_select(gv.getT_car_type()-1);
					gv.setTarif_old_select(gv.getT_car_type()-1);
					//убираем у спиннера возможность быть кликнутым
					selectTarifSpinner.setEnabled(false);




					//     ===     тариф  ордера   задан   ===
				} else if(gv.getMy_order_active()!=null && !gv.getMy_order_active()[5].equals("") && Integer.parseInt(gv.getMy_order_active()[5])!=0){
					Log.i("TarifLog","OK2!!!");
					// For example, field 5 equal to "2" selects position 1, and that value is
					// stored as both tarif_select and tarif_old_select.
					selectTarifSpinner.setSelection(Integer.parseInt(gv.getMy_order_active()[5])-1);
					gv.setTarif_select(Integer.parseInt(gv.getMy_order_active()[5])-1);
					gv.setTarif_old_select(Integer.parseInt(gv.getMy_order_active()[5])-1);

					// Включить спинер 'тариф' или нет
					Log.i("TA","getCar_type_lock-"+gv.getCar_type_lock());

					if(gv.getCar_type_lock().equals("t")) {
						Log.i("TA","getCar_type_lock111-"+gv.getCar_type_lock());
						//убираем у спиннера возможность быть кликнутым
						selectTarifSpinner.setEnabled(false);
					} else {
						Log.i("TA","getCar_type_lock222-"+gv.getCar_type_lock());
						if(!gv.isTracker_on()) {
							selectTarifSpinner.setEnabled(true);
							Log.i("TA","getCar_type_lock333-"+gv.getCar_type_lock());
						}
					}




					//      ===   тариф по умолчанию для машины   ===
				} else if(gv.getT_car_type_def()>0 && !gv.isTracker_on() &&
						gv.getTarif_list()[gv.getT_car_type_def()].length>6 &&
						!gv.getTarif_list()[gv.getT_car_type_def()][6].equals("-1")){
					// Third case, the car's default tariff row, used only while no trip is running
					// and only if that row is not marked "-1" in column 6. For example, a default
					// of 2 selects position 1.
					Log.i("TarifLog","OK3!!!");
					selectTarifSpinner.setSelection(gv.getT_car_type_def()-1);
					gv.setTarif_select(gv.getT_car_type_def()-1);
					gv.setTarif_old_select(gv.getT_car_type_def()-1);
					selectTarifSpinner.setEnabled(true);





					//     ===   выбранный тариф недоступен - ставим тариф машины   ===
				} else if(gv.getT_car_type()>0 && gv.getTarif_list()[gv.getTarif_select()+1].length>6 &&
						gv.getTarif_list()[gv.getTarif_select()+1][6].equals("-1")){
					// Fourth case: the stored selection points at a row marked "-1" while the
					// driver has a car type, so the selection falls back to the car type's row.
					Log.i("TarifLog","OK4!!!");
					selectTarifSpinner.setSelection(gv.getT_car_type()-1);
					gv.setTarif_select(gv.getT_car_type()-1);
					gv.setTarif_old_select(gv.getT_car_type()-1);



					//     ===    ЭТОТ БЛОК СТОИТ ВСЕГДА, КОГДА НЕ СРАБОТАЛ НИ ОДИН РАНЬШЕ ИСПОЛЬЗОВАННЫЙ БЛОК    ===
				} else {
					// Fallback case: the stored selection is shown again, and the spinner is
					// enabled only when no trip is running.
					Log.i("TarifLog","OK5!!!");
					selectTarifSpinner.setSelection(gv.getTarif_select());
					if(!gv.isTracker_on()) {
						selectTarifSpinner.setEnabled(true);}
				}

				Log.i("TA","selectTarifSpinner2=");

				// During a trip, a setting of "f" locks the spinner whatever the cases above
				// decided; any other value leaves their choice in place.
				if(gv.isTracker_on()){
					if(gv.getCheck_tarif_on_trip().equals("f"))
						selectTarifSpinner.setEnabled(false);		

				}

				// Choosing a row not marked "-1" makes it both the current and the previous
				// tariff, asks TrackerActivity to update the distance price, and refreshes the
				// three price labels from columns 2, 3 and 4. Choosing a "-1" row jumps back to
				// the previous selection, which calls this listener again with an available row.
				selectTarifSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view,
							int position,
							long id) {

						if(!gv.getTarif_list()[position+1][6].equals("-1")) {
							gv.setTarif_select(position);
							gv.setTarif_old_select(position);
							((TrackerActivity)getActivity()).updateKmPrice();

							TrackerActivity.min_price.setText((getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][2]))));
							// An empty column 3 is shown as a zero price rather than parsed.
							TrackerActivity.km_price.setText((getPriceFormat(gv.getTarif_list()[gv.getTarif_select()+1][3].equals("") ? 0 : Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]))));
							// Column 4 is divided by 60 for display; for example, "120" shows as
							// "2.00".
							TrackerActivity.h_price.setText(getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][4])/60));
						} else {
							selectTarifSpinner.setSelection(gv.getTarif_old_select());

						}							
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {					
					}
				});

			}
			//----------------------------------конец блока выбора тарифа	




			// =========================================================
			// НАБОР КНОПОК------------------------
			Button btn_map = (Button) view.findViewById(R.id.btn_map);
			Button btn_reset = (Button) view.findViewById(R.id.btn_reset);
			Button btn_start = (Button) view.findViewById(R.id.btn_start);
			Button btn_close = (Button) view.findViewById(R.id.btn_close);

			// All four buttons use 14% of the text-size setting, with no landscape factor.
			btn_map.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
			btn_reset.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
			btn_start.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
			btn_close.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);


			// при включении поездки вместо кнопки "Выход" ставим "Разрыв"
			if(gv.isTracker_on()){
				btn_start.setText(R.string.btn_stop);
				btn_close.setText(R.string.btn_cut_down);
			}
			else {
				btn_start.setText(R.string.btn_start);
				btn_close.setText(R.string.btn_exit);}



			// =========================================================
			// задаем шрифты-------------------------------
			
			
			TrackerActivity.textTimeWait = (TextView) view.findViewById(R.id.textTimeWait);
			TrackerActivity.textDistance = (TextView) view.findViewById(R.id.textDistance);
			TrackerActivity.layoutDiscount = (LinearLayout) view.findViewById(R.id.layoutDiscount);
			TrackerActivity.textDiscountProc = (TextView) view.findViewById(R.id.textDiscountProc);
			TrackerActivity.textDiscountSumm = (TextView) view.findViewById(R.id.textDiscountSumm);
			TrackerActivity.textSumm = (TextView) view.findViewById(R.id.textSumm);
			TrackerActivity.textSatelit = (TextView) view.findViewById(R.id.textSatelit);
			TrackerActivity.sum_finish = (TextView) view.findViewById(R.id.sum_finish);
			TrackerActivity.bonuses = (TextView) view.findViewById(R.id.bonuses);
			
			// In landscape, the counters shrink by a factor of 0.6 when a map view exists and keep
			// their full 40% size when it does not. The sum shrinks by 0.7 in either case.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				TrackerActivity.textSatelit.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*30/100)*0.7f);
				if (gv.getT_show_map_in_orders().equals("t") && TrackerActivity.myOpenMapView!=null) {
					TrackerActivity.textTimeWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100)*0.6f);
					TrackerActivity.textDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100)*0.6f);
					TrackerActivity.textDiscountProc.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100)*0.6f);
					TrackerActivity.textDiscountSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100)*0.6f);
				}
				else {
					TrackerActivity.textTimeWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100));
					TrackerActivity.textDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100));
					TrackerActivity.textDiscountProc.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100));
					TrackerActivity.textDiscountSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*40/100));				
				}
				TrackerActivity.textSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*100/100)*0.7f);
			}
			else {
				TrackerActivity.textSatelit.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*30/100);
				TrackerActivity.textTimeWait.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*40/100);
				TrackerActivity.textDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*40/100);
				TrackerActivity.textDiscountProc.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*40/100);
				TrackerActivity.textDiscountSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*40/100);
				TrackerActivity.textSumm.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*100/100);
			}

			TextView min_price_text = (TextView) view.findViewById(R.id.min_price_text);
			// The minimum-price label is the localized text followed by the currency unit, all in
			// upper case.
			min_price_text.setText((getResources().getString(R.string.min_price)+" "+gv.getS_unit()).toUpperCase());


			TextView km_price_text = (TextView) view.findViewById(R.id.km_price_text);
			// A distance coefficient below 0.7 selects the mile label and exactly 1 selects the km
			// label. Any other value keeps the label text from the layout.
			if(gv.get_dist_coef()<0.7)
				km_price_text.setText((gv.getS_unit()+getResources().getString(R.string.mi_price)).toUpperCase());
			else if(gv.get_dist_coef()==1)
				km_price_text.setText((gv.getS_unit()+getResources().getString(R.string.km_price)).toUpperCase());

			TextView h_price_text = (TextView) view.findViewById(R.id.h_price_text);
			h_price_text.setText((gv.getS_unit()+getResources().getString(R.string.h_price)).toUpperCase());

			TextView t4_tracker = (TextView) view.findViewById(R.id.t4_tracker);
			TextView t5_tracker = (TextView) view.findViewById(R.id.t5_tracker);
			TextView t7_tracker = (TextView) view.findViewById(R.id.t7_tracker);
			// Both unit labels get the currency unit. In landscape, t7 scales by 0.7 while t4 and
			// t5 scale by 0.6.
			t5_tracker.setText(gv.getS_unit());
			t7_tracker.setText(gv.getS_unit());

			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				t4_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*13/100)*0.6f);
				t5_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*13/100)*0.6f);
				t7_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*13/100)*0.7f);
			}
			else {
				t4_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);
				t5_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);
				t7_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*13/100);
			}



			// Light style 1 switches the panel to a white background with black text; for any
			// other value the colours come from the layout.
			if(gv.getStyle_light()==1){
				LinearLayout main_layout = (LinearLayout) view.findViewById(R.id.LinearLayout_tracker);
				main_layout.setBackgroundResource(R.drawable.background_white);
				btn_map.setBackgroundResource(R.drawable.button_style_w);
				btn_reset.setBackgroundResource(R.drawable.button_style_w);
				btn_start.setBackgroundResource(R.drawable.button_style_w);
				btn_close.setBackgroundResource(R.drawable.button_style_w);
				btn_map.setTextColor(Color.BLACK);
				btn_reset.setTextColor(Color.BLACK);
				btn_start.setTextColor(Color.BLACK);
				btn_close.setTextColor(Color.BLACK);
				t4_tracker.setTextColor(Color.BLACK);
				t5_tracker.setTextColor(Color.BLACK);				
				TrackerActivity.textTimeWait.setTextColor(Color.BLACK);
				TrackerActivity.textDistance.setTextColor(Color.BLACK);
				TrackerActivity.textDiscountProc.setTextColor(Color.BLACK);
				TrackerActivity.textDiscountSumm.setTextColor(Color.BLACK);
				TrackerActivity.textSatelit.setTextColor(Color.BLACK);
				TrackerActivity.min_price.setTextColor(Color.BLACK);				
				TrackerActivity.km_price.setTextColor(Color.BLACK);
				TrackerActivity.h_price.setTextColor(Color.BLACK);
			}

			// Отображение и затемнение кнопок при необходимости------------------------
			if(gv.getBtn_reset().equals("f"))
				btn_reset.setEnabled(false);


			// The digital-style font is loaded from the assets each time the page is built and is
			// applied to every counter and price value.
			Typeface font = Typeface.createFromAsset(TrackerActivity.context.getAssets(), "fonts/DS-DIGIB.TTF");
			TrackerActivity.textTimeWait.setTypeface(font);
			TrackerActivity.textDistance.setTypeface(font);			
			TrackerActivity.textDiscountProc.setTypeface(font);
			TrackerActivity.textDiscountSumm.setTypeface(font);
			TrackerActivity.textSumm.setTypeface(font);
			TrackerActivity.textSatelit.setTypeface(font);
			TrackerActivity.sum_finish.setTypeface(font);
			TrackerActivity.bonuses.setTypeface(font);
			TrackerActivity.min_price.setTypeface(font);


			// Each price label is filled from the current row, but only when the column exists and
			// is non-null and non-empty; otherwise it shows 0. An unparsable number is caught and
			// also shows 0. The row index tarif_select+1 must exist in the list.
			try{
				if(gv.getTarif_list()!=null && gv.getTarif_list()[gv.getTarif_select()+1].length>2 && gv.getTarif_list()[gv.getTarif_select()+1][2]!=null && !gv.getTarif_list()[gv.getTarif_select()+1][2].equals(""))
					TrackerActivity.min_price.setText((getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][2]))));
				else
					TrackerActivity.min_price.setText((getPriceFormat(0)));
			} catch(NumberFormatException e){
				TrackerActivity.min_price.setText((getPriceFormat(0)));
			}

			TrackerActivity.km_price.setTypeface(font);
			try{
				if(gv.getTarif_list()!=null && gv.getTarif_list()[gv.getTarif_select()+1].length>3 && gv.getTarif_list()[gv.getTarif_select()+1][3]!=null && !gv.getTarif_list()[gv.getTarif_select()+1][3].equals(""))
					TrackerActivity.km_price.setText((getPriceFormat(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]))));
				else
					TrackerActivity.km_price.setText((getPriceFormat(0)));
			} catch(NumberFormatException e){
				TrackerActivity.km_price.setText((getPriceFormat(0)));
			}

			try{
				TrackerActivity.h_price.setTypeface(font);
				// The hourly column is shown divided by 60, the same as in the spinner listener.
				if(gv.getTarif_list()!=null && gv.getTarif_list()[gv.getTarif_select()+1].length>4 && gv.getTarif_list()[gv.getTarif_select()+1][4]!=null && !gv.getTarif_list()[gv.getTarif_select()+1][4].equals(""))
					TrackerActivity.h_price.setText((getPriceFormat((Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][4]))/60)));
				else
					TrackerActivity.h_price.setText((getPriceFormat(0)));
			} catch(NumberFormatException e){
				TrackerActivity.h_price.setText((getPriceFormat(0)));
			}



			// скрыть/показать скидки на основной панели поездки

			if (gv.getMy_order_active() != null && !gv.getMy_order_active()[12].equals("") && !gv.getMy_order_active()[13].equals("") &&
					(Double.parseDouble(gv.getMy_order_active()[12])>0 || Integer.parseInt(gv.getMy_order_active()[13])==1)
					) 
			{			 

				// Order fields 12 and 13 are numeric here, as empty ones skip the block. Type 0 (amount) hides the
				// discount_type_1 block, and type 1 (percent) hides discount_type_0.
				if (Integer.parseInt(gv.getMy_order_active()[13])==0) {
					LinearLayout discount_type_1 = (LinearLayout) view.findViewById(R.id.discount_type_1);
					discount_type_1.setVisibility(View.GONE);
				}
				else if (Integer.parseInt(gv.getMy_order_active()[13])==1) {

					LinearLayout discount_type_0 = (LinearLayout) view.findViewById(R.id.discount_type_0);
					discount_type_0.setVisibility(View.GONE);
				}
			}
			else{
				// Reached when there is no active order, when field 12 or 13 is empty, or when the
				// amount is not positive and the type is not 1. For example, amount "0" with type
				// "0" hides every discount view, while amount "0" with type "1" keeps the percent
				// block.
				TrackerActivity.layoutDiscount.setVisibility(View.GONE);
				TrackerActivity.textDiscountProc.setVisibility(View.GONE);
				TrackerActivity.textDiscountSumm.setVisibility(View.GONE);
				t4_tracker.setVisibility(View.GONE);
				t5_tracker.setVisibility(View.GONE);				
			}



			// если в заказе есть координаты откуда / куда ехать---------------------------
			if (gv.getMy_order_active() != null &&  gv.getMy_order_active().length>21
					&& !gv.getMy_order_active()[21].equals("") && !gv.getMy_order_active()[22].equals("")
					&& (Double.parseDouble(gv.getMy_order_active()[21])!=0 || Double.parseDouble(gv.getMy_order_active()[22])!=0) )
			{ 
				// Order fields 21 and 22 hold the destination coordinates. The route and markers
				// are drawn only when the map layout is active. Without destination coordinates,
				// the map button is hidden instead.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && gv.getT_show_map_in_orders().equals("t") && TrackerActivity.myOpenMapView!=null) {

					// Removes the path from an earlier build, so routes do not pile up on a map
					// view that is reused through the static field.
					if(TrackerActivity.pathOverlay!=null ) {
						TrackerActivity.myOpenMapView.getOverlays().remove(TrackerActivity.pathOverlay);
					}

					// Points are "lat,lon" strings. Pickup (fields 7 and 8) and destination
					// (fields 21 and 22) are added only when both of their values are positive,
					// and the route manager is started only when both points exist.
					ArrayList<String> points = new ArrayList<String>();

					if( Double.parseDouble(gv.getMy_order_active()[7])>0 && !gv.getMy_order_active()[8].equals("") && Double.parseDouble(gv.getMy_order_active()[8])>0)
						points.add(gv.getMy_order_active()[7]+","+gv.getMy_order_active()[8]);

					if(Double.parseDouble(gv.getMy_order_active()[21])>0 && Double.parseDouble(gv.getMy_order_active()[22])>0)
						points.add(gv.getMy_order_active()[21]+","+gv.getMy_order_active()[22]);

					if(points.size()>1){
						MyRoadManager my_manager = new MyRoadManager(points,1);
						my_manager.execute();	
					}

					// текущий маркер поверх маршрута
					TrackerActivity.myOpenMapView.getOverlays().remove(TrackerActivity.startMarker);
					TrackerActivity.myOpenMapView.getOverlays().add(TrackerActivity.startMarker);

					//отмечаем точки ордера
					Marker start = new Marker(TrackerActivity.myOpenMapView);
					start.setPosition(new GeoPoint(Double.parseDouble((gv.getMy_order_active()[7])),Double.parseDouble((gv.getMy_order_active()[8]))));
					start.setIcon(getResources().getDrawable(R.drawable.my_order_point));
					start.setAnchor(0.5f, 1.0f);
					start.setInfoWindow(null);
					TrackerActivity.myOpenMapView.getOverlays().add(start);

					Marker finish = new Marker(TrackerActivity.myOpenMapView);
					finish.setPosition(new GeoPoint(Double.parseDouble((gv.getMy_order_active()[21])),Double.parseDouble((gv.getMy_order_active()[22]))));
					finish.setIcon(getResources().getDrawable(R.drawable.my_order_point_finish));
					finish.setAnchor(0.5f, 1.0f);
					finish.setInfoWindow(null);

					TrackerActivity.myOpenMapView.getOverlays().add(finish);

				}
			} else
				btn_map.setVisibility(View.GONE);




			// показать стоимость поездки с учетом бонуса для водителя, 
			// если он есть)
			if (gv.getMy_order_active() != null &&  gv.getMy_order_active().length>25
					&& !gv.getMy_order_active()[25].equals("") && Double.parseDouble(gv.getMy_order_active()[25])>0) {
				// A positive bonus in field 25 shows the bonus block. The value is parsed before
				// being joined, so "150" is shown as " - 150.0".
				TrackerActivity.sum_finish_with_bonuses.setVisibility(View.VISIBLE);
				TrackerActivity.bonuses.setText(" - "+Double.parseDouble(gv.getMy_order_active()[25]));				
			}



			//---------------------------------------------------
			View.OnClickListener onClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View view) {

					if(gv.isTracker_on()) {
						TrackerActivity.btn_close.setText(R.string.btn_cut_down);
						
						Intent intent = new Intent(TrackerActivity.context, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						TrackerActivity.activity.finish();
					} else {	
						
						// Unlocks the tariff spinner, which the trip-time rules above may have
						// disabled.
						selectTarifSpinner.setEnabled(true);
						TrackerActivity.btn_close.setText(R.string.btn_exit);
						
						if(gv.getMy_order_active()!=null) {													
							
							// calculate() runs first, so the distance, waiting time and final sum
							// read below are final and up to date.
							calculate();
							// Finds the first empty slot in the pending list. If every slot is
							// full, the loop stops at the last index and that entry is
							// overwritten; with 10 full slots, i ends at 9.
							int i = 0;
							while(gv.getURL_take_order_list()[i]!=null && i<gv.getURL_take_order_list().length-1)
								i++;

							String distance  = Double.toString(gv.getDistance());
							String time_wait = Integer.toString(gv.getTime_wait());
							String price_fact = Double.toString(gv.getSumm_finish());
							
							// The report is a query fragment holding the order id from field 0,
							// the distance, the waiting seconds, the final sum and the bonus
							// actually used.
							gv.getURL_take_order_list()[i] = "&take_order=6&id_order="+gv.getMy_order_active()[0]+"&distance_fact="+distance+"&time_wait_fact="+time_wait+"&price_fact="+price_fact+"&bonus_summ_fact="+gv.getSumm_bonus_fact();
							Random take_order_id = new Random();
							// The entry's id is a random number from 0 to 998, stored at the same
							// index as the report.
							gv.getURL_take_order_id_list()[i] = String.valueOf(take_order_id.nextInt(999));

							// The active order is cleared before the pending list is saved; the
							// save reads only the URL and id arrays.
							gv.setMy_order_active(null);
							writeOrderListToFile(gv.getF_take_order());
						
						} else if (Global_vars.isLeftOrder){							
							// Left-order path: it is reached when there is no active order but the
							// static left-order flag is set. The report carries the tariff row's
							// column 6 as the car type, and the flag is cleared once the entry is
							// queued.
							calculate();
							
							int i = 0;
							while(gv.getURL_left_order()[i]!=null && i<gv.getURL_left_order().length-1)
								i++;

							String distance  = Double.toString(gv.getDistance());
							String time_wait = Integer.toString(gv.getTime_wait());
							String price_fact = Double.toString(gv.getSumm_finish());
							
							gv.getURL_left_order()[i] = "&set_left_order=1&distance_fact_l="+distance+"&time_wait_fact_l="+time_wait+"&price_fact_l="+price_fact+"&car_type_l="+gv.getTarif_list()[gv.getTarif_select()+1][6];
							Global_vars.isLeftOrder = false;
							Random order_left_id = new Random();
							gv.getURL_left_order_id()[i] = String.valueOf(order_left_id.nextInt(999));
							writeOrderListToFile(gv.getF_left_order());														
						}
						
						
						//обнуляем данные расчета заказа
						
						gv.setDistance(0.0);
						gv.setSumm_dist(0.0);
						gv.setSumm_correct(0.0);
						gv.setSumm_dist_min(0.0);
						gv.setSumm_area_add(0.0);
						gv.setSumm_tarif_add(0.0);
						gv.setTarif_add_changed_by_driver(false);
						gv.setPrice_start(0.0);
						gv.setPrice_finish(0.0);
						// The extra-service flags are cleared in place, leaving the array the same
						// length.
						if(gv.getTarif_add()!=null) {
							for(int i = 0; i<gv.getTarif_add().length; i++)
								gv.getTarif_add()[i] = false;                            
						}
						gv.setArea_in(null);
						gv.setTime_wait(0);
						gv.setTime_order_wait(0);
						gv.setTime_wait_to_wait(0);
						gv.setPlay_sound(1);
						gv.setTime_waiting(false);
						gv.setFirst_start(true);

						// The counters are reset to zero text, so the panel does not show the old
						// trip if it is displayed again before calculate() runs.
						TrackerActivity.textTimeWait.setText("00:00");
						TrackerActivity.textDistance.setText("0.0");
						TrackerActivity.textDiscountProc.setText("00.00");
						TrackerActivity.textDiscountSumm.setText("00.00");
						TrackerActivity.textSumm.setText("00.0");
						TrackerActivity.sum_finish.setText("0.0");
						TrackerActivity.bonuses.setText(" - 0.0");


						TrackerActivity.activity.finish();
					}
				}
			};
			btn_close.setOnClickListener(onClickListener);

			// Long press on the close button: during a trip it opens SectorsActivity and finishes
			// this activity. It always returns true, which consumes the long press so the
			// short-click handler does not also fire.
			View.OnLongClickListener onLongClickSectors = new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View view) {
					if(gv.isTracker_on()) {
						Intent intent = new Intent(TrackerActivity.context, SectorsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						TrackerActivity.activity.finish();
					} 

					return true;
				}
			};
			btn_close.setOnLongClickListener(onLongClickSectors);


			// клик для перехода в активность- дополнительные тарифы
			//---------------------------------------------------
			View.OnClickListener onClickTarifsAdd = new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The extras screen opens only when the extras list is loaded and the extras
					// setting is exactly "t"; otherwise a tap on the sum does nothing.
					if (gv.getTarif_add_list() == null)
						return;
					if (!gv.getT_tarif_add().equals("t"))
						return;
					Intent intent = new Intent(TrackerActivity.context, TrackerTarifAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			};
			TrackerActivity.textSumm.setOnClickListener(onClickTarifsAdd);

			// долгий клик вызова активности "Ручная коррекция стоимости"
			//---------------------------------------------------
			View.OnLongClickListener onLongClickCorrectSumm = new View.OnLongClickListener() {
				// Long press on the sum opens the manual correction screen when that setting is
				// "t". It returns true in every case, so the tap handler does not also run.
				public boolean onLongClick(View v) {
					if (gv.getCorrect_summ().equals("t")) {
						Intent intent = new Intent(TrackerActivity.context, TrackerSumCorrect.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					return true;
				}
			};
			TrackerActivity.textSumm.setOnLongClickListener(onLongClickCorrectSumm);

		}

		else if(pageNumber==1) {

			// Page 1: order information. It uses the same digital font for the large price and
			// distance values, and its views are stored in TrackerActivity's static fields.
			view = inflater.inflate(R.layout.tracker_layout_order_info, null);
			Typeface font = Typeface.createFromAsset(TrackerActivity.context.getAssets(), "fonts/DS-DIGIB.TTF");
			TextView km = (TextView) view.findViewById(R.id.order_info_km);
			TextView price = (TextView) view.findViewById(R.id.order_info_price);

			km.setTypeface(font);
			price.setTypeface(font);



			TrackerActivity.order_info_text = (TextView) view.findViewById(R.id.order_info_text);
			TrackerActivity.order_info_route = (TextView) view.findViewById(R.id.order_info_route);
			TrackerActivity.order_info_comment = (TextView) view.findViewById(R.id.order_info_comment);

			TrackerActivity.order_info_price = (TextView) view.findViewById(R.id.order_info_price);
			TrackerActivity.order_info_price_layout = (LinearLayout) view.findViewById(R.id.order_info_price_layout);
			TrackerActivity.order_info_price_unit = (TextView) view.findViewById(R.id.order_info_price_unit);
			TrackerActivity.order_info_km_text = (TextView) view.findViewById(R.id.order_info_km_text);
			TrackerActivity.order_info_km = (TextView) view.findViewById(R.id.order_info_km);
			TrackerActivity.order_info_km_layout = (LinearLayout) view.findViewById(R.id.order_info_km_layout);
			TrackerActivity.order_tarif_add = (TextView) view.findViewById(R.id.order_tarif_add);
			// Sizes are percentages of the text-size setting; a setting of 100 gives 28 sp for the
			// info text and 48 sp for the price and distance.
			TrackerActivity.order_info_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*28/100);
			TrackerActivity.order_info_route.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
			TrackerActivity.order_info_comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*28/100);
			TrackerActivity.order_tarif_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*18/100);
			TrackerActivity.order_info_km.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*48/100);
			TrackerActivity.order_info_km_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*18/100);
			TrackerActivity.order_info_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*48/100);
			TrackerActivity.order_info_price_unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*18/100);


			if(gv.getStyle_light()==1){
				LinearLayout main_layout = (LinearLayout) view.findViewById(R.id.LinearLayoutOrderInfo);
				main_layout.setBackgroundResource(R.drawable.background_white);
				TrackerActivity.order_info_route.setTextColor(Color.BLACK);
			}		



			//Вывод маршрута и комментария активного ордера на экран--------
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >1 && gv.getMy_order_active()[1]!=null && !gv.getMy_order_active()[1].equals("")) {
				TrackerActivity.order_info_route.setText(gv.getMy_order_active()[1]);
			}
			// Field 2 is appended after " - ", so "A" and "B" give "A - B". If field 1 is empty,
			// the text is appended to whatever the view already holds.
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >2 && gv.getMy_order_active()[2]!=null && !gv.getMy_order_active()[2].equals("")) {
				TrackerActivity.order_info_route.setText(TrackerActivity.order_info_route.getText().toString() + " - " +gv.getMy_order_active()[2]);
			}
			// Comment field 3 is shown, and field 4 is added on a new line after it.
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >3 && gv.getMy_order_active()[3]!=null && !gv.getMy_order_active()[3].equals("")) {
				TrackerActivity.order_info_comment.setText(gv.getMy_order_active()[3]);}
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >4 && gv.getMy_order_active()[4]!=null && !gv.getMy_order_active()[4].equals("")) {
				TrackerActivity.order_info_comment.setText(TrackerActivity.order_info_comment.getText().toString() + "\n" +gv.getMy_order_active()[4]);}

			// Field 24 is a comma-separated list of extra ids, each matched against column 0 of
			// the extras list, whose column 1 gives the name. For example, "2,5" with both ids
			// known shows "(Name2, Name5)". This block needs the extras list to be loaded.
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >24 && !gv.getMy_order_active()[24].equals("")) {								
				String add_tarif = "";
				String tarif_add[] = gv.getMy_order_active()[24].split(","); 				
				for(int j = 0; j < tarif_add.length; j++){
					for (int k = 0; k < gv.getTarif_add_list().length; k++) {
						if(tarif_add[j].equals(gv.getTarif_add_list()[k][0])) {
							if (j != tarif_add.length-1) 
								add_tarif += gv.getTarif_add_list()[k][1] + ", ";
							else 
								add_tarif += gv.getTarif_add_list()[k][1];								
						}
					}
				}
				TrackerActivity.order_tarif_add.setText("(" +add_tarif+")" );																
			}



			TrackerActivity.order_info_price_unit.setText(gv.getS_unit());
			// The agreed price from field 10 is shown unless it is the text "0"; in that case, or
			// with no active order, the price row is hidden.
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >10 && gv.getMy_order_active()[10]!=null && !gv.getMy_order_active()[10].equals("0")) {
				TrackerActivity.order_info_price.setText(gv.getMy_order_active()[10]);
			} else {
				TrackerActivity.order_info_price_layout.setVisibility(View.GONE);
			}

			// The distance from field 23 follows the same rule: "0", a missing field or no active
			// order hides the distance row.
			if(gv.getMy_order_active()!=null && gv.getMy_order_active().length >23 && gv.getMy_order_active()[23]!=null && !gv.getMy_order_active()[23].equals("0")) {
				TrackerActivity.order_info_km.setText(gv.getMy_order_active()[23]);}
			else {
				TrackerActivity.order_info_km_layout.setVisibility(View.GONE);}

		}
		// Returns null for any page index other than 0 or 1.
		return  view;
	}


	/**
	 * Recomputes the final fare into gv.setSumm_finish() and the bonus fields, and writes the
	 * time, distance, discount and sum counters. It does nothing when there is no tariff list.
	 * Distance in metres below 100000 is shown in tenths of a km (12345 → "12.3"); larger values
	 * are shown as whole km with ".0" removed (123456 → "123").
	 */
	protected void calculate() {
		if( gv.getTarif_list()!=null ){
			// A NaN zone surcharge would make every later sum NaN, so it is reset to 0.
			if(Double.isNaN(gv.getSumm_area_add()))
				gv.setSumm_area_add(0);
			TrackerActivity.textSatelit.setText(String.valueOf(gv.getSatelit_fix()));

			// время простоя----------------------------------------------------

			Date date = new Date(gv.getTime_wait()*1000);
			Log.i("TimeWait 2",""+gv.getTime_wait());

			SimpleDateFormat formatter = null;
			// Waiting seconds are formatted as a time after the epoch in GMT, so the result reads
			// as a duration. For example, 125 s gives "02:05" and 3725 s gives "1:02:05".
			if(gv.getTime_wait()>=3600)
				formatter = new SimpleDateFormat("h:mm:ss");
			else 
				formatter = new SimpleDateFormat("mm:ss");

			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			String dateFormatted = formatter.format(date);

			TrackerActivity.textTimeWait.setText(dateFormatted);


			// значение поля 1 тарифа только проверяется на формат
			if(!gv.getTarif_list()[gv.getTarif_select()+1][1].equals(""))
				Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][1]);                   

			//Минимальная цена
			double min_price = 0;
			// Minimum price from column 2; an empty value counts as 0.
			if(!gv.getTarif_list()[gv.getTarif_select()+1][2].equals(""))
				min_price = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][2]);

			//Цена за км
			if(!gv.getTarif_list()[gv.getTarif_select()+1][3].equals(""))
				Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][3]);


			// расстояние
			if(gv.getDistance()<100000) {
				//округляем до десятых
				TrackerActivity.textDistance.setText(Double.toString(Math.rint(gv.getDistance()/100.0)/10.0));
			}
			else {
				//округляем до целых
				TrackerActivity.textDistance.setText(Double.toString(Math.rint(gv.getDistance()/1000.0)).substring(0, Double.toString(Math.rint(gv.getDistance()/1000.0)).length()-2));
			}




			//Стоимость по расстоянию с учетом минимальной стоимости и простоя
			double summ_dist = 0;
			// если учитывать  минимальное время простоя
			if(
					gv.getT_downtime_add()==1 || gv.getTarif_list()[gv.getTarif_select()+1][1].equals("0")) { 
				// The distance part starts from the minimum price when the downtime-add setting is
				// 1 or column 1 is "0". Otherwise it starts from the stored minimum-distance sum.
				summ_dist = min_price + (gv.getSumm_dist());
			}
			else {
				summ_dist = (gv.getSumm_dist_min())+ (gv.getSumm_dist());
			}


			//Стоимость простоя
			//общее кол-во секунд простоя минус количество секунд минимального времени простоя                                     

			int time_wait_t = 0;

			//по предзакам
			if (gv.getMy_order_active()!=null && !gv.getMy_order_active()[4].equals("")) {
				// For orders with field 4 filled, a setting of "t" subtracts the free waiting
				// allowance in column 5 (allowance 300 and wait 420 give 120 billed seconds). A
				// setting of "f" bills all waiting, and any other value bills none.
				if(gv.getT_use_min_downtime_if_advance().equals("t")) {
					if (gv.getTarif_list()[gv.getTarif_select()+1][5].equals("") || gv.getTime_wait()<Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]))
						time_wait_t = 0; //если простоя еще меньше чем разрешено то и простоя нет вообще
					else {
						time_wait_t = gv.getTime_wait() - Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]);
					}
				} else if(gv.getT_use_min_downtime_if_advance().equals("f")) {
					time_wait_t = gv.getTime_wait() ;
				}
			} 
			else {
				// Orders that are not pre-orders always get the free allowance. With an empty
				// allowance no waiting is billed, as in TrackerActivity.
				if (!gv.getTarif_list()[gv.getTarif_select()+1][5].equals("") && gv.getTime_wait()>=Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]))
					time_wait_t = gv.getTime_wait() - Integer.parseInt(gv.getTarif_list()[gv.getTarif_select()+1][5]);
				else
					time_wait_t = 0;
			}

			double summ_all = 0.0;

			// The waiting charge is billed seconds times column 4 divided by 3600; for example,
			// 120 s at 600 per hour gives 20.
			double summ_downtime = (time_wait_t)*(Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][4])/3600);



			//Сумма всего
			//===============================================================

			summ_all = gv.getSumm_area_add() + summ_dist + summ_downtime; 
			// The running total is never below the minimum price.
			if (summ_all <= min_price) {                    	
				summ_all = min_price;                    
			}       


			// если сумма меньше или равна  - то устанавливаем сумму тарифа
			if (gv.getTarif_list()[gv.getTarif_select()+1].length>7 && !gv.getTarif_list()[gv.getTarif_select()+1][7].equals("") && summ_all<=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7])
					&& gv.getDisp_start_price_after_stop().equals("f")) {
				// When the total is at or below the start price in column 7, it is raised to that
				// price. With setting "f" this applies at any time; with "t" it applies only after
				// the trip has stopped.
				summ_all = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7]);
			} else 
			if (gv.getTarif_list()[gv.getTarif_select()+1].length>7 && !gv.getTarif_list()[gv.getTarif_select()+1][7].equals("") && summ_all<=Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7])
					&& gv.getDisp_start_price_after_stop().equals("t") && !gv.isTracker_on()) {
				summ_all = Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][7]);
			}


			//проставление доп тарифов если они были проставлены на основании ордера
			if (gv.getMy_order_active()!=null && gv.getMy_order_active().length > 24
					&& !gv.getMy_order_active()[24].equals("") && !gv.getTarif_add_changed_by_driver()) {                                
				// Extras from order field 24 are applied unless the driver has changed them by
				// hand. Each matched id sets its flag and adds column 2, parsed as an integer, and
				// the result replaces the stored extras sum.
				int add_summ = 0;
				String tarif_add[] = gv.getMy_order_active()[24].split(","); 				
				for(int j = 0; j < tarif_add.length; j++){
					for (int k = 0; k < gv.getTarif_add_list().length; k++) {
						if(tarif_add[j].equals(gv.getTarif_add_list()[k][0])) {
							gv.getTarif_add()[k]= true;    			
							add_summ += Integer.parseInt(gv.getTarif_add_list()[k][2]);
						}
					}
				}
				gv.setSumm_tarif_add(add_summ);                                
			}        

			//плюсуем стоимость доп услуг
			summ_all = summ_all + gv.getSumm_tarif_add();           

			//плюсуем цену старта
			summ_all += gv.getPrice_start();


			//плюсуем расходы за финишную точку
			summ_all = summ_all + gv.getPrice_finish();


			//---блок bonus_app начало----
			if (gv.getMy_order_active()!=null) { 

				//процентная надбавка из заказа
				if (gv.getMy_order_active().length>=17 ) {
					// The percentage markup in field 16 multiplies the total, start and finish
					// prices included; for example, 10 multiplies it by 1.1.
					if (!gv.getMy_order_active()[16].equals("") && Double.parseDouble(gv.getMy_order_active()[16]) > 0) {
						double bonus_app_driver = 1+Double.parseDouble(gv.getMy_order_active()[16])/100;
						summ_all*=bonus_app_driver;
					}
				}

				// добавляем надбавку заказчика---------

				if (gv.getMy_order_active().length>=16) {
					// The customer's flat markup in field 15 is added after the percentage, so the
					// percentage does not scale it.
					if (!gv.getMy_order_active()[15].equals("") && Double.parseDouble(gv.getMy_order_active()[15]) > 0) {
						summ_all+=(Double.parseDouble(gv.getMy_order_active()[15]));
					}
				}
				//---блок bonus_app конец----

				//вычитаем скидку
				summ_all = get_discount(summ_all);

				//если это счетчик---------------------------------------                                  		
				if(!gv.getMy_order_active()[11].equals("") && Integer.parseInt(gv.getMy_order_active()[11]) == 1 && !gv.getMy_order_active()[10].equals(""))  {
					// Field 11 picks a payment mode for field 10. Mode 1 replaces the total with
					// field 10 plus the waiting charge, mode 2 replaces it with field 10, and mode
					// 3 adds field 10. Because modes 1 and 2 come after the discount, they replace
					// the discounted total, though the discount labels keep their values.
					summ_all = Double.parseDouble(gv.getMy_order_active()[10]) + summ_downtime;
				}
				//если это фикс стоимость
				if(!gv.getMy_order_active()[11].equals("") && Integer.parseInt(gv.getMy_order_active()[11]) == 2 && !gv.getMy_order_active()[10].equals(""))  {
					summ_all = Double.parseDouble(gv.getMy_order_active()[10]);
				}

				//если это стоимость по клиенту, то прибавляем ее к тому, что мы уже насчитали
				if(!gv.getMy_order_active()[11].equals("") && Integer.parseInt(gv.getMy_order_active()[11]) == 3 && !gv.getMy_order_active()[10].equals("")) {
					summ_all+=Double.parseDouble(gv.getMy_order_active()[10]);
				}




			} else  
			{
				// With no active order, the discount labels show zero, because get_discount() is
				// not called.
				TrackerActivity.textDiscountProc.setText("00.00");
				TrackerActivity.textDiscountSumm.setText("00.00");
			}



			//оплата времени ожидания заказа по часовой цене тарифа
			if (gv.getTarif_list()[gv.getTarif_select()+1].length>8 && !gv.getTarif_list()[gv.getTarif_select()+1][8].equals("") && Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][8]) > 0 ) {
				// Order-waiting time is billed at column 8 per hour after the payment modes, so it
				// is added even to a fixed price; for example, 600 s at 360 gives 60.
				summ_all += ((gv.getTime_order_wait()*Double.parseDouble(gv.getTarif_list()[gv.getTarif_select()+1][8]))/3600);
			}





			// ==блок округления стоимости-----  
			if(summ_all > 1000)
				gv.setSumm_finish(Math.rint(summ_all));                    	
			else
				gv.setSumm_finish(Math.rint(summ_all*10)/10); 


			// The total was rounded just above: to whole units over 1000 and to tenths otherwise,
			// so 1234.56 becomes 1235.0 and 123.46 becomes 123.5. A positive manual correction
			// that is higher than this becomes the final sum.
			if (gv.getSumm_correct()>0 && gv.getSumm_finish() < gv.getSumm_correct()) {
				gv.setSumm_finish(gv.getSumm_correct());
			}


			// Rounding setting 1 rounds to a whole number, and 2 or more rounds to that multiple
			// through get_round_summ(); 0 leaves the sum as it is.
			if (gv.getT_round()==1) {
				gv.setSumm_finish(Math.round(gv.getSumm_finish()));
			} else if(gv.getT_round()>=2){
				gv.setSumm_finish(get_round_summ(gv.getSumm_finish(), gv.getT_round()));                    	
			}                    



			// учет бонусов из ордера
			if (gv.getMy_order_active() != null &&  gv.getMy_order_active().length>25
					&& !gv.getMy_order_active()[25].equals("") && Double.parseDouble(gv.getMy_order_active()[25])>0) {               
				// The fare after bonus never drops below 0, and the bonus used never exceeds the
				// fare. For example, a fare of 300 with a bonus of 500 gives 0 to pay and 300 of
				// bonus used.
				if (gv.getSumm_finish() - Double.parseDouble(gv.getMy_order_active()[25]) < 0)
					gv.setSumm_finish_with_bonuses(0);
				else
					gv.setSumm_finish_with_bonuses(gv.getSumm_finish() - Double.parseDouble(gv.getMy_order_active()[25]));
				
				if (Double.parseDouble(gv.getMy_order_active()[25]) > gv.getSumm_finish())
					gv.setSumm_bonus_fact(gv.getSumm_finish());				
				else
					gv.setSumm_bonus_fact(Double.parseDouble(gv.getMy_order_active()[25]));
				
				// For totals over 1000, the last two characters of Double.toString are cut to drop
				// ".0", so 1235.0 shows as "1235". This relies on the sum being whole at that
				// size.
				if(summ_all > 1000 &&  TrackerActivity.sum_finish != null) {
					TrackerActivity.sum_finish.setText(Double.toString(gv.getSumm_finish()).substring(0, Double.toString(gv.getSumm_finish()).length()-2));
				}					
				else if (TrackerActivity.sum_finish != null) {
					TrackerActivity.sum_finish.setText(Double.toString(gv.getSumm_finish()));
				}
					
				// With a bonus, the main sum label shows the amount after the bonus, and
				// sum_finish shows the full fare.
				if (summ_all > 1000 && TrackerActivity.textSumm != null) {
					TrackerActivity.textSumm.setText(Double.toString(gv.getSumm_finish_with_bonuses()).substring(0, Double.toString(gv.getSumm_finish_with_bonuses()).length()-2));
				}
				else if (TrackerActivity.textSumm != null) {
					TrackerActivity.textSumm.setText(Double.toString(gv.getSumm_finish_with_bonuses()));
					}	
			} else {
				// Without a bonus, both bonus figures are set to 0 and the main label shows the
				// full fare.
				gv.setSumm_bonus_fact(0);
				gv.setSumm_finish_with_bonuses(0);
				if(summ_all > 1000 && TrackerActivity.textSumm != null) {
					TrackerActivity.textSumm.setText(Double.toString(gv.getSumm_finish()).substring(0, Double.toString(gv.getSumm_finish()).length()-2));}
				else
					TrackerActivity.textSumm.setText(Double.toString(gv.getSumm_finish()));}
		}
	}


	/**
	 * Rewrites the private file for the pending list whose name matches, either taken orders or
	 * left orders; any other name writes nothing. Each entry is saved as "url|id|" on its own
	 * line, joined by CRLF. Writing stops at the first null slot, and MODE_PRIVATE replaces the
	 * whole file each time.
	 */
	public void writeOrderListToFile(String file_name) {
		try {

			if  (file_name.equals(gv.getF_take_order())) {
				FileOutputStream fos = TrackerActivity.context.openFileOutput(gv.getF_take_order(), Context.MODE_PRIVATE);
				String orders = "";
				for(int i=0; i<gv.getURL_take_order_list().length;i++){
					if(gv.getURL_take_order_list()[i] !=null) {
						if(orders.equals(""))
							orders = gv.getURL_take_order_list()[i]+"|"+gv.getURL_take_order_id_list()[i] +"|";
						else
							orders +="\r\n"+ gv.getURL_take_order_list()[i]+"|"+gv.getURL_take_order_id_list()[i] +"|";
					}
					else {
						break;}
				}


				// getBytes() uses the platform default charset. The stream is closed only on this
				// success path.
				fos.write(orders.getBytes());  
				fos.close();
			}  

			else if  (file_name.equals(gv.getF_left_order())) {
				FileOutputStream fos = TrackerActivity.context.openFileOutput(gv.getF_left_order(), Context.MODE_PRIVATE);
				String orders = "";
				for(int i=0; i<gv.getURL_left_order().length;i++){
					if(gv.getURL_left_order()[i] !=null) {
						if(orders.equals(""))
							orders = gv.getURL_left_order()[i]+"|"+gv.getURL_left_order_id()[i] +"|";
						else
							orders +="\r\n"+ gv.getURL_left_order()[i]+"|"+gv.getURL_left_order_id()[i] +"|";
					}
					else {
						break;}
				}


				fos.write(orders.getBytes());  
				fos.close();
			}  


		} catch (FileNotFoundException e) { } catch (IOException e) {e.printStackTrace();}
	}



	//////////////////////////////////////


	protected double get_discount(double summ){
		// Applies the discount from order fields 12 (value) and 13 (type) and fills both discount
		// labels. Type 0, an amount: 500 with 50 gives 450.0, 10.0% and 50.0. Type 1, a percent:
		// 500 with 10 gives 450.0, 10.0 and 50.0. A zero or empty value, or any other type,
		// returns summ unchanged and both labels show 0.0. An active order is required.
		double summ_all = 0;
		double summ_p = 0.0;
		double summ_v = 0.0;
		if (!gv.getMy_order_active()[12].equals("") && Double.parseDouble(gv.getMy_order_active()[12]) != 0 && !gv.getMy_order_active()[13].equals("") && Integer.parseInt(gv.getMy_order_active()[13]) == 0) {//скидка задана суммой
			summ_all = Math.rint((summ - Double.parseDouble(gv.getMy_order_active()[12]))*100)/100;
			summ_p = Math.rint((Double.parseDouble(gv.getMy_order_active()[12])/summ*100)*100)/100;
			summ_v = Double.parseDouble(gv.getMy_order_active()[12]);
		} else if (!gv.getMy_order_active()[12].equals("") && Double.parseDouble(gv.getMy_order_active()[12]) != 0 && !gv.getMy_order_active()[13].equals("") && Integer.parseInt(gv.getMy_order_active()[13]) == 1) {//скидка задана %
			summ_all = Math.rint(((1-Double.parseDouble(gv.getMy_order_active()[12])/100)*summ)*100)/100;
			summ_p = Double.parseDouble(gv.getMy_order_active()[12]);
			summ_v = Math.rint((Double.parseDouble(gv.getMy_order_active()[12])*summ))/100;
		} else {
			summ_all = summ;
		}

		TrackerActivity.textDiscountProc.setText(Double.toString(summ_p));
		TrackerActivity.textDiscountSumm.setText(Double.toString(summ_v));


		return summ_all;
	}




	/**
	 * Selects spinner position 1 when tariff row 1 exists and its column 0 is not "-1". The static
	 * spinner must already be set by a page-0 build.
	 */
	public void setSelectCurrentTarif() {
		int i = 1;
		if (i<gv.getTarif_list().length && !gv.getTarif_list()[i][0].equals("-1"))
			selectTarifSpinner.setSelection(i);
	}


	/**
	 * Rounds summ to the nearest multiple of round; callers pass 2 or more. A remainder up to
	 * round/2 rounds down and a larger one rounds up. For round 5, 37 gives 35 and 37.5 gives 35.
	 * For round 10, 45 gives 40 and 46 gives 50.
	 */
	private double get_round_summ(double summ, int round) {
		// округление до кратного round
		double res = summ % round;
		double new_summ = 0;
		if (res <= round/2.0 ) {
			new_summ = ((int)(summ / round)) * round;
		} else {
			new_summ = ((int)(summ / round)) * round + round;
		}

		return  new_summ;
	}

	//Форматирование прайсов
	String getPriceFormat(double price){
		// Price format by size, after truncating to an int for the tests: below 100 it shows two
		// decimals (7.5 → "7.50"), below 1000 one decimal (250.4 → "250.4"), below 10000 the
		// truncated integer (2500.9 → "2500"), and otherwise Double.toString (12000 → "12000.0").
		// Negative values below 100 in size also take the two-decimal form.
		String result_price = "";
		if((int)price/100 == 0)
			result_price = String.format(Locale.US,"%.2f",price);
		else if((int)price/1000 == 0)
			result_price = String.format(Locale.US,"%.1f",price);
		else if((int)price/10000 == 0)
			result_price = "" + (int)price;
		else
			result_price = "" + price;

		return result_price;
	}

}
