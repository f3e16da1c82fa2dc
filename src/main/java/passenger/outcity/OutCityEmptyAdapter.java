/*
 * Binds each request map in the shared list to an empty_cargo_driver_item row showing the avatar,
 * name with phone, price, upper-cased description and the two route points. The list is held by
 * reference, so rows the owner adds to it appear after notifyDataSetChanged, and each row's
 * position doubles as its item id.
 */
package passenger.outcity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import utils.Url;

public class OutCityEmptyAdapter extends BaseAdapter {

	public LayoutInflater inflater = null;
	public ArrayList<HashMap<String, String>> data = null;
	public Activity activity = null;

	public OutCityEmptyAdapter(Activity context,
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

		// A row is inflated only when no recycled view is offered, and every field below is set
		// again on each call because a reused view still shows the previous row's values.
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.empty_cargo_driver_item, null);

		RoundedImageView imageView = (RoundedImageView) vi.findViewById(R.id.imageView24);
		TextView fullName = (TextView) vi.findViewById(R.id.textView85);
		TextView description = (TextView) vi.findViewById(R.id.textView95);
		TextView price = (TextView) vi.findViewById(R.id.textView96);
		TextView fromA = (TextView) vi.findViewById(R.id.textView13);
		TextView toB = (TextView) vi.findViewById(R.id.textView14);

		// The avatar key is appended to the image base URL, and the user_photo drawable shows both
		// while loading and when the load fails.
		Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(imageView);
		fullName.setText(data.get(position).get("fullName") + " +7" +  data.get(position).get("phoneNumber"));
		price.setText("Цена: " + data.get(position).get("price"));
		// Each row needs a non-null description, since it is upper-cased here.
		description.setText(data.get(position).get("description").toUpperCase());
		fromA.setText(data.get(position).get("fromA"));
		toB.setText(data.get(position).get("toB"));

		return vi;
	}
}
