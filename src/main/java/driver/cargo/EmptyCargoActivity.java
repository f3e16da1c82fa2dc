/*
 * Shows a region's open cargo requests as a list. onCreateView inflates the layout, posts the
 * stored region id to the truck-requests URL and, when the asynchronous reply arrives, fills a
 * list of string maps that it shares with EmptyCargoAdapter. It then shows either the list or the
 * empty text in place of the progress bar. A BroadcastReceiver built in onCreateView is registered
 * in onResume and unregistered in onPause. While the fragment is resumed, local "pushtruckrequest"
 * broadcasts reach getPushOrder, which puts requests not already listed at the top.
 */
package driver.cargo;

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
import android.widget.Button;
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

public class EmptyCargoActivity extends Fragment {

    private Button requestSend = null;
    private ListView listView = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;

    private View view = null;

    private Url url = new Url();

    private EmptyCargoAdapter adapter = null;
    /**
     * Each row map holds request_id, fullName, phoneNumber, description, price, avatar and
     * user_id. The adapter holds this same list object, so adding to it and then calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private ArrayList<HashMap<String, String>> list = null;

    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;

    /**
     * Created in onCreateView and attached to LocalBroadcastManager only between onResume and
     * onPause.
     */
    private BroadcastReceiver myReceiverOrder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view kept from an earlier onCreateView is detached from its old parent; the field is
        // then replaced by the fresh inflation below.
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

        editor = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE).edit();
        // regionId falls back to "16" when none has been stored.
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE);

        requestSend = (Button) view.findViewById(R.id.button14);

        listView = (ListView) view.findViewById(R.id.listView4);

        empty = (TextView) view.findViewById(R.id.textView84);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar6);

        list = new ArrayList<HashMap<String, String>>();
        adapter = new EmptyCargoAdapter(getActivity(), list);

        // Until the reply arrives, only the progress bar is visible.
        listView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The timeout is 60*60*60*1000 = 216,000,000 ms, which is 60 hours.
        Ion.with(getActivity()).load(url.getTruckRequests())
                .setTimeout(60 * 60 * 60 * 1000)
                .setBodyParameter("regionId", prefs.getString("regionId", "16"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null exception means the request completed and result holds the
                        // response body.
                        if (e == null) {
                            Log.e("truck requests", result);
                            try {
                                // Any JSON error, including a key missing from a single element,
                                // jumps to the catch below, which shows the empty text.
                                JSONArray jsonArray = new JSONArray(result);
                                // An empty array shows the empty text, and in that case the
                                // adapter stays unattached.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("request_id", jsonObject.getString("request_id"));
                                        map.put("fullName", jsonObject.getString("fullName"));
                                        map.put("phoneNumber", jsonObject.getString("phoneNumber"));
                                        map.put("description", jsonObject.getString("description"));
                                        map.put("price", jsonObject.getString("price"));
                                        map.put("avatar", jsonObject.getString("avatar"));
                                        map.put("user_id", jsonObject.getString("user_id"));
                                        list.add(map);
                                    }
                                    listView.setAdapter(adapter);
                                    listView.setVisibility(View.VISIBLE);
                                    empty.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                } else {
                                    listView.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                Log.e("ex", ex.toString());
                                listView.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            Log.e("error", e.toString());
                            listView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

        // onResume does not reload the list, so after returning from RequestCargoActivity the
        // entries change only through pushes.
        requestSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestCargoActivity.class);
                startActivity(intent);
            }
        });

        myReceiverOrder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The IntentFilter already limits the action; this check repeats it before handing
                // the intent on.
                if (intent.getAction().equals("pushtruckrequest")) {
                    getPushOrder(intent);
                }
            }
        };

        return view;
    }


    /**
     * Adds one pushed truck request unless a row with the same request_id is already listed. The
     * extras are renamed to the list's keys; for example, createrId becomes user_id and
     * createrFullName becomes fullName.
     */
    private void getPushOrder(Intent intent) {
        boolean flag = false;
        // Linear scan for a duplicate. A push without truckRequestId yields null, which
        // String.equals never matches, so such a push is always added.
        for (int i=0;i<list.size();i++) {
            if (list.get(i).get("request_id").equals(intent.getStringExtra("truckRequestId"))) {
                flag = true;
                break;
            }
        }

        if (flag == false) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("request_id", intent.getStringExtra("truckRequestId"));
            map.put("user_id", intent.getStringExtra("createrId"));
            map.put("price", intent.getStringExtra("price"));
            map.put("description", intent.getStringExtra("description"));
            map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
            map.put("avatar", intent.getStringExtra("createrAvatar"));
            map.put("fullName", intent.getStringExtra("createrFullName"));
            // Index 0 puts the newest push first.
            list.add(0, map);
            // A region that had no requests shows its list from the first pushed one.
            if (listView.getAdapter() == null) listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            // The adapter reads the shared list directly, so this redraw is all that is needed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes sent while the fragment is paused are not received, because the receiver is
        // removed in onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiverOrder,
                new IntentFilter("pushtruckrequest"));

        Log.e("Life cycle", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);

        Log.e("Life cycle", "onPause");
    }

}
