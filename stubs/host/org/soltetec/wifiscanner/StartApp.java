/*
 * The start, not a test: runs the real WifiScanner activity under Robolectric, its Android host
 * here, and does the host's part: it brings up ScannerService when the activity asks for it, feeds
 * the GPS and Wi-Fi stand-ins from a device file (-Ddevice, default stubs/device.txt), runs the main
 * looper for -Dseconds (default 30) with the Open Wi-Fi database stand-in on port 80, then prints
 * the title, the list rows and the map's markers and saves a screenshot to target/wifiscanner.png.
 * -Dmenu picks that options menu item at the end and prints the file that it shares.
 * The Torque app is not installed: its service can't be bound.
 */
package org.soltetec.wifiscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import openwifidb.OpenWifiDbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void run() throws Exception {
    OpenWifiDbServer server = new OpenWifiDbServer(80).seed(new File("stubs/openwifidb-seed.txt"));
    server.start();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).declareComponentUnbindable(
        new ComponentName("org.soltetec.plugin", "org.soltetec.plugin.remote.TorqueService"));

    List<Location> fixes = new ArrayList<Location>();
    List<ScanResult> results = new ArrayList<ScanResult>();
    for (String line : Files.readAllLines(new File(System.getProperty("device", "stubs/device.txt")).toPath())) {
      String[] f = line.trim().split("\\s+");
      if (f[0].equals("gps")) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(f[1]));
        l.setLongitude(Double.parseDouble(f[2]));
        l.setAccuracy(Float.parseFloat(f[3]));
        fixes.add(l);
      } else if (f[0].equals("wifi")) {
        ScanResult r = new ScanResult();
        r.BSSID = f[1];
        r.SSID = f[2];
        r.level = Integer.parseInt(f[3]);
        r.frequency = Integer.parseInt(f[4]);
        r.capabilities = f.length > 5 ? f[5] : "";
        results.add(r);
      }
    }
    LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    shadowOf((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).setScanResults(results);

    ActivityController<WifiScanner> controller = Robolectric.buildActivity(WifiScanner.class).create();
    Intent service = shadowOf(controller.get()).getNextStartedService();
    if (service != null) {
      // Here the service is created and started at once, before the activity's onStart, and only
      // the first start request is read; Android would instead run the service's onCreate and
      // onStartCommand later, through the main looper.
      Robolectric.buildService(ScannerService.class, service).create().startCommand(0, 1);
    }
    controller.start().postCreate(null).resume().visible();
    WifiScanner scanner = controller.get();

    int seconds = Integer.getInteger("seconds", 30);
    for (int tick = 0; tick < seconds * 10; tick++) {
      if (tick % 10 == 0 && !fixes.isEmpty()) {
        // Fixes come one per simulated second, taken in order from the device file, and the last
        // one is sent again once the file's fixes run out; on a device the GPS provider reports on
        // its own timing.
        Location fix = new Location(fixes.get(Math.min(tick / 10, fixes.size() - 1)));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
      }
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    System.out.println("Title: " + scanner.getTitle());
    for (int i = 0; i < scanner.resultsAdapter.getCount(); i++) {
      View row = scanner.resultsAdapter.getView(i, null, null);
      System.out.println("List row: " + text(row, R.id.afirstLine) + " | " + text(row, R.id.asecondLine)
          + " | " + text(row, R.id.athirdLine));
    }
    if (scanner.googleMap != null) {
      System.out.println("Map camera: " + scanner.googleMap.getCameraPosition().target);
      for (Marker m : scanner.googleMap.getMarkers()) {
        System.out.println("Marker: " + pin(scanner, m) + " at " + m.getPosition() + " "
            + m.getTitle().replace('\n', ' ') + (m.getSnippet() == null ? "" : " " + m.getSnippet()));
      }
    }

    System.out.println("Open Wi-Fi database server holds " + server.accessPoints().size() + " access points");

    String item = System.getProperty("menu");
    if (item != null) {
      RoboMenu menu = new RoboMenu(scanner);
      scanner.onCreateOptionsMenu(menu);
      scanner.onMenuItemSelected(0, menu.findMenuItem(item));
      Intent chooser = null;
      for (int tick = 0; tick < 100 && (chooser = shadowOf(scanner).getNextStartedActivity()) == null; tick++) {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      }
      Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
      System.out.println(item + " shares " + uri + ":");
      try (InputStream in = app.getContentResolver().openInputStream(uri)) {
        in.transferTo(System.out);
      }
      System.out.println();
    }

    scanner.getActionBar().selectTab(scanner.getActionBar().getTabAt(1));
    shadowOf(Looper.getMainLooper()).idle();
    View decor = scanner.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/wifiscanner.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot of the List tab: target/wifiscanner.png");
    WifiScanner.scanning = false;
    server.close();
  }

  private static String text(View row, int id) {
    return String.valueOf(((TextView) row.findViewById(id)).getText());
  }

  private static String pin(WifiScanner s, Marker m) {
    Object icon = m.getIcon();
    return icon == s.redPin ? "red" : icon == s.yellowPin ? "yellow" : icon == s.greenPin ? "green"
        : icon == s.wigleRedPin ? "wigle red" : icon == s.wigleYellowPin ? "wigle yellow" : "wigle green";
  }
}
