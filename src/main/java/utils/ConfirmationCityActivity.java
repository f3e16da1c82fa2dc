/*
 * Shows one pending order so the driver can accept it. The order details come from static fields
 * of one of three driver fragments, chosen by the "location" preference. Accepting posts the order
 * id and this driver's stored id to the take-order endpoint. Only after that succeeds, sendMessage
 * pushes a message to the order's creator, sends a local "refreshOrderBroadCast" broadcast and
 * closes the screen. Cancelling, the up button and a successful send each set "call" and
 * "location" to "false" before finishing, so all three exits leave the same stored state.
 */
package utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import driver.cargo.DriverCargoActiveFragment;
import driver.incity.DriverActiveFragment;
import driver.outcity.DriverOutCityActiveFragment;

import kz.talrolor.shymdriver.R;

import me.drakeet.materialdialog.MaterialDialog;

public class ConfirmationCityActivity extends ActionBarActivity {

    private RoundedImageView avatar=null;
    private TextView fullName=null, to=null, price=null, from=null;
    private Button accept=null, cancel=null;
    /**
     * Url keeps no instance state, so this instance only supplies endpoint strings from its
     * methods.
     */
    private Url url=new Url();
    private SharedPreferences prefs=null;
    private ProgressDialog progressBar=null;
    private SharedPreferences.Editor editor=null;
    private MaterialDialog materialDialog=null;

