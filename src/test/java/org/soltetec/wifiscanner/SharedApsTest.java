/*
 * Checks that APs shared on the server appear around the map centre and are pruned when the map
 * moves away. A temporary seed file feeds OpenWifiDbServer, and a GPS fix simulated before launch
 * centres the map. The test polls accessPointMap and the per-tile cache in the log database.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import openwifidb.OpenWifiDbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedApsTest extends AppHarness {

  @Test
  public void accessPointsSharedNearTheMapCentreAppearAndFarOnesArePruned() throws Exception {
    File seed = File.createTempFile("seed", ".txt");
    // Rows are tab-separated as BSSID, SSID, latitude, longitude, capabilities, level and
    // frequency. NoRadio lacks the frequency field and FarAway lies 0.05 degrees north, so only
    // three of the five rows are expected to appear.
    Files.write(seed.toPath(), Arrays.asList(
        "00:00:00:00:00:01\tLocked\t51.5010\t-0.1200\t[WPA2-PSK-CCMP][ESS]\t-70\t2412",
        "00:00:00:00:00:02\tOldLock\t51.5000\t-0.1210\t[WEP][ESS]\t-75\t2437",
        "00:00:00:00:00:03\tFree\t51.4995\t-0.1195\t[ESS]\t-80\t2462",
        "00:00:00:00:00:05\tNoRadio\t51.5005\t-0.1205\t[ESS]\t-65",
        "00:00:00:00:00:04\tFarAway\t51.5500\t-0.1200\t[ESS]\t-60\t2437"));
    OpenWifiDbServer server = new OpenWifiDbServer(80).seed(seed);
    server.start();
    try {
      prefs().edit().putBoolean("scanOnStart", false).commit();
      shadowOf(locationManager).simulateLocation(location(LocationManager.GPS_PROVIDER, 51.5, -0.12, 10));
      launch();
      runUntil(() -> scanner.accessPointMap.size() == 3, 6000);
      // Pins follow security as they do for scanned APs, in their wigle variants.
      assertSame(scanner.wigleRedPin, scanner.accessPointMap.get("00:00:00:00:00:01").getIcon());
      assertSame(scanner.wigleYellowPin, scanner.accessPointMap.get("00:00:00:00:00:02").getIcon());
      assertSame(scanner.wigleGreenPin, scanner.accessPointMap.get("00:00:00:00:00:03").getIcon());
      // The cache keeps the server's answer text under the key for the fix's tile, including the
      // WEP row.
      assertTrue(WifiScanner.logDatabase.loadCached(ViewUtils.toTileKey(51.5, -0.12)).contains("00:00:00:00:00:02\tOldLock"));

      // Moving the centre 0.1 degrees north takes it away from every seeded AP, so all their
      // markers are removed.
      scanner.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(51.6, -0.12)));
      runUntil(() -> scanner.accessPointMap.isEmpty() && scanner.googleMap.getMarkers().isEmpty(), 6000);
      // The next tile's cache holds its own answer alone.
      runUntil(() -> WifiScanner.logDatabase.loadCached(ViewUtils.toTileKey(51.6, -0.12)) != null, 6000);
      assertFalse(WifiScanner.logDatabase.loadCached(ViewUtils.toTileKey(51.6, -0.12)).contains("OldLock"));
    } finally {
      server.close();
    }
  }
}
