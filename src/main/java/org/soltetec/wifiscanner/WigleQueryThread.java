/*
 * Worker thread that loads the known access points for the map tile under the camera centre and
 * turns them into coloured map markers. Each pass asks the UI thread for the camera target through
 * LocationUpdater and reads the tile from the log database cache or over HTTP. It parses
 * tab-separated lines into MarkerOptions kept in the scanner's weakCache, then posts MarkerRemover
 * and MarkerAdder runnables to the UI handler. accessPointMap, bssidMap and currentLocation are
 * shared with those runnables. The loop runs while the wigleQueryDB preference is on and until
 * shutdown is called.
 */
package org.soltetec.wifiscanner;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * A thread that fetches the known access points around the map centre, from
 * the cache or the web, and shows them as markers.
 */
public final class WigleQueryThread extends Thread {

	public WigleQueryThread(WifiScanner scanner) {
		this.scanner = scanner;
	}

	/**
	 * Remove any markers that are more than 1 km away from the map centre
	 */
	private void pruneMarkers() {

		// Only the distance test runs on the UI thread: one MarkerRemover is posted per marker,
		// and each compares its marker with currentLocation when it runs.
		Collection<Marker> values = scanner.accessPointMap
				.values();

		for (final Marker m : values) {

			/** Spin and let the UI thread take time **/
			Thread.yield();
			// The yield and 1 ms sleep pace the posts so the UI queue is not flooded; 300 markers
			// take at least 300 ms to post.
			try {
				Thread.sleep(1);
			} catch (Throwable t) {
			}

			scanner.uiHandler.post(new MarkerRemover(this, m));
		}

	}

	final WifiScanner scanner;
	private volatile boolean running = true;
	/**
	 * Written by LocationUpdater on the UI thread and read here and by MarkerRemover; null until
	 * the first update has run.
	 */
	LatLng currentLocation;

	/**
	 * Stops the query loop
	 */
	public void shutdown() {
		// The loop checks running after each sleep, so it stops within about 600 ms, 200 ms or,
		// after an error, one second.
		running = false;
		setName("Open Accesspoints database query");
	}

