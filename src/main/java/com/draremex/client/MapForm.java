/*
 * Shows the current position and the other cars on an osmdroid map. onStart sets the request
 * parameter for car positions and starts a thread that sends a message to the handler once a
 * second; the handler runs update_positions on the main thread. update_positions syncs PointsCar
 * markers with gv.getCars_position() rows: column 0 is the call sign, 1 and 2 are latitude and
 * longitude, and 3 is the status. onStop clears the request and ends the thread.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.draremex.data.Global_vars;
import com.draremex.other.PointsCar;

import java.util.concurrent.TimeUnit;

import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

public class MapForm extends Activity {

	private MapView myOpenMapView;
    private MapController myMapController;
	Global_vars gv;

	PointsCar points;
	public Handler handler;
	Thread timer;
	boolean active = true;
	boolean set_center = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        gv = (Global_vars)getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		myOpenMapView = (MapView)findViewById(R.id.openmapview);
	 	myOpenMapView.setBuiltInZoomControls(true);
	 	myOpenMapView.setMultiTouchControls(true);
		OpenStreetMapTileProviderConstants.setUserAgentValue("taxitime.drivernew"); //Для нормальной работы карты

		myOpenMapView.setMapOrientation(gv.getDegrees());

		// Map type 4 loads 256-pixel PNG tiles for zoom 1 to 18 from the local server; any other
		// type uses Mapnik.
		if (gv.getMap_type()==4)
		{
			String[] tiles = new String[]
					{
							"http://"+gv.getMap_server_local()+"/osm_tiles/",
					};

			ITileSource tileSourceGoogleMap = new XYTileSource("Iraq", 1, 18, 256, ".png", tiles);
			myOpenMapView.setTileSource(tileSourceGoogleMap);
		}
	 	else
	 	{
	 		myOpenMapView.setTileSource(TileSourceFactory.MAPNIK);
	 	}
		
	 	myMapController = (MapController) myOpenMapView.getController();
		myMapController.setZoom(15);
		
	    	// A zero latitude or longitude counts as no known position, so the map is not centred.
	    	if (gv.getLatitude()!=0 && gv.getLongitude()!=0)
	    	{
	    		GeoPoint centre = new GeoPoint(gv.getLatitude(),gv.getLongitude());
	    		myMapController.setCenter(centre);
	    	}

		points = new PointsCar();

		// Created on the main thread in onCreate, so update_positions runs there even though the
		// timer thread sends the messages.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				update_positions();
			}
		};

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		// Back opens the menu screen instead of returning to whatever screen came before.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent=new Intent(this, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void onClickMyLocation(View v) {
		if (gv.getLatitude()!=0 && gv.getLongitude()!=0)
		{
			myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
		}

	}

	private void update_positions()
	{
		int i;

		// The first update with a known position centres the map once; later updates leave panning
		// to the user.
		if (!set_center) { //Один раз ставим центр карты на свои координаты
			if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {
				myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
				set_center = true;
			}
		}

		if (gv.getCars_position()!=null)
		{
			for (i=0; i<gv.getCars_position().length; i++)
			{
				if (points.getIndex(gv.getCars_position()[i][0]) == -1) //Если нет такого машины отмеченной на карте, то надо ее отметить
				{
					points.addPoint(myOpenMapView, gv.getCars_position()[i][0], Icon(gv.getCars_position()[i][3]), gv.getCars_position()[i][3], new GeoPoint(Float.valueOf(gv.getCars_position()[i][1]), Float.valueOf(gv.getCars_position()[i][2])));
					myOpenMapView.getOverlays().add(points.get(points.size()-1));
					// When a specific car's position was requested, the map moves to each newly
					// added marker.
					if (gv.getCall_position()!=""){//Если искать позицию конкретной машины, то передвигаем карту
						myMapController.animateTo(new GeoPoint(Float.valueOf(gv.getCars_position()[i][1]),Float.valueOf(gv.getCars_position()[i][2])));
					}
				}
				else //Если машина уже была, то просто обновляем параметры маркера
				{
					points.update(gv.getCars_position()[i][0], Icon(gv.getCars_position()[i][3]), gv.getCars_position()[i][3], new GeoPoint(Float.valueOf(gv.getCars_position()[i][1]), Float.valueOf(gv.getCars_position()[i][2])));
				}
			}

			//Удаляем точки, которые не реагировали на ответы сервера
			int size = points.size();
			// Walks from the end so a removal does not shift the indexes still to visit;
			// check_remove is true while the call sign is still in the latest rows, so only cars
			// that dropped out are removed.
			for (i=0; i<size; i++)
			{
				if (!check_remove(points.getCall(size-i-1),"0"))
				{
					points.remove(size-i-1, myOpenMapView);
				}
			}

		} else
		{
			// A null position list removes every marker.
			int size_site = points.size();

			for (i=0; i<size_site; i++)
			{
				points.remove(size_site-i-1, myOpenMapView);
			}

		}

		myOpenMapView.invalidate();

	}

	/**
	 * Status 1 and 4 give green, 2 red and 3 yellow; any other value also falls back to green.
	 */
	private Drawable Icon (String mode) //Функция отмечает машины на карте в соответствии с их статусом
	{
		if (mode.equals("1"))  //Свободна
		{
			return getResources().getDrawable(R.drawable.point_green);
		}

		if (mode.equals("2"))  //Не на линии
		{
			return getResources().getDrawable(R.drawable.point_red);
		}

		if (mode.equals("3"))  //Перерыв
		{
			return getResources().getDrawable(R.drawable.point_yellow);
		}

		if (mode.equals("4"))  //Машина на заказе (Исключение зеленый для конкретного заказа в определенном состоянии)
		{
			return getResources().getDrawable(R.drawable.point_green);
		}

		return getResources().getDrawable(R.drawable.point_green);
	}

	private Boolean check_remove(String call, String type) //Проверяет, надо ли удалять машину с этим позывным
	{
		int i;

		for (i=0; i<gv.getCars_position().length;i++)
		{
			if (gv.getCars_position()[i][0].equals(call))
			{
				return true;
			}
		}

		return false;
	}
	
    @Override
    public void onResume()
    {
        MenuActivity.writeLastActivity(getBaseContext(), MapForm.class); //Запись активити в лог
        super.onResume();
    }

	@Override
	public void onStart(){

		gv.setURL_get_cars_position("&get_cars_position=1"+gv.getCall_position()); //Устанавливаем параметры для получения позиций машины
		active = true;
		timer = new Thread(new Runnable() {
			public void run(){
				// The loop ends once onStop clears active or sets timer to null, or when a new
				// onStart replaces timer, but an old thread may still send one more message after
				// its last sleep.
				while (active && timer == Thread.currentThread()){
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			}
		});
		timer.start();

		super.onStart();
	}

	@Override
    public void onStop(){

		gv.setURL_get_cars_position(""); //убираем запрос на получение  позиций машин
		gv.setCall_position("");
		active = false;
		timer = null;
        super.onStop();
    }
 
}
