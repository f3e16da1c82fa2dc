/*
 * Binds accepted out-of-city orders, given as string maps, to rows showing route and price. Each
 * row also shows a date and a time split out of createdAt.
 */
package driver.outcity;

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

public class OutCityAcceptedAdapter extends BaseAdapter{

    public Activity activity = null;
    public LayoutInflater inflater = null;
    public static int count = 0;
    public ArrayList<HashMap<String, String>> data = null;


    public OutCityAcceptedAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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

    /**
     * Reuses a recycled row when given one, else inflates a new one; getItemId is just the
     * position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.driver_accepted_item, null);

        TextView fromA = (TextView)vi.findViewById(R.id.textView17);
        TextView toB = (TextView)vi.findViewById(R.id.textView18);
        TextView price = (TextView)vi.findViewById(R.id.textView19);
        TextView date = (TextView)vi.findViewById(R.id.textView20);
        TextView time = (TextView)vi.findViewById(R.id.textView21);


        fromA.setText(data.get(position).get("fromA"));
        toB.setText(data.get(position).get("toB"));
        // The price is wrapped in a fixed label and currency suffix.
        price.setText("Цена: " + data.get(position).get("price") + " тг");
        // createdAt is split on spaces and read two tokens per pass, the last pair winning, so
        // "<day> <clock>" gives date <day> and time <clock>. The value must be non-null with an
        // even token count, or the tokenizer or nextElement throws.
        StringTokenizer st = new StringTokenizer(data.get(position).get("createdAt")," ");
        String time_ = ""; String date_ ="";
        while (st.hasMoreElements()) {
            date_ = st.nextElement().toString();
            time_ = st.nextElement().toString();
        }

        date.setText(date_);
        time.setText(time_);

        return vi;
    }

}