	public void run() {

		setName("Open Accesspoints DB Query");

		/** Not selected ? **/
		if (!scanner.prefs.getBoolean("wigleQueryDB", true)) {
			// If the preference is off at start, the thread ends at once; turning it off later
			// ends the loop at the next check.
			return;
		}

		LatLng firstLocation = null;
		// -1 means no tile is loaded; it is reset to -1 after an error so the same tile is fetched
		// again.
		long lastLoaded = -1;
		while (scanner.prefs.getBoolean("wigleQueryDB", true)) {

			try {
				Thread.sleep(600);
			} catch (InterruptedException ie) {
			}

			if (!running) {
				break;
			}

			// Work is done only with a current fix more accurate than 512 m, or with any last
			// known location.
			try {

				/**
				 * We need at least a decent location fix to do any good to
				 * start off with ?
				 */
				if ((scanner.currentLocation != null && scanner.currentLocation
						.getAccuracy() < 512)
						|| (scanner.lastKnownLocation != null)) {

					/** Must be on the UI thread for this ! **/
					scanner.uiHandler.post(new LocationUpdater(this));

					// The LocationUpdater post is asynchronous, so currentLocation read here is
					// the camera target from an earlier pass; on the first pass it is usually
					// still null and nothing loads.
					boolean doIt = false;
					double latitude = 0.0;
					double longitude = 0.0;

					if (currentLocation != null) {

						latitude = currentLocation.latitude;
						longitude = currentLocation.longitude;

						// The first location always loads; after that, a load happens only when
						// the tile key differs from lastLoaded, so panning within one tile
						// triggers nothing.
						if (firstLocation == null) {
							doIt = true;
							firstLocation = currentLocation;

						} else {

							long wantedKey = ViewUtils.toTileKey(latitude, longitude);
							if (lastLoaded != wantedKey) {
								doIt = true;
							}
						}
					}

					/**
					 * Only worth a network hit when the tile has changed
					 */
					if (doIt) {

						DataInputStream netReader = null;
						InputStream is = null;

						try {

							String urlLocation = "http://scanhost.example/wifitrackerget.php?latitude="
									+ Double.toString(latitude)
									+ "&longitude="
									+ Double.toString(longitude);

							/** Use the cached tile if there is one **/
							long cacheKey = ViewUtils.toTileKey(latitude, longitude);
							// Set before the fetch, so a tile that loads successfully is not
							// requested again on the next pass.
							lastLoaded = cacheKey;
							String possibleCache = WifiScanner.logDatabase
									.loadCached(cacheKey);

							boolean writeCache = false;
							// A cache miss fetches over HTTP and clears tileBuffer, which collects
							// the raw lines so they can be saved after parsing.
							if (possibleCache == null) {
								writeCache = true;
								scanner.tileBuffer.setLength(0);
								URL url = new URL(urlLocation);
								URLConnection conn = url.openConnection();
								conn.setRequestProperty("Cookie", "");
								// gzip is requested, but the body is only unwrapped when the
								// response's Content-Encoding names it.
								conn.setRequestProperty("Accept-Encoding", "gzip");
								Object content = conn
										.getContent();
								boolean usingGzip = false;
								String contentEncoding = conn
										.getContentEncoding();
								if (contentEncoding != null) {
									if (contentEncoding.toLowerCase().contains(
											"gzip")) {
										usingGzip = true;
									}
								}
								if (usingGzip) {
									// If getContent returns something other than an InputStream,
									// netReader stays null and no lines are parsed.
									if (content instanceof InputStream) {
										is = (InputStream) content;

										netReader = new DataInputStream(
												new BufferedInputStream(
														new GZIPInputStream(is)));
									}
								} else if (content instanceof InputStream) {
									is = (InputStream) content;

									netReader = new DataInputStream(
											new BufferedInputStream(is));
								}

							} else {
								// A cache hit is read from the saved text, one entry per line as
								// written by saveCached below.
								ByteArrayInputStream bais = new ByteArrayInputStream(
										possibleCache.getBytes());
								is = bais;
								netReader = new DataInputStream(is);
							}

							List<MarkerOptions> buildAdd = null;

							/** Is there content already cached as a tile ? **/
							List<MarkerOptions> weak = (List<MarkerOptions>) scanner.weakCache
									.get(cacheKey);
							// An in-memory weakCache list wins over both sources; when one is
							// present, the stream opened above is never read.
							if (weak == null) {

								if (netReader != null) {

									buildAdd = new ArrayList<MarkerOptions>(100);

									String line = null;
									// At most 9000 lines per tile; the count is tested after
									// readLine, so reading stops with the 9001st line read but
									// unprocessed.
									int max = 9000;
									while ((line = netReader.readLine()) != null
											&& max-- > 0) {

										line = line.trim();

										if (line != null && line.length() > 0) {

											if (writeCache) {
												// Every non-empty trimmed line is buffered,
												// including lines then skipped for having too few
												// fields.
												scanner.tileBuffer.append(line);
												scanner.tileBuffer.append('\n');
											}

											StringTokenizer tok = new StringTokenizer(
													line, "\t", false);
											/** A line short of its seven fields is skipped **/
											if (tok.countTokens() < 7) {
												continue;
											}
											String bssid = tok.nextToken();
											String ssid = tok.nextToken();
											String latStr = tok.nextToken();
											String lngStr = tok.nextToken();
											String caps = tok.nextToken();
											String rssi = tok.nextToken();
											String radio = tok.nextToken();
											// A bad number throws to the outer catch, which resets
											// lastLoaded so the tile is retried and nothing from
											// this parse is saved.
											double lat = Double
													.parseDouble(latStr);
											double lng = Double
													.parseDouble(lngStr);

											/**
											 * Only add if we don't have an access
											 * point marked as it yet
											 **/
											if (scanner.accessPointMap
													.get(bssid) == null
													&& scanner.bssidMap
															.get(bssid) == null) {

												// Only BSSIDs absent from both accessPointMap and
												// bssidMap reach here; WPA is tested first, so
												// capabilities naming both WPA and WEP get the red
												// pin, and anything else gets green.
												if (caps.contains("WPA")) {
													buildAdd.add(new MarkerOptions()
															.position(
																	new LatLng(
																			lat,
																			lng))
															.title(ssid).snippet(
																	bssid)
															.icon(scanner.wigleRedPin));

												} else if (caps.contains("WEP")) {
													buildAdd.add(new MarkerOptions()
															.position(
																	new LatLng(
																			lat,
																			lng))
															.title(ssid).snippet(
																	bssid)
															.icon(scanner.wigleYellowPin));
												} else {

													buildAdd.add(new MarkerOptions()
															.position(
																	new LatLng(
																			lat,
																			lng))
															.title(ssid).snippet(
																	bssid)
															.icon(scanner.wigleGreenPin));

												}
											}
										}
									}
								}

								// The list is stored even if empty, so later passes over this tile
								// reuse it without parsing again.
								scanner.weakCache.put(cacheKey, buildAdd);
							} else {
								buildAdd = weak;
								/** Nothing was read into the buffer for this tile **/
								writeCache = false;
							}

							/** Remove too-far away markers **/
							pruneMarkers();

							if (buildAdd.size() > 0) {

								for (final MarkerOptions mo : buildAdd) {

									/** Spin and let the UI thread take time **/
									Thread.yield();
									try {
										// The 2 ms pause per marker spreads the UI posts; 100
										// markers take at least 200 ms to queue.
										Thread.sleep(2);
									} catch (Throwable t) {
									}

									/**
									 * Add a MarkerAdder object to the UI Thread
									 * handler to be run when there is time and
									 * capacity.
									 **/
									scanner.uiHandler.post(new MarkerAdder(this, mo));
								}
							}

							if (writeCache) {
								// Saved only after a full parse of a network fetch, so the next
								// cache hit replays the same lines.
								WifiScanner.logDatabase.saveCached(cacheKey,
										scanner.tileBuffer.toString());
							}

						} finally {
							try {
								is.close();
							} catch (Throwable t) {
							}
						}
					}
				}

			} catch (final Throwable t) {
				Log.e("WIFITracker", t.getMessage(), t);
				/** The tile did not load, so it is tried again **/
				lastLoaded = -1;

				// After a failure, the thread pauses a second before the next pass and ends if
				// shutdown was called meanwhile.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}

				if (!running) {
					return;
				}
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException ie) {
			}
			if (!running) {
				break;
			}
		}
	}
}
