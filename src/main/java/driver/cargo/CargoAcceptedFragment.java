/*
 * Shows the orders accepted by the signed-in driver. onCreateView inflates the layout and shows
 * only the progress bar. When online, it posts receiverId (the "id" saved in the "SHYMDRIVER"
 * preferences), typeOrderId "0" and needCarId "2" to url.getMyOrders() through Ion. The callback
 * parses the reply as a JSON array into maps in the list shared with CargoAcceptedAdapter. The
 * list is revealed only when at least one order arrives; zero orders, a parse failure or a request
 * error swap the progress bar for the empty-text view. Offline, a dialog is shown instead and no
 * request is made.
 */
package driver.cargo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import utils.CheckInternet;
import utils.Url;

public class CargoAcceptedFragment extends Fragment {
    private View view = null;
    private CargoAcceptedAdapter adapter = null;
    private ArrayList<HashMap<String, String>> list = null;
    private ListView listView = null;
    private Url url = new Url();
    private SharedPreferences prefs = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;
    public CargoAcceptedFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detach a previously created view from its parent
        if (view != null) {
            // The retained view from an earlier call is taken off its old parent before the field
            // is replaced by a fresh inflate below.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the error is only logged and view keeps its earlier value (null on
        // first creation), which the lookups below then use.
        try {
            view = inflater.inflate(R.layout.driver_accepted, container, false);
        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }

        // A missing "id" preference falls back to "", and that value is what gets sent as
        // receiverId.
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        listView = (ListView) view.findViewById(R.id.listView2);
        // A new list and adapter are made on every onCreateView, so results from an earlier call
        // are not carried over.
        list = new ArrayList<>();
        adapter = new CargoAcceptedAdapter(getActivity(), list);

        empty = (TextView) view.findViewById(R.id.textView6);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);

        if (CheckInternet.isOnline(getActivity())) {
            // The timeout is in milliseconds: 216000000 / 3600000 gives 60 hours.
            Ion.with(getActivity())
                    .load(url.getMyOrders())
                    .setTimeout(216000000)
                    .setBodyParameter("receiverId", prefs.getString("id", ""))
                    .setBodyParameter("typeOrderId", "0")
                    .setBodyParameter("needCarId", "2")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if(e==null){
                                Log.e("result my orders incity", result);
                                try{
                                    // Any JSONException from parsing or from a missing key lands
                                    // in the catch below and shows the empty state. Rows already
                                    // added by then stay in the list, but the adapter is never
                                    // attached.
                                    JSONArray jsonArray = new JSONArray(result);
                                    Log.e("count",(jsonArray.length())+"");
                                    if(jsonArray.length()>0){
                                        for(int i=0;i<jsonArray.length();i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            // getString requires all five keys on every element.
                                            // "description" is stored but CargoAcceptedAdapter
                                            // does not display it.
                                            map.put("fromA", jsonObject.getString("fromA"));
                                            map.put("toB", jsonObject.getString("toB"));
                                            map.put("price", jsonObject.getString("price"));
                                            map.put("description", jsonObject.getString("description"));
                                            map.put("createdAt", jsonObject.getString("createdAt"));
                                            list.add(map);
                                        }
                                        // The adapter is attached only after the loop fills the
                                        // shared list, so the ListView reads the complete set in
                                        // one pass.
                                        listView.setAdapter(adapter);
                                        progressBar.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        empty.setVisibility(View.GONE);
                                    }else{
                                        progressBar.setVisibility(View.GONE);
                                        listView.setVisibility(View.GONE);
                                        empty.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception exp){
                                    progressBar.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    empty.setVisibility(View.VISIBLE);
                                }
                            }else{
                                Log.e("error",e.toString());
                                progressBar.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            // Only the dialog is shown here; nothing hides the progress bar, so it stays visible
            // behind the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Информация");
            // Not cancelable by back or outside touch; the single "ЗАКРЫТЬ" button is the only way
            // to dismiss it.
            builder.setMessage("Нет интернета")
                    .setCancelable(false)
                    .setNegativeButton("ЗАКРЫТЬ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent openOrderDetailActivity = new Intent(getActivity(), DriverInfoOrderSecondActivity.class);

            }
        });
        return view;
    }


}
