/*
 * Builds a settings screen in code and keeps its values in the private "WifiScanner" preferences
 * file, which ScannerService also opens. onCreate creates one widget per option, fills it from
 * that file under a descriptive name with a fixed default, and groups the widgets into categories
 * on a single root screen. onStop reads every widget back and writes all values into the same file
 * under those descriptive names in one commit. The short letters passed to setKey are the widgets'
 * own keys and differ from the names used for the file, so both methods must be changed together
 * when an option is added or renamed.
 */
package org.soltetec.wifiscanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class WSPreferences extends PreferenceActivity {

	/**
	 * Opened in onCreate and used again in onStop, which assumes onCreate has already run, so that
	 * this and every widget field below are non-null.
	 */
	private SharedPreferences prefs;
	private CheckBoxPreference uploadScansPref;
	private EditTextPreference urlPref;
	private EditTextPreference usernamePref;
	private EditTextPreference passwordPref;
	private EditTextPreference wigleUsernamePref;
	private EditTextPreference wiglePasswordPref;
	private CheckBoxPreference logToFilePref;
	private CheckBoxPreference scanOnStartPref;
	private CheckBoxPreference onlyLogOpenPref;

	private CheckBoxPreference runInBackgroundPref;
	private CheckBoxPreference sendDebugPref;
	private CheckBoxPreference allowScreenOffPref;
	private CheckBoxPreference slowerScanRatePref;
	private CheckBoxPreference wigleQueryDbPref;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same file name and mode that ScannerService uses in its start handler, so both read and
        // write one shared store.
        prefs = getSharedPreferences("WifiScanner", Context.MODE_PRIVATE);

        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
                this);

        // ========================================================
        // Program preferences
        PreferenceCategory progPref = new PreferenceCategory(this);
        progPref.setTitle("Program prefernences");
        // Each category is attached to root before any option is added to it, because a category
        // needs the preference manager it gets from the hierarchy before it can take children.
        root.addPreference(progPref);
        
        // Scan on start
        scanOnStartPref = new CheckBoxPreference(this);
        scanOnStartPref.setKey("S");
        scanOnStartPref.setTitle("Scan when started");
        scanOnStartPref.setSummary("Start scanning when switching to this program");
        // With nothing stored yet, the box starts ticked; onStop then saves that state, so this
        // default only matters until the screen is first closed.
        scanOnStartPref.setChecked(prefs.getBoolean("scanOnStart", true));
        progPref.addPreference(scanOnStartPref);
        
        // Only log open
        onlyLogOpenPref = new CheckBoxPreference(this);
        onlyLogOpenPref.setKey("O");
        onlyLogOpenPref.setTitle("Only log Open Hotspots");
        onlyLogOpenPref.setSummary("Don't log wifi accesspoints that have security enabled");
        onlyLogOpenPref.setChecked(prefs.getBoolean("onlyLogOpen", false));
        progPref.addPreference(onlyLogOpenPref);
        
       	// runInBackgroundPref
        runInBackgroundPref = new CheckBoxPreference(this);
        runInBackgroundPref.setKey("B");
        runInBackgroundPref.setTitle("Allow scanning in background");
        runInBackgroundPref.setSummary("(BETA) Continue scanning when WiFiScanner is not the current application (will drain battery)");
        // Defaults to true, so background scanning is on until the user clears the box and the
        // screen stops.
        runInBackgroundPref.setChecked(prefs.getBoolean("runInBackground", true));
        progPref.addPreference(runInBackgroundPref);
        
        // Power savings
        PreferenceCategory powerSavingsPref = new PreferenceCategory(this);
        powerSavingsPref.setTitle("Power saving");
        root.addPreference(powerSavingsPref);
        
        // allow screen to turn off
        allowScreenOffPref = new CheckBoxPreference(this);
        allowScreenOffPref.setKey("C");
        allowScreenOffPref.setTitle("Allow screen to turn off");
        allowScreenOffPref.setSummary("Conserve battery by allowing the phone to turn the screen off");
        allowScreenOffPref.setChecked(prefs.getBoolean("allowScreenOff", false));
        powerSavingsPref.addPreference(allowScreenOffPref);
        
        // slower scan rate
        slowerScanRatePref = new CheckBoxPreference(this);
        slowerScanRatePref.setKey("R");
        slowerScanRatePref.setTitle("Use a slower scan rate");
        // Only the flag is stored here; the one-second figure in the text matches the 1000 ms
        // period that ScannerService.startScanning schedules.
        slowerScanRatePref.setSummary("Attempt to conserve battery by scanning at a slower rate (Scan every 7 seconds instead of 1 second)");
        slowerScanRatePref.setChecked(prefs.getBoolean("slowerScanRate", false));
        powerSavingsPref.addPreference(slowerScanRatePref);

        // ========================================================
        // Create a PreferenceCategory for the text file options
        PreferenceCategory csvPrefs = new PreferenceCategory(this);
        csvPrefs.setTitle("File logging prefernences");
        root.addPreference(csvPrefs);

        // Log to file
        logToFilePref = new CheckBoxPreference(this);
        logToFilePref.setKey("L");
        logToFilePref.setTitle("Log to file");
        logToFilePref.setSummary("Logs all scans to a CSV format file: 'wifiscan.csv' on the sd card");
        // Defaults to true, like scanOnStart, so file logging is on for a fresh install.
        logToFilePref.setChecked(prefs.getBoolean("logToFile", true));
        csvPrefs.addPreference(logToFilePref);
               
        // ========================================================
        // Create a PreferenceCategory for the open wi-fi database preferences
        PreferenceCategory dbPrefCat = new PreferenceCategory(this);
        dbPrefCat.setTitle("Open Wi-Fi database support");
        root.addPreference(dbPrefCat);
     
        // WiGLE Username (not added to the screen)
        wigleUsernamePref = new EditTextPreference(this);
        wigleUsernamePref.setDialogTitle("WiGLE Username");
        wigleUsernamePref.setKey("N");
        wigleUsernamePref.setTitle("WiGLE Username");
        wigleUsernamePref.setSummary("Your WiGLE.net username");
        // Because this widget and the password one are never attached, the user cannot edit them;
        // onStop still writes their text back, which just re-saves the loaded value, or an empty
        // string when nothing was stored.
        wigleUsernamePref.setText(prefs.getString("wigleusername", ""));
        
        // WiGLE Password (not added to the screen)
        wiglePasswordPref = new EditTextPreference(this);
        wiglePasswordPref.setDialogTitle("WiGLE Password");
        wiglePasswordPref.setKey("P");
        wiglePasswordPref.setTitle("WiGLE Password");
        wiglePasswordPref.setSummary("Your WiGLE.net password");
        wiglePasswordPref.setText(prefs.getString("wiglepassword", ""));
        
        // Query DB ?
        wigleQueryDbPref = new CheckBoxPreference(this);
        wigleQueryDbPref.setKey("Yd");
        wigleQueryDbPref.setTitle("Display discovered accesspoints");
        wigleQueryDbPref.setSummary("Show accesspoints found and shared by other users");
        // Default true: other users' accesspoints are shown unless the box is cleared.
        wigleQueryDbPref.setChecked(prefs.getBoolean("wigleQueryDB", true));
        dbPrefCat.addPreference(wigleQueryDbPref);
        
        // upload check box
        uploadScansPref = new CheckBoxPreference(this);
        uploadScansPref.setKey("U");
        uploadScansPref.setTitle("Share discovered accesspoints");
        uploadScansPref.setSummary("Send discovered accesspoints to the Open Wi-Fi database for future reference and others to see");
        uploadScansPref.setChecked(prefs.getBoolean("uploadScans",true));
        dbPrefCat.addPreference(uploadScansPref);
        
         // webserver address
        urlPref = new EditTextPreference(this);
        urlPref.setDialogTitle("Enter URL ( default: http://scanner-host.example/wifitracker.php )");
        urlPref.setKey("E");
        urlPref.setTitle("Webserver URL");
        urlPref.setSummary("URL pointing to the webserver/script that will receive shared accesspoints");

        // set the default if it has not been set
        urlPref.setText(prefs.getString("url", "http://scanner-host.example/wifitracker.php"));
        // The default address is only used when no "url" entry exists; an empty string saved
        // earlier stays empty and is not replaced.
        dbPrefCat.addPreference(urlPref);
       
        // username
        usernamePref = new EditTextPreference(this);
        usernamePref.setDialogTitle("Username (not mandatory)");
        usernamePref.setKey("N");
        usernamePref.setTitle("Username");
        usernamePref.setSummary("Your username - leave blank to be anonymous");
        // A missing entry loads as an empty string, and onStop saves it back that way, so a blank
        // username persists as "" rather than being absent.
        usernamePref.setText(prefs.getString("username", ""));
        dbPrefCat.addPreference(usernamePref);
        
        // password
        passwordPref = new EditTextPreference(this);
        passwordPref.setDialogTitle("Password (not mandatory)");
        passwordPref.setKey("P");
        passwordPref.setTitle("Password");
        passwordPref.setSummary("Your password");
        passwordPref.setText(prefs.getString("password", ""));
        dbPrefCat.addPreference(passwordPref);
        
        // ========================================================
        // Debugging
        PreferenceCategory debugPrefCat = new PreferenceCategory(this);
        debugPrefCat.setTitle("Debugging");
        root.addPreference(debugPrefCat);
        
        // Send auto-debug info        
        sendDebugPref = new CheckBoxPreference(this);
        sendDebugPref.setKey("G");
        sendDebugPref.setTitle("Send anonymous debug");
        sendDebugPref.setSummary("Sends debugging information when the app would normally crash");
        sendDebugPref.setChecked(prefs.getBoolean("sendDebug", true));
        debugPrefCat.addPreference(sendDebugPref);

        // The root is set only after every category is filled, so the screen appears complete on
        // its first draw.
        setPreferenceScreen(root);
        setTitle("Preferences");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        // Save the preferences
		SharedPreferences.Editor editor = prefs.edit();
		// Every option is written on each stop, changed or not. The names here must match the
		// getBoolean and getString names in onCreate exactly; writing "uploadscans" instead of
		// "uploadScans", for example, would leave the stored value unread and the box would reopen
		// ticked from its true default.
		editor.putBoolean("uploadScans", uploadScansPref.isChecked());
		editor.putString("url", urlPref.getText());
		editor.putString("username", usernamePref.getText());
		editor.putString("password", passwordPref.getText());  
		editor.putBoolean("logToFile", logToFilePref.isChecked());  	
		editor.putBoolean("scanOnStart", scanOnStartPref.isChecked());
		editor.putBoolean("onlyLogOpen", onlyLogOpenPref.isChecked());
		editor.putBoolean("runInBackground", runInBackgroundPref.isChecked());
		editor.putBoolean("sendDebug", sendDebugPref.isChecked());
		editor.putBoolean("allowScreenOff", allowScreenOffPref.isChecked());
		editor.putBoolean("slowerScanRate", slowerScanRatePref.isChecked());
		// These two save whatever text onCreate loaded, since the widgets are not on screen to be
		// edited.
		editor.putString("wigleusername", wigleUsernamePref.getText());
		editor.putString("wiglepassword", wiglePasswordPref.getText());
		editor.putBoolean("wigleQueryDB", wigleQueryDbPref.isChecked());
		
		// commit writes to disk synchronously on the UI thread and returns whether it succeeded;
		// the result is not checked, so a failed write leaves the previous values in the file.
		editor.commit();
    	
    }
}
