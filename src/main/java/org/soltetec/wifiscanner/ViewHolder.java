/*
 * Holds a row view with its icon and three text views; position starts at -1 until set.
 */
package org.soltetec.wifiscanner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A pretty basic view holder
 */
final class ViewHolder {

	View rowView;

	ImageView iconView;

	TextView titleView;

	TextView subtitleView;

	TextView detailView;

	int position = -1;

}
