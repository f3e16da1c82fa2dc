/*
 * Binds accepted-order maps to driver_accepted_item rows. It shows fromA, toB and the price with a
 * label and currency suffix, and splits createdAt into separate date and time labels.
 */
package driver.incity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import kz.talrolor.shymdriver.R;

public class DriverAcceptedAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater = null;
    public static int c = 0;
    /**
     * This is the fragment's list object itself, so getCount follows its contents.
     */
    public ArrayList<HashMap<String, String>> data;

    public DriverAcceptedAdapter(Activity a, ArrayList<HashMap<String, String>> list) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused when given; all five labels are rewritten on every call.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.driver_accepted_item, null);
        }

        TextView fromA = (TextView)vi.findViewById(R.id.textView17);
        TextView toB = (TextView)vi.findViewById(R.id.textView18);
        TextView price = (TextView)vi.findViewById(R.id.textView19);
        TextView date = (TextView)vi.findViewById(R.id.textView20);
        TextView time = (TextView)vi.findViewById(R.id.textView21);

        fromA.setText(data.get(position).get("fromA"));
        toB.setText(data.get(position).get("toB"));
        // Example: a price of 500 shows as "Цена: 500 тг".
        price.setText("Цена: " + data.get(position).get("price") + " тг");

        // createdAt is split on spaces and read two tokens at a time. A value "D T" gives date D
        // and time T; if there are more pairs, the last pair wins, and an empty value leaves both
        // labels empty.
        StringTokenizer token = new StringTokenizer(data.get(position).get("createdAt"), " ");
        String createdDate = "";
        String createdTime = "";
        while (token.hasMoreElements()) {
            createdDate = token.nextElement().toString();
            createdTime = token.nextElement().toString();
        }
        date.setText(createdDate);
        time.setText(createdTime);

        return vi;
    }

}
