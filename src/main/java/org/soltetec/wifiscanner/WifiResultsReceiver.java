/*
 * Turns each finished Wi-Fi scan into logged access point readings. processScanResults reads the
 * latest results from the owner's WifiManager, pairs each with the owner's current location when
 * that is accurate enough, and keeps per-BSSID caches of the strongest level, its accuracy and
 * when it was first seen or last improved. New BSSIDs are recorded at once through recordResult.
 * On every pass, each pending ScanResult whose BSSID has stayed unchanged for more than ten
 * seconds is queued to the logger. The caches are trimmed from the least recently seen end, and
 * clearCache empties them all.
 */
package org.soltetec.wifiscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Broadcast Receiver to deal with results of Wifi Scan requests
 */
public class WifiResultsReceiver extends BroadcastReceiver {

  /** Cache by BSSID of the recent signal levels */
  private HashMap levelByBssid = new HashMap();

  /** Cache by BSSID of the time first seen, or of the last stronger reading. */
  private HashMap firstSeenByBssid = new HashMap();

  /** Cache by BSSID of the recent accuracy in meters of each reading. */
  private HashMap accuracyByBssid = new HashMap();

  /**
   * Keyed by the ScanResult object, not by BSSID, so one BSSID can have several entries. It is
   * also the lock that clearCache holds.
   */
  private HashMap resultLocations = new HashMap();

  /** List of BSSIDs sorted most recent first. */
  private LinkedList recentBssids = new LinkedList();

  private ArrayList seenList = new ArrayList();

  /** Time the last new BSSID was recorded. */
  private long lastNewResultTime = System.currentTimeMillis();

  /** Pending results older than this are queued for logging. */
  private long staleMillis = 10 * 1000L;

  /**
     * Clear the map of ScanResult -> Location
     */
  public final void clearCache() {
    // All six caches are emptied together, so no BSSID keeps a level without its timestamp or
    // accuracy.
    synchronized (resultLocations) {
      levelByBssid.clear();
      firstSeenByBssid.clear();
      accuracyByBssid.clear();
      resultLocations.clear();
      recentBssids.clear();
      seenList.clear();
    }
  }

  final WifiScanner owner;

  public WifiResultsReceiver(WifiScanner owner) {

    this.owner = owner;
  }

  @Override
  public void onReceive(final Context c, final Intent intent) {
    // Always passes true, so the list adapter is updated and the 512-metre accuracy filter
    // applies.
    processScanResults(true);
  }

  /**
       * Process updated wifi scan results.
       * @param updateApCache If true the list adapter is updated too and inaccurate locations are discarded
       */
  public final void processScanResults(boolean updateApCache) {

    // Nothing is read or cached while scanning is off.
    if (!WifiScanner.scanning) {
      return;
    }
    try {
      // A null list is treated as empty, so the adapter gets an empty list and nothing is cached.
      List scanResults = owner.wifiManager.getScanResults();
      if (scanResults == null) {
        scanResults = new ArrayList();
      }

      if (updateApCache) {
        owner.resultsAdapter.setResults(scanResults);
      }

      for (final Iterator i = scanResults.iterator(); i.hasNext();) {

        final ScanResult result = (ScanResult) i.next();

        // A null recentLevel means the BSSID is not cached: it was never seen, or the trimming
        // below evicted it.
        Integer recentLevel = (Integer) levelByBssid.get(result.BSSID);
        Float recentAccuracy = (Float) accuracyByBssid.get(result.BSSID);

        // Moves the BSSID to the front of the list. remove is a linear search through the list.
        recentBssids.remove(result.BSSID);
        recentBssids.addFirst(result.BSSID);

        // Example: with updateApCache true, a location reporting 600 m accuracy is dropped and one
        // reporting 500 m is used; with updateApCache false, any location is used.
        Location l = owner.currentLocation;

        // Disregard locations with bad accuracy
        if (updateApCache && l != null && l.getAccuracy() > 512 && l.hasAccuracy()) {
          // If the accuracy is low, disregard this location but
          // warn the user to show he is getting a bad reading.
          if (!WifiScanner.accuracyWarningShown) {
            // Shown once, because the static flag stays set after the first warning.
            Toast.makeText(owner,
                "Waiting for accurate GPS data - will only log when accuracy is better than 512 meters",
                Toast.LENGTH_LONG).show();
            WifiScanner.accuracyWarningShown = true;
          }
          l = null; // do not use this location.
        }

        // A BSSID not seen recently is cached and recorded only when a usable location exists.
        if (recentLevel == null) {
          if (l != null) {
            lastNewResultTime = System.currentTimeMillis();
            levelByBssid.put(result.BSSID, result.level);
            if (!firstSeenByBssid.containsKey(result.BSSID)) {
              firstSeenByBssid.put(result.BSSID, System.currentTimeMillis());
            }
            accuracyByBssid.put(result.BSSID, l.getAccuracy());
            resultLocations.put(result, l);

            if (resultLocations.containsKey(result)) {
              // New BSSIDs go to recordResult at once, without waiting for the ten-second check.
              owner.recordResult(result, l);
            }

          }
        } else {
          // Else we have recently seen a reading, only keep the new one if it is stronger and we have a location.
          if (l != null && result.level > recentLevel) { // result.level is signal level in dBm
            levelByBssid.put(result.BSSID, result.level);
            accuracyByBssid.put(result.BSSID, l.getAccuracy());
            resultLocations.put(result, l);
            // Resetting the time restarts the wait: -70 then -65 four seconds later means the -65
            // entry is queued only ten seconds after that improvement.
            firstSeenByBssid.put(result.BSSID, System.currentTimeMillis());
          }
        }

      }

      // Loop through the pending scans to see if anything planned is now stale
      for (final Iterator it = resultLocations.keySet().iterator(); it.hasNext();) {
        final ScanResult sr = (ScanResult) it.next();
        // Without a stored time the entry counts as just seen, so it is not queued on this pass.
        long firstSeen = System.currentTimeMillis();
        if (firstSeenByBssid.containsKey(sr.BSSID)) {
          firstSeen = (Long) firstSeenByBssid.get(sr.BSSID);
        }

        // Example: first seen at t and checked at t+10001 ms, the entry is queued; at t+10000 it
        // is not, because the test is strictly greater.
        if (System.currentTimeMillis() > firstSeen + staleMillis) {
          final Location l = (Location) resultLocations.get(sr);
          // Entries stay in resultLocations after queueing, so the same ScanResult is queued again
          // on later passes until it is trimmed or cleared.
          WifiScanner.logger.queueScan(sr, l);
        }
      }

      // Clear out the old results if we are growing too large
      while (levelByBssid.size() > 100 || recentBssids.size() > 500) {
        seenList.clear();
        String b = (String) recentBssids.removeLast();
        levelByBssid.remove(b);
        firstSeenByBssid.remove(b);
        accuracyByBssid.remove(b);

        // Removes every pending result for that BSSID through the iterator, which avoids
        // ConcurrentModificationException.
        for (final Iterator iterator = resultLocations.keySet().iterator(); iterator.hasNext();) {
          final ScanResult s = (ScanResult) iterator.next();
          if (b.equals(s.BSSID)) {
            iterator.remove();
          }
        }

      }

    } catch (final Throwable t) {
      // Any failure is logged and the rest of this batch is skipped.
      WifiScanner.logError(t);
    }
  }
}
