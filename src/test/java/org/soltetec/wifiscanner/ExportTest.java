/*
 * Tests the three export menu items. Each test stores two or three APs directly into the log
 * database at fixed places, then picks the item. It catches the chooser intent the activity starts
 * and reads the shared file back through the content resolver. Finally it matches the text against
 * the expected KML, CSV or Kismet rows.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends AppHarness {

  /** Runs the menu item on two stored APs and reads the file back through the URI that was sent. */
  private String export(String item, String type, ScanResult... more) throws Exception {
    // Scanning is off at start, so the only stored rows are the ones added here.
    prefs().edit().putBoolean("scanOnStart", false).commit();
    launch();
    WifiScanner.logDatabase.shouldLog(ap("00:00:0c:00:00:01", "Office & Co", -52, 2437, "[WPA2-PSK-CCMP][ESS]"), location("gps", 51.5, -0.12, 10));
    WifiScanner.logDatabase.shouldLog(ap("00:00:0c:00:00:02", "Home", -67, 2412, "[WEP][ESS]"), location("gps", 51.6, -0.13, 20));
    for (ScanResult r : more) {
      WifiScanner.logDatabase.shouldLog(r, location("gps", 51.7, -0.14, 30));
    }
    select(item);
    // The export finishes after select returns, so the test polls until an activity start has been
    // recorded.
    runUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null, 5000);
    Intent chooser = shadowOf(scanner).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(type, send.getType());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("org.soltetec.wifiscanner.fileprovider", uri.getAuthority());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = app.getContentResolver().openInputStream(uri)) {
      in.transferTo(out);
    }
    return out.toString("UTF-8");
  }

  @Test
  public void kmlHoldsOnePlacemarkPerStoredAccessPoint() throws Exception {
    String kml = export("Email logs as KML", "application/vnd.google-earth.kml+xml");
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is exactly
    // the number of placemarks.
    assertEquals(2, kml.split("<Placemark>", -1).length - 1);
    // The ampersand is escaped in KML, while the plain CSV below writes it raw.
    assertTrue(kml, kml.contains("<name>Office &amp; Co</name>"));
    assertTrue(kml, kml.contains("Signal: -52 dBm\nFrequency: 2437 MHz"));
    // KML writes longitude before latitude, so the second AP appears as -0.13,51.6.
    assertTrue(kml, kml.contains("<coordinates>-0.13,51.6</coordinates>"));
  }

  @Test
  public void csvHoldsSignalChannelAndFrequencyInTheirColumns() throws Exception {
    // The third AP has a null SSID, which the CSV row shows as Hidden.
    String[] csv = export("Email logs as CSV", "application/csv", ap("00:00:0c:00:00:03", null, -80, 2462, "[ESS]")).split("\n");
    assertEquals(4, csv.length);
    assertEquals("Unix time,BSSID,Signal strength(-dBm),SSID,Longitude,Latitude,GPS Accuracy,AP Capabilities, Channel, Frequency", csv[0]);
    // The channel column follows from the frequency, counting five MHz per channel above 2407:
    // (2437 - 2407) / 5 = 6, 2412 gives 1, and 2462 gives 11.
    assertTrue(csv[1], csv[1].endsWith(",00:00:0c:00:00:01,-52,Office & Co,-0.12,51.5,10,[WPA2-PSK-CCMP][ESS],6,2437"));
    assertTrue(csv[2], csv[2].endsWith(",00:00:0c:00:00:02,-67,Home,-0.13,51.6,20,[WEP][ESS],1,2412"));
    assertTrue(csv[3], csv[3].endsWith(",00:00:0c:00:00:03,-80,Hidden,-0.14,51.7,30,[ESS],11,2462"));
  }

  @Test
  public void kismetCsvHoldsOneNumberedNetworkPerStoredAccessPoint() throws Exception {
    String[] csv = export("Email logs as Kismet CSV", "application/csv", ap("00:00:0c:00:00:03", "Free", -80, 2462, "[ESS]")).split("\n");
    assertEquals(4, csv.length);
    assertTrue(csv[0].startsWith("Network;NetType;ESSID;BSSID;Info;Channel;"));
    // Kismet rows are numbered from 1 in storage order. The encryption column is reduced to WPA,
    // WEP or None from the capabilities text.
    assertTrue(csv[1], csv[1].startsWith("1;infrastructure;Office &amp; Co;00:00:0c:00:00:01;No;WPA2;No;0.0;0;6;"));
    assertTrue(csv[2], csv[2].startsWith("2;infrastructure;Home;00:00:0c:00:00:02;No;WEP;No;0.0;0;1;"));
    assertTrue(csv[2], csv[2].contains(";51.6;-0.13;0;0;"));
    assertTrue(csv[3], csv[3].startsWith("3;infrastructure;Free;00:00:0c:00:00:03;No;None;No;0.0;0;11;"));
  }
}
