/*
 * Binds a list of string maps to ListView rows built from driver_accepted_item, showing origin,
 * destination, price, and a date and time taken from "createdAt". getView reuses the recycled row
 * when one is given, otherwise inflates a new one, then fills its five text views from the map at
 * that position. The list is kept by reference, so entries added to it later show on the next
 * redraw.
 */
package driver.cargo;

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

public class CargoAcceptedAdapter extends BaseAdapter {
    public Activity activity;
    public LayoutInflater inflater=null;
    public ArrayList<HashMap<String,String>> data;
    public static int c=0;


    public CargoAcceptedAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The row index doubles as the id, so ids follow list order rather than any server identifier.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.driver_accepted_item, null);

        TextView fromA = (TextView)vi.findViewById(R.id.textView17);
        TextView toB = (TextView)vi.findViewById(R.id.textView18);
        TextView price = (TextView)vi.findViewById(R.id.textView19);
        TextView date = (TextView)vi.findViewById(R.id.textView20);
        TextView time = (TextView)vi.findViewById(R.id.textView21);

        fromA.setText(data.get(position).get("fromA"));
        toB.setText(data.get(position).get("toB"));
        price.setText("Цена: "+ data.get(position).get("price")+" тг");

        // "createdAt" is "date time"; split it into its two parts
        String st = data.get(position).get("createdAt");
        // Each loop pass consumes two tokens: for "yyyy-MM-dd HH:mm:ss" the date part goes to
        // dateValue and the time part to timeValue. With more than two tokens the last pair wins.
        // With an odd count, the second nextElement throws NoSuchElementException.
        StringTokenizer token=new StringTokenizer(st," ");
        String dateValue ="", timeValue ="";
        while (token.hasMoreElements()){
            dateValue =  token.nextElement().toString();
            timeValue =  token.nextElement().toString();

        }
        date.setText(dateValue);
        time.setText(timeValue);
        return vi;
    }
}
