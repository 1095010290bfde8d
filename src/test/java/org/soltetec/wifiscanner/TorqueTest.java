/*
 * Checks, under Robolectric, how the scanner uses the Torque service that each test puts into the
 * harness's torque field before launch(). A version 12 service whose readValues gives 51.5, -0.12
 * and 8 for three fields yields a currentLocation from provider "torque" with those as latitude,
 * longitude and accuracy, and then a toast. A version 11 service gets an "Incorrect version"
 * dialog.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.soltetec.plugin.remote.TorqueService;

@RunWith(RobolectricTestRunner.class)
public class TorqueTest extends AppHarness {

  @Test
  public void torqueFixFeedsTheLocationListener() {
    TorqueService service = new TorqueService(12);
    service.values.put("ff1006,0", 51.5f);
    service.values.put("ff1005,0", -0.12f);
    service.values.put("ff1239,0", 8f);
    torque = service;
    launch();
    // Polled with a limit of 3000, because the fix need not be set by the time launch() returns.
    runUntil(() -> scanner.currentLocation != null, 3000);
    assertEquals("torque", scanner.currentLocation.getProvider());
    assertEquals(51.5, scanner.currentLocation.getLatitude(), 1e-5);
    assertEquals(-0.12, scanner.currentLocation.getLongitude(), 1e-5);
    assertEquals(8f, scanner.currentLocation.getAccuracy(), 0f);
    runUntil(() -> ShadowToast.showedToast("GPS augmented with data from Torque app"), 1000);
  }

  @Test
  public void oldTorqueVersionIsTold() {
    prefs().edit().putBoolean("scanOnStart", false).commit();
    torque = new TorqueService(11);
    launch();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Incorrect version", shadowOf(dialog).getTitle());
    assertTrue(dialog.isShowing());
  }
}
