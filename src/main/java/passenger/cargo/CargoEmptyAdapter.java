/*
 * List adapter for open cargo requests. Each row is one map from the shared list. The adapter
 * shows the poster's avatar, name with the "+7" prefix added to the phone number, price and
 * description in upper case, and hides the route widgets. The list is the caller's own object, so
 * changes to it show after notifyDataSetChanged.
 */
package passenger.cargo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import utils.Url;

public class CargoEmptyAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater = null;
    public ArrayList<HashMap<String, String>> data;
    public static int c = 0;

    public CargoEmptyAdapter(Activity activity, ArrayList<HashMap<String, String>> input) {
        this.activity = activity;
        // Stores the caller's list itself, not a copy; the fragment adds rows to it directly.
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
        // A recycled row from the ListView is reused. Only a null convertView causes a new
        // inflation.
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.empty_cargo_driver_item, null);
        }

        RoundedImageView avatar = (RoundedImageView)vi.findViewById(R.id.imageView24);

        TextView title = (TextView)vi.findViewById(R.id.textView85);
        TextView description = (TextView)vi.findViewById(R.id.textView95);
        TextView price = (TextView)vi.findViewById(R.id.textView96);

        TextView from = (TextView)vi.findViewById(R.id.textView13);
        TextView to = (TextView)vi.findViewById(R.id.textView14);
        ImageView direct = (ImageView)vi.findViewById(R.id.imageView2);

        // The avatar URL is the base user-image URL followed by the map's "avatar" value. The
        // placeholder image shows while loading and also when loading fails.
        Picasso.with(activity).load(Url.userImageUrl + data.get(position).get("avatar"))
                .placeholder(R.drawable.user_photo).error(R.drawable.user_photo)
                .into(avatar);

        // The phone number is stored without its country code, so "+7" is added here and in the
        // dialer intent.
        title.setText(data.get(position).get("fullName") + " +7" + data.get(position).get("phoneNumber"));
        price.setText("Цена: " +data.get(position).get("price"));
        // The description must be non-null, because toUpperCase is called on it directly.
        description.setText(data.get(position).get("description").toUpperCase());

        // This layout also has from, to and direction views. Cargo requests have no route, so
        // these are always hidden.
        from.setVisibility(View.GONE);
        to.setVisibility(View.GONE);
        direct.setVisibility(View.GONE);
        return vi;
    }
}
