/*
 * Turns a list of order records, each a map of string fields, into list-row views that show route,
 * price, description, customer name and avatar, distance and how long ago the order was created.
 * getView picks one of three layouts from the isActive and neworder fields, then fills the same
 * widgets the same way in both branches. Distance comes from distanceOrder applied to the row's
 * two coordinate pairs, and the age comes from parsing createdAt. Tapping an avatar opens a dialog
 * with the full-size image. The data list is read by position on every call.
 */
package driver.outcity;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import me.drakeet.materialdialog.MaterialDialog;

import utils.Url;

public class DriverOutCityActiveAdapter extends BaseAdapter {

	public Activity activity;
	/**
	 * Holds the caller's list reference, so later changes to that list appear on the next getView.
	 * Each map must carry avatar, fullName, fromA, toB, price, description, the four coordinate
	 * keys and createdAt, plus isActive and, for active rows, neworder.
	 */
	public ArrayList<HashMap<String, String>> data;
	public LayoutInflater inflater = null;
	public static int itemCounter = 0;

	/**
	 * Replaced on every avatar tap, so it only ever points at the most recently opened dialog.
	 */
	private MaterialDialog mMaterialDialog = null;

	/**
	 * Set to the view of the latest row drawn with the neworder layout and overwritten by each
	 * later such row.
	 */
	public View itemView = null;

