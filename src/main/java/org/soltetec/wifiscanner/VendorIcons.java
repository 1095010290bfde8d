/*
 * Chooses a drawable for an access point's maker. init starts a single background OuiLoader that
 * fills the vendors table. iconForMac looks up the BSSID prefix there and falls back to the vendor
 * name it is given. Because the table fills asynchronously, lookups made before loading ends may
 * miss and fall back.
 */
package org.soltetec.wifiscanner;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class VendorIcons {
	/**
	 * Maps lower-case hyphenated OUI prefixes, such as "00-1a-2b", to vendor names. It is a
	 * concurrent map, so the loader thread can write while other threads read.
	 */
	static final ConcurrentHashMap vendors = new ConcurrentHashMap();
	private static boolean started = false;

	/**
	 * Lower-cases the name and returns the icon of the first brand matched, in the order below. It
	 * returns R.drawable.icon for a null name or no match. Order decides ties: a name containing
	 * both "sky" and "cisco" gets the Cisco icon.
	 */
	private static int iconForVendor(String vendor) {
		int icon = R.drawable.icon;

		if (vendor != null) {
			vendor = vendor.toLowerCase();

			if (vendor.contains("cisco")) {
				icon = R.drawable.cisco;
			} else if (vendor.contains("2wire") || vendor.contains("2-wire") || vendor.contains("2 wire")) {
				icon = R.drawable.m_2wire;
			} else if (vendor.contains("apple com") || vendor.contains("apple, inc")) {
				icon = R.drawable.apple;
			} else if (vendor.contains("dlink") || vendor.contains("d-link")) {
				icon = R.drawable.dlink;
			} else if (vendor.contains("linksys")) {
				icon = R.drawable.linksys;
			} else if (vendor.contains("netgear")) {
				icon = R.drawable.netgear;
			} else if (vendor.contains("hewlett")) {
				icon = R.drawable.hp;
			} else if (vendor.contains("dell")) {
				icon = R.drawable.dell;
			} else if (vendor.contains("british telec") || vendor.contains("btwifi")) {
				icon = R.drawable.bt;
			} else if (vendor.contains("draytek")) {
				icon = R.drawable.draytek;
			} else if (vendor.contains("sonicwall")) {
				icon = R.drawable.sonicwall;
			} else if (vendor.contains("thomson")) {
				icon = R.drawable.thomson;
			} else if (vendor.contains("tp-link") || vendor.contains("tplink") || vendor.contains("tp link")) {
				icon = R.drawable.tplink;
			} else if (vendor.contains("huawei")) {
				icon = R.drawable.huawei;
			} else if (vendor.contains("belkin")) {
				icon = R.drawable.belkin;
			} else if (vendor.contains("3com")) {
				icon = R.drawable.m_3com;
			} else if (vendor.contains("plusnet")) {
				icon = R.drawable.id_plusnet;
			} else if (vendor.contains("sky")) {
				icon = R.drawable.id_sky;
			} else if (vendor.startsWith("ee")) {
				icon = R.drawable.id_ee;
			} else if (vendor.startsWith("virgin")) {
				icon = R.drawable.id_virgin;
			}

		}

		return icon;
	}

	public static final int iconForMac(String bssid, String vendor) {
		// Takes the first eight characters of a colon-separated BSSID, so "00:1a:2b:…" becomes
		// "00-1a-2b". Nothing is lower-cased here, so the lookup matches the lower-case keys only
		// when the BSSID is already lower case, as ApCursorReader's %x format produces.
		final String oui = bssid.substring(0, 8).replace(":", "-");

		final String oem = (String) vendors.get(oui);
		int id = iconForVendor(oem);

		// R.drawable.icon also serves as the no-match result, so either a table miss or an
		// unrecognised vendor leads to the fallback.
		if (id == R.drawable.icon) {

			// Fall back to matching on the given name
			id = iconForVendor(vendor);

		}

		return id;
	}

	/**
	 * synchronized together with the started flag, so only the first call starts a loader; later
	 * calls return at once, even while loading is still running.
	 */
	public static final synchronized void init(Context context) {
		if (started) {
			return;
		}
		started = true;
		new Thread(new OuiLoader(context)).start();

	}


}
