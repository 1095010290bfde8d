/*
 * Runs the main screen: onCreate opens the ApDatabase, switches Wi-Fi on, sets up map and list
 * fragments behind two action-bar tabs and makes sure ScannerService is running. onResume restarts
 * the WigleQueryThread, runs LoadAccessPointsTask on the first resume after creation or onStop and
 * starts scanning when the scanOnStart preference is set, while onPause, onStop and onDestroy stop
 * scanning or the service unless runInBackground lets it go on. recordResult turns a ScanResult
 * and a Location into a ScanRecord and postResult hands it to MarkerUpdateRunnable on the UI
 * handler. Static and package-visible fields hold state that the timer tasks, threads and
 * runnables, each built with this activity, can reach.
 */
package org.soltetec.wifiscanner;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class WifiScanner extends Activity implements ActionBar.TabListener, View.OnClickListener {

  public static ApDatabase logDatabase;

  /**
   * Overwritten with this at the start of every onCreate, so it names the most recently created
   * activity.
   */
  public static WifiScanner instance;

  public static ScanUploader logger;

  public static WifiLocationListener locationListener;

  public static LocationManager locationManager;

  public static NotificationManager notificationManager;

  public static WigleQueryThread wigleQuery;

  /**
   * True from startScanning until stopScanning or onStop clears it; onPause and onDestroy read it
   * to decide whether scanning or the service must stop.
   */
  static boolean scanning = false;

  /**
   * Loaded from the scanOnStart preference in onCreate and onResume; the menu toggle flips only
   * this field, so the next onResume reads the preference again and may restart scanning.
   */
  private static boolean scanOnStart = false;

  private static boolean pendingFlag = false;

  /**
   * Fixed paths at the root of external storage, built once when the class is loaded.
   */
  static final File exportCsvFile = new File(
      Environment.getExternalStorageDirectory()+File.separator+"wifiscan-export.csv");

  static final File csvFile = new File(
      Environment.getExternalStorageDirectory()+File.separator+"wifiscan.csv");

  static final File kismetCsvFile = new File(
      Environment.getExternalStorageDirectory()+File.separator+"wifiscan-kistmet-export.csv");

  static final File kmlFile = new File(
      Environment.getExternalStorageDirectory()+File.separator+"wifiscan-export.kml");

  static boolean accuracyWarningShown = false;

  SharedPreferences prefs;

  WifiManager wifiManager;

  Handler uiHandler;

  private ListFragment listFragment;

  /**
   * Adapter to display results in the ListView
   */
  ScanResultAdapter resultsAdapter;

  MapFragment mapFragment;

  GoogleMap googleMap;

  Location currentLocation;

  Location lastKnownLocation;

  public ConcurrentHashMap<String, Marker> accessPointMap = new ConcurrentHashMap<String, Marker>();

  public ConcurrentHashMap<String, Marker> bssidMap = new ConcurrentHashMap<String, Marker>();

  WeakHashMap weakCache = new WeakHashMap();

  /**
   * Set back to true by onStop, so LoadAccessPointsTask runs again on the next onResume.
   */
  private boolean firstResume = true;

  BitmapDescriptor wigleRedPin = null;

  BitmapDescriptor wigleYellowPin = null;

  BitmapDescriptor wigleGreenPin = null;

  BitmapDescriptor redPin = null;

  BitmapDescriptor yellowPin = null;

  BitmapDescriptor greenPin = null;

  long lastFullRefreshTime = 0;

  private float density = 1f;

  long exportCount = 0;

  long lastFixTime = 0;

  private String username = "nobody";

  private String ownerName = "nobody";

  private ScanQueueThread scanThread = null;

  private Thread updateThread = null;

  private boolean mapVisible = true;

  private boolean created = false;

  /**
   * Uptime in milliseconds before which scheduleRefresh starts no new ApCountThread.
   */
  long nextRefresh = 0;

  /**
   * Volatile so a change made on another thread is seen by scheduleRefresh; scheduleRefresh only
   * ever sets it to true, so it has to be cleared elsewhere or no further refresh starts.
   */
  volatile boolean refreshing = false;

  int counter = 0;

  Runnable updateTask = new ApCountTitleUpdater(this);

  /**
   * List of field names to read to augment the GPS with data from a different android app (Torque)
   */
  String[] torqueFields = { "ff1006,0", "ff1005,0", "ff1239,0" };

  /**
   * The earliest time of the next map pan; the first may come 2000 ms after this activity object
   * is constructed.
   */
  long nextPanTime = System.currentTimeMillis() + 2000L;

  /**
   * The lines of the shared-AP tile being fetched, for the tile cache. 15000 is only the initial
   * capacity in characters; the builder grows past it if needed.
   */
  StringBuilder tileBuffer = new StringBuilder(15000);

  /**
   * Broadcast receiver to handle wifi scan results
   */
  public static WifiResultsReceiver wifiReceiver;

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);
  }

  /**
   * Performs a search and replace using a string for the seek term.
   * @param s The string to perform the replacement on.
   * @param seek The string to search for.
   * @param value The value to replace with.
   * @return Returns the string after the replacement is done.
   */
  public static final String replaceAll(String s, final String seek,
      final String value) {
    if (s != null) {
      // Each search resumes after the inserted value, so text inside value is never matched again:
      // s="a-b-c", seek="-", value="--" finds 1 giving "a--b-c", then searches from 3, finds 4
      // giving "a--b--c", then finds nothing from 6. A null s is returned as is.
      for (int i = s.indexOf(seek); i >= 0; i = s.indexOf(seek, i + value.length())) {
        s = s.substring(0, i) + value + s.substring(i + seek.length());
      }
    }
    return s;
  }

  /**
   * Log a throwable
   * @param t The throwable
   */
  public static void logError(final Throwable t) {
    Log.e("WIFI", t.getMessage(), t);
  }

  @Override
  public void onCreate(final Bundle icicle) {
    // Assigned before super.onCreate so the static reference exists while the rest of creation
    // runs.
    instance = this;

    super.onCreate(icicle);
    setContentView(R.layout.main);

    prefs = this.getSharedPreferences("WifiScanner", MODE_PRIVATE);

    this.uiHandler = new Handler(); // handler for ui messages.

    final File dbFile = this.getDatabasePath("WiFiTracker");

    // If opening the database throws, the database is deleted, or its file removed when deletion
    // throws, and then opened once more; the retry is outside any try, so a second failure leaves
    // onCreate.
    try {
      logDatabase = new ApDatabase(WifiScanner.this);
    } catch (final Throwable t) {
      try {
        this.deleteDatabase("WiFiTracker");
      } catch (final Throwable tt) {
        // Fall back to deleting the database file directly.
        dbFile.delete();
      }
      logDatabase = new ApDatabase(WifiScanner.this);
    }

    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // Try to enable it.
    wifiManager.setWifiEnabled(true);
    wifiManager.createWifiLock("WiFiTracker");

    this.locationListener = new WifiLocationListener(this);

    VendorIcons.init(this);

    // Receiver for wifi scan results
    wifiReceiver = new WifiResultsReceiver(this);

    // Get a handle to the location service
    locationManager = (LocationManager) this.
        getSystemService(Context.LOCATION_SERVICE);
    // Get a handle to the notification service
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Both fragments come from the main layout, so setContentView must run first or these lookups
    // return null.
    mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapfragment);
    listFragment = (ListFragment) getFragmentManager().findFragmentById(R.id.listView);
    mapFragment.setRetainInstance(true);

    resultsAdapter = new ScanResultAdapter(this);
    listFragment.setListAdapter(resultsAdapter);

    ActionBar actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    actionBar.addTab(actionBar.newTab().setText("Map").setTabListener(this));
    actionBar.addTab(actionBar.newTab().setText("List").setTabListener(this));

    FragmentManager fm = getFragmentManager();
    // The first tab added is selected automatically, so hiding the list here leaves only the map
    // visible to match the Map tab.
    fm.beginTransaction().hide(listFragment).commit();

    wigleRedPin = BitmapDescriptorFactory.fromResource(R.drawable.wiglepinred);
    wigleYellowPin = BitmapDescriptorFactory.fromResource(R.drawable.wiglepinyellow);
    wigleGreenPin = BitmapDescriptorFactory.fromResource(R.drawable.wiglepingreen);
    redPin = BitmapDescriptorFactory.fromResource(R.drawable.redpin);
    yellowPin = BitmapDescriptorFactory.fromResource(R.drawable.yellowpin);
    greenPin = BitmapDescriptorFactory.fromResource(R.drawable.greenpin);

    // googleMap stays null until MapReadyCallback stores it, so code that uses the map has to
    // allow for null until then.
    mapFragment.getMapAsync(new MapReadyCallback(this));

    scheduleRefresh();

    username = prefs.getString("username", "");

    density = getResources().getDisplayMetrics().density;

    // Create a service
    ensureServiceRunning();

    // The dialog cannot be dismissed with back because setCancelable(false), so the user must
    // answer Yes or No.
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage("Your GPS is not enabled. This program requires it to be enabled to function.\n\n"+
          "Would you like to enable the GPS?")
      .setCancelable(false)
      .setPositiveButton("Yes", new LocationSettingsClickListener(this));
      builder.setNegativeButton("No", new CancelClickListener(this));
      AlertDialog alert = builder.create();
      alert.show();
    } else {
      Toast.makeText(this, "Press Menu for settings", Toast.LENGTH_SHORT).show();
    }

    created = true;

    // Read after created is set; onResume reads the same preference again before deciding to scan.
    scanOnStart = prefs.getBoolean("scanOnStart", true);

  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    menu.add("Toggle scanning").setIcon(android.R.drawable.ic_menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    menu.add("Email logs as KML").setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    menu.add("Email logs as CSV").setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    menu.add("Email logs as Kismet CSV").setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    menu.add("Clear log files").setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    menu.add("Settings").setIcon(android.R.drawable.ic_menu_preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    menu.add("Quit").setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // With the default runInBackground of true the service is never stopped here; it stops only
    // when that preference is false and no scan is running.
    if (!scanning && !prefs.getBoolean("runInBackground", true)) {
      ScannerService service = ScannerService.instance;
      if (service != null) {
        service.stopSelf();
      }
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // The back key is consumed and the dialog decides whether to quit; if building the dialog
    // throws, the error is logged and the default back handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      try {
        final AlertDialog d = new AlertDialog.Builder(this).create();
        d.setTitle("Quit WifiTracker");
        d.setMessage("Are you sure you want to exit the app?");
        d.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ExitClickListener(this, d));
        d.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new QuitDialogClickListener(this, d));
        d.setOnCancelListener(new QuitDialogCancelListener(this, d));
        d.show();
        // The dialog decides whether to quit.
        return true;
      } catch (final Throwable t) {
        Log.e("WiFiTracker", t.getMessage(), t);
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
    boolean consumed = false;
    // Items are matched by their title text, so each string here must equal the title added in
    // onCreateOptionsMenu exactly.
    if ("Settings".equals(item.getTitle())) {
      startActivity(new Intent(this, WSPreferences.class));
      consumed = true;
    } else if ("Toggle Map".equals(item.getTitle())) {
      mapVisible = !mapVisible;
    } else if ("Toggle scanning".equals(item.getTitle())) {
      // toggle
      if (scanOnStart||scanning) {
        scanOnStart = false;
        stopScanning();
      } else {
        scanOnStart = true;
        startScanning();
      }
      consumed = true;
    } else if ("Quit".equals(item.getTitle())) {
      ScannerService service = ScannerService.instance;
      if (service != null) {
        service.stopSelf();
      }
      this.finish();
      try {
        Thread.sleep(1000L);
      } catch (final InterruptedException e) {
        // Ignore
      }
      // System.exit ends the whole process, including any background threads and timers still
      // running.
      System.exit(-1);
    } else if ("Email logs as KML".equals(item.getTitle())) {

      exportKml();
    } else if ("Email logs as CSV".equals(item.getTitle())) {

      final ProgressDialog progressDialog = ProgressDialog.show(this, "Converting to CSV", "Converting log file...", true);
      progressDialog.setIndeterminate(false);
      final Timer t = new Timer();
      // The conversion runs on the Timer's own thread with no delay, and the progress dialog and
      // Timer are both handed to the task.
      t.schedule(new PlainCsvExportTask(this, progressDialog, t), 0);
    } else if ("Email logs as Kismet CSV".equals(item.getTitle())) {

      final ProgressDialog progressDialog = ProgressDialog.show(this, "Converting to Kismet CSV", "Converting log file...", true);
      progressDialog.setIndeterminate(false);
      final Timer t = new Timer();
      t.schedule(new KismetCsvExportTask(this, progressDialog, t), 0);
    } else if ("Clear log files".equals(item.getTitle())) {
      setTitle("0 APs Logged");
      logDatabase.clear();
      Toast.makeText(this, "Log has been cleared", Toast.LENGTH_SHORT).show();
    } else if ("Browse recorded data".equals(item.getTitle())) {
      try {
        exportKml();
        final Intent kmlIntent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        final int maxTries = 10;
        int tries = 0;
        boolean bindOK = false;
        int port = -1;
        ServerSocket serverSocket = null;
        // Up to 10 attempts, each on a random port from 10000 to 39999 with a backlog of 1 on the
        // local host address; port falls back to -1 on failure, and -1 after the loop means every
        // attempt failed.
        while (tries < maxTries && !bindOK) {
          try {
            tries++;
            port = 10000 + (int) (Math.random() * 30000); // Choose a random port, hopefully not already in use.
            serverSocket = new ServerSocket(port, 1, InetAddress.getLocalHost());
            bindOK = true;
          } catch (final Throwable t) {
            port = -1;
          }
        }
        if (port != -1) {
          final Timer t = new Timer();
          // Hands the bound socket to HttpFileServerTask on a Timer thread after 1 ms.
          t.schedule(new HttpFileServerTask(this, serverSocket, t), 1L);
          data = Uri.parse("geo:0,0?q=http://code.google.com/apis/kml/documentation/KML_Samples.kml");
          kmlIntent.setData(data);
          startActivity(Intent.createChooser(kmlIntent, "WiFi Access Points"));
        } else {
          Toast.makeText(this, "Unable to allocate port for maps application.", Toast.LENGTH_SHORT).show();
        }
      } catch (final Throwable t) {
        Log.e("WIFI", t.getMessage(), t);
        Toast.makeText(this, "Unknown problem when trying to browse data", Toast.LENGTH_SHORT).show();
      }
    }

    return consumed;
  }

  private void exportKml() {
    final ProgressDialog progressDialog = ProgressDialog.show(this, "Converting log to KML", "Converting log file...", true);
    progressDialog.setIndeterminate(false);
    final Timer t = new Timer();
    t.schedule(new KmlExportTask(this, progressDialog, t), 0);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Scanning survives a pause only when it is running and runInBackground is true; in every
    // other case scanning stops and the query thread is shut down.
    if (!scanning || !prefs.getBoolean("runInBackground", true)) {
      stopScanning();
      if (this.wigleQuery != null) {
        this.wigleQuery.shutdown();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.prefs = getSharedPreferences("WifiScanner", MODE_PRIVATE);
    // The old query thread is shut down before a new one starts, so this method never leaves two
    // of its own threads running.
    if (this.wigleQuery != null) {
      this.wigleQuery.shutdown();
    }
    if (prefs.getBoolean("wigleQueryDB", true)) {
      this.wigleQuery = new WigleQueryThread(this);
      this.wigleQuery.start();
    }

    if (firstResume) {
      new LoadAccessPointsTask(this, this).execute();
      firstResume = false;
    }

    // This is an assignment, not a comparison: it stores the preference in scanOnStart and then
    // tests it.
    if (scanOnStart = prefs.getBoolean("scanOnStart", true)) {
      if (!scanning) {
        startScanning();
      }
    }

  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
    System.out.println("WIFI: ON STOP CALLED");
    firstResume = true;
    if (!prefs.getBoolean("runInBackground", true)) {
      // scanning is cleared before stopScanning, so that call shows no "Scanning stopped" toast
      // here.
      WifiScanner.scanning = false;
      if (logger != null) {
        logger.running = false;
      }
      stopScanning();
    }
  }

  /**
   * Starts the scanning service if it is not already running.
   */
  private void ensureServiceRunning() {
    // Checks the static instance of the service; startService is issued only when none exists yet.
    final ScannerService s = ScannerService.instance;
    if (s == null) {
      startService(new Intent(this, ScannerService.class));
    }
  }

  /**
   * Starts a refresh on a background thread, unless one is still running or
   * the last one was started less than two seconds ago.
   */
  public final void scheduleRefresh() {
    if (!refreshing) {
      // Example: a refresh started at uptime 5000 sets nextRefresh to 7000, so calls before 7000
      // or while refreshing is true do nothing.
      if (SystemClock.uptimeMillis() > nextRefresh) { // Check with the timer if we need to post
        refreshing = true;
        nextRefresh = SystemClock.uptimeMillis() + 2000L;
        new ApCountThread(WifiScanner.this).start();
      }
    }
  }

  /**
   * Resets exportCount, the row counter of an export.
   */
  static void prepareExport(final WifiScanner scanner) {
    // Resets exportCount to zero before an export begins.
    scanner.exportCount = 0;
  }

  /**
   * Builds a record from a scan result and the location it was seen at, and
   * posts it to the UI thread.
   * @param result The ScanResult from the Google API
   * @param loc Our current location when we discovered this.
   */
  public final void recordResult(final ScanResult result, final Location loc) {
    final ScanRecord sr = new ScanRecord();
    // loc must not be null; the accuracy is truncated to whole metres, so 12.7 becomes 12, and the
    // time is that of the location fix, not of the scan.
    sr.accuracy = (int) loc.getAccuracy();
    sr.bssid = result.BSSID;
    sr.capabilities = result.capabilities;
    sr.frequency = result.frequency;
    sr.latitude = loc.getLatitude();
    sr.longitude = loc.getLongitude();
    sr.level = result.level;
    sr.time = loc.getTime();
    sr.ssid = result.SSID;
    // Post the result on the UI thread.
    postResult(sr);
  }

  /**
   * Posts a result to the UI handler.
   * @param sr The record to post
   */
  public final void postResult(final ScanRecord sr) {
    // The handler was created in onCreate on the UI thread, so this may be called from any thread
    // and MarkerUpdateRunnable still runs on the UI thread.
    uiHandler.post(new MarkerUpdateRunnable(this, sr));
  }

  public final void startUpdateThread() {
    // The previous ScanQueueThread is asked to stop before its replacement starts.
    if (scanThread != null) {
      scanThread.stopRunning();
    }
    scanThread = new ScanQueueThread(this);
    scanThread.start();
  }

  /**
   * Start scanning - call the ScannerService and notify the user.
   */
  private void startScanning() {
    if (!scanning) {
      if (ScannerService.instance == null) {
        ensureServiceRunning();
      }

      final Timer t = new Timer();
      // startService returns before the service exists, so ServiceWaitTask runs 100 ms later on a
      // Timer thread while scanning is already marked true.
      t.schedule(new ServiceWaitTask(WifiScanner.this, t), 100L);
      Toast.makeText(this, "Scanning started. Access points will be logged once GPS position is valid and accurate", Toast.LENGTH_LONG).show();
      scanning = true;

    }
  }

  /**
   * Stop scanning.
   */
  public final void stopScanning() {
    // This may start the service even while stopping; instance is checked again below because a
    // service started here may not exist yet.
    ensureServiceRunning();
    if (scanning) {
      Toast.makeText(this, "Scanning stopped", Toast.LENGTH_SHORT).show();
    }
    scanning = false;
    if (ScannerService.instance != null) {
      ScannerService.instance.stopScanning();
    }
  }

  /**
   * Read data from running instance of Torque (another android app) to augment the GPS receiver
   * location data.
   */
  public final void readTorqueLocation() {
    try {
      if (ScannerService.logService != null) {
        final float[] latLon = ScannerService.logService.readValues(torqueFields);
        try {
          // The static notifiedMessages list makes this toast appear at most once per process.
          if (!notifiedMessages.contains("GPS augmented with data from Torque app")) {
            notifiedMessages.add("GPS augmented with data from Torque app");
            this.uiHandler.post(new ToastRunnable(this, "GPS augmented with data from Torque app"));
          }
        } catch (final Throwable t) {
          t.printStackTrace();
        }
        // Entries 0, 1 and 2 are read as latitude, longitude and accuracy, so they must follow the
        // order of torqueFields; a short or null array throws and is swallowed by the outer catch.
        final double lat = latLon[0];
        final double lon = latLon[1];
        final float accuracy = latLon[2];
        final Location l = new Location("torque");
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        // The built Location is passed to the shared location listener as if a provider had
        // reported it, stamped with the current time.
        WifiScanner.locationListener.onLocationChanged(l);
      }
    } catch (final Throwable t) {
      t.printStackTrace();
    }
  }

  public final void startWifiScan() {
    int retries = 5;
    // If  we return false from this then pause... AND RETRY!
    while (!wifiManager.startScan()) {
      if (retries <= 0) {
        return;
      }
      retries--;
      try {
        Thread.sleep(200L);
      } catch (InterruptedException ie) {
        // Go again.
      }
    }
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction transaction) {
  }

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    FragmentManager fm = getFragmentManager();
    // Tabs are told apart by their label, and the two fragments are swapped by hiding one and
    // showing the other.
    if ("Map".equals(tab.getText())) {
      if (mapFragment.isHidden()) {
        android.app.FragmentTransaction ft2 = fm.beginTransaction();
        ft2.hide(listFragment).show(mapFragment).commit();
      }
    } else if ("List".equals(tab.getText())) {
      if (listFragment.isHidden()) {
        android.app.FragmentTransaction ft2 = fm.beginTransaction();
        ft2.hide(mapFragment).show(listFragment).commit();
      }
    }
  }

  @Override
  public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction transaction) {
  }

  /** Messages that have already been shown to the user. */
  private static ArrayList notifiedMessages = new ArrayList();

}
