package driver.cargo;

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

/**
 * Form for a new truck request, on the car request form without its route fields. It sends the
 * request with the stored regionId and user id, then closes on success.
 */
public class RequestCargoActivity extends ActionBarActivity {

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
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        prefs = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);

        findViewById(R.id.editText3).setVisibility(View.GONE);
        findViewById(R.id.editText4).setVisibility(View.GONE);
        description = (EditText) findViewById(R.id.editText6);
        price = (EditText) findViewById(R.id.editText5);
        send = (Button) findViewById(R.id.button2);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (description.getText().toString().trim().length() != 0) {
                    if (price.getText().toString().trim().length() != 0) {
                        progressBar = ProgressDialog.show(RequestCargoActivity.this, "Пожалуйста подождите", "Загружается данные", true);
                        Ion.with(getApplicationContext())
                                .load(url.createTruck())
                                .setBodyParameter("regionId", prefs.getString("regionId", ""))
                                .setBodyParameter("userId", prefs.getString("id", ""))
                                .setBodyParameter("price", price.getText().toString().trim())
                                .setBodyParameter("description", description.getText().toString().trim())
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        progressBar.dismiss();
                                        if (e == null) {
                                            Log.e("result", result);
                                            finish();
                                        } else {
                                            Log.e("error", e.toString());
                                        }
                                    }
                                });
                    } else Toast.makeText(RequestCargoActivity.this, "Введите цена", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(RequestCargoActivity.this, "Введите описание заявки", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
