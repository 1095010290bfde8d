/*
 * Plain mutable holder for one access point's network fields plus the time, position and accuracy.
 */
package org.soltetec.wifiscanner;

public final class ScanRecord {

	public String bssid;
	public String capabilities;
	public int frequency;
	public int level;
	public String ssid;
	public long time;
	public double longitude;
	public double latitude;
	public int accuracy;

}
