/*
 * Binds order rows, each a string map, to the empty_cargo_driver_item layout for a ListView. Every
 * row shows the creator's name, the description in upper case, the price, and the from and to
 * addresses. The avatar is loaded with Picasso from Url.userImageUrl followed by the row's avatar
 * value.
 */
package driver.outcity;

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

public class EmptyOutCityAdapter extends BaseAdapter {
	public Activity activity;
	/**
	 * Rows are read from this list on every call, so changes made by the list's owner appear after
	 * notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, String>> data;
	public LayoutInflater inflater = null;
	public static int c = 0;

	public EmptyOutCityAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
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
		// The position doubles as the id, so ids are not stable when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row view is reused; a new one is inflated only when none is supplied.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.empty_cargo_driver_item, null);
		}
		RoundedImageView avatar = (RoundedImageView) vi.findViewById(R.id.imageView24);
		TextView title = (TextView) vi.findViewById(R.id.textView85);
		TextView description = (TextView) vi.findViewById(R.id.textView95);
		TextView price = (TextView) vi.findViewById(R.id.textView96);
		TextView from = (TextView) vi.findViewById(R.id.textView13);
		TextView to = (TextView) vi.findViewById(R.id.textView14);
		// The placeholder shows while the image loads, and the same picture stays if loading
		// fails.
		Picasso.with(activity).load(Url.userImageUrl+data.get(position).get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avatar);
		title.setText(data.get(position).get("fullName"));
		price.setText("Цена: "+data.get(position).get("price"));
		description.setText(data.get(position).get("description").toUpperCase());
		from.setText(data.get(position).get("fromA"));
		to.setText(data.get(position).get("toB"));

		return vi;
	}
}
