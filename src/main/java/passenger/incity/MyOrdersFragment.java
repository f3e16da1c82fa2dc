/*
 * Each onCreateView inflates the list layout, shows only the progress bar and posts createrId,
 * typeOrderId and needCarId to the my-orders URL. The callback turns the returned JSON array into
 * one map per order, fills the list the adapter was built on, then shows either the list or the
 * empty text. Subclasses change the two protected fields in their constructors and override
 * createAdapter; both must be set before the view is created.
 */
package passenger.incity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Url;

/**
 * Lists the passenger's own city orders, loaded once per view creation. The intercity and cargo
 * lists change the order kind and the adapter.
 */
public class MyOrdersFragment extends Fragment {

    /**
     * Sent as body parameters; subclass constructors overwrite these defaults.
     */
    protected String typeOrderId = "1";
    protected String needCarId = "1";

    /**
     * Kept across onCreateView calls so that an earlier view can be detached before a new one is
     * inflated.
     */
    private View view = null;
    private ArrayList<HashMap<String, String>> list = null;
    private ListView listView = null;
    private Url url = new Url();
    private SharedPreferences prefs = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;

    /**
     * Gets the very list the callback fills later, so the adapter must read that list rather than
     * copy it.
     */
    protected BaseAdapter createAdapter(ArrayList<HashMap<String, String>> list) {
        return new MyOrdersAdapter(getActivity(), list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view still attached from an earlier call is removed from its parent before the new one
        // is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.driver_accepted, container, false);
        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }

        prefs = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE);
        listView = (ListView) view.findViewById(R.id.listView2);
        // A new list on every view creation, so rows from an earlier load are not carried over.
        list = new ArrayList<HashMap<String, String>>();
        final BaseAdapter adapter = createAdapter(list);
        empty = (TextView) view.findViewById(R.id.textView6);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);

        // Loading state: only the progress bar shows until the callback picks the list or the
        // empty text.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);

        // The timeout is 60*60*60*1000 = 216,000,000 ms, that is 60 hours, which still fits in an
        // int.
        Ion.with(getActivity()).load(url.getAllMyOrders())
                .setTimeout(60 * 60 * 60 * 1000)
                .setBodyParameter("createrId", prefs.getString("id", ""))
                .setBodyParameter("typeOrderId", typeOrderId)
                .setBodyParameter("needCarId", needCarId)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                // Each element must have id, fromA, toB, price and createdAt. A
                                // missing key or a non-array reply throws and is handled by the
                                // catch below.
                                JSONArray jsonArray = new JSONArray(result);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("id", jsonObject.getString("id"));
                                        map.put("fromA", jsonObject.getString("fromA"));
                                        map.put("toB", jsonObject.getString("toB"));
                                        map.put("price", jsonObject.getString("price"));
                                        map.put("createdAt", jsonObject.getString("createdAt"));
                                        list.add(map);
                                    }
                                    // The adapter is attached only after all rows are added, so
                                    // the list shows the complete set at once.
                                    listView.setAdapter(adapter);
                                    progressBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                progressBar.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Log.e("error", e.toString());
                            progressBar.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Returns before the request completes; the callback updates this view later.
        return view;
    }
}
