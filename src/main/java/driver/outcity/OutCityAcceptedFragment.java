/*
 * Loads the driver's accepted out-of-city orders and shows them in a list. onCreateView inflates
 * the layout, shows the progress bar and POSTs the stored driver id with fixed type and car ids.
 * The callback turns the JSON array reply into string maps for OutCityAcceptedAdapter. A non-empty
 * reply attaches the adapter and shows the list; an empty array, a parse error or a network error
 * hides the list and shows the empty text. The class makes no request other than this single load.
 */
package driver.outcity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import driver.incity.DriverInfoOrderSecondActivity;

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Url;

public class OutCityAcceptedFragment extends Fragment{

    private View view = null;
    private OutCityAcceptedAdapter adapter = null;
    private ArrayList<HashMap<String, String>> list = null;
    private ListView listView = null;
    private Url url = new Url();
    private SharedPreferences prefs = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier creation is detached from its old parent before a fresh one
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
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        listView = (ListView) view.findViewById(R.id.listView2);
        // A fresh list and adapter are made on each view creation, so a recreated view refetches
        // from scratch.
        list = new ArrayList<HashMap<String, String>>();
        adapter = new OutCityAcceptedAdapter(getActivity(), list);
        empty = (TextView) view.findViewById(R.id.textView6);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        // Only the progress bar is visible until the callback picks one of the end states.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);

        // receiverId comes from the stored id, empty if absent, and typeOrderId 2 and needCarId 1
        // are sent as fixed strings. The timeout works out to 216,000,000 ms, i.e. 60 hours.
        Ion.with(getActivity())
                .load(url.getMyOrders())
                .setTimeout(60 * 60 * 60 * 1000)
                .setBodyParameter("receiverId", prefs.getString("id", ""))
                .setBodyParameter("typeOrderId", "2")
                .setBodyParameter("needCarId", "1")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // do stuff with the result or error
                        if (e == null) {
                            Log.e("result my orders incity", result);
                            try {

                                JSONArray res = new JSONArray(result);
                                Log.e("count" , "" + res.length());
                                // Zero elements counts as no orders and goes to the empty-text
                                // branch.
                                if(res.length() > 0) {
                                    for (int i = 0; i < res.length(); i++) {
                                        JSONObject c = res.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();

                                        // createdAt must be present because the adapter splits it
                                        // into date and time; any missing key throws and jumps to
                                        // the catch.
                                        map.put("fromA", c.getString("fromA"));
                                        map.put("toB", c.getString("toB"));
                                        map.put("price", c.getString("price"));
                                        map.put("description", c.getString("description"));
                                        map.put("createdAt", c.getString("createdAt"));
                                        list.add(map);
                                    }
                                    listView.setAdapter(adapter);
                                    progressBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                }
                                    else{
                                    progressBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                }


                            } catch (Exception ex) {
                                // Rows parsed before the failure stay in the list, but the adapter
                                // is never attached, so none of them show.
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


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i_order = new Intent(getActivity(), DriverInfoOrderSecondActivity.class);
            }
        });
        return view;
    }
}
