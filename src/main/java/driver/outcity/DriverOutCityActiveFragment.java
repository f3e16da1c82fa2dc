/*
 * Shows the driver a list of active out-of-city orders and keeps it current. On view creation it
 * POSTs a query with Ion, parses the JSON array into string maps in `list`, and binds them through
 * the adapter made by createAdapter. While the fragment is resumed, local broadcasts either reload
 * the whole list (a "refresh" extra of "true") or pass a pushed order to getPushOrder, which
 * inserts or updates a single row in that same list. Tapping a row asks whether to call;
 * confirming copies the row into public static fields and shared preferences, then dials. A
 * Handler reposts a redraw every second from view creation until onDestroyView.
 */
package driver.outcity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.GPSTracker;
import utils.Url;

public class DriverOutCityActiveFragment extends Fragment {

    private View view = null;
    private BaseAdapter adapter = null;
    private ArrayList<HashMap<String, String>> list = null;
    private ListView listView = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;
    private Url url = new Url();

    /**
     * Rebuilt on each row tap, so every dialog gets fresh listeners bound to the tapped row.
     */
    private AlertDialog.Builder ad;
    /**
     * The editor and prefs both point at the "SHYMDRIVER" preferences file and are assigned in
     * onCreateView, so no method using them may run before the view exists.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;
    /**
     * Written only in the call dialog's yes handler. Because they are public static, they hold the
     * last confirmed order across fragment instances and can be read without a reference to this
     * fragment. Both createrIdConfirm and userIdConfirm receive the row's createrId.
     */
    public static String fullNameConfirm = "";
    public static String avatarConfirm = "";
    public static String priceConfirm = "";
    public static String fromConfirm = "";
    public static String toConfirm = "";
    public static String createrIdConfirm = "";
    public static String orderIdConfirm = "";
    public static String userIdConfirm = "";

    // The cargo list is this screen with another order kind, location flag, push action and
    // adapter.
    protected String typeOrderId = "2";
    /**
     * typeOrderId and needCarId are sent as POST body parameters; location is saved under the
     * "location" preference when a call is confirmed. pushAction is both the IntentFilter
     * registered in onResume and the action checked in onReceive.
     */
    protected String needCarId = "1";
    protected String location = "outcity";
    protected String pushAction = "pushorderoutcity";

