/*
 * Shows a driver the current in-city orders, loaded from the server and then kept up to date by
 * local broadcasts. onCreateView builds the views, starts getOrders and a one-second redraw loop.
 * getOrders fills the shared list from a JSON array, and getPushOrder inserts or updates single
 * rows from "pushorder" broadcasts; every row is a HashMap of string fields passed to
 * DriverActiveAdapter. Tapping an active row asks whether to call the order's creator, and
 * confirming copies that order into the public static *Confirm fields, writes "call" and
 * "location" to the preferences and starts a phone call. Both receivers are registered in onResume
 * and removed in onPause, so broadcasts are handled only while the fragment is resumed.
 */
package driver.incity;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class DriverActiveFragment extends Fragment {

    /**
     * Copies of the order the driver last agreed to call, written in the positive-button handler.
     * Being static, they outlive this fragment and are shared by every instance.
     */
    public static String fullNameConfirm = "";
    public static String avatarConfirm = "";
    public static String priceConfirm = "";
    public static String fromConfirm = "";
    public static String toConfirm = "";
    public static String createrIdConfirm = "";
    public static String orderIdConfirm = "";
    public static String userIdConfirm = "";

    private AlertDialog.Builder ad;

    /**
     * Created anew in each onCreateView to drive the redraw loop; onDestroyView removes the
     * pending runnable from it.
     */
    private Handler handler;

    /**
     * Kept across onCreateView calls so that a view from an earlier call can be detached from its
     * old parent before a new one is inflated.
     */
    private View view = null;
    private DriverActiveAdapter adapter = null;
    /**
     * Rows shared with the adapter, with keys such as order_id, isActive and neworder and only
     * String values. getOrders and getPushOrder change it in place, and the adapter shows those
     * changes after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> list = null;

    private ListView listView = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;

    private Url url = new Url();
    /**
     * Both point to the same private preferences file: editor stores the call state, and prefs
     * supplies regionId, id and audio.
     */
    private SharedPreferences.Editor editor = null;
    private SharedPreferences prefs = null;

    /**
     * Built in onCreateView and registered in onResume for the "pushorder" action.
     */
    private BroadcastReceiver myReceiverOrder = null;

    /**
     * Read each time a row is built, so each row stores the driver's position at that moment as
     * myLatitude and myLongitude.
     */
    private GPSTracker gps = null;

    // Redraws the list every second
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            // Re-posting itself keeps the loop running until onDestroyView calls removeCallbacks.
            // Because adapter is reassigned in every onCreateView, each pass redraws the current
            // adapter.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Listens for "refreshBroadCast" and reloads the whole list when the "refresh" extra is
     * "true".
     */
    private MyBroadcastReceiver myReceiver = new MyBroadcastReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The earlier view may still be attached to a parent, and a view cannot be added to a
        // second parent, so it is removed first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.driver_active, container, false);
        } catch (InflateException e) {
            // On failure the exception is only logged and view keeps its previous value, so the
            // lookups below depend on inflation having succeeded.
            Log.e("Map Exception", e.toString());
        }

        gps = new GPSTracker(getActivity());

        // getSharedPreferences with the same name and mode returns the same preferences, so values
        // committed through editor can be read through prefs.
        editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);

        empty = (TextView) view.findViewById(R.id.textView16);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        listView = (ListView) view.findViewById(R.id.listView);

        // The list is recreated each time the view is built, and the adapter is bound to this
        // instance. The ListView only receives the adapter after getOrders succeeds or a push
        // arrives.
        list = new ArrayList<>();
        adapter = new DriverActiveAdapter(getActivity(), list);

        // This call is asynchronous. Push orders that arrive before it completes go into the same
        // list until its answer replaces the rows.
        getOrders();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                // Only rows whose "isActive" is "1" can be called. Push updates may set a row to "0".
                if(list.get(position).get("isActive").equals("1")) {
                    // The tapped order is kept, as pushes may shift the rows while the dialog is open.
                    final HashMap<String, String> order = list.get(position);
                    // A new builder is made for each tap, so each dialog's handlers capture that
                    // tap's order.
                    ad = new AlertDialog.Builder(getActivity());
                    ad.setMessage("Вы хотите позвонить?");
                    ad.setPositiveButton("ДА",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // userIdConfirm below receives the same createrId value as
                                    // createrIdConfirm.
                                    fullNameConfirm = order.get("fullName");
                                    createrIdConfirm = order.get("createrId");
                                    orderIdConfirm = order.get("order_id");
                                    avatarConfirm = order.get("avatar");
                                    priceConfirm = order.get("price");
                                    fromConfirm = order.get("fromA");
                                    toConfirm = order.get("toB");
                                    userIdConfirm = order.get("createrId");

                                    // commit() writes synchronously, so "call" is "true" and
                                    // "location" is "city" before the call activity starts.
                                    editor.putString("call", "true");
                                    editor.putString("location", "city");
                                    editor.commit();

                                    // The stored number gets a "+7" prefix: for example, a stored
                                    // 7011234567 is dialled as tel:+77011234567. ACTION_CALL
                                    // places the call directly and needs the CALL_PHONE
                                    // permission.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+7" + order.get("phoneNumber")));
                                    startActivity(callIntent);
                                }
                            });
                    ad.setNegativeButton("НЕТ",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Refusing and cancelling both reset call and location to
                                    // "false", so only the positive button leaves a pending call
                                    // state.
                                    editor.putString("call", "false");
                                    editor.putString("location", "false");
                                    editor.commit();
                                }
                            });
                    // Back or an outside tap dismisses the dialog through onCancel, not through
                    // the negative button, so that listener repeats the reset.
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
                else {
                    Toast.makeText(getActivity(), "Заказ уже не актуалень", Toast.LENGTH_SHORT).show();
                }
            }
        });

        myReceiverOrder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Matches the action of the IntentFilter this receiver is registered with in
                // onResume.
                if (intent.getAction().equals("pushorder")) {
                    getPushOrder(intent);
                    Log.e("City broadcast ", "-----------------------------");
                }
            }
        };

        handler = new Handler();
        // The first redraw runs one second after the view is built, and the loop continues from
        // there.
        handler.postDelayed(runnable, 1000);

        return view;
    }

    /**
     * If the pushed orderId is unknown, the order is inserted at the top and flagged as new for 4
     * seconds. If it is known and its isActive differs, the row is replaced by a copy with the pushed
     * isActive.
     * Push extras use different key names for phone, avatar and name than the server JSON uses.
     */
    private void getPushOrder(final Intent intent) {

        boolean flag = false;
        HashMap<String, String> getMap = null;
        int index = 0;

        // Linear search for the first row whose order_id equals the pushed orderId; flag, getMap
        // and index record the match.
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).get("order_id").equals(intent.getStringExtra("orderId"))) {
                flag = true;
                getMap = list.get(i);
                index = i;
                break;
            }
        }

        if(!flag) {
            HashMap<String, String> map = new HashMap<>();
            map.put("order_id", intent.getStringExtra("orderId"));
            map.put("createrId", intent.getStringExtra("createrId"));
            map.put("fromA", intent.getStringExtra("fromA"));
            map.put("toB", intent.getStringExtra("toB"));
            map.put("price", intent.getStringExtra("price"));
            map.put("description", intent.getStringExtra("description"));
            // A newly pushed order always starts active, whatever isActive value the push carries.
            map.put("isActive", "1");
            map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
            map.put("avatar", intent.getStringExtra("createrAvatar"));
            map.put("fullName", intent.getStringExtra("createrFullName"));
            map.put("createdAt", intent.getStringExtra("createdAt"));
            map.put("latitude", intent.getStringExtra("latitude"));
            map.put("longitude", intent.getStringExtra("longitude"));

            // Coordinates are concatenated into strings because every value in a row map is a
            // String.
            map.put("myLatitude", "" + gps.getLatitude());
            map.put("myLongitude", "" + gps.getLongitude());
            map.put("neworder", "true");

            // The ten-row cap applies only on this path. With ten or more rows the last row is
            // dropped before the new one goes on top: 9 rows become 10, and 12 rows from getOrders
            // stay 12 (12, then 11, then 12).
            if (list.size() < 10)
                list.add(0, map);
            else {
                list.remove(list.size() - 1);
                list.add(0, map);
            }
            // A list whose load failed shows from the first pushed order.
            if (listView.getAdapter() == null) listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            // A notification is posted only when the "audio" preference is true, and it counts as
            // false when it was never stored.
            if (prefs.getBoolean("audio", false)) {
                GenerateNotify(intent.getStringExtra("fromA") + " " + intent.getStringExtra("toB"));
            }

            adapter.notifyDataSetChanged();

            // After 4 seconds the order is no longer marked as new
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> getMapNew = null;
                    int indexNew = 0;

                    // The row is found again because inserts, removals or a reload during the 4
                    // seconds may have moved or dropped it. If it is gone, nothing is replaced.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get("order_id").equals(intent.getStringExtra("orderId"))) {
                            getMapNew = list.get(i);
                            indexNew = i;
                            break;
                        }
                    }

                    if(getMapNew != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("order_id", intent.getStringExtra("orderId"));
                        map.put("createrId", intent.getStringExtra("createrId"));
                        map.put("fromA", intent.getStringExtra("fromA"));
                        map.put("toB", intent.getStringExtra("toB"));
                        map.put("price", intent.getStringExtra("price"));
                        map.put("description", intent.getStringExtra("description"));
                        // isActive is taken from the current row, so a deactivation pushed during
                        // the 4 seconds is kept.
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

                        // The row is rebuilt from the original push extras, so only isActive and
                        // the position in the list carry over from the current row, and the
                        // coordinates are refreshed.
                        list.set(indexNew, map);
                    }

                    adapter.notifyDataSetChanged();
                }
            }, 4000);
        }
        else {
            if(getMap != null) {
                // Logs the stored and pushed isActive values with the row index.
                Log.e("isActive ", getMap.get("isActive") + "  " + intent.getStringExtra("isActive") + " index=" + index);

                // Any difference stores the pushed value. "neworder" is set to "true" here, and no
                // timer clears it on this path.
                if(!getMap.get("isActive").equals(intent.getStringExtra("isActive"))) {
                    // Every field comes from this push's extras, and getStringExtra gives null for
                    // any extra the push lacks, so the old row's values are not kept.
                    HashMap<String, String> map = new HashMap<>();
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
                // The redraw runs whether or not the row was replaced.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each answer replaces the rows in the list. Ion's setBodyParameter
     * sends the fields as a form-encoded POST body. regionId falls back to "16" when it is not
     * stored.
     */
    private void getOrders() {
        // Only the progress bar is visible until the callback shows the list or the empty text.
        showProgress();
        Ion.with(getActivity())
                .load(url.getFirstOrders())
                .setTimeout(216000000)
                .setBodyParameter("typeOrderId", "1")
                .setBodyParameter("needCarId", "1")
                .setBodyParameter("regionId", prefs.getString("regionId", "16"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // e is null when the request itself succeeded; a parse failure is caught
                        // below and does not show the empty text.
                        if(e == null) {
                            Log.e("result all first", result);
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                // A response that is not a JSON array throws before this line,
                                // leaving the earlier rows, pushed ones included, in place.
                                list.clear();
                                Log.e("Order size", "" + jsonArray.length());
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Orders whose createrId equals the stored user id are left
                                    // out, so users do not see orders they created.
                                    if(!prefs.getString("id", "").equals(jsonObject.getString("createrId"))) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // JSONObject.getString throws when a key is absent. The
                                        // catch then skips setAdapter, and only the rows added
                                        // before that object stay in the list.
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
                                        // Rows from the server are never marked as new; only
                                        // getPushOrder sets "neworder" to "true".
                                        map.put("neworder", "false");

                                        list.add(map);
                                    }
                                }
                                // The adapter is attached here, or by the first push, so the list
                                // stays hidden until then.
                                listView.setAdapter(adapter);

                                hideProgress();
                            } catch (Exception e2) {
                                Log.e("exception", e2.toString());
                            }
                            // Runs after both a successful parse and a parse failure, so a failed
                            // parse still shows the list area rather than the empty text.
                            hideProgress();
                        }
                        else {
                            Log.e("error", e.toString());
                            // Only a request error shows the empty text. The list itself keeps any
                            // rows it already holds.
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
        // Stops the redraw loop so that it stops calling the adapter once the view is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("Life cycle", "onStart");
    }

    /**
     * Called at the start of every load, including reloads triggered by refresh broadcasts.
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

    /**
     * Hides the list but leaves list and adapter unchanged, so a later push can show them again.
     */
    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LocalBroadcastManager delivers only broadcasts sent through it within this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiver, new IntentFilter("refreshBroadCast"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myReceiverOrder,
                new IntentFilter("pushorder"));
        Log.e("Life cycle", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pushes sent while the fragment is paused reach neither receiver, so those orders appear
        // only after the next getOrders.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);
        Log.e("Life cycle", "onPause");
    }

    /**
     * Reloads the whole list through getOrders when the broadcast carries a "refresh" extra equal
     * to "true"; it ignores a missing extras bundle or key, and other values are only logged.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("refresh")) {
                Log.e("refresh", bundle.getString("refresh"));
                if (bundle.getString("refresh").equals("true")) {
                    getOrders();
                }
            }
        }
    }

    /**
     * Posts a notification with the pushed route as its text; tapping it opens MainActivity with
     * its declared parent stack behind it. Notification id 1 and request code 0 never change, so
     * each new order replaces the previous notification, and FLAG_UPDATE_CURRENT updates the same
     * PendingIntent.
     */
    protected void GenerateNotify(String message) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("ShymDriver")
                        .setContentText(message);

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

        // Builds an android.resource URI from the package name and the raw resource id, so the
        // notification plays the bundled sound.
        Uri defaultSoundUri = Uri.parse("android.resource://kz.talrolor.shymdriver/" + R.raw.notification);

        mBuilder.setSound(defaultSoundUri);

        NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }
}
