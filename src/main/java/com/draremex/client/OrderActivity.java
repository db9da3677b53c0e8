/*
 * Shows a driver three tabbed lists (open orders, pre-orders and the driver's own orders), all
 * built from arrays held in the shared Global_vars application object, and lets the driver take,
 * hide, call, navigate to or start work on an order. onCreate builds the tabs and list handlers,
 * and in landscape with the map setting on it also builds an osmdroid map. onStart starts a thread
 * that posts to a main-thread handler every second; each tick rebuilds all lists, moves map
 * markers, keeps the background service running and updates the tracker fare. Taking an order
 * places a request string in the first free slot of a shared request array rather than calling a
 * server here. Swiped-away order ids are kept in private preferences and filtered out of the
 * open-order list on every refresh.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.draremex.data.Global_vars;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;
import com.draremex.other.MyRoadManager;
import com.draremex.other.PointsAddress;
import com.draremex.other.TrackerAction;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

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
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.Polyline;

/**
 * Static map, context and activity fields let other code reach the live map and instance; each new
 * instance overwrites them in onCreate.
 */
public class OrderActivity extends Activity {

    /**
     * Private preferences file that holds the ids of orders the driver swiped away.
     * initHideOrdersPrefs opens it, and filterHiddenOrders reads it on each refresh.
     */
    private SharedPreferences shPrefsOrdersHide;
    public static final String ORDERS_HIDE_PREF_NAME = "ORDERS_HIDE_PREF_NAME";
    /**
     * In-memory copy of the hidden ids. saveHideOrdersToPrefsAndUpdateOrderList adds to it and
     * writes the whole set back, so it must first hold the stored contents; onCreate and onResume
     * load them.
     */
    private Set<String> ordersHide = new HashSet<>();
    /**
     * Ids that got one swipe report during the current gesture. A second report for the same id
     * starts the hide animation, and saving removes the id again. This set is not persisted.
     */
    private Set<String> tempOrdersHide = new HashSet<>();

    /**
     * Static handles to the running instance, set in onCreate; the swipe callback posts its save
     * through activity.
     */
    public static Activity activity;
    public static Context context;
    static Global_vars gv;
    /**
     * True between onStart and onStop.
     */
    public static boolean activity_is_active = false;
    /**
     * Shared map view and route overlays. The map is only set up in landscape with the map setting
     * on.
     */
    public static MapView myOpenMapView;
    public static Polyline roadOverlay = null;
    public static PathOverlay pathOverlay = null;
    /**
     * Marker for the driver's own position. update_positions replaces its icon with a rotated copy
     * of the direction drawable as the position changes.
     */
    Marker startMarker;

    private MapController myMapController;
    private RelativeLayout layout_map_order;
    private GoogleApiClient client;

    /**
     * Loop flag for the one-second timer thread; onStop clears it.
     */
    boolean active = true;
    /**
     * The only dialog id that onCreateDialog and onPrepareDialog handle.
     */
    final int DIALOG_EXIT = 1;
    public static TabHost mTabHost;
    /**
     * Tells which list the pending dialog or tap refers to: 0 is the open orders from
     * getOrder_list, and 1 is the pre-orders from getPr_order_list (also set by the my-order tap).
     * id_list is the row position in that list.
     */
    int list_type;
    int id_list = 0;
    /**
     * Set to 2 only when the landscape map is built; checkAndUpdate moves map markers only in that
     * case.
     */
    int orientation = 0;
    String[][] order_list;
    /**
     * Order id chosen by the last tap or dialog. It is sent with the set_order request and passed
     * to the activities opened from the My orders list.
     */
    String id_order_select;
    /**
     * Previous own position, used by update_positions to work out the heading; it starts at 0,0.
     */
    double last_Lat = 0;
    double last_Lon = 0;
    /**
     * While true, the map follows the driver on each refresh. The my-location button sets it and
     * any map scroll clears it.
     */
    boolean set_center = false;
    /**
     * Makes update_positions centre the map once, on the first refresh that has a known position.
     */
    boolean first_launch = true;
    /**
     * Handler created on the main thread in onCreate. The timer thread sends it an empty message
     * every second and handleMessage runs the refresh there, so all view work stays on the UI
     * thread.
     */
    Handler handelr;
    /**
     * Current timer thread; a running loop stops once this field no longer points at it.
     */
    Thread timer;
    /**
     * Tracker readouts. They are only found when the tracker layout is used; otherwise they stay
     * null, which calculate checks for.
     */
    TextView textTimeWaitOrder;
    TextView textDistanceOrder;
    TextView textSummOrder;
    /**
     * Taken from the multi_driver extra; when true, the My orders tab opens first.
     */
    boolean open_my_orders = false;
    /**
     * Order points drawn on the landscape map, keyed by order id. It stays null when the map is
     * not built.
     */
    PointsAddress points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Global_vars is the application object and holds every order list and setting. It is
        // fetched before super.onCreate so it is ready for everything below.
        gv = ((Global_vars) getApplicationContext());
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;

