/*
 * Lists open cargo (truck) requests for the user's region. onCreateView posts the region id to the
 * truck-requests endpoint. The callback parses the JSON array into maps in a list that it shares
 * with CargoEmptyAdapter, then switches between the progress bar, the list and the empty text.
 * Tapping a row opens a confirm dialog that can start a phone call to the poster. A local
 * broadcast receiver, registered only between onResume and onPause, adds pushed requests to the
 * top of the same list unless their id is already present.
 */
package passenger.cargo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Url;

public class CargoEmptyDriverFragment extends Fragment {

    private ListView listView = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;

    private View view = null;
    private Url url = new Url();
    private CargoEmptyAdapter adapter = null;
    /**
     * The same list object is passed to the adapter, so additions here and in getPushOrder show on
     * screen after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> list = null;
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;
    /**
     * Rebuilt on each row tap; it is held only until the dialog is shown.
     */
    private AlertDialog.Builder ad = null;
    /**
     * Created in onCreateView and registered or unregistered in the lifecycle callbacks, so
     * onCreateView must run before onResume uses it.
     */
    private BroadcastReceiver myReceiverOrder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches any earlier view from its parent. Unlike the order form, this fragment then
        // inflates a fresh view on every call.
        if(view!=null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent!=null)
                parent.removeView(view);
        }

        try {
            view = inflater.inflate(R.layout.passanger_empty_outcity, container, false);

        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }

        editor = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE).edit();
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE);
        listView = (ListView)view.findViewById(R.id.listView4);
        empty = (TextView)view.findViewById(R.id.textView84);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar6);

        // A new list and adapter on each onCreateView, so previously loaded or pushed rows are
        // dropped when the view is rebuilt.
        list = new ArrayList<HashMap<String, String>>();
        adapter = new CargoEmptyAdapter(getActivity(), list);

        // Only the progress bar is visible until the request finishes. Every callback branch then
        // hides it.
        listView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The region defaults to "16" when none is stored. The timeout is 216,000,000 ms (60
        // hours), as in the order form.
        Ion.with(getActivity()).load(url.getTruckRequests()).setTimeout(60* 60* 1000 * 60)
                .setBodyParameter("regionId", prefs.getString("regionId", "16"))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(e == null) {
                    Log.e("getTruckRequests ", result);

                    try {
                        JSONObject jsonObject = null;
                        // The body must be a JSON array of objects, each with all seven keys read
                        // below. getString throws on a missing key, and the catch then drops the
                        // rest of the parse and shows the empty text.
                        JSONArray jsonArray = new JSONArray(result);
                        // An empty array leaves the adapter unset. getPushOrder checks for this
                        // and attaches the adapter on the first push.
                        if(jsonArray.length() >0 ) {

                            for(int i =0; i<jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String,String>();

                                map.put("request_id", jsonObject.getString("request_id"));
                                map.put("fullName", jsonObject.getString("fullName"));
                                map.put("phoneNumber", jsonObject.getString("phoneNumber"));
                                map.put("description", jsonObject.getString("description"));
                                map.put("price", jsonObject.getString("price"));
                                map.put("avatar", jsonObject.getString("avatar"));
                                map.put("user_id", jsonObject.getString("user_id"));

                                list.add(map);

                            }

                            // The adapter is attached only after all rows are added, so the list
                            // appears once with its full contents.
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                        else {
                            listView.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        // Rows parsed before the failure stay in the list but are hidden, because
                        // the list view is set to GONE.
                        Log.e("ex", ex.toString());
                        listView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else {
                    // A network error shows the empty text, just as an empty result does.
                    Log.e("error", e.toString());
                    listView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }


            }
        });

        // position is final so the dialog buttons can read the tapped row after this method
        // returns.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ad = new AlertDialog.Builder(getActivity());
                ad.setTitle("Вы хотите позвонить?");  // заголовок
                ad.setMessage("+7" + list.get(position).get("phoneNumber")); // сообщение
                ad.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Each way of closing the dialog (yes, no or cancel) resets the same two
                        // preference flags to "false". commit writes them synchronously.
                        editor.putString("call",  "false");
                        editor.putString("location", "false");
                        editor.commit();
                        // ACTION_CALL dials at once without opening the dialer, to the "+7" number
                        // shown in the message.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+7" + list.get(position).get("phoneNumber")));
                        startActivity(callIntent);
                    }
                });
                ad.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        editor.putString("call",  "false");
                        editor.putString("location", "false");
                        editor.commit();
                    }
                });
                ad.setCancelable(true);
                // Cancelable, so the back button or an outside tap takes the cancel path and still
                // resets the flags.
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        editor.putString("call",  "false");
                        editor.putString("location", "false");
                        editor.commit();
                    }
                });
                ad.show();
            }
        });

        // Only the "pushtruckrequest" action is handled. The action check repeats the filter given
        // at registration.
        myReceiverOrder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("pushtruckrequest")) {
                    getPushOrder(intent);
                }
            }
        };
        return view;
    }

    /**
     * Merges one pushed request into the list. The intent's extras are mapped onto the same seven
     * keys that the JSON parse fills, so the adapter reads both kinds of row the same way.
     */
    private void getPushOrder(Intent intent) {
        boolean flag = false;

        // Linear search by request_id. For example, if "truckRequestId" matches any loaded row,
        // flag becomes true and the push is ignored, so a request is never listed twice.
        for(int i =0; i<list.size(); i++) {
            if(list.get(i).get("request_id").equals(intent.getStringExtra("truckRequestId"))) {
                flag = true;
                break;
            }
        }

        if(!flag) {
            HashMap<String, String> map = new HashMap<String,String>();

            map.put("request_id", intent.getStringExtra("truckRequestId"));
            map.put("user_id", intent.getStringExtra("createrId"));
            map.put("price", intent.getStringExtra("price"));
            map.put("description", intent.getStringExtra("description"));
            map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
            map.put("avatar", intent.getStringExtra("createrAvatar"));
            map.put("fullName", intent.getStringExtra("createrFullName"));

            // New requests go to index 0, so the newest push is on top, above the server-ordered
            // rows.
            list.add(0, map);
            // A region that had no requests shows its list from the first pushed one.
            if (listView.getAdapter() == null) listView.setAdapter(adapter);
            // Shows the list even if the initial load had failed and left the empty text visible.
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while resumed only, so pushes that arrive while the fragment is paused are
        // not added.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiverOrder,
                new IntentFilter("pushtruckrequest"));
        Log.e("Life cycle", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is never left registered after the
        // fragment stops being active.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);
        Log.e("Life cycle", "onPause");
    }
}
