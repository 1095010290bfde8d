/*
 * Drives the main activity's screen through launch: the tab bar, the count in the title, the GPS
 * prompt, the options menu, the settings screen and the back-key quit dialog. Each test acts
 * through the activity, its dialogs or its menu. It then reads back shadow state such as shown
 * dialogs, started activities and toasts. The main looper is idled after each click so the dialog
 * handlers run.
 */
package org.soltetec.wifiscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHarness {

  @Test
  public void mainScreenShowsTabsCountAndLoggedAccessPoints() {
    // A separate ApDatabase on the same context writes before launch, so the activity finds two
    // stored APs when it loads.
    ApDatabase store = new ApDatabase(app);
    store.shouldLog(ap("00:00:0c:00:00:01", "Office", -50, 2437, "[WPA2-PSK-CCMP]"), location("gps", 51.5, -0.12, 10));
    store.shouldLog(ap("00:00:0c:00:00:02", "Cafe", -60, 2412, "[ESS]"), location("gps", 51.6, -0.13, 10));
    launch();

    ActionBar bar = scanner.getActionBar();
    assertEquals(2, bar.getTabCount());
    assertEquals("Map", bar.getTabAt(0).getText());
    assertEquals("List", bar.getTabAt(1).getText());
    // The title count can arrive after launch, so it is polled for up to three seconds.
    runUntil(() -> "2 APs logged".equals(bar.getTitle().toString()), 3000);
    assertEquals("Loading wifi accesspoint data", shadowOf(ShadowDialog.getShownDialogs().get(0)).getTitle());
    // Markers appear after launch returns. The second AP's marker sits at its stored latitude,
    // 51.6.
    runUntil(() -> scanner.googleMap.getMarkers().size() == 2, 5000);
    assertEquals(51.6, scanner.bssidMap.get("00:00:0c:00:00:02").getPosition().latitude, 1e-9);
    assertTrue(ShadowToast.showedToast("Press Menu for settings"));
  }

  @Test
  public void tabsSwapListAndMap() {
    launch();
    FragmentManager fm = scanner.getFragmentManager();
    ActionBar bar = scanner.getActionBar();
    bar.selectTab(bar.getTabAt(1));
    // Tab changes run through the main looper, so it is idled before fragment visibility is
    // checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(fm.findFragmentById(R.id.listView).isHidden());
    assertTrue(fm.findFragmentById(R.id.mapfragment).isHidden());
    bar.selectTab(bar.getTabAt(0));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(fm.findFragmentById(R.id.listView).isHidden());
    assertFalse(fm.findFragmentById(R.id.mapfragment).isHidden());
  }

  @Test
  public void gpsPromptOpensLocationSettingsOrCloses() {
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    launch();
    // With GPS off, the prompt is the first dialog shown.
    AlertDialog yesDialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
    assertTrue(shadowOf(yesDialog).getMessage().toString().startsWith("Your GPS is not enabled."));
    yesDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(scanner).getNextStartedActivity().getAction());
    assertFalse(yesDialog.isShowing());

    // A second activity, built while GPS is still off, raises a new prompt so the negative button
    // can be tested.
    Robolectric.buildActivity(WifiScanner.class).create();
    AlertDialog noDialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(noDialog.isShowing());
    noDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(noDialog.isShowing());
  }

  @Test
  public void clearLogFilesEmptiesTheStore() {
    launch();
    WifiScanner.logDatabase.shouldLog(ap("00:00:0c:00:00:01", "Office", -50, 2437, "[ESS]"), location("gps", 51.5, -0.12, 10));
    select("Clear log files");
    assertEquals(0, WifiScanner.logDatabase.countRecords());
    assertEquals("0 APs Logged", scanner.getTitle().toString());
    assertEquals("Log has been cleared", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void settingsAreSavedUnderLongNamesAndActedOnAtResume() {
    // Scanning is off at start so that the resume later visibly turns it on.
    prefs().edit().putBoolean("scanOnStart", false).commit();
    launch();
    assertFalse(WifiScanner.scanning);
    select("Settings");
    Intent intent = shadowOf(scanner).getNextStartedActivity();
    assertEquals(WSPreferences.class.getName(), intent.getComponent().getClassName());

    ActivityController<WSPreferences> settings = Robolectric.buildActivity(WSPreferences.class, intent).setup();
    PreferenceScreen screen = settings.get().getPreferenceScreen();
    assertEquals(5, screen.getPreferenceCount());
    assertEquals("Program prefernences", screen.getPreference(0).getTitle());
    assertEquals("Open Wi-Fi database support", screen.getPreference(3).getTitle());
    ((CheckBoxPreference) screen.findPreference("S")).setChecked(true);
    ((CheckBoxPreference) screen.findPreference("O")).setChecked(true);
    // The long preference names are read back only after the settings screen has paused and
    // stopped.
    settings.pause().stop();
    assertTrue(prefs().getBoolean("scanOnStart", false));
    assertTrue(prefs().getBoolean("onlyLogOpen", false));

    // Pausing and resuming the main activity acts on the saved settings, so scanOnStart now starts
    // scanning.
    controller.pause().resume();
    assertTrue(WifiScanner.scanning);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Scanning started."));
  }

  @Test
  public void quitStopsTheServiceAndEndsTheProcess() {
    launch();
    // expectExit catches the exit call. The asserts after it show that the service stopped itself
    // and the activity finished before the process would have ended.
    expectExit(() -> select("Quit"));
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertTrue(scanner.isFinishing());
  }

  @Test
  public void backAsksBeforeQuitting() {
    launch();
    scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Quit WifiTracker", shadowOf(cancel).getTitle());
    // The neutral button closes the dialog without quitting.
    cancel.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(cancel.isShowing());

    scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    Dialog dismissed = ShadowAlertDialog.getLatestAlertDialog();
    // Cancelling the dialog, rather than pressing a button, also leaves the activity running.
    dismissed.cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dismissed.isShowing());
    assertFalse(scanner.isFinishing());

    scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
    expectExit(() -> {
      // The click's handler runs on the main looper, so the idle sits inside expectExit where the
      // exit is caught.
      ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
    });
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertNotNull(ok);
  }
}
