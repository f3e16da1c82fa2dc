/*
 * Binds the user's order maps to my_orders_item rows showing start and destination, the price with
 * a "тг" suffix, and createdAt split into separate date and time views. Positions serve as item
 * ids.
 */
package passenger.outcity;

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

public class OutcityMyOrdersAdapter extends BaseAdapter {

	public LayoutInflater inflater = null;
	public ArrayList<HashMap<String, String>> data = null;
	public Activity activity = null;

	public OutcityMyOrdersAdapter(Activity context,
			ArrayList<HashMap<String, String>> data) {
		activity = context;
		this.data = data;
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

	public static int c = 0;

	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered, and all five fields are
		// rewritten on every call.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.my_orders_item, null);

		TextView fromA = (TextView) vi.findViewById(R.id.textView17);
		TextView toB = (TextView) vi.findViewById(R.id.textView18);
		TextView price = (TextView) vi.findViewById(R.id.textView19);
		TextView date = (TextView) vi.findViewById(R.id.textView20);
		TextView time = (TextView) vi.findViewById(R.id.textView21);
		
		fromA.setText(data.get(position).get("fromA"));
		toB.setText(data.get(position).get("toB"));
		price.setText("Цена: " + data.get(position).get("price") + " тг");
		
		// "createdAt" holds a date and a time separated by a space
		StringTokenizer token = new StringTokenizer(data.get(position).get("createdAt"), " ");
		
		String createdDate = "";
		String createdTime = "";
		 
		// Tokens are taken in pairs, so "D T" puts D in the date view and T in the time view. With
		// more pairs the last pair wins, and an empty value leaves both blank. An odd token count
		// makes the second nextElement throw NoSuchElementException.
		while(token.hasMoreElements()){
			createdDate = token.nextElement()+ "";
			createdTime = token.nextElement()+ "";
		}
		
		date.setText(createdDate);
		time.setText(createdTime);
		
		return vi;
	}
}
