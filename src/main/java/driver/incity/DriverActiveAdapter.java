/*
 * Renders active orders and picks a row layout for each item from its flags. Items whose isActive
 * is not "1" use the fail layout; the others use the new-order or the regular layout, depending on
 * neworder. Every branch fills the same fields: an avatar that opens larger in a MaterialDialog
 * when tapped, the name, route, price, description, a kilometre distance and a relative creation
 * time. distanceOrder, deg2rad and rad2deg compute the great-circle distance between the driver's
 * coordinates and the order's.
 */
package driver.incity;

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

public class DriverActiveAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater = null;
    public static int c = 0;
    public ArrayList<HashMap<String, String>> data;
    /**
     * Replaced on each avatar tap, so only the most recent dialog stays referenced here.
     */
    private MaterialDialog mMaterialDialog = null;

    public DriverActiveAdapter(Activity a, ArrayList<HashMap<String, String>> list) {
        activity = a;
        data = list;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the last row inflated with the new-order layout. Each later new-order row overwrites
     * it, and rows built with the other layouts leave it unchanged.
     */
    public View itemView = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every branch below inflates a fresh row and assigns it to vi, so the returned view
        // always matches the current item's flags, never a recycled layout.
        View vi = convertView;

        // An item counts as active only when isActive is exactly "1". A missing key throws here,
        // so every map needs isActive, and active items also need neworder.
        if (data.get(position).get("isActive").equals("1") == false) {

            vi = inflater.inflate(R.layout.driver_active_item_fail, null);

            TextView fromA = (TextView) vi.findViewById(R.id.textView13);
            TextView toB = (TextView) vi.findViewById(R.id.textView14);
            TextView price = (TextView) vi.findViewById(R.id.textView15);
            TextView description = (TextView) vi.findViewById(R.id.textView51);
            TextView fullName = (TextView) vi.findViewById(R.id.textView100);
            TextView time = (TextView) vi.findViewById(R.id.textView3);
            ImageView imageView = (ImageView) vi.findViewById(R.id.imageView27);
            TextView distance = (TextView) vi.findViewById(R.id.textView87);
            RoundedImageView avatar = (RoundedImageView) vi.findViewById(R.id.imageView25);

            // resize(40, 40) with centerCrop gives a square thumbnail; the dialog below loads the
            // same image without resizing.
            Picasso.with(activity).load(Url.userImageUrl + data.get(position)
                    .get("avatar")).placeholder(R.drawable.user_photo).resize(40, 40).centerCrop().error(R.drawable.user_photo).into(avatar);

            fullName.setText(data.get(position).get("fullName"));
            fromA.setText(data.get(position).get("fromA"));
            toB.setText(data.get(position).get("toB"));
            price.setText("Цена: " + data.get(position).get("price"));
            description.setText(data.get(position).get("description"));

            // position is final so that the click, which runs later, still reads this row's
            // avatar.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mMaterialDialog = new MaterialDialog(activity);
                    View view = LayoutInflater
                            .from(activity)
                            .inflate(R.layout.avatar_show,null);

                    // Touching outside the dialog dismisses it.
                    mMaterialDialog
                            .setCanceledOnTouchOutside(true);

                    mMaterialDialog
                            .setView(view)
                            .show();

                    ImageView avaImage = (ImageView)view.findViewById(R.id.imageView26);

                    Picasso.with(activity).load(Url.userImageUrl + data.get(position)
                            .get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avaImage);

                }
            });

            // All four coordinates must parse as doubles; a missing or non-numeric value throws
            // NumberFormatException.
            distance.setText(distanceOrder(
                    Double.parseDouble(data.get(position).get("myLatitude")),
                    Double.parseDouble(data.get(position).get("myLongitude")),
                    Double.parseDouble(data.get(position).get("latitude")),
                    Double.parseDouble(data.get(position).get("longitude")),
                    "K"));

            // If createdAt fails to parse, startDate stays 0, so the span is measured from the
            // epoch.
            long startDate = 0;
            try {
                String dateString = data.get(position).get("createdAt");
                // H is the 0–23 hour field. When parsing, single-letter fields accept both "8" and
                // "08".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date mDate = sdf.parse(dateString);
                // Adding 10,800,000 ms moves the parsed instant three hours later before it is
                // compared with now.
                startDate = mDate.getTime() + 10800000;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A minimum resolution of 1000 ms lets short spans be reported in seconds, for example
            // "30 seconds ago".
            String relativeTime = DateUtils.getRelativeTimeSpanString(startDate, new Date().getTime(), 1000).toString();

            time.setText(relativeTime);

        } else {
            // neworder must be exactly "true" to pick the new-order layout; any other value gets
            // the regular layout, and a missing key throws.
            if (data.get(position).get("neworder").equals("true")) {
                vi = inflater.inflate(R.layout.neworder_item, null);
                itemView = vi;
            } else
                vi = inflater.inflate(R.layout.driver_active_item, null);


            TextView fromA = (TextView) vi.findViewById(R.id.textView13);
            TextView toB = (TextView) vi.findViewById(R.id.textView14);
            TextView price = (TextView) vi.findViewById(R.id.textView15);
            TextView description = (TextView) vi.findViewById(R.id.textView51);
            TextView fullName = (TextView) vi.findViewById(R.id.textView100);
            RoundedImageView avatar = (RoundedImageView) vi.findViewById(R.id.imageView25);
            TextView time = (TextView) vi.findViewById(R.id.textView3);
            ImageView imageView = (ImageView) vi.findViewById(R.id.imageView27);
            TextView distance = (TextView) vi.findViewById(R.id.textView87);

            Picasso.with(activity).load(Url.userImageUrl + data.get(position)
                    .get("avatar")).placeholder(R.drawable.user_photo).resize(40, 40).centerCrop().error(R.drawable.user_photo).into(avatar);

            fullName.setText(data.get(position).get("fullName"));
            fromA.setText(data.get(position).get("fromA"));
            toB.setText(data.get(position).get("toB"));
            price.setText("Цена: " + data.get(position).get("price"));
            description.setText(data.get(position).get("description"));

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mMaterialDialog = new MaterialDialog(activity);
                    View view = LayoutInflater
                            .from(activity)
                            .inflate(R.layout.avatar_show,null);

                    mMaterialDialog
                            .setCanceledOnTouchOutside(true);

                    mMaterialDialog
                            .setView(view)
                            .show();

                    ImageView avaImage = (ImageView)view.findViewById(R.id.imageView26);

                    Picasso.with(activity).load(Url.userImageUrl + data.get(position)
                            .get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avaImage);

                }
            });

            distance.setText(distanceOrder(
                    Double.parseDouble(data.get(position).get("myLatitude")),
                    Double.parseDouble(data.get(position).get("myLongitude")),
                    Double.parseDouble(data.get(position).get("latitude")),
                    Double.parseDouble(data.get(position).get("longitude")),
                    "K"));

            long startDate = 0;
            try {
                String dateString = data.get(position).get("createdAt");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
                Date mDate = sdf.parse(dateString);
                startDate = mDate.getTime() + 10800000;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            String relativeTime = DateUtils.getRelativeTimeSpanString(startDate, new Date().getTime(), 1000).toString();

            time.setText(relativeTime);

        }

        return vi;
    }

    /**
     * Uses the spherical law of cosines: dist starts as the cosine of the central angle, becomes
     * an angle in degrees, and is multiplied by 60 × 1.1515 to give miles, which the unit then
     * scales. Example: two points on one meridian one degree apart give 1°, then 69.09 miles, then
     * 111.19 km, shown as "111.19 км".
     */
    private static String distanceOrder(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        // Identical or very close points can round the cosine to just above 1, where acos returns
        // NaN, so it is capped at 1.
        dist = Math.acos(Math.min(1, dist));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        // The only caller passes the literal "K". Literals with the same text are the same
        // interned object, so this reference comparison matches and the result is in kilometres. A
        // unit other than "K" or "N" leaves miles.
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }

        // The ".##" pattern keeps at most two decimals and requires no integer digit, so 111.189
        // formats as "111.19" and 0.5 as ".5".
        DecimalFormat df2 = new DecimalFormat(".##");

        return (df2.format(dist) + " км");

    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}
