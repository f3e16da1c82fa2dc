/*
 * Collects an out-of-town ride order and posts it to the server. The click handler checks that
 * start, destination and price are not blank, then that the device is online. Only then does it
 * send the form along with the user id and region from the SHYMDRIVER preferences and the current
 * GPS coordinates. A non-cancelable progress dialog stays up while the request runs, and the
 * callback dismisses it and then either clears the form on a non-empty reply or shows a
 * connection-error toast.
 */
package passenger.outcity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import kz.talrolor.shymdriver.R;

import passenger.incity.SearchMapActivity;

import utils.CheckInternet;
import utils.GPSTracker;
import utils.Url;

public class OutcityCallTaxiFragment extends Fragment{

	/**
	 * Kept across onCreateView calls, so the same inflated form, with whatever the user typed, is
	 * reused when the fragment's view is recreated.
	 */
	private View view = null;
	private Button search = null;
	private EditText fromA = null;
	private EditText toB = null;
	private EditText price = null;
	private EditText description = null;
	private Url url = new Url();

	private SharedPreferences.Editor editor = null;
	private SharedPreferences prefs = null;
	private ProgressDialog progressDialog = null;
	private GPSTracker gps = null;
	/**
	 * Sent as the typeOrderId body parameter; because it is protected, a subclass can send a
	 * different order type through the same form.
	 */
	protected String typeOrderId = "2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A retained view may still be attached to its previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null) {
		        parent.removeView(view);
			}
		}
		if(view == null){
			try {
				view = (View) inflater.inflate(R.layout.call_taxi, container,false);
			} catch (InflateException e) {
				Log.e("Map Exception", e.toString());
			}
		}
		
		gps = new GPSTracker(getActivity());
		editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
		// Supplies "id" and "regionId" for the request, and each falls back to an empty string
		// when unset.
		prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
		
		fromA = (EditText) view.findViewById(R.id.editText3);
		search = (Button) view.findViewById(R.id.button2);
		toB = (EditText) view.findViewById(R.id.editText4);
		price = (EditText) view.findViewById(R.id.editText5);
		description = (EditText) view.findViewById(R.id.editText6);

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order start, destination, price, and only the first blank one
				// is reported. Both address fields share the same message, and the description may
				// be left empty.
				if (fromA.getText().toString().trim().length() != 0){
					if (toB.getText().toString().trim().length() != 0){
						if (price.getText().toString().trim().length() != 0){

							if(CheckInternet.isOnline(getActivity())){
								progressDialog = ProgressDialog.show(getActivity(), "Пожалуйста подождите", "Ваш заказ передаеться", true);
								// The request runs asynchronously with a timeout of 60*60*1000*60
								// = 216,000,000 ms, that is 60 hours, and the coordinates are
								// whatever GPSTracker reports at click time.
								Ion.with(getContext()).load(url.createOrder())
									.setTimeout(60 * 60 * 1000 * 60)
									.setBodyParameter("createrId", prefs.getString("id", ""))
									.setBodyParameter("regionId", prefs.getString("regionId", ""))
									.setBodyParameter("typeOrderId", typeOrderId)
									.setBodyParameter("fromA", fromA.getText().toString().trim())
									.setBodyParameter("toB", toB.getText().toString().trim())
									.setBodyParameter("price", price.getText().toString())
									.setBodyParameter("needCarId", "1")
									.setBodyParameter("description", description.getText().toString().trim())
									.setBodyParameter("latitude",gps.getLatitude() + "")
									.setBodyParameter("longitude",gps.getLongitude() + "")
									
								.asString().setCallback(new FutureCallback<String>() { 
									
									@Override
									public void onCompleted(Exception e, final String result) {
										
										// Only a successful, non-empty response clears the form;
										// anything else dismisses the dialog with an error.
										if(e==null){
											Log.e("result", result);
											// Exceptions raised while clearing the form or showing
											// the toast are logged and swallowed, so they never
											// leave the callback.
											try {
												if(result.length() > 0){
													progressDialog.dismiss();
													fromA.setText("");
													toB.setText("");
													price.setText("");
													description.setText("");
													Intent intent = new Intent(getActivity(), SearchMapActivity.class);
												} else {
													progressDialog.dismiss();
													Toast.makeText(getActivity(), "Ошибка соединения", Toast.LENGTH_SHORT).show();
												}
											} catch (Exception j) {
												Log.e("ex", j.toString());
											}
										} else {
											progressDialog.dismiss();
											Toast.makeText(getActivity(), "Ошибка соединения", Toast.LENGTH_SHORT).show();
										}
									}
								});
							} else {
								// When offline nothing is sent, and a dialog that cannot be
								// dismissed by tapping outside offers a single close button.
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						        builder.setTitle("Информация").setMessage("Нет интернета").setCancelable(false).setNegativeButton("ЗАКРЫТЬ",
						                new DialogInterface.OnClickListener() {
						                    @Override
						                    public void onClick(final DialogInterface dialog, final int id) {
						                        dialog.cancel();
						                    }
						                });
						        final AlertDialog alert = builder.create();
						        alert.show();
							}
						}
						else {
							Toast.makeText(getActivity(), "Укажите цену", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(getActivity(), "Укажите адрес", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(getActivity(), "Укажите адрес", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
}
