/*
 * Shows open out-of-town car requests in a list and lets the user call the person who posted one.
 * getOrders loads the region's requests into a list that OutCityEmptyAdapter reads by reference. A
 * local broadcast receiver, registered only between onResume and onPause, passes "pushcarrequest"
 * intents to getPushOrder, which prepends them. Three helpers switch between the progress bar, the
 * list and the empty message so that exactly one is visible, and tapping a row opens a dialog that
 * can start a phone call.
 */
package passenger.outcity;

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

public class OutcityEmptyDriverFragment extends Fragment{
	
	private View view = null;
	private OutCityEmptyAdapter adapter = null;
	private ArrayList<HashMap<String, String>> list = null;
	private ListView listView = null;
	private TextView empty = null;
	private ProgressBar progressBar = null;
	private Url url = new Url();
	private SharedPreferences.Editor editor = null;
	private SharedPreferences prefs = null;
	private AlertDialog.Builder ad = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null) {
		        parent.removeView(view);
			}
		}
		// Unlike the order form, this view is inflated anew on every onCreateView, and the list
		// and adapter are rebuilt below, so each recreation reloads from the server.
		try {
			view = (View) inflater.inflate(R.layout.passanger_empty_outcity, container,false);
 		} catch (InflateException e) {
			Log.e("Map Exception", e.toString());
 		}

		editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
		prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);	
		listView = (ListView) view.findViewById(R.id.listView4);
		empty = (TextView) view.findViewById(R.id.textView84);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar6);

		// The adapter gets this same list object, so getOrders and getPushOrder change the rows by
		// editing the list and then attaching or notifying the adapter.
		list = new ArrayList<HashMap<String, String>>();
		adapter = new OutCityEmptyAdapter(getActivity(), list);
		
		// The adapter is attached to the ListView once getOrders has parsed its answer, or by the
		// first pushed request.
		getOrders();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
				// All three outcomes (yes, no and cancel) reset the "call" and "location"
				// preferences to "false", and only yes places the call.
				ad = new AlertDialog.Builder(getActivity());
				ad.setTitle("Вы хотите позвонить?");
                ad.setMessage("+7" + list.get(position).get("phoneNumber"));
                ad.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putString("call", "false");
						editor.putString("location", "false");
						editor.commit();
						// ACTION_CALL dials at once without showing the dialer and requires the
						// CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+7" + list.get(position).get("phoneNumber")));
						startActivity(callIntent);
					}
				});
                ad.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editor.putString("call", "false");
						editor.putString("location", "false");
						editor.commit();
					}
				});
                ad.setCancelable(true);
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    	editor.putString("call", "false");
    					editor.putString("location", "false");
    					editor.commit();
                    }
                });
                ad.show();
			}
		});

		// Created here and registered in onResume, which runs after onCreateView, so the receiver
		// exists before registration. The null initializer at the field's declaration runs at
		// construction and does not override it.
		myReceiverOrder = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("pushcarrequest")){
					getPushOrder(intent);
				}
			}
		};
		
		return view;
	}
	
	private BroadcastReceiver myReceiverOrder = null;

	/**
	 * Ignores a push whose carRequestId already matches some row's request_id. Otherwise it builds
	 * a row from the intent extras under the same keys getOrders uses, taking the phone, avatar
	 * and name from the creator extras.
	 */
	private void getPushOrder(Intent intent) {
		boolean flag = false;
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).get("request_id").equals(intent.getStringExtra("carRequestId"))){
				flag = true;
				break;
			}
		}
		
		if(flag == false){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("request_id", intent.getStringExtra("carRequestId"));
			map.put("user_id", intent.getStringExtra("createrId"));
			map.put("fromA", intent.getStringExtra("fromA"));
			map.put("toB", intent.getStringExtra("toB"));
			map.put("price", intent.getStringExtra("price"));
			map.put("description", intent.getStringExtra("description"));
			map.put("phoneNumber", intent.getStringExtra("createrPhoneNumber"));
			map.put("avatar", intent.getStringExtra("createrAvatar"));
			map.put("fullName", intent.getStringExtra("createrFullName"));
			
			// New rows go to the top. Once the list holds 10 or more rows, the last one is dropped
			// first. With 10 rows, one is removed to leave 9 and the push makes 10 again, while a
			// server load of 15 rows stays at 15.
			if(list.size() < 10){
				list.add(0, map);
			} else {
				list.remove(list.size()-1);
				list.add(0, map);
			}
			// A list left hidden by a failed load shows from the first pushed request.
			if (listView.getAdapter() == null) listView.setAdapter(adapter);
			// Switches to the list from the progress or empty state, since a push may arrive while
			// the load is still running or after it failed.
			hideProgress();
			adapter.notifyDataSetChanged();
		}
	}

	private void getOrders() {
		showProgress();
		// regionId defaults to "16" when none is stored, and the timeout is the same 216,000,000
		// ms used by the order form.
		Ion.with(getActivity()).load(url.getCarRequests())
		.setTimeout(60 * 60 * 1000 * 60)
		.setBodyParameter("regionId", prefs.getString("regionId", "16")).asString().setCallback(new FutureCallback<String>() { 
			
			@Override
			public void onCompleted(Exception e, String file) {
				if(e==null){
					Log.e("getCarRequests ", file);

					try {
						// The response must be a JSON array. Any missing field throws, which stops
						// the loop; the rows read so far are shown.
						JSONArray jsonArray = new JSONArray(file);
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject object = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							
							map.put("request_id", object.getString("request_id"));
							map.put("fromA", object.getString("fromA"));
							map.put("toB", object.getString("toB"));
							map.put("description", object.getString("description"));
							map.put("price", object.getString("price"));
							map.put("avatar", object.getString("avatar"));
							map.put("phoneNumber", object.getString("phoneNumber"));
							map.put("fullName", object.getString("fullName"));
							map.put("user_id", object.getString("user_id"));
							
							list.add(map);
						}
						
						// The adapter is attached only after every row is in the list, so the
						// ListView first draws the complete set.
						listView.setAdapter(adapter);
						hideProgress();
					} catch (Exception e2) {
						Log.e("exception", e2.toString());
						listView.setAdapter(adapter);
					}
					
					// Runs after both the parsed and the failed-parse paths, so the list becomes
					// visible even when empty. A reply of "[]" shows an empty list rather than the
					// empty message, which only a network error produces.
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
	
	/**
	 * Each of these three helpers sets all three views, so exactly one of progress bar, empty
	 * message and list is visible.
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
		// Pushes reach this fragment only while it is resumed, and broadcasts sent while it is
		// paused are not delivered to it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver((myReceiverOrder),
				new IntentFilter("pushcarrequest")
		);
		Log.e("Life cycle", "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myReceiverOrder);
		Log.e("Life cycle", "onPause");
	}
}
