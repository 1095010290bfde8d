/*
 * Exercises scanning from Wi-Fi results to the list rows, the map markers and the database. The
 * first tests run the real service threads after launch with a fix and a scan list.
 * startWithoutThreads instead turns scanning on by hand. reading then calls processScanResults
 * directly and advances only the looper clock, so the receiver's rules can be checked step by
 * step. Markers are looked up by BSSID in the activity's bssidMap.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanningTest extends AppHarness {

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static int icon(View row) {
    // Returns the resource the icon drawable was created from, so the icon can be compared with
    // R.drawable ids.
    return shadowOf(((ImageView) row.findViewById(R.id.aicon)).getDrawable()).getCreatedFromResId();
  }

  private Marker marker(String bssid) {
    return scanner.bssidMap.get(bssid);
  }

  @Test
  public void scanningListsEachAccessPointUntilToggledOff() {
    sees(ap("00:00:0c:12:34:56", "Office", -52, 2437, "[WPA2-PSK-CCMP][ESS]"),
        ap("00:22:a4:65:43:21", "Home", -67, 2412, "[WEP][ESS]"),
        ap("aa:bb:cc:dd:ee:ff", "sky-free", -74, 5180, "[ESS]"));
    launch();
    fix(51.5, -0.12, 10);
    runUntil(() -> scanner.bssidMap.size() == 3, 5000);

    // Foreground notification id 5, a held wake lock, a GPS listener and a SCAN_RESULTS receiver
    // together show that the service is scanning.
    assertEquals(5, shadowOf(service.get()).getLastForegroundNotificationId());
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(WifiScanner.locationListener));
    boolean registered = false;
    for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
      // The loop ORs over every registered receiver, so a match on any one of them counts.
      registered |= w.broadcastReceiver == ScannerService.resultsReceiver && w.intentFilter.hasAction("android.net.wifi.SCAN_RESULTS");
    }
    assertTrue(registered);

    assertEquals(3, scanner.resultsAdapter.getCount());
    View office = scanner.resultsAdapter.getView(0, null, null);
    assertEquals("Office", text(office, R.id.afirstLine));
    assertEquals("00:00:0c:12:34:56  -52dBm  2437MHz", text(office, R.id.asecondLine));
    assertEquals("[WPA2-PSK-CCMP][ESS]", text(office, R.id.athirdLine));
    assertEquals(R.drawable.cisco, icon(office));
    // The background marks security: alpha-130 red for WPA2 here, alpha-130 orange-yellow for WEP
    // below, and fully transparent for the open AP.
    assertEquals(Color.argb(130, 255, 0, 0), ((ColorDrawable) office.getBackground()).getColor());
    View home = scanner.resultsAdapter.getView(1, null, null);
    assertEquals(R.drawable.m_2wire, icon(home));
    assertEquals(Color.argb(130, 255, 200, 0), ((ColorDrawable) home.getBackground()).getColor());
    View sky = scanner.resultsAdapter.getView(2, null, null);
    assertEquals(R.drawable.id_sky, icon(sky));
    assertEquals(Color.argb(0, 0, 0, 0), ((ColorDrawable) sky.getBackground()).getColor());

    select("Toggle scanning");
    run(300);
    assertFalse(WifiScanner.scanning);
    assertEquals("Scanning stopped", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void mapCentresOnFreshestFixThenFollowsGoodGpsFixes() {
    Location gps = location(LocationManager.GPS_PROVIDER, 51.0, -1.0, 10);
    // The network fix is newer by wall time, 2000 against 1000. The map therefore centres on 52.0
    // even though GPS is more accurate, and zoom starts at 17.
    gps.setTime(1000);
    Location network = location(LocationManager.NETWORK_PROVIDER, 52.0, -2.0, 100);
    network.setTime(2000);
    shadowOf(locationManager).simulateLocation(gps);
    shadowOf(locationManager).simulateLocation(network);
    launch();
    assertEquals(52.0, scanner.googleMap.getCameraPosition().target.latitude, 1e-9);
    assertEquals(17f, scanner.googleMap.getCameraPosition().zoom, 0f);

    run(2000);
    fix(51.5, -0.12, 20);
    assertEquals(51.5, scanner.googleMap.getCameraPosition().target.latitude, 1e-9);
    assertEquals(-0.12, scanner.googleMap.getCameraPosition().target.longitude, 1e-9);

    run(1500);
    // An accuracy of 150 m is too coarse: the camera stays at 51.5 and currentLocation is set back
    // to null.
    fix(48.8, 2.3, 150);
    assertEquals(51.5, scanner.googleMap.getCameraPosition().target.latitude, 1e-9);
    assertNull(scanner.currentLocation);
  }

  @Test
  public void eachAccessPointGetsAMarkerInItsColourAtTheFix() {
    sees(ap("00:00:0c:00:00:01", "Wpa", -52, 2437, "[WPA2-PSK-CCMP][ESS]"),
        ap("00:00:0c:00:00:02", "Wep", -60, 2412, "[WEP][ESS]"),
        ap("00:00:0c:00:00:03", "Open", -70, 2462, "[ESS]"));
    launch();
    fix(51.5, -0.12, 10);
    // Marker icons follow security as the list colours do: red for WPA2, yellow for WEP and green
    // for open.
    runUntil(() -> scanner.googleMap.getMarkers().size() == 3, 5000);
    assertSame(scanner.redPin, marker("00:00:0c:00:00:01").getIcon());
    assertSame(scanner.yellowPin, marker("00:00:0c:00:00:02").getIcon());
    assertSame(scanner.greenPin, marker("00:00:0c:00:00:03").getIcon());
    assertEquals(51.5, marker("00:00:0c:00:00:03").getPosition().latitude, 1e-9);
    assertTrue(marker("00:00:0c:00:00:01").getTitle().startsWith("Wpa\nBSSID: 00:00:0c:00:00:01"));

    // After a restart of scanning somewhere else, each new reading replaces the old marker.
    fix(51.6, -0.13, 10);
    select("Toggle scanning");
    run(300);
    select("Toggle scanning");
    // Toggling scanning off and on starts a new round. Each AP's marker then moves to the newer
    // fix at 51.6 rather than a second marker being added, so the count stays at 3.
    runUntil(() -> marker("00:00:0c:00:00:01").getPosition().latitude == 51.6, 5000);
    assertEquals(3, scanner.googleMap.getMarkers().size());
  }

  /** Sets up the receiver's rules without the scanning threads, which would race the test. */
  private void startWithoutThreads() {
    prefs().edit().putBoolean("scanOnStart", false).putBoolean("wigleQueryDB", false).commit();
    launch();
    WifiScanner.scanning = true;
    // Setting the flag and the logger by hand gives the receiver what it checks, without starting
    // the service threads.
    WifiScanner.logger = new ScanUploader(scanner);
  }

  /** One scan with a stronger AP 1 than AP 2, or the other way round. */
  private void reading(int level1, int level2, Location where) {
    sees(ap("00:00:00:00:00:01", "Ap1", level1, 2437, "[ESS]"), ap("00:00:00:00:00:02", "Ap2", level2, 2437, "[ESS]"));
    scanner.currentLocation = where;
    WifiScanner.wifiReceiver.processScanResults(true);
    // Only the looper clock moves, so timed checks in the receiver see 100 ms pass while no
    // background thread runs.
    advance(100);
  }

  private String stored(int ap) {
    Cursor c = WifiScanner.logDatabase.getReadableDatabase().rawQuery("SELECT level, latitude FROM aps WHERE bssid = ?",
        new String[] { Integer.toString(ap) });
    try {
      return c.moveToFirst() ? c.getInt(0) + " at " + c.getDouble(1) : null;
    } finally {
      c.close();
    }
  }

  @Test
  public void newAccessPointIsRecordedOnlyWithAUsableFix() {
    startWithoutThreads();
    reading(-60, -60, null);
    assertNull(marker("00:00:00:00:00:01"));
    // The first reading has no fix and this one is 600 m off. Neither adds a marker, and this one
    // shows the waiting toast; the 20 m fix below is accepted.
    reading(-60, -60, location("gps", 51.5, -0.12, 600));
    assertNull(marker("00:00:00:00:00:01"));
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Waiting for accurate GPS data"));
    reading(-60, -60, location("gps", 51.5, -0.12, 20));
    assertNotNull(marker("00:00:00:00:00:01"));
    assertEquals(2, scanner.resultsAdapter.getCount());
  }

  @Test
  public void strongerReadingReplacesTheCachedOneAndWeakerDoesNot() {
    startWithoutThreads();
    // AP2's -50 reading at 51.1 begins its wait for storage here.
    reading(-70, -50, location("gps", 51.1, 0, 10));
    run(6000);
    // AP1 rises from -70 to -50, replacing its cached reading and position. AP2's weaker -90
    // leaves its -50 at 51.1 in place.
    reading(-50, -90, location("gps", 51.2, 0, 10));
    run(6000);
    reading(-50, -90, null);
    assertNull("the stronger reading starts its 10 s again", stored(1));
    assertEquals("-50 at 51.1", stored(2));
    // Five more seconds take AP1 past its restarted wait, so it is stored with the 51.2 position
    // from the stronger reading.
    run(5000);
    reading(-50, -90, null);
    assertEquals("-50 at 51.2", stored(1));
  }
}