    /**
     * Called once per onCreateView with the freshly made list, so an override only changes how
     * rows are drawn, not where their data comes from.
     */
    protected BaseAdapter createAdapter(ArrayList<HashMap<String, String>> list) {
        return new DriverOutCityActiveAdapter(getActivity(), list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is detached from its old parent; the field is
        // then replaced by the newly inflated view.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the error is only logged and view keeps its previous value.
        try {
            view = inflater.inflate(R.layout.driver_active, container, false);
        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }
        // A new tracker is made per view; its current coordinates are copied as strings into each
        // row's myLatitude and myLongitude when that row is built.
        gps = new GPSTracker(getActivity());
        editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        empty = (TextView) view.findViewById(R.id.textView16);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.listView);
        list = new ArrayList<HashMap<String, String>>();
        // The adapter shares this list instance, so rows added or changed in list show up after
        // notifyDataSetChanged. It is attached to the ListView once the first load parses or a push
        // arrives.
        adapter = createAdapter(list);
        // The load is asynchronous, so the click listener and receiver below are set up before its
        // callback fills the list.
        getOrders();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Yes copies the tapped row into the static fields, sets call=true and
                // location=outcity, then dials. No and cancel both reset the two flags to "false".
                // The tapped row is kept, as pushes may shift the rows while the dialog is open.
                final HashMap<String, String> order = list.get(position);
                ad = new AlertDialog.Builder(getActivity());
                ad.setMessage("Вы хотите позвонить?");
                ad.setPositiveButton("ДА",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                fullNameConfirm = order.get("fullName");
                                createrIdConfirm = order.get("createrId");
                                orderIdConfirm = order.get("order_id");
                                avatarConfirm = order.get("avatar");
                                priceConfirm = order.get("price");
                                fromConfirm = order.get("fromA");
                                toConfirm = order.get("toB");
                                userIdConfirm = order.get("createrId");
                                editor.putString("call", "true");
                                editor.putString("location", location);
                                editor.commit();
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+7" + order.get("phoneNumber")));
                                startActivity(callIntent);
                            }
                        });
                ad.setNegativeButton("НЕТ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                editor.putString("call", "false");
                                editor.putString("location", "false");
                                editor.commit();
                            }
                        });
                ad.setCancelable(true);
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        editor.putString("call", "false");
                        editor.putString("location", "false");
                        editor.commit();
                    }
                });
                ad.show();

            }
        });
        // Created here but registered only between onResume and onPause, so pushes sent while the
        // fragment is paused are not delivered to it.
        myReceiverOrder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                if (intent.getAction().equals(pushAction)) {
                    getPushOrder(intent);
                }
            }
        };
        // The first redraw runs after 1000 ms, and the runnable keeps reposting itself from then
        // on.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
        return view;
    }


    /**
     * Looks the pushed orderId up by order_id, and the first match wins. An unknown order becomes
     * a new top row with isActive "1" and neworder "true"; 4000 ms later that row is rebuilt with
     * neworder "false". A known order is replaced only when its isActive differs from the pushed
     * value. The push handler can shorten the list to at most 10 rows, but a server load adds rows
     * with no cap.
     */
    private void getPushOrder(final Intent intent) {
        boolean flag = false;
        HashMap<String, String> getMap = null;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("order_id").equals(intent.getStringExtra("orderId"))) {
                flag = true;
                getMap = list.get(i);
                index = i;
                break;
            }
        }
        if (!flag) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("order_id", intent.getStringExtra("orderId"));
            map.put("createrId", intent.getStringExtra("createrId"));
            map.put("fromA", intent.getStringExtra("fromA"));
            map.put("toB", intent.getStringExtra("toB"));
            map.put("price", intent.getStringExtra("price"));
            map.put("description", intent.getStringExtra("description"));
            map.put("isActive", "1");
            map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
            map.put("avatar", intent.getStringExtra("createrAvatar"));
            map.put("fullName", intent.getStringExtra("createrFullName"));
            map.put("createdAt", intent.getStringExtra("createdAt"));
            map.put("latitude", intent.getStringExtra("latitude"));
            map.put("longitude", intent.getStringExtra("longitude"));
            // Position is sampled at push time, not taken from the intent.
            map.put("myLatitude", "" + gps.getLatitude());
            map.put("myLongitude", "" + gps.getLongitude());
            map.put("neworder", "true");
            // A list below 10 rows grows by one. Otherwise the last row is dropped first, so 10
            // rows stay 10 and 15 loaded rows stay 15.
            if (list.size() < 10) {
                list.add(0, map);
            } else {
                list.remove(list.size() - 1);
                list.add(0, map);
            }
            // A list whose load failed shows from the first pushed order.
            if (listView.getAdapter() == null) listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            // Sound and notification are opt-in through the "audio" preference, which defaults to
            // false.
            if (prefs.getBoolean("audio", false)) {
                GenerateNotify(intent.getStringExtra("fromA") + " " + intent.getStringExtra("toB"));
            }
            adapter.notifyDataSetChanged();
            // The row is searched for again by id because other pushes or a reload during the 4 s
            // can move or remove it. If it is gone, getMapNew stays null and only a redraw
            // happens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> getMapNew = null;
                    int indexNew = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("order_id").equals(intent.getStringExtra("orderId"))) {
                            getMapNew = list.get(i);
                            indexNew = i;
                            break;
                        }
                    }
                    if (getMapNew != null) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("order_id", intent.getStringExtra("orderId"));
                        map.put("createrId", intent.getStringExtra("createrId"));
                        map.put("fromA", intent.getStringExtra("fromA"));
                        map.put("toB", intent.getStringExtra("toB"));
                        map.put("price", intent.getStringExtra("price"));
                        map.put("description", intent.getStringExtra("description"));
                        // isActive is taken from the row as it is now, so a status change pushed
                        // within the 4 s is kept rather than reset.
                        map.put("isActive", getMapNew.get("isActive"));
                        map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
                        map.put("avatar", intent.getStringExtra("createrAvatar"));
                        map.put("fullName", intent.getStringExtra("createrFullName"));
                        map.put("createdAt", intent.getStringExtra("createdAt"));
                        map.put("latitude", intent.getStringExtra("latitude"));
                        map.put("longitude", intent.getStringExtra("longitude"));
                        map.put("myLatitude", "" + gps.getLatitude());
                        map.put("myLongitude", "" + gps.getLongitude());
                        map.put("neworder", "false");
                        list.set(indexNew, map);
                    }
                    adapter.notifyDataSetChanged();
                }
            }, 4000);

        } else {
            // getMap is set whenever flag is true, so this branch always has a row to compare.
            if (getMap != null) {
                Log.e("isActive ", getMap.get("isActive") + "  " + intent.getStringExtra("isActive") + " index=" + index);
                // When the values differ, the stored row takes the pushed value. neworder is set to
                // true here and no timer resets it.
                if (!getMap.get("isActive").equals(intent.getStringExtra("isActive"))) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("order_id", intent.getStringExtra("orderId"));
                    map.put("createrId", intent.getStringExtra("createrId"));
                    map.put("fromA", intent.getStringExtra("fromA"));
                    map.put("toB", intent.getStringExtra("toB"));
                    map.put("price", intent.getStringExtra("price"));
                    map.put("description", intent.getStringExtra("description"));
                    map.put("isActive", intent.getStringExtra("isActive"));
                    map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
                    map.put("avatar", intent.getStringExtra("createrAvatar"));
                    map.put("fullName", intent.getStringExtra("createrFullName"));
                    map.put("createdAt", intent.getStringExtra("createdAt"));
                    map.put("latitude", intent.getStringExtra("latitude"));
                    map.put("longitude", intent.getStringExtra("longitude"));
                    map.put("myLatitude", "" + gps.getLatitude());
                    map.put("myLongitude", "" + gps.getLongitude());
                    map.put("neworder", "true");
                    list.set(index, map);
                }
                // Redraws even when isActive was equal and nothing was replaced.
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * POSTs typeOrderId=2, needCarId=1 and the saved regionId ("" if unset). Orders whose
     * createrId equals the saved "id" are skipped. Each answer replaces the rows in the list.
     */
    private void getOrders() {
        showProgress();
        // The timeout of 216000000 ms is 216000 s, i.e. 60 hours.
        Ion.with(getActivity())
                .load(url.getFirstOrders())
                .setTimeout(216000000)
                .setBodyParameter("typeOrderId", typeOrderId)
                .setBodyParameter("needCarId", needCarId)
                .setBodyParameter("regionId", prefs.getString("regionId", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // e is null on a completed request; a non-null e means the request failed,
                        // and the list keeps its old rows behind the empty message.
                        if (e == null) {
                            Log.e("result all first", result);
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                // Cleared only after the body parses as a JSON array, so an
                                // unparseable response leaves the previous rows. A missing key in
                                // a later object stops the loop with the rows read so far.
                                list.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Orders created by this user are left out; if "id" was never
                                    // saved, "" is compared against each createrId.
                                    if (!prefs.getString("id", "").equals(jsonObject.getString("createrId"))) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put("order_id", jsonObject.getString("order_id"));
                                        map.put("createrId", jsonObject.getString("createrId"));
                                        map.put("fromA", jsonObject.getString("fromA"));
                                        map.put("toB", jsonObject.getString("toB"));
                                        map.put("price", jsonObject.getString("price"));
                                        map.put("description", jsonObject.getString("description"));
                                        map.put("isActive", jsonObject.getString("isActive"));
                                        map.put("fullName", jsonObject.getString("fullName"));
                                        map.put("avatar", jsonObject.getString("avatar"));
                                        map.put("phoneNumber", jsonObject.getString("phoneNumber"));
                                        map.put("createdAt", jsonObject.getString("createdAt"));
                                        map.put("latitude", jsonObject.getString("latitude"));
                                        map.put("longitude", jsonObject.getString("longitude"));
                                        map.put("myLatitude", "" + gps.getLatitude());
                                        map.put("myLongitude", "" + gps.getLongitude());
                                        map.put("neworder", "false");
                                        list.add(map);
                                    }
                                }
                                // The adapter is attached here on the first successful parse;
                                // later loads set it again on the same list.
                                listView.setAdapter(adapter);
                                hideProgress();
                            } catch (Exception e1) {
                                Log.e("exception", e1.toString());
                            }

                            // Also runs after a parse failure, so the list view, not the empty
                            // text, is shown in that case.
                            hideProgress();
                        } else {
                            Log.e("error", e.toString());
                            showEmpty();
                        }
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the once-a-second loop. Without it, the handler would keep redrawing through an
        // adapter whose view is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Life cycle", "onStart");
    }

    /**
     * These three helpers each leave exactly one of the progress bar, the empty text and the list
     * visible.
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

    /**
     * Registered for "refreshBroadCast" in onResume and unregistered in onPause.
     */
    private MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // Only the string "true" triggers a reload; any other value is just logged.
                if (b.containsKey("refresh")) {
                    Log.e("refresh", b.getString("refresh"));
                    if (b.getString("refresh").equals("true")) {
                        getOrders();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both receivers are registered on every resume and removed on every pause, keeping each
        // registration paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiver,
                new IntentFilter("refreshBroadCast"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiverOrder,
                new IntentFilter(pushAction));
        Log.e("Life cycle", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);
        Log.e("Life cycle", "onPause");
    }


    /**
     * The notification text is the from and to addresses joined by a space. Tapping it opens
     * MainActivity above its parent stack. Fixed id 1 makes each new order replace the previous
     * notification, and request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. The
     * sound is a raw resource addressed by package name and resource id.
     */
    protected void GenerateNotify(String from) {
        NotificationCompat.Builder mBuilder = new
                NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("ShymDriver")
                .setContentText(from);

        Intent resultIntent = new Intent(getActivity(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSound(Uri.parse("android.resource://kz.talrolor.shymdriver/" + R.raw.notification));
        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Declared here but assigned in onCreateView.
     */
    private BroadcastReceiver myReceiverOrder = null;
    private GPSTracker gps = null;
    private Handler handler;
    // Refreshes the list every second
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Rows are rebound each second even when the list data has not changed.
            adapter.notifyDataSetChanged();
            // Reposting itself keeps the loop alive until removeCallbacks in onDestroyView.
            handler.postDelayed(this, 1000);
        }
    };
}