    /**
     * These copies stay empty strings when the stored location matches none of the three branches
     * in onCreate. In that case empty values are shown on screen and empty ids are posted on
     * accept.
     */
    private String getFullName="", getPhoneNumber="", getFrom="", getTo="", getPrice="", getCreaterId="", getAvatar="", getOrderId="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation);
        // editor and prefs both point at the same "SHYMDRIVER" file, so the "location" value this
        // screen writes through editor is what later reads of prefs see.
        editor=getSharedPreferences("SHYMDRIVER", MODE_PRIVATE).edit();
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Потверждение");
        Drawable upArrow=getResources().getDrawable(R.drawable.back_icon);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);

        avatar=(RoundedImageView)findViewById(R.id.imageView23);
        fullName=(TextView)findViewById(R.id.textView11);
        price=(TextView)findViewById(R.id.textView12);
        from=(TextView)findViewById(R.id.textView13);
        to=(TextView)findViewById(R.id.textView14);
        accept=(Button)findViewById(R.id.button12);
        cancel=(Button)findViewById(R.id.button13);
        prefs=getSharedPreferences("SHYMDRIVER", MODE_PRIVATE);
        // The three checks compare exact strings and are independent ifs; since "location" holds
        // one string, at most one of them can match. The value "false", written on every exit from
        // this screen, matches none of them.
        if (prefs.getString("location", "").equals("city")){
            getFullName= DriverActiveFragment.fullNameConfirm;
            getFrom= DriverActiveFragment.fromConfirm;
            getTo= DriverActiveFragment.toConfirm;
            getPrice= DriverActiveFragment.priceConfirm;
            getAvatar= DriverActiveFragment.avatarConfirm;
            getOrderId= DriverActiveFragment.orderIdConfirm;
            getCreaterId= DriverActiveFragment.createrIdConfirm;
        }
        if (prefs.getString("location", "").equals("outcity")){
            getFullName= DriverOutCityActiveFragment.fullNameConfirm;
            getFrom= DriverOutCityActiveFragment.fromConfirm;
            getTo= DriverOutCityActiveFragment.toConfirm;
            getPrice= DriverOutCityActiveFragment.priceConfirm;
            getAvatar= DriverOutCityActiveFragment.avatarConfirm;
            getOrderId= DriverOutCityActiveFragment.orderIdConfirm;
            getCreaterId= DriverOutCityActiveFragment.createrIdConfirm;
        }
        if (prefs.getString("location", "").equals("cargo")){
            getFullName= DriverCargoActiveFragment.fullNameConfirm;
            getFrom= DriverCargoActiveFragment.fromConfirm;
            getTo= DriverCargoActiveFragment.toConfirm;
            getPrice= DriverCargoActiveFragment.priceConfirm;
            getAvatar= DriverCargoActiveFragment.avatarConfirm;
            getOrderId= DriverCargoActiveFragment.orderIdConfirm;
            getCreaterId= DriverCargoActiveFragment.createrIdConfirm;
        }


        fullName.setText(getFullName);
        from.setText("Откуда : "+getFrom);
        to.setText("Куда : "+getTo);
        price.setText("Цена : "+getPrice);

        // The avatar URL is the shared image prefix plus the stored file name. The placeholder
        // also serves as the error image, so an empty or unknown name ends up showing the default
        // photo.
        Picasso.with(getApplicationContext()).load(Url.userImageUrl+getAvatar).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avatar);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog with its own inflated layout. The enlarged image
                // view is looked up in that layout, not in the activity's own views.
                materialDialog=new MaterialDialog(ConfirmationCityActivity.this);
                View layoutInflater=LayoutInflater.from(getApplicationContext()).inflate(R.layout.avatar_show, null);
                materialDialog.setCanceledOnTouchOutside(true);
                materialDialog.setView(layoutInflater).show();
                ImageView avaImage=(ImageView)layoutInflater.findViewById(R.id.imageView26);
                Picasso.with(getApplicationContext()).load(Url.userImageUrl+getAvatar).placeholder(R.drawable.user_photo).error(R.drawable.user_photo).into(avaImage);
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ORDER ID ", getOrderId);
                // The indeterminate dialog stays up through both requests. sendMessage dismisses
                // it on success; a failed request dismisses it and the order can be accepted again.
                progressBar= ProgressDialog.show(ConfirmationCityActivity.this, "Пожалуйста подождите", "Создается ваш заказ", true);

                // First of two chained requests. It form-posts the order id and the receiver id
                // read from the "id" preference, which is empty if that key is absent. On success,
                // control passes to sendMessage and the progress dialog stays up.
                Ion.with(getApplicationContext()).load(url.createOrderByCall())
                        .setBodyParameter("id", getOrderId)
                        .setBodyParameter("receiverId", prefs.getString("id", ""))
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e==null){
                                    Log.e("result", result);
                                    sendMessage();
                                }else {
                                    Log.e("error", e.toString());
                                    progressBar.dismiss();
                                    Toast.makeText(ConfirmationCityActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });



            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both flags so the next read of "location" selects no fragment. apply
                // writes in the background, so finish can follow straight away.
                editor.putString("call", "false");
                editor.putString("location", "false");
                editor.apply();
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up button takes the same exit as cancel and resets both flags. Other
            // menu items go to the superclass.
            case android.R.id.home:
                editor.putString("call", "false");
                editor.putString("location", "false");
                editor.apply();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Second request of the accept flow. It is called only from the success branch of the
     * take-order callback, while progressBar is still showing. It addresses the push to the
     * order's creator through getCreaterId.
     */
    private void sendMessage(){

        String message="Заказ успешно создано. Пожалуйста подождите!";

        Ion.with(getApplicationContext()).load(url.sendMessagePush())
                .setBodyParameter("userId", getCreaterId)
                .setBodyParameter("message", message)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e==null){
                            Log.e("result", result);
                            // On success the flags are reset before closing. The local broadcast
                            // carries the order id, so any receiver in this process registered for
                            // "refreshOrderBroadCast" can refresh before the activity finishes.
                            progressBar.dismiss();
                            Toast.makeText(ConfirmationCityActivity.this, "Заказ успешно создано", Toast.LENGTH_SHORT).show();
                            editor.putString("call", "false");
                            editor.putString("location", "false");
                            editor.apply();
                            Intent pushNotification=new Intent("refreshOrderBroadCast");
                            pushNotification.putExtra("orderId", getOrderId);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushNotification);
                            finish();
                        }else {
                            // When this branch runs, the take-order request has already succeeded.
                            // The activity stays open, and "call" and "location" keep their
                            // current values.
                            Log.e("error", e.toString());
                            progressBar.dismiss();
                            Toast.makeText(ConfirmationCityActivity.this, "Ошибка соединения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
