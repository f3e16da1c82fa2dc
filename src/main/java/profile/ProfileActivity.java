/*
 * On creation the name and regionId are read from preferences, and the region's name is looked up
 * in LitePal. Tapping the region field lists every stored region by name, and a pick replaces
 * regionId. Save checks the name, then the region, then posts the profile. Only after the call
 * ends without an exception are the preferences committed, the "isDriverBroadCast" refresh sent
 * and the screen closed.
 */
package profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import kz.talrolor.shymdriver.R;

import model.Region;

import org.litepal.crud.DataSupport;

import utils.Url;

/**
 * The user's name and region. Saving sends them to the server, stores them and refreshes the
 * drawer header.
 */
public class ProfileActivity extends ActionBarActivity {

    private MaterialEditText fullName = null, region = null;
    /**
     * Starts from the stored preference and is replaced by a dialog pick; while empty, saving is
     * refused.
     */
    private String regionId = "";
    private Url url = new Url();
    private SharedPreferences prefs = null;
    /**
     * Edits are committed only in the success callback, so a failed save leaves the stored profile
     * unchanged.
     */
    private SharedPreferences.Editor editor = null;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Профиль");
        toolbar.setTitleTextColor(Color.WHITE);
        prefs = getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        editor = prefs.edit();

        fullName = (MaterialEditText) findViewById(R.id.editText);
        region = (MaterialEditText) findViewById(R.id.editText7);
        Button save = (Button) findViewById(R.id.button6);

        fullName.setText(prefs.getString("fullName", ""));
        regionId = prefs.getString("regionId", "");
        // Sets the field's text from the region whose id matches. With an empty or unknown
        // regionId, nothing matches and the field stays blank.
        for (Region r : DataSupport.where("id = ?", regionId).find(Region.class)) {
            region.setText(r.getName());
        }

        region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read on every tap and sorted by name. The dialog index then points at the
                // same region in this list.
                final List<Region> regions = DataSupport.order("name").find(Region.class);
                // Parallel to regions, so the tapped item index picks the matching Region below.
                CharSequence names[] = new CharSequence[regions.size()];
                for (int i = 0; i < regions.size(); i++) {
                    names[i] = regions.get(i).getName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Регион");
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Concatenation turns the long id into text, for example 16 becomes "16".
                        regionId = "" + regions.get(item).getId();
                        region.setText(regions.get(item).getName());
                    }
                });
                builder.show();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name of only spaces counts as empty.
                final String name = fullName.getText().toString().trim();
                // The name is checked before the region, so with both missing only the name toast
                // shows.
                if (name.length() == 0) {
                    Toast.makeText(ProfileActivity.this, "Введите имя", Toast.LENGTH_SHORT).show();
                } else if (regionId.length() == 0) {
                    Toast.makeText(ProfileActivity.this, "Выберите регион", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = ProgressDialog.show(ProfileActivity.this, "Пожалуйста подождите", "Идет сохранение данных", true);
                    Ion.with(getApplicationContext())
                            .load(url.updateProfile())
                            .setBodyParameter("id", prefs.getString("id", ""))
                            .setBodyParameter("fullName", name)
                            .setBodyParameter("regionId", regionId)
                            .asString()
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    // Dismissed whichever way the call ends.
                                    progressDialog.dismiss();
                                    if (e == null) {
                                        // The body is only logged; any reply without an exception
                                        // counts as success.
                                        Log.e("result", result);
                                        editor.putString("fullName", name);
                                        editor.putString("regionId", regionId);
                                        // commit writes synchronously, so the stored values are in
                                        // place before the broadcast below.
                                        editor.commit();
                                        // Uses the same action as the role switch in
                                        // SettingsFragment, which sends an isDriver extra instead
                                        // of refresh.
                                        Intent refresh = new Intent("isDriverBroadCast");
                                        refresh.putExtra("refresh", "true");
                                        LocalBroadcastManager.getInstance(ProfileActivity.this).sendBroadcast(refresh);
                                        finish();
                                    } else {
                                        // On failure the screen stays open and nothing is stored.
                                        Log.e("error", e.toString());
                                    }
                                }
                            });
                }
            }
        });
    }
}
