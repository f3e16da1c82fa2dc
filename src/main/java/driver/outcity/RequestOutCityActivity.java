/*
 * Form screen where the driver posts a new out-of-city car request. onCreate sets up a toolbar
 * with a white-tinted back arrow and wires the send button. The button checks that description and
 * price are non-blank, shows a blocking progress dialog and POSTs the stored region and user ids
 * with the trimmed form fields. A completed request closes the screen; a failed one only dismisses
 * the dialog, leaving the form filled for another try.
 */
package driver.outcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import kz.talrolor.shymdriver.R;

import utils.Url;

public class RequestOutCityActivity extends ActionBarActivity{

    private EditText fromA = null;
    private EditText toB = null;
    private EditText description = null;
    private EditText price = null;
    private Button send = null;
    private ProgressDialog progressBar = null;
    private SharedPreferences prefs = null;
    private Url url = new Url();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_outcity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Оставить заявку");
        Drawable upArrow = getResources().getDrawable(R.drawable.back_icon);
        // SRC_ATOP recolors the arrow's opaque pixels white while keeping its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        prefs = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);

        fromA = (EditText) findViewById(R.id.editText3);
        toB = (EditText) findViewById(R.id.editText4);
        description = (EditText) findViewById(R.id.editText6);
        price = (EditText) findViewById(R.id.editText5);

        send = (Button) findViewById(R.id.button2);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Description is checked before price, so with both blank only the description
                // prompt shows; fromA and toB are sent even when empty.
                if(description.getText().toString().trim().length() != 0){
                    if(price.getText().toString().trim().length() != 0){
                        // This four-argument show is indeterminate and not cancelable, so the user
                        // waits for the callback.
                        progressBar = ProgressDialog.show(RequestOutCityActivity.this, "Пожалуйста подождите", "Загружается данные", true);
                        // carId is sent as the fixed string 1; regionId and userId fall back to
                        // empty strings if unset.
                        Ion.with(getApplicationContext())
                                .load(url.createCarRequest())
                                .setBodyParameter("regionId", prefs.getString("regionId", ""))
                                .setBodyParameter("userId", prefs.getString("id", ""))
                                .setBodyParameter("carId", "1")
                                .setBodyParameter("fromA", fromA.getText().toString().trim())
                                .setBodyParameter("toB", toB.getText().toString().trim())
                                .setBodyParameter("price", price.getText().toString().trim())
                                .setBodyParameter("description", description.getText().toString().trim())
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        // do stuff with the result or error
                                        if (e == null) {
                                            Log.e("result", result);
                                            progressBar.dismiss();
                                            finish();
                                        } else {
                                            Log.e("error", e.toString());
                                            // No message is shown on failure, and the entered text
                                            // remains.
                                            progressBar.dismiss();
                                        }


                                    }
                                });

                    }else Toast.makeText(RequestOutCityActivity.this, "Введите цена", Toast.LENGTH_SHORT).show();
                }else Toast.makeText(RequestOutCityActivity.this, "Введите описание заявки", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
