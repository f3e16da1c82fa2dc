/*
 * Builds and submits a cargo order form. onCreateView inflates the layout once and keeps it in a
 * field, then wires the search button. On click it checks the pickup, destination and price fields
 * and then the network. It posts the form, the stored user and region ids and the current GPS
 * position to the order-creation endpoint. The asynchronous callback closes the progress dialog
 * and, on a non-empty reply, clears the form. On any failure it shows an error toast. The shared
 * preferences named "SHYMDRIVER" must already hold "id" and "regionId"; if they don't, empty
 * strings are sent.
 */
package passenger.cargo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

/**
 * Fragment whose fields hold the cached root view, its input widgets, and the progress dialog that
 * the network callback closes later.
 */
public class CargoCallTaxiFragment extends Fragment{

    /**
     * Kept across onCreateView calls so the same inflated hierarchy is returned each time the
     * fragment's view is rebuilt.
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
    /**
     * Assigned just before each request and read inside that request's callback, so only the
     * latest request's dialog is reachable here.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Recreated in every onCreateView; its coordinates are read only at submit time, not when the
     * view is built.
     */
    private GPSTracker gps = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is handed back to the framework.
        if(view!=null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent!=null)
                parent.removeView(view);
        }
        // Inflation happens only on the first call; later calls reuse the view and only rebind the
        // widgets and the listener.
        if(view==null) {
            try {
                view = inflater.inflate(R.layout.call_taxi, container, false);
            } catch (InflateException e) {
                Log.e("Map Exception", e.toString());
            }
        }
        // The tracker and both preference handles are rebuilt on every onCreateView, even when the
        // view is reused.
        gps = new GPSTracker(getActivity());
        editor = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE).edit();
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE);
        fromA = (EditText) view.findViewById(R.id.editText3);
        search = (Button)view.findViewById(R.id.button2);
        toB = (EditText) view.findViewById(R.id.editText4);
        price = (EditText) view.findViewById(R.id.editText5);
        description = (EditText) view.findViewById(R.id.editText6);
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: from, to, then price. The first empty field (after
                // trimming) stops the submit with a toast. The description may be empty.
                if(fromA.getText().toString().trim().length() !=0) {

                    if(toB.getText().toString().trim().length() !=0) {

                        if(price.getText().toString().trim().length() !=0) {

                            // The network is checked only after all three fields pass, so an
                            // offline user with a bad form sees the field toast first.
                            if(CheckInternet.isOnline(getActivity())) {
                                // Indeterminate progress dialog; each branch of the callback below
                                // dismisses it.
                                progressDialog = ProgressDialog.show(getActivity(), "Пожалуйста подождите","Ваш заказ передаеться",true);
                                // The timeout is 60*60*1000*60 = 216,000,000 ms, about 60 hours,
                                // which still fits in an int. The trimmed field texts and the GPS
                                // coordinates, turned into strings with ""+, go as form body
                                // parameters.
                                Ion.with(getContext()).load(url.createOrder()).setTimeout(60* 60* 1000 * 60).setBodyParameter("createrId", prefs.getString("id", ""))
                                        .setBodyParameter("regionId", prefs.getString("regionId", ""))
                                        .setBodyParameter("typeOrderId", "0")
                                        .setBodyParameter("fromA", fromA.getText().toString().trim())
                                        .setBodyParameter("toB", toB.getText().toString().trim())
                                        .setBodyParameter("price", price.getText().toString())
                                        .setBodyParameter("needCarId", "2")
                                        .setBodyParameter("description", description.getText().toString().trim())
                                        .setBodyParameter("latitude", ""+gps.getLatitude())
                                        .setBodyParameter("longitude", ""+gps.getLongitude())
                                        .asString().setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        // A null exception means the HTTP exchange finished. The
                                        // raw response body is then taken to be the new order's
                                        // id.
                                        if(e == null) {
                                            Log.e("result", result);
                                            String orderId = result;

                                            Intent intent = null;
                                            try {
                                                // Only a non-empty id counts as a placed order. Only
                                                // then is the form cleared; an empty one is an error.
                                                if(orderId.length() >0) {
                                                    progressDialog.dismiss();
                                                    fromA.setText("");
                                                    toB.setText("");
                                                    price.setText("");
                                                    description.setText("");
                                                    intent = new Intent(getActivity(), SearchMapActivity.class);
                                                }
                                                else {
                                                    progressDialog.dismiss();
                                                    Toast.makeText(getActivity(), "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (Exception ex) {
                                                // Failures inside the reply handling are only
                                                // logged, so the dialog may stay open if the dismiss
                                                // itself was not reached.
                                                Log.e("ex", ex.toString());
                                            }

                                        }
                                        else {
                                            // A transport or timeout error: the dialog closes and
                                            // the form keeps its text, so the user can resend.
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                            else {
                                // Offline case: a non-cancelable alert that only its close button
                                // can dismiss. No request is made.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Информация")
                                        .setMessage("Нет интернета")
                                        .setCancelable(false)
                                        .setNegativeButton("ЗАКРЫТЬ",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                        else {
                            // Both addresses were given but the price is blank.
                            Toast.makeText(getActivity(), "Укажите цену", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // An empty destination shows the same message as an empty pickup address.
                        Toast.makeText(getActivity(), "Укажите адрес", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), "Укажите адрес", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Returns the same view object on every call; the network callback may still change its
        // fields after this returns.
        return view;
    }
}
