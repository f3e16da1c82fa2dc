/*
 * Binds each cargo request map from the shared list to an empty_cargo_driver_item row. Each row
 * shows a Picasso-loaded avatar, the name, a labelled price and the upper-cased description, with
 * the route views hidden.
 */
package driver.cargo;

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

public class EmptyCargoAdapter extends BaseAdapter {

    public Activity activity;
    public LayoutInflater inflater = null;
    public static int c = 0;
    /**
     * This is the fragment's own list object with no copy made, so the count and the rows follow
     * its contents after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> data;

    public EmptyCargoAdapter(Activity a, ArrayList<HashMap<String, String>> list) {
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
        // Row ids are positions, so they shift whenever a push inserts a row at index 0.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is; every field below is rebound, so no content from an
        // earlier item remains.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.empty_cargo_driver_item, null);
        }

        RoundedImageView avatar = (RoundedImageView) vi.findViewById(R.id.imageView24);
        TextView title = (TextView) vi.findViewById(R.id.textView85);
        TextView description = (TextView) vi.findViewById(R.id.textView95);
        TextView price = (TextView) vi.findViewById(R.id.textView96);

        TextView from = (TextView) vi.findViewById(R.id.textView13);
        TextView to = (TextView) vi.findViewById(R.id.textView14);
        ImageView direct = (ImageView) vi.findViewById(R.id.imageView2);

        // The image URL is Url.userImageUrl followed by the avatar value. The placeholder shows
        // while the image loads and also replaces a failed load.
        Picasso.with(activity).load(Url.userImageUrl + data.get(position)
                .get("avatar")).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avatar);

        title.setText(data.get(position).get("fullName"));
        price.setText("Цена: " + data.get(position).get("price"));
        // toUpperCase throws if description is absent, so every map must carry one.
        description.setText(data.get(position).get("description").toUpperCase());

        // The from and to labels and the arrow are hidden for every row of this list.
        from.setVisibility(View.GONE);
        to.setVisibility(View.GONE);
        direct.setVisibility(View.GONE);

        return vi;
    }


}
