/*
 * Feeds a list of Wi-Fi scan results to a ListView, one row per ScanResult with the SSID, a line
 * of BSSID, signal level and frequency, the capabilities string and an icon chosen from BSSID and
 * SSID. Rows are recycled through a ViewHolder kept in the view tag, so the child views are looked
 * up once per inflated row. Each row is tinted by the strongest security keyword in its
 * capabilities. setResults swaps in a whole new list and asks the list view to redraw.
 */
package org.soltetec.wifiscanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display results in the ListView
 */
public final class ScanResultAdapter extends BaseAdapter {

  /**
   * List of scan results to present.
   */
  private List results = new ArrayList();

  private float density = 1f;

  private LayoutInflater inflater;

  private Context context;

  private Resources resources;

  /**
   * Construct a new adapter for Wifi scan results
   * @param context The context to use
   */
  public ScanResultAdapter(final Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.density = context.getResources().getDisplayMetrics().density;
    resources = context.getResources();
  }

  /**
   * Set the list of results to be used by this adapter
   * @param results The new list
   */
  public final void setResults(final List results) {
    // The caller's list is kept by reference, not copied, and every element must be a ScanResult
    // because getView casts it.
    this.results = results;
    notifyDataSetChanged();
  }

  @Override
  public final int getCount() {
    return results.size();
  }

  @Override
  public final Object getItem(final int position) {
    return results.get(position);
  }

  @Override
  public final long getItemId(final int position) {
    // The position doubles as the id, so ids do not follow an item when setResults replaces the
    // list.
    return position;
  }

  @Override
  public final View getView(final int position, View convertView, final ViewGroup parent) {

    ViewHolder holder;

    // A null convertView means there is no recycled row, so one is inflated and its views are
    // cached in a new holder.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.adapterlayout, null);

      holder = new ViewHolder();
      holder.titleView = (TextView) convertView
          .findViewById(R.id.afirstLine);
      holder.subtitleView = (TextView) convertView
          .findViewById(R.id.asecondLine);
      holder.detailView = (TextView) convertView
          .findViewById(R.id.athirdLine);
      holder.iconView = (ImageView) convertView
          .findViewById(R.id.aicon);
      holder.rowView = convertView;
      convertView.setTag(holder);
      holder.rowView.setOnClickListener(new EmptyClickListener(this));
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Throws ClassCastException if the list holds anything other than a ScanResult.
    final ScanResult result = (ScanResult) results.get(position);

    synchronized (holder) {

      holder.position = position;

      holder.titleView.setText(result.SSID);
      holder.subtitleView.setText(result.BSSID + "  " +
          result.level + "dBm  " +
          result.frequency + "MHz");
      holder.detailView.setText(result.capabilities);
      holder.iconView.setImageResource(VendorIcons.iconForMac(result.BSSID, result.SSID));

      // The order matters because any string containing "wpa2" also contains "wpa":
      // "[WPA2-PSK-CCMP][ESS]" gives red, "[WPA-PSK-TKIP]" orange, "[WEP]" yellow and "[ESS]"
      // falls through to transparent.
      if (result.capabilities.toLowerCase().contains("wpa2")) {
        holder.rowView.setBackgroundColor(Color.argb(130, 255, 0, 0));
      } else if (result.capabilities.toLowerCase().contains("wpa")) {
        holder.rowView.setBackgroundColor(Color.argb(130, 255, 150, 0));
      } else if (result.capabilities.toLowerCase().contains("wep")) {
        holder.rowView.setBackgroundColor(Color.argb(130, 255, 200, 0));
      } else {
        // A recycled row keeps its old background, so an open network must reset it explicitly.
        holder.rowView.setBackgroundColor(Color.argb(0, 0, 0, 0));
      }

    }

    return convertView;
  }

}
