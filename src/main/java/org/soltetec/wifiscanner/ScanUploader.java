/*
 * Background thread that batches Wi-Fi scan results with their locations, appends them to the CSV
 * file and sends them to a web endpoint as a GET query. Callers feed it through queueScan, which
 * filters, enqueues paired entries and asks the scanner to refresh. run drains the queue in rounds
 * of at most ten entries, waiting about ten seconds and for WifiScanner.scanning before each
 * round. The two queues are shared with callers and kept in step under the scanQueue lock. Setting
 * running to false lets the loop finish once the queue is empty.
 */
package org.soltetec.wifiscanner;

import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is a thread that logs data into the CSV file and uploads it
 */
public final class ScanUploader extends Thread {

	public ScanUploader(WifiScanner scanner) {
		this.scanner = scanner;
		setName("Web uploader / File logger");
	}

	/**
	 * Fixed when the uploader is created and sent as the session value with every upload, so all
	 * rounds from one thread share it.
	 */
	private final long startTime = System.currentTimeMillis();

	/**
	 * Cleared from another thread to stop; run keeps going while entries remain, so pending
	 * entries are still written.
	 */
	public volatile boolean running = true;

	final WifiScanner scanner;

	/**
	 * A list of scanresults and locations which are pending a log to the CSV
	 * file and an upload
	 */
	private ArrayList<ScanResult> scanQueue = new ArrayList<ScanResult>();

	/**
	 * Parallel to scanQueue: index i holds the location for scan i, and both lists are only
	 * changed together under the scanQueue lock.
	 */
	private ArrayList<Location> locQueue = new ArrayList<Location>();

	/**
	 * Drops all pending scan results and locations
	 */
	public void clearQueue() {
		// Locking scanQueue means a reader never sees one list cleared and the other not.
		synchronized (scanQueue) {
			scanQueue.clear();
			locQueue.clear();
		}
	}

