/*
 * Base class for the Robolectric tests. Before each test, setUpDevice fetches the application and
 * its location and Wi-Fi managers and removes the CSV export. After each test, stopApp resets the
 * static scanning flag, service instance, logger and query threads, because those statics outlive
 * a single test in the same JVM. A test first sets preferences, scan results or the torque binder,
 * then calls launch, which drives the activity and service lifecycles. It then feeds fixes and
 * scans and lets background threads and the main looper progress with run, runUntil or advance.
 * Because run sleeps in real time, a test takes as long as the waits it asks for.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app as a user and the host do (WifiScanner, then ScannerService when it asks for it),
 * feeds the device stand-ins, and stops what the app left running when a test ends.
 */
abstract class AppHarness {

  /**
   * The component the app tries to bind. launch declares it unbindable unless a test has set
   * torque first, so by default the app finds no such service.
   */
  static final ComponentName TORQUE = new ComponentName("org.soltetec.plugin", "org.soltetec.plugin.remote.TorqueService");

  Application app;

  LocationManager locationManager;

  WifiManager wifiManager;

  ActivityController<WifiScanner> controller;

  ServiceController<ScannerService> service;

  WifiScanner scanner;

  /** The Torque app's service, or null where Torque is not installed. */
  IBinder torque;

  @Before
  public void setUpDevice() {
    app = RuntimeEnvironment.getApplication();
    locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    // The export and log files were placed in the external storage of the first test of this JVM.
    WifiScanner.csvFile.getParentFile().mkdirs();
    // Removing the file makes every test start without an export, so counts such as one header
    // line plus one row per AP begin from nothing.
    WifiScanner.csvFile.delete();
  }

  @After
  public void stopApp() {
    // Clearing the static flag first lets scanning loops see that they must end. The statics reset
    // below would otherwise carry one test's threads and state into the next test.
    WifiScanner.scanning = false;
    if (ScannerService.instance != null) {
      ScannerService.instance.stopScanning();
      ScannerService.instance = null;
    }
    ScannerService.logService = null;
    if (WifiScanner.logger != null) {
      // Dropping queued entries before clearing running means a round still under way has nothing
      // left to write into the next test's file.
      WifiScanner.logger.clearQueue();
      WifiScanner.logger.running = false;
    }
    if (WifiScanner.wigleQuery != null) {
      WifiScanner.wigleQuery.shutdown();
    }
  }

  SharedPreferences prefs() {
    return app.getSharedPreferences("WifiScanner", Context.MODE_PRIVATE);
  }

  WifiScanner launch() {
    if (torque == null) {
      // The binding answer is set before create so that any bind made while the activity is
      // created sees it.
      shadowOf(app).declareComponentUnbindable(TORQUE);
    } else {
      shadowOf(app).setComponentNameAndServiceForBindService(TORQUE, torque);
    }
    controller = Robolectric.buildActivity(WifiScanner.class).create();
    // Robolectric records the service start the activity asked for instead of running it. The
    // harness builds the service from that same intent so the service receives the app's own
    // extras.
    Intent intent = shadowOf(controller.get()).getNextStartedService();
    service = Robolectric.buildService(ScannerService.class, intent);
    // As on a device, the start command comes before a bound service answers.
    service.get().onCreate();
    service.get().onStartCommand(intent, 0, 1);
    controller.start().postCreate(null).resume().visible();
    scanner = controller.get();
    // One second of real time lets the startup threads run. When scanning began at start, waiting
    // for the location listener to register ensures that later fix calls reach the app.
    run(1000);
    if (WifiScanner.scanning) {
      runUntil(() -> shadowOf(locationManager).getLocationUpdateListeners().contains(WifiScanner.locationListener), 5000);
    }
    return scanner;
  }

  /** Lets the app's threads run for the given real time, with the main looper's clock in step. */
  static void run(long millis) {
    // Sleeps and idles in 100 ms steps, so a length that is not a multiple of 100 rounds up:
    // run(250) takes 300 ms. Each step gives background threads time and lets main-looper messages
    // that come due in it run.
    for (long t = 0; t < millis; t += 100) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** Runs the app until the condition holds, for up to the given real time. */
  static void runUntil(BooleanSupplier condition, long millis) {
    // The condition is checked before each step, so one that already holds returns at once. The
    // final assert fails the test when time runs out; 5000 ms allows at most 50 steps.
    for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
      run(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Moves the app's clock ahead without waiting. */
  static void advance(long millis) {
    // Unlike run, this gives background threads no time; only main-looper messages due within the
    // span are handled.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  static Location location(String provider, double latitude, double longitude, float accuracy) {
    Location l = new Location(provider);
    l.setLatitude(latitude);
    l.setLongitude(longitude);
    l.setAccuracy(accuracy);
    l.setTime(System.currentTimeMillis());
    // Both the wall-clock stamp and the elapsed-realtime stamp are set to now, so the fix looks
    // fresh whichever one the app compares.
    l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return l;
  }

  /** A GPS fix, delivered as the GPS receiver does, at most every half second as the app asks. */
  Location fix(double latitude, double longitude, float accuracy) {
    // Advancing half a second first keeps successive fixes at least 500 ms apart on the looper
    // clock. The idle afterwards delivers the fix to the listeners before this method returns.
    advance(500);
    Location l = location(LocationManager.GPS_PROVIDER, latitude, longitude, accuracy);
    shadowOf(locationManager).simulateLocation(l);
    shadowOf(Looper.getMainLooper()).idle();
    return l;
  }

  static ScanResult ap(String bssid, String ssid, int level, int frequency, String capabilities) {
    ScanResult r = new ScanResult();
    r.BSSID = bssid;
    r.SSID = ssid;
    r.level = level;
    r.frequency = frequency;
    r.capabilities = capabilities;
    return r;
  }

  void sees(ScanResult... results) {
    // Replaces the whole list the Wi-Fi manager reports, so an AP from an earlier call is gone
    // unless it is passed again.
    shadowOf(wifiManager).setScanResults(Arrays.asList(results));
  }

  /** Picks an item of the main screen's options menu. */
  void select(String title) {
    RoboMenu menu = new RoboMenu(scanner);
    scanner.onCreateOptionsMenu(menu);
    scanner.onMenuItemSelected(0, menu.findMenuItem(title));
  }

  /** Runs an action that ends the process, and checks that it tried to. */
  static void expectExit(Runnable action) {
    SecurityManager before = System.getSecurityManager();
    // This security manager allows everything except exit. System.exit inside the action therefore
    // becomes a SecurityException thrown back here, and the JVM running the tests survives. If the
    // action returns normally, fail is reached.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkPermission(Permission perm, Object context) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      action.run();
      fail("the process did not end");
    } catch (SecurityException expected) {
      // System.exit was called.
    } finally {
      // The previous manager is restored even when the assertion fails, so later code can exit
      // normally.
      System.setSecurityManager(before);
    }
  }
}
