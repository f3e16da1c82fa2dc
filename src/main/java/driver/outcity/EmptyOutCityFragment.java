/*
 * Shows car requests loaded for the driver's region and keeps the list current from pushed
 * requests. onCreateView inflates the layout, builds the adapter over a list of string maps and
 * starts getOrders, which POSTs the stored region id and fills the list from the JSON array reply.
 * While the fragment is resumed, a local broadcast receiver passes each pushed request to
 * getPushOrder, which inserts it at the top unless a row with the same request id is already
 * there. Three helpers switch between the progress bar, the empty text and the list, and a button
 * opens RequestOutCityActivity to create a request.
 */
package driver.outcity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import driver.incity.DriverInfoOrderFirstActivity;

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Url;

public class EmptyOutCityFragment extends Fragment {

    private View view = null;
    private EmptyOutCityAdapter adapter = null;
    private ArrayList<HashMap<String, String>> list = null;
    private ListView listView = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;
    private Url url = new Url();
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;
    private Button requestSend = null;
    private BroadcastReceiver myReceiverOrder = null;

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
            view = inflater.inflate(R.layout.empty_cargo, container, false);
        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }
        editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
        // regionId read from this file scopes the request load in getOrders.
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        requestSend = (Button) view.findViewById(R.id.button14);
        listView = (ListView) view.findViewById(R.id.listView4);
        empty = (TextView) view.findViewById(R.id.textView84);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar6);
        list = new ArrayList<HashMap<String, String>>();

        // The adapter starts out unattached; it is set on the list only after a load parses fully
        // or when the first push arrives.
        adapter = new EmptyOutCityAdapter(getActivity(), list);
        // getOrders uses prefs, the list and the three status views, so it must run after they are
        // assigned above.
        getOrders();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i_order = new Intent(getActivity(), DriverInfoOrderFirstActivity.class);
            }
        });

        requestSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i_request = new Intent(getActivity(), RequestOutCityActivity.class);
                startActivity(i_request);
            }
        });

        // Built here but registered only in onResume and unregistered in onPause, so pushes are
        // handled only while the fragment is resumed; the action check repeats the filter's
        // action.
        myReceiverOrder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("pushcarrequest"))
                    getPushOrder(intent);
            }
        };
        return view;
    }

    /**
     * Adds a pushed request unless a listed row has the same request_id, found by a linear scan.
     */
    private void getPushOrder(Intent intent){

        boolean flag = false;

        for(int i = 0; i < list.size(); i++){
            if(list.get(i).get("request_id").equals(intent.getStringExtra("carRequestId"))){
                flag = true;
                break;
            }
        }

        if(flag == false){

            // Intent extras are renamed to the keys the load uses, e.g. carRequestId becomes
            // request_id; pushed rows also carry createdAt, which loaded rows lack.
            HashMap<String, String> mapResult = new HashMap<String, String>();
            mapResult.put("request_id", intent.getStringExtra("carRequestId"));
            mapResult.put("user_id", intent.getStringExtra("createrId"));
            mapResult.put("fromA", intent.getStringExtra("fromA"));
            mapResult.put("toB", intent.getStringExtra("toB"));
            mapResult.put("price", intent.getStringExtra("price"));
            mapResult.put("description", intent.getStringExtra("description"));
            mapResult.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
            mapResult.put("avatar", intent.getStringExtra("createrAvatar"));
            mapResult.put("fullName", intent.getStringExtra("createrFullName"));
            mapResult.put("createdAt", intent.getStringExtra("createdAt"));
            // Below ten rows the list grows by one; at ten or more the last row is dropped first,
            // so the size stays put. Example: with ten rows the row at index 9 goes and the new
            // one becomes index 0, still ten; a loaded list of twelve stays at twelve.
            if (list.size() < 10){

                list.add(0, mapResult);


            } else{

                list.remove(list.size() - 1);
                list.add(0, mapResult);

            }

            // A list whose load failed shows from the first pushed request.
            if (listView.getAdapter() == null) listView.setAdapter(adapter);
            // Forces the list visible even if the load had shown the empty text; the progress bar
            // is left as it is.
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * POSTs regionId, an empty string if none is stored, and appends one row per array element in
     * reply order.
     */
    private void getOrders() {

        showProgress();
        // The timeout is 60*60*60*1000 = 216,000,000 ms, i.e. 60 hours, which still fits in an
        // int.
        Ion.with(getActivity())
                .load(url.getCarRequests())
                .setTimeout(60 * 60 * 60 * 1000)
                .setBodyParameter("regionId", prefs.getString("regionId", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // do stuff with the result or error
                        if (e == null) {
                            Log.e("car requests", result);
                            try {

                                JSONArray order_requests = new JSONArray(result);
                                for (int i = 0; i < order_requests.length(); i++) {
                                    JSONObject c = order_requests.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();

                                    // getString throws if any key is missing, which ends parsing;
                                    // rows added before that stay in the list.
                                    map.put("request_id", c.getString("request_id"));
                                    map.put("fromA", c.getString("fromA"));
                                    map.put("toB", c.getString("toB"));
                                    map.put("description", c.getString("description"));
                                    map.put("price", c.getString("price"));
                                    map.put("avatar", c.getString("avatar"));
                                    map.put("phoneNumber", c.getString("phoneNumber"));
                                    map.put("fullName", c.getString("fullName"));
                                    map.put("user_id", c.getString("user_id"));
                                    list.add(map);
                                }
                                // The adapter is attached here after every row parses. If a parse
                                // error is caught, the first push attaches it.
                                listView.setAdapter(adapter);
                                hideProgress();
                            } catch (Exception ex) {
                                Log.e("exception", ex.toString());
                            }




                            // Runs after both success and a caught parse error, so the list view
                            // is shown either way; an empty array shows an empty list, not the
                            // empty text.
                            hideProgress();
                        } else {
                            Log.e("error", e.toString());
                            // Only a transport error reaches the empty-text state.
                            showEmpty();
                        }

                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each helper sets all three status views; showProgress hides the list until the load returns.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; the receiver built in onCreateView is reused
        // across resumes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiverOrder, new IntentFilter("pushcarrequest"));
        Log.e("Life cycle", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);
        Log.e("Life cycle", "onPause");
    }
}
