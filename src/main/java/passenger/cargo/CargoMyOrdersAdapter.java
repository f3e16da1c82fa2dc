/*
 * List adapter for the user's own orders. Each row shows a map's "fromA", "toB" and price with a
 * currency suffix, and splits "createdAt" on spaces into a date text and a time text. Rows come
 * straight from the caller's list.
 */
package passenger.cargo;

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

public class CargoMyOrdersAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater = null;
    public ArrayList<HashMap<String, String>> data;
    public static int c = 0;

    public CargoMyOrdersAdapter(Activity activity, ArrayList<HashMap<String, String>> input) {
        this.activity = activity;
        data = input;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses the recycled row when there is one; otherwise a new one is inflated.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.my_orders_item, null);
        }

        TextView fromA = (TextView)vi.findViewById(R.id.textView17);
        TextView toB = (TextView)vi.findViewById(R.id.textView18);
        TextView price = (TextView)vi.findViewById(R.id.textView19);
        TextView date = (TextView)vi.findViewById(R.id.textView20);
        TextView time = (TextView)vi.findViewById(R.id.textView21);

        fromA.setText(data.get(position).get("fromA"));
        toB.setText(data.get(position).get("toB"));
        // Shows the price with a prefix before it and the "тг" suffix after it.
        price.setText("Цена: "+data.get(position).get("price") + " тг");

        // "createdAt" must be a non-null string of space-separated tokens.
        StringTokenizer token = new StringTokenizer(data.get(position).get("createdAt"), " ");
        String createdDate = "", createdTime ="";

        // Each pass takes two tokens, so the value is read as date-and-time pairs. For "D T", the
        // date text gets D and the time text gets T. If there are more pairs, the last one wins.
        while (token.hasMoreElements()) {
            createdDate = token.nextElement().toString();
            createdTime = token.nextElement().toString();
        }
        // Both texts stay "" when "createdAt" has no tokens.
        date.setText(createdDate);
        time.setText(createdTime);

        return vi;
    }
}