	/**
	 * Add the scan result details to the scan queue if it looks like this scan
	 * is worth logging.
	 */
	public void queueScan(final ScanResult sr, Location location) {

		/** Only log open ? **/
		if (scanner.prefs.getBoolean("onlyLogOpen", false)) {
			/** Only log open, so quit if we see a caps that contains WEP/WPA **/
			String caps = sr.capabilities.toUpperCase();
			// Filtered networks return here before shouldLog, so they are neither queued nor
			// recorded on the scanner.
			if (caps.contains("WEP") || caps.contains("WPA")) {
				return;
			}
		}

		try {

			// The log database decides whether this sighting is queued; any exception in this
			// block is printed and the scan is dropped.
			boolean shouldLog = WifiScanner.logDatabase.shouldLog(sr, location);

			if (shouldLog) {
				synchronized (scanQueue) {
					scanQueue.add(sr);
					locQueue.add(location);
				}
			}

			/**
			 * In order to see the APs on the map that we aren't logging, we
			 * still need to shake the bssid map awake
			 */
			Object lastKnown = scanner.bssidMap
					.get(sr.BSSID);

			// Refresh and record when the scan was queued, or when bssidMap has no entry for this
			// BSSID yet, so a new access point appears once even if it is not logged.
			if (shouldLog || (lastKnown == null)) {

				scanner.scheduleRefresh();

				scanner.recordResult(sr, location);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Wait for a scan round, then log the results and upload them if
	 * enabled.
	 */
	public void run() {

		Looper.prepare();

		boolean noLoggingSet = false;

		while (running || scanQueue.size() > 0) {

			/**
			 * We want to write and post once for every scan round, hence the
			 * combination of sleep and scanning
			 **/
			int count = 20;
			// The counter runs down first: 20 passes of 500 ms give at least ten seconds, and the
			// wait then continues for as long as scanning is off.
			while (count-- > 0 || !WifiScanner.scanning) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// no worries
				}
			}

			// Scanning may have stopped again since the wait ended; with nothing queued, an extra
			// second passes before this round.
			if (scanQueue.size() == 0 && !WifiScanner.scanning) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// no worrys
				}
			}

			try {

				/** No logging ? **/
				if (!scanner.prefs.getBoolean("logToFile", true)
						&& !scanner.prefs.getBoolean("uploadScans", true)) {
					// The flag makes the toast appear once per thread, not once per round.
					if (!noLoggingSet) {
						noLoggingSet = true;
						scanner.uiHandler.post(new NoLoggingToast(this));
					}
				}

				if (!scanner.prefs.getBoolean("logToFile", true)
						&& !scanner.prefs.getBoolean("uploadScans", true)) {
					// With neither output enabled, queued entries are dropped every round so the
					// queue cannot grow.
					clearQueue();
				}

				if (scanQueue.size() > 0) {

					BufferedOutputStream out = null;

					try {
						// Checked before the FileOutputStream opens, since opening in append mode
						// creates the file and the header would then never be written.
						boolean seenFile = WifiScanner.csvFile.exists();
						if (scanner.prefs.getBoolean("logToFile", true)) {
							FileOutputStream fout = new FileOutputStream(
									WifiScanner.csvFile, true);
							out = new BufferedOutputStream(fout);
							if (!seenFile) {
								out.write("Date,Unix time,BSSID,Signal strength(-dBm),SSID,Longitude,Latitude,GPS Accuracy,AP Capabilities,Frequency\n"
										.getBytes());
							}
						}
					} catch (Throwable t) {
						// A failed open leaves out null, so this round skips the CSV lines but
						// still builds and uploads the query.
						out = null;
						Log.e("WIFISCAN", t.getMessage(), t);
						scanner.uiHandler.post(new FileErrorToast(this));
					}

					StringBuilder post = new StringBuilder(5000);

					/** At most 10 queued entries go into one round **/
					int sent = 0;
					// Entries are read from the queue head by index without removing them;
					// queueScan only appends at the end, so indices 0 to sent-1 stay valid until
					// the removal loop below.
					while (sent < 10 && sent < scanQueue.size()
							&& scanQueue.size() > 0) {

						// Each field name carries a one-based index; for example, the third entry
						// sends 3bssid, 3ssid and so on.
						final String prefix = Integer.toString(sent + 1);

						ScanResult sr = null;
						Location loc = null;

						synchronized (scanQueue) {
							sr = scanQueue.get(sent);
							loc = locQueue.get(sent);
						}

						/**
						 * Always an entry per line, so even if its a wep or
						 * wpa, lets store it in the CSV and datastore
						 */
						String ssid = sr.SSID;
						if (ssid == null || ssid.length() == 0) {
							// The placeholder is used in both the CSV and the query, so an empty
							// SSID never leaves a blank field.
							ssid = "[hidden]";
						}

						/**
						 * Only written when file logging is on
						 */
						if (out != null) {
							try {

								// Commas and double quotes in the SSID become underscores, keeping
								// the row in the ten columns of the header.
								out.write(((new Date(loc.getTime()))
										+ ","
										+ loc.getTime()
										+ ","
										+ sr.BSSID
										+ ","
										+ sr.level
										+ ","
										+ (ssid.replace(",", "_")
												.replace("\"", "_"))
										+ ","
										+ loc.getLongitude()
										+ ","
										+ loc.getLatitude()
										+ ","
										+ loc.getAccuracy()
										+ ","
										+ sr.capabilities + ","
										+ sr.frequency + "\n").getBytes());

							} catch (Throwable t) {
								// A failed write loses only this row; the entry still goes into
								// the query.
								Log.e("WIFISCAN", t.getMessage(), t);
							}
						}

						boolean wpa = (sr.capabilities.contains("WPA") || (sr.capabilities
								.contains("WEP")));

						String newSsid = ssid;

						/**
						 * Encode the SSID for the query string
						 **/
						newSsid = WifiScanner.replaceAll(newSsid, "%", "%25");
						newSsid = WifiScanner.replaceAll(newSsid, "#", "%23");
						newSsid = WifiScanner.replaceAll(newSsid, " ", "%20");
						newSsid = WifiScanner.replaceAll(newSsid, "\t", "%20");
						newSsid = WifiScanner.replaceAll(newSsid, "&", "%26");
						newSsid = WifiScanner.replaceAll(newSsid, "=", "%3D");
						newSsid = WifiScanner.replaceAll(newSsid, ":", "%3A");
						newSsid = WifiScanner.replaceAll(newSsid, ";", "%3B");
						newSsid = WifiScanner.replaceAll(newSsid, "?", "%3F");
						newSsid = WifiScanner.replaceAll(newSsid, "/", "%2F");
						newSsid = WifiScanner.replaceAll(newSsid, ",", "%2C");
						newSsid = WifiScanner.replaceAll(newSsid, "+", "%2B");
						newSsid = WifiScanner.replaceAll(newSsid, "@", "%40");
						newSsid = WifiScanner.replaceAll(newSsid, "$", "%24");

						String bssid = sr.BSSID;

						// Nine fields per entry; with two entries the query grows to
						// &1bssid=...&1ssid=...&2bssid=... and so on.
						post.append("&" + prefix + "bssid=" + bssid);
						post.append("&" + prefix + "ssid=" + newSsid);
						post.append("&" + prefix + "latitude="
								+ Double.toString(loc.getLatitude()));
						post.append("&" + prefix + "longitude="
								+ Double.toString(loc.getLongitude()));
						post.append("&" + prefix + "time="
								+ Long.toString(loc.getTime()));
						post.append("&" + prefix + "accuracy="
								+ Float.toString(loc.getAccuracy()));
						post.append("&" + prefix + "security="
								+ sr.capabilities);
						post.append("&" + prefix + "strength="
								+ Integer.toString(sr.level));
						post.append("&" + prefix + "frequency="
								+ Integer.toString(sr.frequency));

						sent++;
					}

					// Credentials and the session follow the entries once per round, encoded with
					// URLEncoder rather than the manual table used for the SSID.
					post.append("&username="
							+ URLEncoder.encode(scanner.prefs.getString("username", ""), "UTF-8"));
					post.append("&password="
							+ URLEncoder.encode(scanner.prefs.getString("password", ""), "UTF-8"));
					post.append("&session=" + Long.toString(startTime));

					/**
					 * Web uploader
					 */
					final boolean uploadEnabled = scanner.prefs.getBoolean(
							"uploadScans", true);
					if (uploadEnabled) {

						/**
						 * Try up to 5 times - we assume its a transient fault
						 */
						URL u = null;
						try {
							String urlString = scanner.prefs.getString("url",
									"http://scanhost.example/wifitracker.php");
							// A malformed URL leaves u null, so this round makes no upload
							// attempt, but its entries are still removed below.
							u = new URL(urlString);
						} catch (final Throwable t) {
							/**
							 * Needs to log somewhere - lets move this onto the
							 * ui thread
							 */
							scanner.uiHandler.post(new InvalidUrlToast(this, t));
						}

						if (u != null) {

							// With 5, the post-decrement loop makes at most five attempts and
							// stops early once the reply confirms success.
							int uploadAttempts = 5;

							boolean uploadSuccess = false;
							while (!uploadSuccess && uploadAttempts-- > 0) {

								Socket s = null;
								try {

									// URL.getPort returns -1 when the URL names no port, so 80 is
									// used in that case.
									int port = 80;
									if (u.getPort() > 0) {
										port = u.getPort();
									}

									s = new Socket(u.getHost(), port);
									if (s.isConnected()) {

										OutputStream os = s.getOutputStream();
										InputStream is = s.getInputStream();

										StringBuilder fullPostData = new StringBuilder();

										// The request is GET, the path, ?v=1 and the &-joined
										// fields, then HTTP/1.0 and a Host header, with lines
										// ended by bare newlines.
										fullPostData.append("GET " + u.getPath()
												+ "?v=1");

										fullPostData.append(post.toString());
										fullPostData.append(" HTTP/1.0\nHost: "
												+ u.getHost() + "\n\n");

										os.write(fullPostData.toString()
												.getBytes());

										os.flush();

										/**
										 * Read until a '!' completes an 'OK!'
										 * reply, the stream ends or 4000
										 * chars have been read
										 */
										StringBuffer response = new StringBuffer();
										while (true) {
											int read = is.read();
											/** EOF **/
											if (read == -1) {
												break;
											}
											response.append((char) read);

											if (response.length() > 4000) {
												break;
											}

											// The buffer is searched only when a '!' arrives, so a
											// reply is accepted as soon as OK! completes; a '!'
											// without OK! before it keeps the reading going.
											if ((char) read == '!') {

												String resp = response.toString();
												if (resp.contains("OK!")) {
													uploadSuccess = true;
													break;
												}
											}
										}

										/** Close on exit **/
										try {
											s.close();
										} catch (final Throwable t) {
										}
									}

								} catch (final Throwable t) {

									/**
									 * Close on exit
									 */
									if (s != null) {
										try {
											s.close();
										} catch (final Throwable t2) {
										}
									}

									// Any connect, write or read error closes the socket and
									// counts as one failed attempt.
									WifiScanner.logError(t);
								}
							}
						}
					}

					/**
					 * Tidy out sent results from queue, shared or not: they are in
					 * the CSV file, and a later round would write them again
					 */
					for (int i = 0; i < sent; i++) {
						synchronized (scanQueue) {
							// Removing the head sent times drops exactly the entries this round
							// read.
							scanQueue.remove(0);
							locQueue.remove(0);
						}
					}

					if (out != null) {
						try {
							out.flush();
							out.close();

						} catch (Throwable t) {
							Log.e("WIFISCAN", t.getMessage(), t);
						}
					}
				}
			} catch (Throwable t) {
				// Any other failure in the round drops the whole queue rather than retrying it.
				WifiScanner.logError(t);
				clearQueue();

			}

		}

	}
}