        // A missing extras bundle leaves open_my_orders false; getBoolean also returns false when
        // the key is absent.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            open_my_orders = false;
        } else {
            open_my_orders = extras.getBoolean("multi_driver");
        }

        // The hidden set is loaded before the first checkAndUpdate, so that call already filters
        // the order list.
        initHideOrdersPrefsAndRead();

        // The tracker layout adds the time, distance and sum readouts that calculate fills. Both
        // layouts must contain the tab host and the three list views looked up below.
        if (gv.isTracker_on()) {
            setContentView(R.layout.order_tracker_layout);
            //Шрифт цифровых часов на таймере для секундомера
            Typeface digitalFont = Typeface.createFromAsset(getAssets(),
                    "fonts/DS-DIGIB.TTF");

            textTimeWaitOrder = (TextView) findViewById(R.id.textTimeWaitOrder);
            textDistanceOrder = (TextView) findViewById(R.id.textDistanceOrder);
            textSummOrder = (TextView) findViewById(R.id.textSummOrder);
            //Применение шрифта для таймера секундомера
            textTimeWaitOrder.setTypeface(digitalFont);
            textDistanceOrder.setTypeface(digitalFont);
            textSummOrder.setTypeface(digitalFont);

        } else {
            setContentView(R.layout.order_layout);
        }

        // Light style 1 swaps the root background for the white one.
        if (gv.getStyle_light() == 1) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_order);
            ll.setBackgroundResource(R.drawable.background_white);
        }
        // setup must run before setupTab adds tabs. Tabs are added in order, so index 0 is orders,
        // 1 is pre-orders and 2 is my orders, which the later setCurrentTab(2) calls rely on.
        setupTabHost();
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

        setupTab(new TextView(this), getString(R.string.tab_order), R.id.tab1, R.drawable.ic_tab_order);
        setupTab(new TextView(this), getString(R.string.tab_pr_order), R.id.tab2, R.drawable.ic_tab_prorder);
        setupTab(new TextView(this), getString(R.string.tab_my_order), R.id.tab3, R.drawable.ic_tab_myorder);

        // Opens My orders when the driver already has orders or a flag asked for it. The flag is
        // cleared so it takes effect only once.
        if (gv.getMy_order_list() != null || gv.getTab_new_order()) {
            mTabHost.setCurrentTab(2);
            gv.setTab_new_order(false);
        }

        // First fill of the lists, before the timer starts in onStart. It needs mTabHost because a
        // new-order flag switches tabs. The map is not built yet, so orientation is still 0 and no
        // markers are placed.
        checkAndUpdate();

        // Checked after checkAndUpdate, so the extra wins over whatever tab that call chose.
        if (open_my_orders) {
            mTabHost.setCurrentTab(2);
        }


        // Scales each tab label from the text size setting, read as a percentage: a setting of 100
        // gives 12 sp. The text is then set again as spannable with the same content.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            View tab = mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView tab_text = (TextView) tab.findViewById(R.id.tabsText);
            tab_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 12 / 100));
            tab_text.setText(tab_text.getText(),
                    TextView.BufferType.SPANNABLE);
        }
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //скрываем иконку в ландшафтной ориентации
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                View tab = mTabHost.getTabWidget().getChildTabViewAt(i);
                ImageView tab_icon = (ImageView)  tab.findViewById(R.id.tabsImage);
                tab_icon.setVisibility(View.GONE);
            }
        }

        // The map is shown only in landscape with the map setting 't' and a known position (both
        // coordinates non-zero). orientation = 2 then turns on marker updates in checkAndUpdate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && gv.getT_show_map_in_orders().equals("t") && gv.getLatitude() != 0 && gv.getLongitude() != 0) {
            orientation = 2;
            myOpenMapView = (MapView) findViewById(R.id.map_order);
            // The landscape layout may lack the map view, hence the null check.
            if (myOpenMapView != null) {
                myOpenMapView.setBuiltInZoomControls(true);
                myOpenMapView.setMultiTouchControls(true);
                myOpenMapView.setVisibility(View.VISIBLE);
                // Sets the HTTP user agent that the tile provider sends with its tile requests.
                OpenStreetMapTileProviderConstants.setUserAgentValue("taxitime.drivernew");
                myOpenMapView.setMapOrientation(gv.getDegrees());
                // Map type 4 loads 256-pixel PNG tiles for zoom levels 1 to 18 from the configured
                // local server under /osm_tiles/. Any other type uses the standard MAPNIK source.
                if (gv.getMap_type() == 4) {
                    String[] tiles = {"http://" + gv.getMap_server_local() + "/osm_tiles/"};
                    ITileSource tileSourceGoogleMap = new XYTileSource("Iraq", 1, 18, 256, ".png", tiles);
                    myOpenMapView.setTileSource(tileSourceGoogleMap);
                } else {
                    myOpenMapView.setTileSource(TileSourceFactory.MAPNIK);
                }
                myMapController = (MapController) myOpenMapView.getController();
                // The map starts at zoom 15, centred on the current position.
                myMapController.setZoom(15);
                GeoPoint centre = new GeoPoint(gv.getLatitude(), gv.getLongitude());
                myMapController.setCenter(centre);

                // The anchor sits at the centre of the icon so a rotated icon turns in place. A
                // null info window means tapping the marker opens no bubble.
                startMarker = new Marker(myOpenMapView);
                startMarker.setPosition(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
                startMarker.setIcon(this.getResources().getDrawable(R.drawable.direction));
                startMarker.setAnchor(0.5f, 0.5f);
                startMarker.setInfoWindow(null);
                myOpenMapView.getOverlays().add(startMarker);

                if (gv.getLatitude() != 0 && gv.getLatitude() != 0)
                    myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));

                // The points holder is only created here, so update_positions must run only when
                // orientation is 2.
                points = new PointsAddress();
                // A scroll means the driver moved the map by hand, so following stops until the
                // my-location button is pressed; zoom changes keep following. DelayedMapListener
                // passes an event on only after 100 ms without a newer one.
                MapListener myListener = new MapListener() {
                    @Override
                    public boolean onZoom(ZoomEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(ScrollEvent event) {
                        set_center = false;
                        return true;
                    }
                };
                myOpenMapView.setMapListener(new DelayedMapListener(myListener, 100));
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape without the map, both the map and its container are hidden so the lists
            // get the space.
            myOpenMapView = (MapView) findViewById(R.id.map_order);
            if (myOpenMapView != null) {
                myOpenMapView.setVisibility(View.GONE);
            }
            layout_map_order = (RelativeLayout) findViewById(R.id.layout_map_order);
            if (layout_map_order != null) {
                layout_map_order.setVisibility(View.GONE);
            }
        }

        // Runs on each timer tick. It refreshes the lists and the map, restarts the service if it
        // stopped reporting, and updates the tracker sum.
        handelr = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                checkAndUpdate();
                check_service();
                calculate();
            }
        };

        // A tap on an open order asks for confirmation through DIALOG_EXIT. Rows that
        // MySimpleAdapter builds for open orders get their own click listener, which handles the
        // tap in place of this one.
        ListView listOrder = (ListView) findViewById(R.id.listOrder);
        listOrder.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                list_type = 0;
                id_list = position;
                showDialog(DIALOG_EXIT);
            }
        });
        ListView listPrOrder = (ListView) findViewById(R.id.listPrOrder);
        // When confirmation is off ('f'), a pre-order is taken at once: the request is queued and
        // a toast shows the address from column 2. Otherwise the confirm dialog opens.
        listPrOrder.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                list_type = 1;
                id_list = position;
                if (gv.getD_take_order_confirm().equals("f")) {
                    String[][] order_list = gv.getPr_order_list();
                    if (order_list != null && order_list[id_list] != null && order_list[id_list][2] != null) {
                        id_order_select = order_list[id_list][0];
                        int i = 0;
                        while (gv.getURL_set_order_list()[i] != null && i < gv.getURL_set_order_list().length - 1) i++;
                        gv.getURL_set_order_list()[i] = "&set_order=" + "1" + "&id_order=" + id_order_select;
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.t_responded_order) + "\n" +
                                order_list[id_list][2], Toast.LENGTH_LONG);
                        // Enlarges the toast text by reaching into the toast's default view, whose
                        // first child is the message.
                        ViewGroup toastLayout = (ViewGroup) toast.getView();
                        TextView toastTV = (TextView) toastLayout.getChildAt(0);
                        toastTV.setTextSize(23);
                        toast.show();
                    }
                } else {
                    showDialog(DIALOG_EXIT);
                }
            }
        });

        ListView listMyOrder = (ListView) findViewById(R.id.listMyOrder);
        // A tap on one of my orders opens OnPositionActivity for that row. id_order_select keeps
        // its old value when the row has no id.
        listMyOrder.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                list_type = 1;
                id_list = position;
                String[][] order_list = gv.getMy_order_list();
                if (order_list[id_list][0] != null) {
                    id_order_select = order_list[id_list][0];
                }
                Intent intent = new Intent(OrderActivity.this, OnPositionActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("id_list", id_list);
                intent.putExtra("id_order_select", id_order_select);
                startActivity(intent);
            }
        });

        //Запуск сервиса
        if (gv.getWork_service() == 0) {
            // Started only when the flag says the service is not running; check_service restarts
            // it later if it stops reporting.
            startService(new Intent(this, ServiceAction.class));
        }

        // Fills the tracker readouts once before the first tick.
        if (gv.isTracker_on()) {
            calculate();
        }

        // App indexing client, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Replaces ordersHide with a copy of the stored set when one exists, so that a later commit
     * sees a changed set; otherwise the field keeps its current contents.
     */
    private void initHideOrdersPrefsAndRead() {
        initHideOrdersPrefs();
        if (shPrefsOrdersHide.contains("ordersHide")) {
            ordersHide = new HashSet<>(shPrefsOrdersHide.getStringSet("ordersHide", null));
        }
    }

    /**
     * Opens the private preferences file for hidden ids. It must run before anything reads
     * shPrefsOrdersHide.
     */
    private void initHideOrdersPrefs() {
        shPrefsOrdersHide = getSharedPreferences(ORDERS_HIDE_PREF_NAME, MODE_PRIVATE);
    }

    /**
     * Hides an order for good. The id is added to the stored set and dropped from the pending
     * swipe set, the set is written with commit, and the lists are refreshed so the row
     * disappears.
     */
    private void saveHideOrdersToPrefsAndUpdateOrderList(String idOrder) {
        Log.d("sdcsdcsdc", "saveHideOrdersToPrefsAndUpdateOrderList:" + idOrder);
        if (shPrefsOrdersHide == null) {
            initHideOrdersPrefsAndRead();
        }
        ordersHide.add(idOrder);
        tempOrdersHide.remove(idOrder);
        // commit writes synchronously, so the checkAndUpdate right after it already reads the new
        // set.
        shPrefsOrdersHide.edit().putStringSet("ordersHide", ordersHide).commit();
        checkAndUpdate();
    }

    /**
     * Removes hidden orders from the shared open-order list in Global_vars, matching column 0
     * against the set read fresh from preferences. Example: ids 7, 8 and 9 with 8 hidden leave 7
     * and 9. Nothing changes when the list is null or empty, or when no set was ever stored.
     * Pre-orders and my orders are not filtered.
     */
    public void filterHiddenOrders() {
        ArrayList<String[]> t_list_order = new ArrayList<String[]>();
        String[][] list_order = gv.getOrder_list();
        Set<String> ordersHide = shPrefsOrdersHide.getStringSet("ordersHide", null);

        if (list_order == null || list_order.length == 0 || ordersHide == null) {
            return;
        }

        for (int i = 0; i < list_order.length; i++) {
            if (!ordersHide.contains(list_order[i][0])) {
                t_list_order.add(list_order[i]);
            }
        }

        // Copies the kept rows into a new array, keeping their order.
        String[][] new_list_order = new String[t_list_order.size()][];
        for (int i = 0; i < new_list_order.length; i++) {
            new_list_order[i] = t_list_order.get(i);
        }
        // Overwrites the shared list, so every later reader sees the filtered rows, including the
        // dialog, the map and the adapter's row positions.
        gv.setOrder_list(new_list_order);
    }

    /**
     * Restarts the background service when the app is marked as working and the service's last
     * timestamp is more than 10 seconds old. This runs every second, so the timestamp is reset
     * here after a restart to give the service another 10 seconds.
     */
    private void check_service() {
        if (gv.getWork_application() == 1 && (System.currentTimeMillis() - gv.getTime_service()) > 10000) {
            stopService(new Intent(this, ServiceAction.class));
            startService(new Intent(this, ServiceAction.class));
            gv.setTime_service(System.currentTimeMillis());
        }
    }

    /**
     * Turns map following back on and, when a position is known, moves the map there at once.
     * myMapController is only set when the landscape map is built.
     */
    public void onClickMyLocation(View v) {
        set_center = true;
        if (gv.getLatitude() != 0 && gv.getLongitude() != 0)
            myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
    }

    /**
     * The tab host needs setup() before any tab is added.
     */
    private void setupTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
    }

    /**
     * Adds a tab whose indicator is the custom tabs_bg view and whose content is the layout with
     * id cont. The label text doubles as the tab tag.
     */
    private void setupTab(final View view, final String tag, int cont, int img) {
        View tabview = createTabView(mTabHost.getContext(), tag, img);
        TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview);
        setContent.setContent(cont);
        mTabHost.addTab(setContent);
    }


    /**
     * Inflates tabs_bg without a parent and fills its label and icon. onCreate later finds
     * tabsText and tabsImage in these views to resize the labels and hide the icons.
     */
    private static View createTabView(final Context context, final String text, int img) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        ImageView im = (ImageView) view.findViewById(R.id.tabsImage);
        tv.setText(text);
        im.setImageResource(img);
        return view;
    }

    /**
     * Builds the same three tabs with the stock indicator of text plus drawable, using the fixed
     * tags tag1 to tag3.
     */
    private void tabCreate() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost); // получаем экземпляр
        tabHost.setup();

        TabSpec tabSpec;
        // создаем вкладку и указываем тег
        tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setIndicator(getString(R.string.tab_order), getResources().getDrawable(R.drawable.ic_tab_order));
        tabSpec.setContent(R.id.tab1);
        tabHost.addTab(tabSpec);

        // создаем вторую вкладку и указываем тег
        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setIndicator(getString(R.string.tab_pr_order), getResources().getDrawable(R.drawable.ic_tab_prorder));
        tabSpec.setContent(R.id.tab2);
        tabHost.addTab(tabSpec);

        // создаем третью вкладку и указываем тег
        tabSpec = tabHost.newTabSpec("tag3");
        tabSpec.setIndicator(getString(R.string.tab_my_order), getResources().getDrawable(R.drawable.ic_tab_myorder));
        tabSpec.setContent(R.id.tab3);
        tabHost.addTab(tabSpec);
    }

    /**
     * Returns the application object rather than the activity. gv is only set once an
     * OrderActivity has been created.
     */
    public static Context getContext() {
        return gv;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_EXIT) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.t_ask_get_order);
            adb.setMessage("");
            adb.setIcon(android.R.drawable.ic_dialog_info);
            adb.setPositiveButton(R.string.btn_yes, myClickListener);
            adb.setNegativeButton(R.string.btn_no, myClickListener);
            dialog = adb.create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_EXIT) {
            String route;
            // Open order: the route is "from - to", followed by the comment on a new line.
            // Example: columns 2, 3 and 4 holding 'A', 'B' and 'call' give "A - B" and "call" on
            // the next line. Empty "to" or comment parts are left out.
            if (list_type == 0) {
                String[][] order_list = gv.getOrder_list();
                ((AlertDialog) dialog).setTitle(R.string.t_ask_get_order);
                // The row must exist and have an address in column 2 before anything is shown or
                // selected; otherwise the dialog keeps its previous message and id.
                if (order_list != null && order_list[id_list] != null && order_list[id_list].length >= 3 && order_list[id_list][2] != null) {
                    route = order_list[id_list][2];
                    if (order_list[id_list][3].length() > 0)
                        route = route + " - " + order_list[id_list][3];
                    if (order_list[id_list][4].length() > 0)
                        route = route + "\n" + order_list[id_list][4];

                    ((AlertDialog) dialog).setMessage(route);
                    id_order_select = order_list[id_list][0];
                }
            } else if (list_type == 1) {
                // Pre-order: the same route plus column 5 on another line, which the list view
                // treats as the pre-order time.
                String[][] order_list = gv.getPr_order_list();
                ((AlertDialog) dialog).setTitle(R.string.t_ask_get_order);
                if (order_list != null && order_list[id_list] != null && order_list[id_list][2] != null) {
                    route = order_list[id_list][2];
                    if (order_list[id_list][3].length() > 0)
                        route = route + " - " + order_list[id_list][3];
                    if (order_list[id_list][4].length() > 0)
                        route = route + "\n" + order_list[id_list][4];
                    if (order_list[id_list][5].length() > 0)
                        route = route + "\n" + order_list[id_list][5];
                    ((AlertDialog) dialog).setMessage(route);
                    id_order_select = order_list[id_list][0];
                }
            }
        }
    }

    /**
     * Only the Yes button acts. It queues a set_order request for id_order_select in the first
     * free slot of the request array, the same way a direct tap does; No just closes the dialog.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    if (list_type == 0 || list_type == 1) {
                        int i = 0;
                        while (gv.getURL_set_order_list()[i] != null && i < gv.getURL_set_order_list().length - 1) i++;
                        gv.getURL_set_order_list()[i] = "&set_order=" + "1" + "&id_order=" + id_order_select;
                    }

                    break;
            }
        }
    };

    /**
     * Sets the start price from the tariff area the driver is in. Each area_border row holds an
     * area id followed by coordinate pairs; the pairs are scaled by 100000 to ints and tested
     * against the current position given as (longitude, latitude). For each area that contains the
     * driver, a tarif_area row with that area id in column 1 and the selected tariff number plus
     * one in column 0 supplies the start price from column 4. A later match overwrites an earlier
     * one.
     */
    private void getPrice_start() {
        if (gv.getArea_border() != null) {
            for (int i = 0; i < gv.getArea_border().length; i++) {
                // A row of length 7 is an id plus 3 pairs, so (7 - 1) / 2 = 3 vertices.
                int[] X = new int[(gv.getArea_border()[i].length - 1) / 2];
                int[] Y = new int[(gv.getArea_border()[i].length - 1) / 2];

                // At each even n, the pair at n - 1 and n is stored: n = 2 fills vertex 0 from
                // columns 1 and 2, and n = 4 fills vertex 1 from columns 3 and 4. The first value
                // of each pair goes to X, which is matched against longitude.
                for (int n = 1; n < gv.getArea_border()[i].length; n++) {
                    if (n % 2 == 0) {
                        X[(n / 2 - 1)] = ((int) (Double.parseDouble(gv.getArea_border()[i][(n - 1)]) * 100000.0D));
                        Y[(n / 2 - 1)] = ((int) (Double.parseDouble(gv.getArea_border()[i][n]) * 100000.0D));
                    }
                }
                // Scaled coordinates are truncated to ints, so 50.45012 becomes 5045012.
                if (TrackerAction.in_or_out_of_polygon(X, Y, (int) (gv.getLongitude() * 100000.0D), (int) (gv.getLatitude() * 100000.0D))) {
                    if (gv.getTarif_area() != null) {
                        for (int r = 0; r < gv.getTarif_area().length; r++) {
                            // Column 4 is read only when the matching row has more than four
                            // columns.
                            if (gv.getTarif_area()[r][1].equals(gv.getArea_border()[i][0]) && gv.getTarif_area()[r][0].equals(String.valueOf(gv.getTarif_select() + 1)))
                                if (gv.getTarif_area()[r].length > 4) gv.setPrice_start(Double.parseDouble(gv.getTarif_area()[r][4]));
                        }
                    } else gv.setTarif_area(null);
                }
            }
        }
    }

    //Запись списка заказов
    public void writeOrderListToFile(String file_name) {
        try {
            // Writes one of two queues, chosen by comparing file_name with the take-order and
            // left-order file names from Global_vars; any other name writes nothing. Each line is
            // 'url|id|', and lines are joined by CRLF, e.g. 'u1|7|\r\nu2|9|'. The loop stops at
            // the first slot whose url or id is null, so only the leading filled slots are saved.
            if (file_name.equals(gv.getF_take_order())) {
                // openFileOutput in private mode replaces the file's earlier contents.
                FileOutputStream fos = openFileOutput(gv.getF_take_order(), MODE_PRIVATE);
                String s = "";
                for (int i = 0; i < gv.getURL_take_order_list().length; i++) {
                    if (gv.getURL_take_order_list()[i] == null || gv.getURL_take_order_id_list()[i] == null) break;

                    if (s == "") {
                        s = gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
                    } else {
                        s += "\r\n" + gv.getURL_take_order_list()[i] + "|" + gv.getURL_take_order_id_list()[i] + "|";
                    }
                }
                fos.write(s.getBytes());
                fos.close();
            } else if (file_name.equals(gv.getF_left_order())) {
                FileOutputStream fos = openFileOutput(gv.getF_left_order(), MODE_PRIVATE);
                String s = "";
                for (int i = 0; i < gv.getURL_left_order().length; i++) {
                    if (gv.getURL_left_order()[i] == null || gv.getURL_left_order_id()[i] == null) break;

                    if (s == "") {
                        s = gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
                    } else {
                        s += "\r\n" + gv.getURL_left_order()[i] + "|" + gv.getURL_left_order_id()[i] + "|";
                    }
                }
                fos.write(s.getBytes());
                fos.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            // Other I/O errors are printed and dropped; a FileNotFoundException above is ignored
            // without a trace.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // active is set before the thread starts so that its first loop check passes.
        active = true;
        activity_is_active = true;
        // Timer thread: it sleeps one second, then posts an empty message so the refresh runs on
        // the main thread. It ends once active is false or timer points to another thread, so a
        // thread left over from an earlier onStart stops when the field is replaced or cleared. An
        // interrupt only cuts one sleep short.
        timer = new Thread(new Runnable() {
            public void run() {
                while (active && timer == Thread.currentThread()) {
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handelr.sendEmptyMessage(0);
                }
            }
        });
        timer.start();

        super.onStart();

        // Connects the indexing client and reports the page view; onStop ends the view and then
        // disconnects.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        // Clearing active and timer stops the loop after its current sleep, so at most one more
        // message is sent.
        active = false;
        activity_is_active = false;
        timer = null;
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onResume() {
        // Reloads the hidden set from preferences so that ordersHide matches the stored set before
        // the next save.
        initHideOrdersPrefsAndRead();

        // Records this activity as the last one shown, through MenuActivity.
        MenuActivity.writeLastActivity(getBaseContext(), OrderActivity.class);
        //Проверяем, включен ли GPS
        if (gv.need_check_work_with_gps) {
            // Runs only while the shared flag asks for a GPS check. An exception from
            // isProviderEnabled counts as GPS being off.
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean gps_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            if (!gps_enabled) {
                // notify user
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.t_turn_on_gps));
                dialog.setPositiveButton(getResources().getString(R.string.btn_setup_gps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });
                // Cancel ends the app when GPS work is required ('t'), by setting need_finish_app
                // and finishing. Otherwise the check is switched off so the dialog stops
                // appearing.
                dialog.setNegativeButton(getString(R.string.btn_cancel2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (gv.getWork_with_gps().equals("t")) {
                            gv.need_finish_app = true;
                            finish();
                        } else gv.need_check_work_with_gps = false;
                    }
                });
                // The dialog cannot be cancelled, so the driver must pick one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        super.onResume();
    }

    public void btn_close_Click(View v) {
        finish();
    }

    /**
     * Brings the tracker activity forward, reusing an existing instance through REORDER_TO_FRONT,
     * and finishes this one.
     */
    public void openTrackerClick(View v) {
        Intent intent = new Intent(this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back does not simply close the screen: it brings the menu activity forward, finishes
        // this one and consumes the key. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Refresh run on every tick. filterHiddenOrders comes first because it rewrites the shared
     * open-order list that the first adapter, the dialog and the map read. The three lists are
     * rebuilt next, then the title and assigned-order check runs. A new-order flag switches to My
     * orders once, and map markers move only in map mode.
     */
    private void checkAndUpdate() {
        filterHiddenOrders();

        ListView listOrder = (ListView) findViewById(R.id.listOrder);
        updateOrderList(listOrder, gv.getOrder_list(), false);

        ListView listPrOrder = (ListView) findViewById(R.id.listPrOrder);
        updateOrderList(listPrOrder, gv.getPr_order_list(), true);

        ListView listMyOrder = (ListView) findViewById(R.id.listMyOrder);
        updateMyOrderList(listMyOrder, gv.getMy_order_list());

        check_my_order();

        if (gv.getNew_order()) {
            gv.setNew_order(false);
            mTabHost.setCurrentTab(2);
        }

        if (orientation == 2) {
            update_positions();
        }
    }

    /**
     * Returns the heading in degrees from the last point to the new one using atan2, shifted into
     * the range 0 to 360. Example: dx 1 and dy 1 give 45; dx 0 and dy -1 give -90 + 360 = 270.
     * Callers pass latitude as x and longitude as y.
     */
    public double getAngle(double x, double y, double last_x, double last_y) {
        double angle = Math.toDegrees(Math.atan2(y - last_y, x - last_x));

        // Keep angle between 0 and 360
        if (angle < 0) {
            angle += 360;
        }

        return angle;
    }

    /**
     * Returns a new bitmap of the whole source rotated by angle degrees, with filtering on. The
     * result grows to fit the rotated image, so a square turned 45 degrees becomes about 1.41
     * times wider.
     */
    public static Bitmap RotateMyBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    //обновить позиции на карте
    private void update_positions() {

        // Moves the own-position marker and turns its icon by the heading since the last update.
        // On the first fix the last point is still 0,0, so the heading is measured from there. An
        // angle of exactly 0 keeps the old icon.
        if (gv.getLatitude() != 0 && gv.getLongitude() != 0) {
            double angle = getAngle(gv.getLatitude(), gv.getLongitude(), last_Lat, last_Lon);

            last_Lat = gv.getLatitude();
            last_Lon = gv.getLongitude();

            if (angle > 0) {
                Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.direction);
                Bitmap target = RotateMyBitmap(source, (float) angle);
                Drawable rotatedDrawable = new BitmapDrawable(getResources(), target);

                if (startMarker != null) startMarker.setIcon(rotatedDrawable);
            }
            if (startMarker != null) startMarker.setPosition(new GeoPoint(last_Lat, last_Lon));
        }

        // Follows the driver while set_center is on.
        if (set_center && gv.getLatitude() != 0 && gv.getLatitude() != 0 && myMapController != null)
            myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));

        // Centres the map once, on the first tick with a position. After that, only set_center
        // moves it.
        if (first_launch && gv.getLatitude() != 0 && gv.getLatitude() != 0 && myMapController != null) {
            myMapController.animateTo(new GeoPoint(gv.getLatitude(), gv.getLongitude()));
            first_launch = false;
        }

        // With neither list present, every marker is removed. The loop walks from the last index
        // so that removals do not shift entries still to be visited.
        if (gv.getOrder_list() == null && gv.getMy_order_list() == null) {
            int s = 0;
            if (points != null) s = points.size();
            for (int i = 0; i < s; i++) {
                int n = s - i - 1;
                points.remove(n, myOpenMapView);
            }

        } else {
            String[][] order_list = gv.getOrder_list();
            String[][] my_order_list = gv.getMy_order_list();

            String index;
            String street;
            String home;
            String address;
            String comment;
            double x;
            double y;

            // An open order gets a type 1 marker when status column 13 is '5' or '4', its
            // coordinates in columns 8 and 9 are non-zero and the last position is known. Other
            // rows are skipped.
            if (order_list != null) {
                for (int i = 0; i < order_list.length; i++) {
                    if (order_list[i].length > 13 && (order_list[i][13].equals("5") || order_list[i][13].equals("4")) &&
                            Double.parseDouble(order_list[i][8]) != 0 && Double.parseDouble(order_list[i][9]) != 0 &&
                            gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
                        index = order_list[i][0];

                        address = "";
                        street = "";
                        home = "";
                        comment = "";
                        // Addresses longer than 4 characters get a short label. Example: for
                        // 'City* Main St:12 b', everything up to each of at most two '*' is
                        // dropped, then one leading space, giving 'Main St:12 b', which is cut to
                        // 'Main'. home is the text after ':' up to the next space, '12', also cut
                        // to 4 characters. Shorter addresses are used whole as the street label.
                        if (order_list[i][2].length() > 4) {
                            address = order_list[i][2];//adress
                            comment = order_list[i][4];//comment
                            street = order_list[i][2];

                            if (street.indexOf("*") > -1)
                                street = street.substring(street.indexOf("*") + 1);
                            if (street.indexOf("*") > -1)
                                street = street.substring(street.indexOf("*") + 1);
                            if (street.substring(0, 1).equals(" "))
                                street = street.substring(1);
                            if (street.length() > 4) street = street.substring(0, 4);

                            if (order_list[i][2].indexOf(":") > 0) home = order_list[i][2].substring(order_list[i][2].indexOf(":") + 1, order_list[i][2].length());
                            if (home.indexOf(" ") > 0) home = home.substring(0, home.indexOf(" "));
                            if (home.length() > 4) home = home.substring(0, 4);

                        } else {
                            street = order_list[i][2];
                        }

                        x = Double.parseDouble(order_list[i][8]);
                        y = Double.parseDouble(order_list[i][9]);

                        // A new id adds a point and puts its overlay on the map; a known id only
                        // has its icon, type and position updated.
                        if (points.getIndex(index) == -1) {
                            points.addPoint(myOpenMapView, index, street, home, address, comment, Icon("1"), "1", new GeoPoint(x, y));
                            myOpenMapView.getOverlays().add(points.get(points.size() - 1));
                        } else {
                            points.update(index, Icon("1"), "1", new GeoPoint(x, y));
                        }
                    }
                }
            }

            if (my_order_list != null) {
                for (int i = 0; i < my_order_list.length; i++) {
                    // My orders use a different column layout: status in column 18, coordinates in
                    // columns 7 and 8, and more than 19 columns required.
                    if (my_order_list[i].length > 19 && (my_order_list[i][18].equals("5") || my_order_list[i][18].equals("4")) &&
                            Double.parseDouble(my_order_list[i][7]) != 0 && Double.parseDouble(my_order_list[i][8]) != 0 &&
                            gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
                        index = my_order_list[i][0];

                        street = "";
                        home = "";

                        x = Double.parseDouble(my_order_list[i][7]);
                        y = Double.parseDouble(my_order_list[i][8]);

                        // The first time one of my orders appears, the old route overlay is
                        // dropped and a road request starts from the current position to the order
                        // point. Each endpoint is added only when both of its coordinates are
                        // positive.
                        if (points.getIndex(index) == -1) {
                            points.addPoint(myOpenMapView, index, street, home, "", "", Icon("2"), "2", new GeoPoint(x, y));
                            myOpenMapView.getOverlays().add(points.get(points.size() - 1));
                            if (pathOverlay != null) myOpenMapView.getOverlays().remove(pathOverlay);
                            // This local list of 'lat,lon' strings shadows the points field until
                            // the end of this block.
                            ArrayList<String> points = new ArrayList<String>();
                            if (gv.getLatitude() > 0 && gv.getLongitude() > 0)
                                points.add(gv.getLatitude() + "," + gv.getLongitude());
                            if (Float.valueOf(my_order_list[i][7]) > 0 && Float.valueOf(my_order_list[i][8]) > 0)
                                points.add(my_order_list[i][7] + "," + my_order_list[i][8]);

                            MyRoadManager my_manager = new MyRoadManager(points, 0);
                            my_manager.execute();
                            // Removing and re-adding the own marker puts it last in the overlay
                            // list, so it is drawn above the new order point.
                            myOpenMapView.getOverlays().remove(startMarker);
                            myOpenMapView.getOverlays().add(startMarker);
                        } else {
                            points.update(index, Icon("2"), "2", new GeoPoint(x, y));
                        }
                    }
                }
            }

            // Prunes markers whose id is in neither list, again walking from the end so indices
            // stay valid.
            int s = points.size();
            for (int i = 0; i < s; i++) {
                int n = s - i - 1;
                if (!check_remove(points.getIndex(n)))
                    points.remove(n, myOpenMapView);
            }
        }
        // With no my orders left, the route overlay is taken off the map.
        if (gv.getMy_order_list() == null) if (pathOverlay != null) myOpenMapView.getOverlays().remove(pathOverlay);

        // Redraws the map so marker and overlay changes show at once.
        if (myOpenMapView != null) myOpenMapView.invalidate();
    }

    /**
     * Status '2' gives the my-order marker; '1' and any other value give the order marker.
     */
    private Drawable Icon(String status) {
        Drawable drwble;
        if (status.equals("1")) drwble = this.getResources().getDrawable(R.drawable.order_point);
        else if (status.equals("2")) drwble = this.getResources().getDrawable(R.drawable.my_order_point);
        else drwble = this.getResources().getDrawable(R.drawable.order_point);
        return drwble;
    }

    /**
     * Returns true when the id is in column 0 of any row of the open-order or my-order list.
     * update_positions keeps only markers for such ids.
     */
    private Boolean check_remove(String index) {
        if (gv.getOrder_list() != null)
            for (int i = 0; i < gv.getOrder_list().length; i++) {
                if (gv.getOrder_list()[i][0].equals(index))
                    return true;
            }
        if (gv.getMy_order_list() != null)
            for (int i = 0; i < gv.getMy_order_list().length; i++) {
                if (gv.getMy_order_list()[i][0].equals(index))
                    return true;
            }

        return false;
    }

    /**
     * Sets the window title from the first sector info row as "name, value" plus a suffix, and
     * falls back to the plain order title when that row is empty. The title is only set when it
     * differs from the current one.
     */
    private void check_my_order() {
        if (gv.getSinfo() != null) {
            Button btn_sector = (Button) findViewById(R.id.btn_sector);
            if (gv.getSinfo().length > 0 && gv.getSinfo()[0].length > 0 && gv.getSinfo()[0][0].length() > 0) {
                String sector_info = gv.getSinfo()[0][0] + ", " + gv.getSinfo()[0][1] + getString(R.string.t_s);
                if (!getTitle().equals(sector_info)) {
                    setTitle(sector_info);
                }
            } else if (!getTitle().equals(getString(R.string.t_order))) {
                setTitle(getString(R.string.t_order));
            }
        }

        // When an order was assigned and the latest update flagged it, the flag is cleared first
        // so the dialog opens only once. Column 13 of the first assigned row equal to '1' selects
        // the extended accept dialog; any other value, or a shorter row, selects the plain one.
        if (gv.getOrder_assigned() != null && gv.getUpdate_http()) {
            gv.setUpdate_http(false);

            if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null) {
                if (gv.getOrder_assigned()[0][13].equals("1")) {
                    Intent intent = new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds the completed view action that onStart and onStop report to app indexing; each call
     * builds an equal action.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("Order Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    /**
     * Returns the great-circle distance in metres using the spherical law of cosines on a sphere
     * of radius 6366000 m. pk, close to 180 / pi, turns degrees into radians. The three terms add
     * up to cos(lat a) cos(lat b) cos(lon a - lon b) + sin(lat a) sin(lat b), the cosine of the
     * central angle.
     */
    private double gps2m(double latitude_last, double longitude_last, double latitude, double longitude) {
        double lat_a = latitude_last;
        double lng_a = longitude_last;
        double lat_b = latitude;
        double lng_b = longitude;
        double earthRadius = 6366000.0;
        float pk = 57.294003F;

        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);

        return (earthRadius * tt);
    }

    /**
     * Looks up the sector name in column 1 for the id in column 0. It returns '-' when no sector
     * matches; with duplicate ids, the last match wins.
     */
    private String get_area_name(String id_area) {
        String area = "-";
        for (int i = 0; i < gv.getSectors_list().length; i++) {
            if (gv.getSectors_list()[i][0].equals(id_area)) area = gv.getSectors_list()[i][1];
        }
        return area;
    }

    /**
     * Rebuilds the adapter for open orders or pre-orders on each tick; a null list empties the
     * view. Columns used: 0 id, 1 flag for a '+' prefix, 2 and 3 from and to, 4 comment, 5
     * pre-order time, 6 tariff index, 8 and 9 coordinates, 10 payment, 11 price, 12 area, 13
     * status, 14 time, 15 per-km price, 16 extra tariffs, and 17 or 18 a price marker.
     */
    private void updateOrderList(ListView listOrder, String[][] order_list, boolean preOrderList) {
        if (order_list == null) {
            listOrder.setAdapter(null);
        } else {
            ArrayList<HashMap<String, Object>> myBooks = new ArrayList<HashMap<String, Object>>();
            String L_AREA = "area";
            String L_CAR_TYPE = "car_type";
            String L_DISTANCE = "distance";
            String L_SUMM = "summ";
            String L_ORDER_TYPE = "order_type";
            String L_ORDER_TIME = "order_time";
            String L_STREET = "street";
            String L_COMMENT = "comment";
            String L_TARIF_ADD = "add_tarif";
            String ID_ORDER = "id_order";

            String area;
            String car_type;
            String distance_km;
            String order_type;
            String comment;
            String street;
            String price;
            String date_time = "";
            // Incoming times use yyyy-MM-dd HH:mm:ss and are shown as HH:mm in the device time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format_need = new SimpleDateFormat("HH:mm");

            for (int i = 0; i < order_list.length; i++) {
                area = "";
                car_type = "";
                distance_km = "";
                order_type = "";

                //AREA
                if (gv.getSectors_list() != null && gv.getSectors_list().length > 1 && order_list[i].length > 12) {
                    // Area names are shown only when more than one sector exists and the row has
                    // an area column.
                    area = get_area_name(order_list[i][12]);
                }
                //CAR_type
                if (gv.getTarif_list() != null && gv.getTarif_list().length > 1 && order_list[i].length > 6) {
                    // Column 6 indexes the tariff list; a non-numeric value leaves car_type empty.
                    try {
                        car_type = gv.getTarif_list()[Integer.parseInt(order_list[i][6])][0];
                    } catch (NumberFormatException ex) {
                        car_type = "";
                        ex.printStackTrace();
                    }
                } else car_type = "";
                //DISTANCE
                if (order_list[i].length > 13 && (order_list[i][13].equals("5") || order_list[i][13].equals("4")) &&
                        Double.parseDouble(order_list[i][8]) != 0 && Double.parseDouble(order_list[i][9]) != 0 &&
                        gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
                	// Distance is rounded to tenths of a kilometre: 2345 m / 100 = 23.45, rounded
                	// to 23, divided by 10.0 to give 2.3, then the km label is added. setViewText
                	// highlights values of 2 km or less.
                	distance_km = String.valueOf(Math.round(gps2m(Double.parseDouble(order_list[i][8]), Double.parseDouble(order_list[i][9]),
                			gv.getLatitude_last(), gv.getLongitude_last())/100)/10.0) + " " + getString(R.string.t_km);
                }
                //PRICE
                if (order_list[i].length > 11 && !order_list[i][11].equals("0")) {
                    // The price is shown only when column 11 is not '0', with the unit appended
                    // directly.
                    price = order_list[i][11] + gv.getS_unit();

                    // The price marker column is 17 for pre-orders and 18 for open orders. A value
                    // of '1' or '2' there adds the '&&&' prefix, which setViewText turns into red
                    // text with the ampersands removed.
                    final int PRICE_ADD_INDEX;
                    if (preOrderList) {
                        PRICE_ADD_INDEX = 17;
                    } else {
                        PRICE_ADD_INDEX = 18;
                    }
                    if (order_list[i].length > PRICE_ADD_INDEX && order_list[i][PRICE_ADD_INDEX] != null && (order_list[i][PRICE_ADD_INDEX].equals("1") || order_list[i][PRICE_ADD_INDEX].equals("2"))) {
                        price = "&&&" + price;
                    }
                } else price = "";
                // The display-cost setting 'f' hides the price. With 't' and a per-km price in
                // column 15, '/', that value and the km label are appended, or '-/' plus value and
                // label when there is no price. Example: a price of 150 plus unit, with column 15
                // set to 8, shows 150, the unit, '/8' and the km label.
                if (gv.getS_display_cost().equals("f")) price = "";
                if (gv.getS_display_cost().equals("t") && order_list[i].length > 15 && !order_list[i][15].equals("0")) {
                    if (!price.equals("")) price = price + "/" + order_list[i][15] + getString(R.string.t_km);
                    else price = "-" + "/" + order_list[i][15] + getString(R.string.t_km);
                }
                //ORDER_TYPE
                if (order_list[i][10].equals("1")) order_type = getString(R.string.t_bn);
                else if (order_list[i][10].equals("2")) order_type = getString(R.string.t_visa_mc);
                //ORDER_TIME
                if (order_list[i].length > 14) {
                    // Column 14 is the order time. A non-empty column 5 (the pre-order time) is
                    // parsed after it and wins. Unparsable values are logged and date_time keeps
                    // its previous value.
                    try {
                        Date date = format.parse(order_list[i][14]);
                        date_time = format_need.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (order_list[i][5].length() > 0) {
                    try {
                        Date date = format.parse(order_list[i][5]);
                        date_time = format_need.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                //COMMENT
                comment = order_list[i][4];
                //STREET
                street = "";
                // A non-empty column 1 adds a '+' prefix, which setViewText uses to colour the
                // address. Example: '', 'A', 'B' give 'A - B'; with column 1 set, the result is
                // '+A - B'.
                if (order_list[i][1].length() > 0) street = street + "+";
                street = street + order_list[i][2];
                if (order_list[i][3].length() > 0)
                    street = street + " - " + order_list[i][3];

                // The pre-order time text goes on its own line after the comment, or becomes the
                // comment when there is none.
                if (order_list[i][5].length() > 0 && !order_list[i][5].equals("")) {
                    if (!comment.equals("")) comment = comment + "\n" + order_list[i][5];
                    else comment = comment + order_list[i][5];
                }
                //TARIF_ADD
                String add_tarif;
                // Column 16 is a comma-separated list of extra tariff ids. Each id found in column
                // 0 of the extra tariff list adds its name from column 1. Example: '3,5' with
                // names N3 and N5 gives '(N3, N5)'.
                if (order_list[i].length > 16 && !order_list[i][16].equals("") && gv.getTarif_add_list() != null
                		&& gv.getTarif_add_list().length > 0) {
                    add_tarif = "";
                    String[] tarif_add = order_list[i][16].split(",");
                    for (int j = 0; j < tarif_add.length; j++) {
                        for (int k = 0; k < gv.getTarif_add_list().length; k++) {
                            if (tarif_add[j].equals(gv.getTarif_add_list()[k][0])) {
                                if (j != tarif_add.length - 1)
                                    add_tarif = add_tarif + gv.getTarif_add_list()[k][1] + ", ";
                                else add_tarif = add_tarif + gv.getTarif_add_list()[k][1];
                            }
                        }
                    }
                    add_tarif = "(" + add_tarif + ")";
                } else {
                    add_tarif = "";
                }
                
                String id_order = order_list[i][0];
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put(L_AREA, area);
                hm.put(L_CAR_TYPE, car_type);
                hm.put(L_DISTANCE, distance_km);
                hm.put(L_SUMM, price);
                hm.put(L_ORDER_TYPE, order_type);
                hm.put(L_ORDER_TIME, date_time);
                hm.put(L_STREET, street);
                hm.put(L_COMMENT, comment);
                hm.put(L_TARIF_ADD, add_tarif);
                hm.put(ID_ORDER, id_order);
                myBooks.add(hm);
            }
            int style_list_order = R.layout.list_row;
            if (gv.getStyle_light() == 1) style_list_order = R.layout.list_row_white;

            // Only the first nine keys are bound, in order, to the nine view ids. The list flag
            // decides whether rows get tap and swipe handlers.
            MySimpleAdapter adapter = new MySimpleAdapter(this, myBooks, style_list_order,
                    new String[]{L_AREA, L_CAR_TYPE, L_DISTANCE, L_SUMM, L_ORDER_TYPE, L_ORDER_TIME, L_STREET, L_COMMENT, L_TARIF_ADD},
                    new int[]{R.id.order_area, R.id.order_car_type, R.id.order_distance, R.id.order_summ, R.id.order_type, R.id.order_time, R.id.order_address, R.id.order_comment, R.id.order_tarif_add}, preOrderList
            );


            // сохраняем текущую позицию
            int index = listOrder.getFirstVisiblePosition();
            // Saves the first visible row and its pixel offset before swapping adapters and
            // restores them afterwards, so the one-second rebuild does not jump the list back to
            // the top. An empty list gives offset 0.
            View v = listOrder.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            listOrder.setAdapter(adapter);
            listOrder.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // восстанавливаем позицию
            listOrder.setSelectionFromTop(index, top);

        }
    }

    /**
     * Touch listener that feeds events to a GestureDetector and reports horizontal drags of more
     * than 60 pixels through onSwipe(right). The base onSwipe only logs; MySimpleAdapter overrides
     * it to hide a row.
     */
    class OnSwipeTouchListener implements OnTouchListener {

        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result for this event, which is true only when a gesture
            // callback returned true.
            return gestureDetector.onTouchEvent(event);
        }

        public void onSwipe(boolean right) {
            Log.d("sdcsdcsdc", "onSwipe right:" + right);
        }

        private final class GestureListener extends SimpleOnGestureListener {

            /**
             * Minimum horizontal travel in pixels from the touch-down point for a movement to
             * count as a swipe.
             */
            private static final int SWIPE_THRESHOLD = 60;
            private static final int SWIPE_VELOCITY_THRESHOLD = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d("sdcsdcsdc", "onDown e.getX():" + e.getX());
                // Returns the default result of onDown.
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Log.d("sdcsdcsdc", "onScroll e1.getX():" + e1.getX() + " e2.getX():" + e2.getX() + " distanceX:" + distanceX + " distanceY:" + distanceY);
                // Called repeatedly during a drag, so one long drag can report a swipe many times.
                // Example: touch-down at x 100 and a current x of 30 give diffX = -70, beyond 60,
                // so onSwipe(false) is reported.
                boolean result = false;
                try {
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipe(true);
                        } else {
                            onSwipe(false);
                        }
                        result = true;
                    }
                    return result;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d("sdcsdcsdc", "onFling e1.getX():" + e1.getX() + " e2.getX():" + e2.getX());
                // Applies the same distance test when a fling ends; the velocity is not checked.
                boolean result = false;
                try {
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipe(true);
                        } else {
                            onSwipe(false);
                        }
                        result = true;
                    }
                    return result;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

        }

    }

    /**
     * SimpleAdapter that styles each bound text view by id in setViewText. In getView it also adds
     * per-row handlers, depending on the layout resource and on whether the list shows pre-orders.
     */
    class MySimpleAdapter extends SimpleAdapter {
        int resource;
        /**
         * True for the pre-order list; those rows get no tap or swipe handler here.
         */
        boolean preOrderList = false;

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.resource = resource;
        }

        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, boolean preOrderList) {
            super(context, data, resource, from, to);
            this.resource = resource;
            this.preOrderList = preOrderList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base view is bound first, so setViewText has already run for this row.
            final View view = super.getView(position, convertView, parent);

            // The four my-order layouts carry three action buttons, whose text is scaled to 14
            // percent of the text size setting.
            if (resource == R.layout.my_list_row_phone){
            Button btn_on_position = (Button) view.findViewById(R.id.btn_on_position);
            btn_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*14/100));
            Button btn_client_in_car = (Button) view.findViewById(R.id.btn_client_in_car);
            btn_client_in_car.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*14/100));
            Button btn_navigation = (Button) view.findViewById(R.id.btn_navigation);
            btn_navigation.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*14/100));
			}if (resource == R.layout.my_list_row){
                Button btn_on_position = (Button) view.findViewById(R.id.btn_on_position);
                btn_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
                Button btn_client_in_car = (Button) view.findViewById(R.id.btn_client_in_car);
                btn_client_in_car.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
                Button btn_navigation = (Button) view.findViewById(R.id.btn_navigation);
                btn_navigation.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
            }else if (resource == R.layout.my_list_row_white_phone){
                Button btn_on_position = (Button) view.findViewById(R.id.btn_on_position);
                btn_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*14/100));
                Button btn_client_in_car = (Button) view.findViewById(R.id.btn_client_in_car);
                btn_client_in_car.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*14/100));
                Button btn_navigation = (Button) view.findViewById(R.id.btn_navigation);
                btn_navigation.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize()*14/100));
            }else if (resource == R.layout.my_list_row_white){
                Button btn_on_position = (Button) view.findViewById(R.id.btn_on_position);
                btn_on_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
                Button btn_client_in_car = (Button) view.findViewById(R.id.btn_client_in_car);
                btn_client_in_car.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
                Button btn_navigation = (Button) view.findViewById(R.id.btn_navigation);
                btn_navigation.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
            }

            // A tariff colour in column 9 of the row's tariff overrides the address colour. The
            // tariff row needs more than 10 columns. A non-numeric column 6 keeps the colour.
            try {
                // Applies only to list_row rows, whose position indexes the shared open-order
                // list.
                if (resource == R.layout.list_row && gv.getOrder_list()!=null && gv.getOrder_list().length>position 
                		&& gv.getTarif_list()!=null
                		&& gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])].length>10 &&
                		gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])][9]!=null
                		&& !gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])][9].equals("")) {
                	TextView order_address = (TextView) view.findViewById(R.id.order_address);
                	order_address.setTextColor(Color.parseColor(gv.getTarif_list()[Integer.valueOf(gv.getOrder_list()[position][6])][9]));
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            // Open-order rows: a tap takes the order at once when confirmation is off, or opens
            // the confirm dialog otherwise, just as the pre-order list click does.
            if (!preOrderList) {
                if (resource == R.layout.list_row || resource == R.layout.list_row_white) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            list_type = 0;
                            id_list = position;
                            if (gv.getD_take_order_confirm().equals("f")) {
                                String[][] order_list = gv.getOrder_list();
                                if (order_list != null && order_list[id_list] != null && order_list[id_list].length >= 3 && order_list[id_list][2] != null) {
                                    id_order_select = order_list[id_list][0];
                                    int i = 0;
                                    while (gv.getURL_set_order_list()[i] != null && i < gv.getURL_set_order_list().length - 1) i++;
                                    gv.getURL_set_order_list()[i] = "&set_order=" + "1" + "&id_order=" + id_order_select;
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.t_responded_order) + "\n" +
                                            order_list[id_list][2], Toast.LENGTH_LONG);
                                    ViewGroup toastLayout = (ViewGroup) toast.getView();
                                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                                    toastTV.setTextSize(23);
                                    toast.show();
                                }
                            } else {
                                showDialog(DIALOG_EXIT);
                            }
                        }
                    });
                    // Swipe hiding is active only when the setting is 't'. The listener reads the
                    // shared list at swipe time, so the order hidden is the one at this position
                    // then.
                    if (gv.getT_hide_orders_swipe().equals("t")) {
                        view.setOnTouchListener(new OnSwipeTouchListener(OrderActivity.this) {
                            @Override
                            public void onSwipe(boolean right) {
                                String[][] order_list = gv.getOrder_list();
                                final String idOrder = order_list[position][0];
                                // The first report in a drag only records the id; a later report
                                // for the same id, which repeated onScroll calls supply, starts
                                // the slide-out. Example: two onScroll calls past 60 px make add()
                                // return true, then false, so the second one animates.
                                boolean firstReport = tempOrdersHide.add(idOrder);
                                if (!firstReport) {
                                    // Slides the row one row width to the right or left of its
                                    // current x over 250 ms.
                                    float toX = right ? view.getX() + view.getWidth() : view.getX() - view.getWidth();
                                    TranslateAnimation hideSlide = new TranslateAnimation(Animation.ABSOLUTE, view.getX(), Animation.ABSOLUTE, toX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                                    hideSlide.setDuration(250);
                                    AnimationSet animationSet = new AnimationSet(true);
                                    animationSet.addAnimation(hideSlide);
                                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            Log.d("sdcsdcsdc", "START:" + order_list[position][0]);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            Log.d("sdcsdcsdc", "END:" + idOrder);

                                            // The handler is created on the main thread, where
                                            // animation callbacks run. postAtTime takes an uptime
                                            // in milliseconds, and 50 is already in the past, so
                                            // the runnable runs on the next pass of the main loop;
                                            // runOnUiThread then calls the save directly.
                                            Handler h = new Handler();
                                            h.postAtTime(new Runnable() {
                                                public void run() {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            saveHideOrdersToPrefsAndUpdateOrderList(idOrder);
                                                        }
                                                    });
                                                }

                                            }, 50);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    view.startAnimation(animationSet);
                                }
                            }
                        });
                    }
                }
            }
            return view;
        }

        @Override
        public void setViewText(TextView v, String text) {
            super.setViewText(v, text);
            if (v.getId() == R.id.order_address) {
                try {
                    String color;
                    // Addresses that begin with '+' and are longer than 2 characters get the
                    // highlight colour; others get the text colour of the dark or light theme.
                    if (text.length() > 2 && text.substring(0, 1).equals("+"))
                        color = "#00a8ff";
                    else if (gv.getStyle_light() == 0) color = "#dde2e6";
                    else color = "#000000";

                    if (color != null) v.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    v.setText("!!!");
                }
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 24 / 100));
            } else if (v.getId() == R.id.order_area) {
                try {
                    if ((text.length() == 0)) v.setVisibility(View.GONE);
                } catch (Exception e) {
                    v.setText("!!!");
                }
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            } else if (v.getId() == R.id.order_car_type) {
                String color = null;
                try {
                    // Car type is hidden when empty, highlighted when it matches the driver's own
                    // tariff name, and shown in the theme's grey otherwise. Any tariff row with a
                    // colour in column 9 and the same name overrides that colour.
                    if ((text.length() == 0)) v.setVisibility(View.GONE);
                    else if (gv.getTarif_list() != null && gv.getTarif_list()[gv.getT_car_type()][0].equalsIgnoreCase(text))
                        color = "#00a8ff";
                    else if (gv.getStyle_light() == 0) color = "#a7a7a7";
                    else color = "#686a6b";
                    if (gv.getTarif_list() != null)
                        for (int i = 0; i < gv.getTarif_list().length; i++) {
                            if (gv.getTarif_list()[i].length > 9 && !gv.getTarif_list()[i][9].equals("") && gv.getTarif_list()[i][0].equalsIgnoreCase(text))
                                color = gv.getTarif_list()[i][9];
                        }
                    if (color != null) v.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                    v.setText("!!!");
                }

                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            } else if (v.getId() == R.id.order_distance) {
                try {
                    // Parses the number before the first space, so '1.8 km' gives 1.8, which is
                    // highlighted because it is at most 2.
                    if ((text.length() == 0)) v.setVisibility(View.GONE);
                    else if (!text.equals("") && Double.parseDouble(text.substring(0, text.indexOf(" "))) <= 2)
                        v.setTextColor(Color.parseColor("#00a8ff"));
                    else if (gv.getStyle_light() == 0) v.setTextColor(Color.parseColor("#a7a7a7"));
                    else v.setTextColor(Color.parseColor("#686a6b"));
                } catch (Exception e) {
                    v.setText("!!!");
                }
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            } else if (v.getId() == R.id.order_summ) {
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 17 / 100));
                
                // Reads the text the base call already set. The '&&&' marker from updateOrderList
                // turns the price red, and all ampersands are then stripped.
                if (v.getText().toString().contains("&&&")) {
                	v.setTextColor(Color.RED);
                	v.setText(v.getText().toString().replace("&", ""));
                }
            } else if (v.getId() == R.id.order_type) {
                try {
                    // Cashless and card payments are shown in red.
                    if ((text.length() == 0)) v.setVisibility(View.GONE);
                    else if (text.equalsIgnoreCase(getString(R.string.t_bn)) || text.equalsIgnoreCase(getString(R.string.t_visa_mc)))
                        v.setTextColor(Color.RED);
                    else if (gv.getStyle_light() == 0) v.setTextColor(Color.parseColor("#a7a7a7"));
                    else v.setTextColor(Color.parseColor("#686a6b"));
                } catch (Exception e) {
                    v.setText("!!!");
                }
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            } else if (v.getId() == R.id.order_time) {
                // On the My orders tab, the time turns red once the go-to-client moment has
                // passed.
                if (gv.getTime_go_to_client() != null && mTabHost.getCurrentTab() == 2 && gv.getTime_go_to_client() < System.currentTimeMillis())
                    v.setTextColor(Color.RED);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 13 / 100));
            } else if (v.getId() == R.id.order_comment) {
                if ((text.length() == 0)) v.setVisibility(View.GONE);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 20 / 100));
            } else if (v.getId() == R.id.order_tarif_add) {
                if ((text.length() == 0)) v.setVisibility(View.GONE);
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14 / 100));
            }
        }
    }

    /**
     * Finds the visible row whose button was pressed and uses its position in the list as id_list,
     * then opens OnPositionActivity.
     */
    public void btn_on_position(View v) {
        ListView listMyOrder = (ListView) findViewById(R.id.listMyOrder);
        for (int i = 0; i < listMyOrder.getChildCount(); i++) {
            Button btn_on_pos = (Button) ((ViewGroup) listMyOrder.getChildAt(i)).findViewById(R.id.btn_on_position);
            if (btn_on_pos == v) {
                String[][] order_list = gv.getMy_order_list();
                // Example: first visible position 5 with the button in child 2 gives row 7.
                id_list = listMyOrder.getFirstVisiblePosition() + i;
                // A row without an id returns without opening anything.
                if (order_list[id_list][0] == null) return;
                id_order_select = order_list[id_list][0];
            }
        }
        Intent intent = new Intent(OrderActivity.this, OnPositionActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("id_list", id_list);
        intent.putExtra("id_order_select", id_order_select);
        startActivity(intent);
    }

    /**
     * Uses the same row lookup as btn_on_position, then opens ClientInActivityMyOrder. If no child
     * matches, the previous id_list and id_order_select are sent.
     */
    public void btn_client_in_car(View v) {
        ListView listMyOrder = (ListView) findViewById(R.id.listMyOrder);
        for (int i = 0; i < listMyOrder.getChildCount(); i++) {
            Button btn_in_car = (Button) ((ViewGroup) listMyOrder.getChildAt(i)).findViewById(R.id.btn_client_in_car);
            if (btn_in_car == v) {
                String[][] order_list = gv.getMy_order_list();
                id_list = listMyOrder.getFirstVisiblePosition() + i;
                id_order_select = order_list[id_list][0];
            }
        }
        Intent intent = new Intent(OrderActivity.this, ClientInActivityMyOrder.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("id_list", id_list);
        intent.putExtra("id_order_select", id_order_select);
        startActivity(intent);
    }

    /**
     * Starts navigation to the my-order coordinates in columns 7 and 8, given as 'lat,lon'.
     * position stays 0 when no child matches. Any failure, such as no app handling the navigation
     * URI, shows a toast instead.
     */
    public void btn_navigation(View v) {
        ListView listMyOrder = (ListView) findViewById(R.id.listMyOrder);
        int position = 0;
        for (int i = 0; i < listMyOrder.getChildCount(); i++) {
            Button btn_nav = (Button) ((ViewGroup) listMyOrder.getChildAt(i)).findViewById(R.id.btn_navigation);
            if (btn_nav == v) {
                position = listMyOrder.getFirstVisiblePosition() + i;
            }
        }
        try {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri

                .parse("google.navigation:q="+gv.getMy_order_list()[position][7]+","+gv.getMy_order_list()[position][8]));

           startActivity(intent);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.t_need_google_maps), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Finds the row the same way as the other buttons. With the driver-to-client phone setting
     * 't', it queues a server request instead of dialling; otherwise it dials the number in column
     * 14.
     */
    public void btn_phone_client(View v) {
        ListView listMyOrder = (ListView) findViewById(R.id.listMyOrder);
        for (int i = 0; i < listMyOrder.getChildCount(); i++) {
            ImageButton btn_phone = (ImageButton) ((ViewGroup) listMyOrder.getChildAt(i)).findViewById(R.id.btn_phone_client);
            if (btn_phone == v) {
                String[][] order_list = gv.getMy_order_list();
                id_list = listMyOrder.getFirstVisiblePosition() + i;
                id_order_select = order_list[id_list][0];
            }
        }
        if (gv.getT_phone_driver_client().equals("t")){
        	gv.setURL_set_phone_to_client("&set_phone_to_client=1&id_order=" + id_order_select);
        }else {
        	String phone = gv.getMy_order_list()[id_list][14];
        	// Numbers of 5 characters or fewer are rejected with a toast. '380501234567' loses two
        	// characters and becomes '0501234567'. '+380501234567' fails the first test, because
        	// its first three characters are '+38', and loses three characters, giving the same
        	// result.
        	if (phone!=null && !phone.equals("") && phone.length()>5){
	        	if (phone.substring(0, 3).equals("380")) phone = phone.substring(2,phone.length());
	        	else if (phone.substring(0, 4).equals("+380")) phone = phone.substring(3,phone.length());
	        	
	        	// ACTION_DIAL only opens the dialler with the number filled in; it does not place
	        	// the call.
	        	Intent out = new Intent();
	        	out.setAction(android.content.Intent.ACTION_DIAL);
	        	// Phone number passed as tel: url to the intent
	        	out.setData(Uri.parse("tel:" + Uri.encode(phone)));
	        	startActivity(out);
        		}else {
        			Toast.makeText(this, getResources().getString(R.string.t_wrong_number), Toast.LENGTH_LONG).show();
        		}
        }
    }

    /**
     * Builds the My orders list with its own column layout: 1 and 2 from and to, 3 and 4 comment
     * parts, 5 tariff index, 7 and 8 coordinates, 9 payment, 10 price, 14 phone, 17 area, 18
     * status, 23 per-km price, 24 extra tariffs. The time column shows a countdown to the
     * go-to-client moment instead of an order time.
     */
    private void updateMyOrderList(ListView listOrder, String[][] order_list) {
        if (order_list == null) {
            listOrder.setAdapter(null);
        } else {
            // Logs the column count of the first row.
            Log.i("UPD MY ORDER LEN =", "" + order_list[0].length);
            ArrayList<HashMap<String, Object>> myBooks = new ArrayList<HashMap<String, Object>>();
            String L_AREA = "area";
            String L_CAR_TYPE = "car_type";
            String L_DISTANCE = "distance";
            String L_SUMM = "summ";
            String L_ORDER_TYPE = "order_type";
            String L_ORDER_TIME = "order_time";
            String L_STREET = "street";
            String L_COMMENT = "comment";
            String L_TARIF_ADD = "add_tarif";

            String area;
            String car_type;
            String distance_km;
            String order_type;
            String comment = "";
            String add_tarif = "";
            String price;
            String street = "";
            String date_time = "";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format_need = new SimpleDateFormat("mm:ss");

            String time_znak = "";
            for (int i = 0; i < order_list.length; i++) {
                area = "";
                car_type = "";
                distance_km = "";
                order_type = "";

                //AREA

                if (gv.getSectors_list() != null && gv.getSectors_list().length > 1 && order_list[i].length > 17) {
                    area = get_area_name(order_list[i][17]);
                }

                //CAR_type
                if (gv.getTarif_list() != null && gv.getTarif_list().length > 1 && order_list[i].length > 5 && !order_list[i][5].equals("")) {
                    car_type = "";
                    try {
                        // Only an out-of-range tariff index is caught here, and it leaves car_type
                        // empty.
                        car_type = gv.getTarif_list()[Integer.parseInt(order_list[i][5])][0];
                    } catch (ArrayIndexOutOfBoundsException e) {

                    }
                } else car_type = "";

                //DISTANCE
                if (order_list[i].length > 19 && (order_list[i][18].equals("5") || order_list[i][18].equals("4")) &&
                        Double.parseDouble(order_list[i][7]) != 0 && Double.parseDouble(order_list[i][8]) != 0 &&
                        gv.getLatitude_last() != 0 && gv.getLongitude_last() != 0) {
                    // Uses the same tenth-of-a-kilometre rounding as the open-order list: 2345 m
                    // shows as 2.3.
                    distance_km = String.valueOf(Math.round(gps2m(Double.parseDouble(order_list[i][7]), Double.parseDouble(order_list[i][8]), gv.getLatitude_last(), gv.getLongitude_last()) / 100) / 10.0) + " " + getString(R.string.t_km);
                }
                //PRICE
                if (order_list[i].length > 11 && !order_list[i][10].equals("0")) {
                    // Shows column 10 with a space before the unit when the row has more than 11
                    // columns and column 10 is not '0'.
                    price = order_list[i][10] + " " + gv.getS_unit();
                } else price = "";
                if (gv.getS_display_cost().equals("f")) price = "";
                if (gv.getS_display_cost().equals("t") && order_list[i].length > 23 && !order_list[i][23].equals("0")) {
                    if (!price.equals("")) price = price + "/" + order_list[i][23] + getString(R.string.t_km);
                    else price = "-" + "/" + order_list[i][23] + getString(R.string.t_km);
                }
                //ORDER_TYPE
                if (order_list[i].length > 9 && order_list[i][9].equals("1"))
                    order_type = getString(R.string.t_bn);
                else if (order_list[i].length > 9 && order_list[i][9].equals("2"))
                    order_type = getString(R.string.t_visa_mc);
                //ORDER_TIME

                if (gv.getTime_go_to_client() != null) {
                    // Shows the distance in time to the go-to-client moment, before or after it.
                    // Under an hour it is mm:ss, so 125000 ms shows 02:05; longer spans use
                    // HH:mm:ss. The span is formatted in GMT, so no zone offset is added.
                    Date date = new Date(Math.abs(gv.getTime_go_to_client() - System.currentTimeMillis()));
                    if (Math.abs(gv.getTime_go_to_client() - System.currentTimeMillis()) / 60000 > 60) {
                        format_need = new SimpleDateFormat("HH:mm:ss");
                    } else {
                        format_need = new SimpleDateFormat("mm:ss");
                    }
                    format_need.setTimeZone(TimeZone.getTimeZone("GMT"));
                    date_time = time_znak + format_need.format(date);
                }
                //COMMENT
                if (order_list[i].length > 3) comment = order_list[i][3];
                //STREET
                if (order_list[i].length > 1) street = order_list[i][1];
                if (order_list[i].length > 2 && order_list[i][2].length() > 0)
                    street = street + " - " + order_list[i][2];
                // A non-empty column 4 is added to the comment on a new line.
                if (order_list[i].length > 4 && order_list[i][4].length() > 0) {
                    comment = comment + "\n" + order_list[i][4];
                }

                // Names the extra tariffs from column 24 the same way as the order list does, e.g.
                // '3,5' gives '(N3, N5)'.
                if (order_list[i].length > 24 && !order_list[i][24].equals("") && gv.getTarif_add_list() != null) {
                    add_tarif = "";
                    String[] tarif_add = order_list[i][24].split(",");
                    for (int j = 0; j < tarif_add.length; j++) {
                        for (int k = 0; k < gv.getTarif_add_list().length; k++) {
                            if (tarif_add[j].equals(gv.getTarif_add_list()[k][0])) {
                                if (j != tarif_add.length - 1)
                                    add_tarif = add_tarif + gv.getTarif_add_list()[k][1] + ", ";
                                else add_tarif = add_tarif + gv.getTarif_add_list()[k][1];
                            }
                        }
                    }
                    add_tarif = "(" + add_tarif + ")";
                } else add_tarif = "";

                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put(L_AREA, area);
                hm.put(L_CAR_TYPE, car_type);
                hm.put(L_DISTANCE, distance_km);
                hm.put(L_SUMM, price);
                hm.put(L_ORDER_TYPE, order_type);
                hm.put(L_ORDER_TIME, date_time);
                hm.put(L_STREET, street);
                hm.put(L_COMMENT, comment);
                hm.put(L_TARIF_ADD, add_tarif);
                myBooks.add(hm);
            }
            // The phone layouts, which carry the call button, are used when the first row has a
            // phone number in column 14 or when calls go through the server. The light style picks
            // the white variants.
            int style_list_order = R.layout.my_list_row;
            if ((gv.getMy_order_list()[0].length > 14 && !gv.getMy_order_list()[0][14].equals("")) || gv.getT_phone_driver_client().equals("t"))
            	style_list_order = R.layout.my_list_row_phone;
            if (gv.getStyle_light() == 1) {
            	if ((gv.getMy_order_list()[0].length > 14 && !gv.getMy_order_list()[0][14].equals("")) || gv.getT_phone_driver_client().equals("t"))
            		style_list_order = R.layout.my_list_row_white_phone;
            	else style_list_order = R.layout.my_list_row_white;
            }

            // Built without the list flag, so preOrderList stays false. These my_list layouts get
            // no tap or swipe handler, because getView adds those only for list_row layouts.
            MySimpleAdapter adapter = new MySimpleAdapter(this, myBooks, style_list_order,
                    new String[]{L_AREA, L_CAR_TYPE, L_DISTANCE, L_SUMM, L_ORDER_TYPE, L_ORDER_TIME, L_STREET, L_COMMENT, L_TARIF_ADD},
                    new int[]{R.id.order_area, R.id.order_car_type, R.id.order_distance, R.id.order_summ, R.id.order_type, R.id.order_time, R.id.order_address, R.id.order_comment, R.id.order_tarif_add}
            );

            // сохраняем текущую позицию
            int index = listOrder.getFirstVisiblePosition();
            View v = listOrder.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            listOrder.setAdapter(adapter);
            listOrder.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // восстанавливаем позицию
            listOrder.setSelectionFromTop(index, top);
        }
    }

    /**
     * Simpler two-field my-order list. text1 shows the tariff name from column 6, or from row 0 of
     * the tariff list when the row is shorter; text2 shows the comment with column 4 appended. The
     * scroll state is kept through the list view's own saved instance state.
     */
    private void updateMyOrderList2(ListView listOrder, String[][] order_list) {
        if (order_list == null) {
            listOrder.setAdapter(null);
        } else {
            ArrayList<HashMap<String, Object>> myBooks = new ArrayList<HashMap<String, Object>>();
            String CAR_TYPE = "car_type";
            String DISTANCE = "distance";

            for (int i = 0; i < order_list.length; i++) {
                String street = order_list[i][1];
                String comment = order_list[i][3];
                if (order_list[i][9].equals("1")) //BN
                    street = street + "  (Б/Н)";

                if (order_list[i][2].length() > 0)
                    street = street + " - " + order_list[i][2];
                if (order_list[i][4].length() > 0)
                    comment = comment + "\n" + order_list[i][4];

                HashMap<String, Object> hm = new HashMap<String, Object>();
                if (order_list[i].length > 6)
                    hm.put(CAR_TYPE, gv.getTarif_list()[Integer.parseInt(order_list[i][6])][0]);
                else hm.put(CAR_TYPE, gv.getTarif_list()[0][0]);
                hm.put(DISTANCE, comment);
                myBooks.add(hm);
            }
            int style_list_order = R.layout.list_order;
            if (gv.getStyle_light() == 1) style_list_order = R.layout.list_order_white;
            SimpleAdapter adapter = new SimpleAdapter(this, myBooks, style_list_order,
                    new String[]{CAR_TYPE, DISTANCE},
                    new int[]{R.id.text1, R.id.text2}
            );
            // сохраняем текущую позицию
            Parcelable state = listOrder.onSaveInstanceState();

            listOrder.setAdapter(adapter);
            listOrder.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // восстанавливаем позицию
            listOrder.onRestoreInstanceState(state);
        }
    }


    /**
     * Computes the tracker sum on each tick when the tracker layout is on. It reads the selected
     * tariff row (tarif_select + 1): column 1 per-km price, 2 minimum price, 4 hourly downtime
     * rate and 5 free waiting seconds. The result is rounded to cents, stored with setSumm_finish
     * and displayed.
     */
    protected void calculate() {
        //TIME
        if (gv.getTarif_list() != null) {
            // A NaN area surcharge would turn the whole sum into NaN, so it is reset to 0.
            if (Double.isNaN(gv.getSumm_area_add())) gv.setSumm_area_add(0);
            // Wait time in seconds is shown as HH:mm:ss in GMT, so no zone offset is added: 3725 s
            // shows 01:02:05.
            Date date = new Date(gv.getTime_wait() * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (textTimeWaitOrder != null) {
                textTimeWaitOrder.setText(formatter.format(date));

                double pr_km = Double.parseDouble(gv.getTarif_list()[(gv.getTarif_select() + 1)][1]);
                double min_price = Double.parseDouble(gv.getTarif_list()[(gv.getTarif_select() + 1)][2]);
                double price_minute = Double.parseDouble(gv.getTarif_list()[(gv.getTarif_select() + 1)][3]);

                // Distance in metres is shown in kilometres, so 2500 shows 2.5.
                textDistanceOrder.setText(Double.toString(gv.getDistance() / 1000.0));

                double summ_dist;
                // With downtime add mode 1, or a per-km price of '0', the minimum price is the
                // base added to the distance sum. Otherwise the separate minimum-distance sum is
                // used.
                if (gv.getT_downtime_add() == 1 || gv.getTarif_list()[(gv.getTarif_select() + 1)][1].equals("0")) {
                    summ_dist = min_price + gv.getSumm_dist();
                } else {
                    summ_dist = gv.getSumm_dist_min() + gv.getSumm_dist();
                }

                int time_wait_t;
                // Only waiting beyond the free seconds is charged: 400 s waited with 100 free and
                // a rate of 60 per hour gives 300 * 60 / 3600 = 5.
                if (gv.getTime_wait() < Integer.parseInt(gv.getTarif_list()[(gv.getTarif_select() + 1)][5])) {
                    time_wait_t = 0;
                } else time_wait_t = (gv.getTime_wait() - Integer.parseInt(gv.getTarif_list()[(gv.getTarif_select() + 1)][5]));

                double summ_downtime = (time_wait_t * (Double.parseDouble(gv.getTarif_list()[(gv.getTarif_select() + 1)][4]) / 3600));
                double summ_all = gv.getSumm_area_add() + summ_dist + summ_downtime;

                // Before the order adjustments, the total is raised to the minimum price if it
                // falls below it.
                if (summ_all <= min_price) summ_all = min_price;
                // Active-order adjustments run in this order: column 16 percent markup, column 15
                // fixed addition, discount, then the column 11 mode with its amount in column 10.
                // Example: 200 with 10 in column 16 gives 220, and 30 in column 15 brings it to
                // 250. Mode 1 replaces the total with the fixed amount plus downtime, mode 2 with
                // the fixed amount alone, and mode 3 adds the amount.
                if (gv.getMy_order_active() != null) {
                    if (gv.getMy_order_active().length >= 17 && Double.parseDouble(gv.getMy_order_active()[16]) > 0)
                        summ_all = summ_all * (1 + Double.parseDouble(gv.getMy_order_active()[16]) / 100);
                    if (gv.getMy_order_active().length >= 16 && Double.parseDouble(gv.getMy_order_active()[15]) > 0)
                        summ_all = summ_all + Double.parseDouble(gv.getMy_order_active()[15]);
                    //Scidka
                    summ_all = get_discount(summ_all);
                    if (Integer.parseInt(gv.getMy_order_active()[11]) == 1)
                        summ_all = Double.parseDouble(gv.getMy_order_active()[10]) + summ_downtime;
                    if (Integer.parseInt(gv.getMy_order_active()[11]) == 2)
                        summ_all = Double.parseDouble(gv.getMy_order_active()[10]);
                    if (Integer.parseInt(gv.getMy_order_active()[11]) == 3)
                        summ_all = summ_all + Double.parseDouble(gv.getMy_order_active()[10]);
                }
                // The start price is added last, after any fixed-price mode, and the total is then
                // rounded to cents: 250.456 becomes 250.46.
                summ_all = summ_all + gv.getPrice_start();
                gv.setSumm_finish(Math.rint(summ_all * 100) / 100);

                textSummOrder.setText(Double.toString(gv.getSumm_finish()));
            }
        }
    }

    /**
     * Applies the active order's discount from column 12: column 13 '0' subtracts it as an amount,
     * and '1' treats it as a percent. Example: 250 with 10 gives 240.0 in mode 0 and 225.0 in mode
     * 1. Results are rounded to cents; a zero discount returns the sum unchanged.
     */
    protected double get_discount(double summ) {
        double summ_all;
        if (Double.parseDouble(gv.getMy_order_active()[12]) != 0 && Integer.parseInt(gv.getMy_order_active()[13]) == 0) {
            summ_all = summ - Double.parseDouble(gv.getMy_order_active()[12]);
            summ_all = Math.rint(summ_all * 100) / 100;
            double disc = (summ_all * 100) / summ;
            disc = Math.rint(disc * 100) / 100;
        } else if (Double.parseDouble(gv.getMy_order_active()[12]) != 0 && Integer.parseInt(gv.getMy_order_active()[13]) == 1) {
            summ_all = summ * (1 - Double.parseDouble(gv.getMy_order_active()[12]) / 100);
            summ_all = Math.rint(summ_all * 100) / 100;
            double disc = (summ_all * 100) / summ;
            disc = Math.rint(disc * 100) / 100;
        } else summ_all = summ;
        return summ_all;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
