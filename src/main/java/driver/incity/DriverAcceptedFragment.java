/*
 * Loads the driver's accepted orders into a list once for each onCreateView. The fragment shows
 * only the progress bar, then posts the stored user id, with typeOrderId and needCarId fixed to
 * "1", to the my-orders URL. The asynchronous callback turns each JSON object into a string map in
 * the list it shares with DriverAcceptedAdapter. It then shows the list, or the empty text when
 * the array is empty, the body fails to parse, or the request fails.
 */
package driver.incity;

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

import java.util.ArrayList;
import java.util.HashMap;

import kz.talrolor.shymdriver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Url;

public class DriverAcceptedFragment extends Fragment {

    private View view = null;

    private DriverAcceptedAdapter adapter = null;
    /**
     * This list is shared by reference with the adapter built below; rows are only ever appended
     * to it in the callback.
     */
    private ArrayList<HashMap<String, String>> list = null;
    private ListView listView = null;
    private Url url = new Url();
    private SharedPreferences prefs = null;
    private TextView empty = null;
    private ProgressBar progressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view kept from an earlier call is detached from its old parent before this field is
        // replaced by a new inflation.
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

        // Only "id" is read from these preferences, and it defaults to an empty string when
        // absent.
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE);

        listView = (ListView)view.findViewById(R.id.listView2);
        list = new ArrayList<HashMap<String, String>>();
        adapter = new DriverAcceptedAdapter(getActivity(), list);
        empty = (TextView)view.findViewById(R.id.textView6);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar2);

        // Until the callback runs, only the progress bar is visible.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);

        // The timeout is 60*60*60*1000 = 216,000,000 ms, which is 60 hours.
        Ion.with(getActivity()).load(url.getMyOrders())
                .setTimeout(60 * 60 * 60 * 1000)
                .setBodyParameter("receiverId", prefs.getString("id", ""))
                .setBodyParameter("typeOrderId", "1")
                .setBodyParameter("needCarId", "1")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null exception means result holds the response body.
                        if (e == null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);

                                Log.e("count", "" + jsonArray.length());

                                // The adapter is attached only when at least one order arrived; an
                                // empty array goes straight to the empty text.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // getString throws for a missing key, which ends the loop
                                        // and goes to the catch. Rows added before that stay in
                                        // the list, but the adapter is not attached, so they are
                                        // not shown.
                                        map.put("fromA", jsonObject.getString("fromA"));
                                        map.put("toB", jsonObject.getString("toB"));
                                        map.put("price", jsonObject.getString("price"));
                                        map.put("description", jsonObject.getString("description"));
                                        map.put("createdAt", jsonObject.getString("createdAt"));
                                        list.add(map);
                                    }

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
                            // A network or timeout error leaves the list empty and shows the empty
                            // text.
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
                new Intent(getActivity(), DriverInfoOrderSecondActivity.class);
            }
        });

        return view;
    }
}
