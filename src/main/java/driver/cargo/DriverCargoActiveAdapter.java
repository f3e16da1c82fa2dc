/*
 * Renders order maps as list rows, choosing among three layouts. When "isActive" is not "1" it
 * uses driver_active_item_fail. When "isActive" is "1", it uses neworder_item if "neworder" is
 * "true", otherwise driver_active_item. Every row gets an avatar loaded by Picasso from
 * Url.userImageUrl plus "avatar", plus name, route, price and description. It also shows the
 * distance from the driver's coordinates to the order's, and the time since "createdAt" as a
 * relative phrase. Tapping the avatar opens a MaterialDialog with the full image. A new row is
 * inflated on each getView call; convertView is not reused.
 */
package driver.cargo;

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

public class DriverCargoActiveAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater = null;
    public ArrayList<HashMap<String, String>> data;
    public static int c = 0;
    /**
     * Holds the most recently opened avatar dialog; each avatar tap replaces it.
     */
    private MaterialDialog mMaterialDialog = null;
    /**
     * Points at the last neworder_item row inflated; rows of the other two layouts never update
     * it.
     */
    public View itemView = null;

    public DriverCargoActiveAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public View getView(int position, View convertView, ViewGroup parent) {

        // Every map needs an "isActive" value, since a null one throws at equals. Any value other
        // than "1", "0" included, selects the fail layout.
        String isActive = data.get(position).get("isActive");
        View rowView = null;
        if(!isActive.equals("1")){
            rowView = inflater.inflate(R.layout.driver_active_item_fail, null);

            TextView fromA = (TextView)rowView.findViewById(R.id.textView13);
            TextView toB = (TextView)rowView.findViewById(R.id.textView14);
            TextView price = (TextView)rowView.findViewById(R.id.textView15);
            TextView description = (TextView)rowView.findViewById(R.id.textView51);
            TextView fullName = (TextView)rowView.findViewById(R.id.textView100);
            TextView time = (TextView)rowView.findViewById(R.id.textView3);
            ImageView icon = (ImageView)rowView.findViewById(R.id.imageView27);
            TextView distance = (TextView)rowView.findViewById(R.id.textView87);
            RoundedImageView avatar = (RoundedImageView)rowView.findViewById(R.id.imageView25);

            // The thumbnail is scaled to 40x40 and center-cropped; user_photo shows while loading
            // and when the load fails.
            Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar"))
                    .placeholder(R.drawable.user_photo)
                    .resize(40, 40)
                    .centerCrop()
                    .error(R.drawable.user_photo)
                    .into(avatar);

            fullName.setText(data.get(position).get("fullName"));
            fromA.setText(data.get(position).get("fromA"));
            toB.setText(data.get(position).get("toB"));
            price.setText("Цена: "+ data.get(position).get("price"));
            description.setText(data.get(position).get("description"));

            // The listener reads data at tap time, so it opens the avatar of whatever map then
            // sits at this position.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog = new MaterialDialog(activity);
                    View view = LayoutInflater.from(activity).inflate(R.layout.avatar_show, null);
                    mMaterialDialog.setCanceledOnTouchOutside(true);
                    mMaterialDialog.setView(view).show();

                    final ImageView avaImage = (ImageView) view.findViewById(R.id.imageView26);
                    // This load has no resize, so the dialog gets the image at its own size.
                    Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar"))
                            .placeholder(R.drawable.user_photo)
                            .error(R.drawable.user_photo)
                            .into(avaImage);
                }
            });

            // The arguments are the driver's latitude and longitude, then the order's. A missing
            // key or non-numeric text makes parseDouble throw and aborts the whole row.
            distance.setText(distanceOrder(Double.parseDouble(data.get(position).get("myLatitude")), Double.parseDouble(data.get(position).get("myLongitude")),
                    Double.parseDouble(data.get(position).get("latitude")), Double.parseDouble(data.get(position).get("longitude")), "K"));

            // If parsing fails, createdAt stays 0 and the relative time is measured from the
            // epoch.
            long createdAt = 0;

            try {
                String strDate = data.get(position).get("createdAt");
                // "H:m:s" accepts one- or two-digit fields, e.g. "9:5:3". The string is read in
                // the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date convertedDate = null;
                convertedDate = sdf.parse(strDate);
                createdAt = convertedDate.getTime();
                // shift the server time by three hours
                createdAt = createdAt + 60*60*1000*3;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date date = new Date();
            long fromCreated = date.getTime();
            // With second resolution the result is a phrase such as "5 minutes ago" for past
            // times.
            CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(createdAt, fromCreated, DateUtils.SECOND_IN_MILLIS);
            String orderTime = relativeDate.toString();
            time.setText(orderTime);

        }else {
            // Active rows must also carry "neworder"; a null value throws at equals.
            if(data.get(position).get("neworder").equals("true")){
                rowView = inflater.inflate(R.layout.neworder_item, null);
                itemView = rowView;

            }else{
                rowView = inflater.inflate(R.layout.driver_active_item, null);
            }

            // All three layouts share these view ids, so the same lookups and filling serve each
            // branch.
            TextView fromA = (TextView)rowView.findViewById(R.id.textView13);
            TextView toB = (TextView)rowView.findViewById(R.id.textView14);
            TextView price = (TextView)rowView.findViewById(R.id.textView15);
            TextView description = (TextView)rowView.findViewById(R.id.textView51);
            TextView fullName = (TextView)rowView.findViewById(R.id.textView100);
            RoundedImageView avatar = (RoundedImageView)rowView.findViewById(R.id.imageView25);
            TextView time = (TextView)rowView.findViewById(R.id.textView3);
            ImageView icon = (ImageView)rowView.findViewById(R.id.imageView27);
            TextView distance = (TextView)rowView.findViewById(R.id.textView87);

            Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar"))
                    .placeholder(R.drawable.user_photo)
                    .resize(40, 40)
                    .centerCrop()
                    .error(R.drawable.user_photo)
                    .into(avatar);

            fullName.setText(data.get(position).get("fullName"));
            fromA.setText(data.get(position).get("fromA"));
            toB.setText(data.get(position).get("toB"));
            price.setText("Цена: "+ data.get(position).get("price"));
            description.setText(data.get(position).get("description"));

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog = new MaterialDialog(activity);
                    View view = LayoutInflater.from(activity).inflate(R.layout.avatar_show, null);
                    mMaterialDialog.setCanceledOnTouchOutside(true);
                    mMaterialDialog.setView(view).show();

                    final ImageView avaImage = (ImageView) view.findViewById(R.id.imageView26);
                    Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar"))
                            .placeholder(R.drawable.user_photo)
                            .error(R.drawable.user_photo)
                            .into(avaImage);
                }
            });

            distance.setText(distanceOrder(Double.parseDouble(data.get(position).get("myLatitude")), Double.parseDouble(data.get(position).get("myLongitude")),
                    Double.parseDouble(data.get(position).get("latitude")), Double.parseDouble(data.get(position).get("longitude")), "K"));

            long createdAt = 0;

            // Parsed and shifted exactly as in the inactive branch, so both row kinds show
            // comparable times.
            try {
                String strDate = data.get(position).get("createdAt");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date convertedDate = null;
                convertedDate = sdf.parse(strDate);
                createdAt = convertedDate.getTime();
                // shift the server time by three hours
                createdAt = createdAt + 60*60*1000*3;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date date = new Date();
            long fromCreated = date.getTime();
            CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(createdAt, fromCreated, DateUtils.SECOND_IN_MILLIS);
            String orderTime = relativeDate.toString();
            time.setText(orderTime);
        }

        return rowView;
    }


    // Great-circle distance between two points; "K" gives kilometres, "N" nautical miles
    private static String distanceOrder(double lat1, double lon1,double lat2, double lon2, String unit) {
        // Longitude difference feeding the spherical law of cosines on the next line, which yields
        // the cosine of the central angle between the points.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Math.min clamps rounding just above 1, as for identical points, which would make acos
        // return NaN.
        dist = Math.acos(Math.min(1, dist));
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles (one per arcminute); times 1.1515 gives
        // statute miles. For example, 1 degree along a meridian gives 69.09 miles, then 111.19 km
        // below.
        dist = dist * 60 * 1.1515;
        // This compares references; the literal "K" passed from getView is the same interned
        // string, so this branch is taken.
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }

        // ".##" keeps at most two decimals and drops a leading zero, so 111.194 becomes "111.19"
        // and 0.5 becomes ".5".
        DecimalFormat df2 = new DecimalFormat(".##");
        return df2.format(dist)+" км";
    }

    /**
     * Converts degrees to radians for the Math trig calls above.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Converts the acos result back to degrees so the per-degree mile factor applies.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