	public DriverOutCityActiveAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {

		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row without an isActive entry makes this null, and the equals call below then throws
		// NullPointerException.
		String isActive = data.get(position).get("isActive");

		View vi = convertView;
		if (isActive.equals("1")) {
			// Only the exact string "true" selects the new-order layout. Any other value,
			// including "false", uses the plain active layout.
			if (data.get(position).get("neworder").equals("true")) {
				vi = inflater.inflate(R.layout.neworder_item, null);
				itemView = vi;
			} else {
				vi = inflater.inflate(R.layout.driver_active_item, null);
			}

			TextView fromA = (TextView) vi.findViewById(R.id.textView13);
			TextView toB = (TextView) vi.findViewById(R.id.textView14);
			TextView price = (TextView) vi.findViewById(R.id.textView15);
			TextView description = (TextView) vi.findViewById(R.id.textView51);
			TextView fullName = (TextView) vi.findViewById(R.id.textView100);
			RoundedImageView avatar = (RoundedImageView) vi
					.findViewById(R.id.imageView25);

			TextView time = (TextView) vi.findViewById(R.id.textView3);
			final ImageView icon = (ImageView) vi.findViewById(R.id.imageView27);
			final TextView distance = (TextView) vi.findViewById(R.id.textView87);

			// The avatar URL is Url.userImageUrl with the row's avatar value appended. The image
			// is scaled and center-cropped to 40x40, and the placeholder is shown while loading or
			// on error.
			Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar")).placeholder(R.drawable.user_photo).resize(40, 40).centerCrop().error(R.drawable.user_photo).into(avatar);
			fullName.setText(data.get(position).get("fullName"));

			fromA.setText(data.get(position).get("fromA"));
			toB.setText(data.get(position).get("toB"));
			price.setText("Цена: " + data.get(position).get("price"));
			description.setText(data.get(position).get("description"));

			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Builds a fresh dialog on each tap. It closes when touched outside and loads
					// the image without resizing.
					mMaterialDialog = new MaterialDialog(activity);
					View view = LayoutInflater.from(activity).inflate(
							R.layout.avatar_show, null);
					mMaterialDialog.setCanceledOnTouchOutside(true);
					mMaterialDialog.setView(view).show();
					ImageView avaImage = (ImageView) view
							.findViewById(R.id.imageView26);
					Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avaImage);

				}
			});

			// parseDouble throws on a missing or non-numeric coordinate. "K" makes distanceOrder
			// return kilometres.
			distance.setText(distanceOrder(
					Double.parseDouble(data.get(position).get("myLatitude")),
					Double.parseDouble(data.get(position).get("myLongitude")),
					Double.parseDouble(data.get(position).get("latitude")),
					Double.parseDouble(data.get(position).get("longitude")), "K"));

			String created_at = data.get(position).get("createdAt");

			long start = 0;

			SimpleDateFormat sdf;
			// Single-letter H, m and s accept both one- and two-digit values, and parsing uses the
			// device's default time zone. On a ParseException, start stays 0, so the age is
			// measured from the epoch.
			try {
				// "H" is the 0-23 hour field.
				sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");

				// shift the parsed timestamp by three hours
				long beijingTime = sdf.parse(created_at).getTime() + (3 * 60 * 60 * 1000);
				start = beijingTime;

			} catch (ParseException e) {
				e.printStackTrace();
			}

			long end = new Date().getTime();

			// With SECOND_IN_MILLIS resolution, spans under a minute are reported in seconds, and
			// a start later than now yields the future "in ..." form.
			String relative_date = DateUtils.getRelativeTimeSpanString(start,
					end, DateUtils.SECOND_IN_MILLIS).toString();

			time.setText(relative_date);
		} else {
			// Rows whose isActive is anything but "1" get this layout, filled with the same fields
			// and tap behaviour as active rows.
			vi = inflater.inflate(R.layout.driver_active_item_fail, null);

			TextView fromA = (TextView) vi.findViewById(R.id.textView13);
			TextView toB = (TextView) vi.findViewById(R.id.textView14);
			TextView price = (TextView) vi.findViewById(R.id.textView15);
			TextView description = (TextView) vi.findViewById(R.id.textView51);
			TextView fullName = (TextView) vi.findViewById(R.id.textView100);
			TextView time = (TextView) vi.findViewById(R.id.textView3);
			final ImageView icon = (ImageView) vi.findViewById(R.id.imageView27);
			final TextView distance = (TextView) vi.findViewById(R.id.textView87);
			final RoundedImageView avatar = (RoundedImageView) vi.findViewById(R.id.imageView25);

			Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar")).placeholder(R.drawable.user_photo).resize(40, 40).centerCrop().error(R.drawable.user_photo).into(avatar);

			fullName.setText(data.get(position).get("fullName"));

			fromA.setText(data.get(position).get("fromA"));
			toB.setText(data.get(position).get("toB"));
			price.setText("Цена: " + data.get(position).get("price"));
			description.setText(data.get(position).get("description"));

			avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mMaterialDialog = new MaterialDialog(activity);
					View view = LayoutInflater.from(activity).inflate(
							R.layout.avatar_show, null);
					mMaterialDialog.setCanceledOnTouchOutside(true);
					mMaterialDialog.setView(view).show();
					ImageView avaImage = (ImageView) view
							.findViewById(R.id.imageView26);
					Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avaImage);

				}
			});

			distance.setText(distanceOrder(
					Double.parseDouble(data.get(position).get("myLatitude")),
					Double.parseDouble(data.get(position).get("myLongitude")),
					Double.parseDouble(data.get(position).get("latitude")),
					Double.parseDouble(data.get(position).get("longitude")), "K"));

			String created_at = data.get(position).get("createdAt");

			long start = 0;

			SimpleDateFormat sdf;
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
				// shift the parsed timestamp by three hours
				long beijingTime = sdf.parse(created_at).getTime() + (3 * 60 * 60 * 1000);
				start = beijingTime;

			} catch (ParseException e) {
				e.printStackTrace();
			}

			long end = new Date().getTime();

			String relative_date = DateUtils.getRelativeTimeSpanString(start,
					end, DateUtils.SECOND_IN_MILLIS).toString();

			time.setText(relative_date);

		}

		return vi;
	}

	/**
	 * Spherical law of cosines in degrees, converted to statute miles (60 nautical miles per
	 * degree times 1.1515). Example: (0,0) to (0,1) gives acos(cos 1°) = 1°, then 60 * 1.1515 =
	 * 69.09 miles, then * 1.609344 = 111.19, returned as "111.19 км".
	 */
	private static String distanceOrder(double lat1, double lon1, double lat2,
			double lon2, String unit) {

		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Clamping at 1 keeps rounding error for identical or very close points from sending acos
		// a value above 1, which would return NaN.
		dist = Math.acos(Math.min(1, dist));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		if (unit == "K") {
			dist = dist * 1.609344;
		} else if (unit == "N") {
			dist = dist * 0.8684;
		}
		// The ".##" pattern keeps at most two decimals and no minimum integer digit, so 0.5
		// formats as ".5". The " км" suffix is appended for every unit.
		DecimalFormat df2 = new DecimalFormat(".##");

		return df2.format(dist) + " км";

	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

}
