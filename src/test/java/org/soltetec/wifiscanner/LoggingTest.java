/*
 * Covers the path from a scan to storage, the CSV file and the sharing server. Some tests let
 * launch run the real scanning threads with a fix and a scan list; others call queueScan or
 * shouldLog directly. They then poll the database count, the CSV lines, toasts, or a local server
 * on port 80. Preferences set before launch choose which outputs are on.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.location.Location;
import android.net.wifi.ScanResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import openwifidb.OpenWifiDbServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest extends AppHarness {

  private static List<String> lines(File file) {
    try {
      // A missing file counts as empty, so runUntil can poll before the logger has created the
      // file.
      return file.exists() ? Files.readAllLines(file.toPath()) : java.util.Collections.<String>emptyList();
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  @Test
  public void accessPointSeenForOverTenSecondsIsStoredAndWrittenToTheCsvFile() {
    sees(ap("00:00:0c:00:00:01", "Office", -52, 2437, "[WPA2-PSK-CCMP][ESS]"), ap("00:00:0c:00:00:02", "Cafe", -70, 2412, "[ESS]"));
    launch();
    fix(51.5, -0.12, 10);
    run(7000);
    // Seven seconds in, nothing is stored yet because an AP must be seen for over ten seconds
    // first. The later wait expects the header plus one row for each of the two APs.
    assertEquals(0, WifiScanner.logDatabase.countRecords());
    runUntil(() -> lines(WifiScanner.csvFile).size() == 3, 20000);
    assertEquals(2, WifiScanner.logDatabase.countRecords());
    List<String> csv = lines(WifiScanner.csvFile);
    assertEquals("Date,Unix time,BSSID,Signal strength(-dBm),SSID,Longitude,Latitude,GPS Accuracy,AP Capabilities,Frequency", csv.get(0));
    // The two rows are checked joined because the APs may be written in either order. Accuracy
    // prints as 10.0 in this file.
    assertTrue(csv.get(1) + csv.get(2), (csv.get(1) + csv.get(2)).contains(",00:00:0c:00:00:02,-70,Cafe,-0.12,51.5,10.0,[ESS],2412"));
    // Both were stored in one pass, so the 2-second count throttle may have left the title at 1;
    // a stronger reading, logged later, counts both.
    run(2500);
    // Only Office changes, from -52 to -40, while Cafe is reported as before.
    sees(ap("00:00:0c:00:00:01", "Office", -40, 2437, "[WPA2-PSK-CCMP][ESS]"), ap("00:00:0c:00:00:02", "Cafe", -70, 2412, "[ESS]"));
    runUntil(() -> "2 APs logged".equals(scanner.getTitle().toString()), 20000);
    // After the log is cleared, the APs still in range are stored again.
    select("Clear log files");
    assertEquals(0, WifiScanner.logDatabase.countRecords());
    // The scan list is unchanged, so once the log is cleared both APs are stored again after being
    // seen long enough.
    runUntil(() -> WifiScanner.logDatabase.countRecords() == 2, 20000);
  }

  @Test
  public void withSharingOffEachQueuedAccessPointIsWrittenOnce() {
    prefs().edit().putBoolean("uploadScans", false).commit();
    // The shared body expects one header and twelve rows whether or not sharing is on.
    eachOfTwelveAccessPointsIsWrittenOnce();
  }

  @Test
  public void withTheServerDownEachQueuedAccessPointIsWrittenOnce() {
    // Sharing is on, and no server answers.
    eachOfTwelveAccessPointsIsWrittenOnce();
  }

  private void eachOfTwelveAccessPointsIsWrittenOnce() {
    ScanResult[] open = new ScanResult[12];
    for (int i = 0; i < open.length; i++) {
      // The BSSIDs differ only in the last byte, 00 to 11, so twelve distinct BSSID columns prove
      // that no row was written twice.
      open[i] = ap(String.format("00:00:0c:00:01:%02d", i), "Open" + i, -60, 2437, "[ESS]");
    }
    sees(open);
    launch();
    fix(51.5, -0.12, 10);
    // A round writes at most ten entries, so the last two are written in a later round.
    runUntil(() -> lines(WifiScanner.csvFile).size() >= 13, 45000);
    List<String> rows = lines(WifiScanner.csvFile);
    assertEquals(String.join("\n", rows), 13, rows.size());
    // After splitting on commas, column 2 is the BSSID, following Date and Unix time.
    assertEquals(12, rows.stream().skip(1).map(row -> row.split(",")[2]).distinct().count());
  }

  @Test
  public void onlyOpenHotspotsAreLoggedAndNoLoggingIsToldWhenBothAreOff() {
    // With both file logging and upload off, entries are still stored, but the app warns that
    // nothing writes them out.
    prefs().edit().putBoolean("onlyLogOpen", true).putBoolean("logToFile", false).putBoolean("uploadScans", false).commit();
    launch();
    Location here = location("gps", 51.5, -0.12, 10);
    WifiScanner.logger.queueScan(ap("00:00:0c:00:00:01", "Wpa", -52, 2437, "[WPA2-PSK-CCMP][ESS]"), here);
    WifiScanner.logger.queueScan(ap("00:00:0c:00:00:02", "Wep", -60, 2437, "[WEP][ESS]"), here);
    WifiScanner.logger.queueScan(ap("00:00:0c:00:00:03", "Open", -70, 2437, "[ESS]"), here);
    // Only the plain [ESS] AP is open. The WPA2 and WEP ones are filtered out before storage,
    // which leaves one record.
    assertEquals(1, WifiScanner.logDatabase.countRecords());
    runUntil(() -> ShadowToast.showedToast("No logging configured. Please set either web upload or file logging in settings"), 14000);
    assertFalse(WifiScanner.csvFile.exists());
  }

  @Test
  public void storeKeepsTheStrongestReadingOfEachAccessPoint() {
    ApDatabase store = new ApDatabase(app);
    ScanResult weak = ap("00:11:22:33:44:55", "Ap", -70, 2437, "[ESS]");
    // shouldLog returns true for a new BSSID and for a strictly stronger level. Here -50 beats
    // -70, while an equal -50 and the weaker -70 are refused.
    assertTrue("new", store.shouldLog(weak, location("gps", 51.1, 0, 10)));
    assertTrue("stronger", store.shouldLog(ap("00:11:22:33:44:55", "Ap", -50, 2437, "[ESS]"), location("gps", 51.2, 0, 10)));
    assertFalse("same", store.shouldLog(ap("00:11:22:33:44:55", "Ap", -50, 2437, "[ESS]"), location("gps", 51.3, 0, 10)));
    assertFalse("weaker", store.shouldLog(weak, location("gps", 51.4, 0, 10)));
    assertEquals(1, store.countRecords());
    ScanRecord r = store.openReader().readNext();
    assertEquals("00:11:22:33:44:55", r.bssid);
    // The stored position comes from the stronger reading, 51.2, not from the first or the refused
    // readings.
    assertEquals(51.2, r.latitude, 1e-9);
    Cursor c = store.getReadableDatabase().rawQuery("SELECT level FROM aps", null);
    c.moveToFirst();
    assertEquals(-50, c.getInt(0));
    c.close();
  }

  @Test
  public void sharedAccessPointsReachTheServer() throws Exception {
    OpenWifiDbServer server = new OpenWifiDbServer(80);
    server.start();
    try {
      launch();
      WifiScanner.logger.queueScan(ap("00:00:0c:00:00:01", "My Cafe", -52, 2437, "[WPA2-PSK-CCMP][ESS]"), location("gps", 51.5, -0.12, 10));
      runUntil(() -> server.accessPoints().size() == 1, 14000);
      String[] shared = server.accessPoints().get(0);
      // The fields arrive as BSSID, SSID, latitude, longitude, capabilities, level and frequency.
      assertEquals("00:00:0c:00:00:01 My Cafe 51.5 -0.12 [WPA2-PSK-CCMP][ESS] -52 2437", String.join(" ", shared));
    } finally {
      server.close();
    }
  }

  @Test
  public void credentialsReachTheServerAsTheyWereTyped() throws Exception {
    // The username and password contain &, = and a space, which would split or change the query
    // parameters unless they are encoded.
    prefs().edit().putString("username", "Jo & Al").putString("password", "p=q r").commit();
    // A bare socket on loopback port 80 lets the test read the raw request line the app sends.
    try (ServerSocket server = new ServerSocket(80, 50, InetAddress.getLoopbackAddress())) {
      launch();
      WifiScanner.logger.queueScan(ap("00:00:0c:00:00:01", "Cafe", -52, 2437, "[ESS]"), location("gps", 51.5, -0.12, 10));
      server.setSoTimeout(14000);
      Map<String, String> params = new HashMap<String, String>();
      try (Socket s = server.accept()) {
        // The request line is method, target and version. The target is split into name=value
        // pairs and each value is URL-decoded.
        String[] request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ");
        assertEquals(3, request.length);
        for (String pair : request[1].split("&")) {
          // Limit 2 keeps any later = as part of the value.
          String[] nameValue = pair.split("=", 2);
          params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        s.getOutputStream().write("OK!".getBytes());
      }
      assertEquals("Jo & Al", params.get("username"));
      assertEquals("p=q r", params.get("password"));
    }
  }

  @Test
  public void invalidUrlInSettingsIsTold() {
    prefs().edit().putString("url", "not a url").commit();
    launch();
    WifiScanner.logger.queueScan(ap("00:00:0c:00:00:01", "Cafe", -52, 2437, "[ESS]"), location("gps", 51.5, -0.12, 10));
    // String.valueOf turns "no toast yet" into the text null, so startsWith does not throw while
    // polling.
    runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("URL in settings is invalid, please correct: "), 14000);
  }
}
