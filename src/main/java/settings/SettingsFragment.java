/*
 * Sets both switches from preferences, then listens for changes. The role switch sends an
 * "isDriverBroadCast" local broadcast carrying "true" or "false" and stores nothing itself. The
 * sound switch writes the "audio" boolean directly.
 */
package settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import kz.talrolor.shymdriver.R;

/**
 * The role switch asks MainActivity to change the role; the sound switch turns the new-order
 * sound on or off.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences("SHYMDRIVER", getActivity().MODE_PRIVATE);
        SwitchCompat driverSwitch = (SwitchCompat) view.findViewById(R.id.switchDriver);
        SwitchCompat soundSwitch = (SwitchCompat) view.findViewById(R.id.switchSound);
        // isDriver is stored as text, and anything but "true", including a missing value, shows as
        // off.
        driverSwitch.setChecked(prefs.getString("isDriver", "").equals("true"));
        // Sound is off when the flag was never stored.
        soundSwitch.setChecked(prefs.getBoolean("audio", false));

        // Listeners are added after setChecked, so setting the initial state neither broadcasts
        // nor writes.
        driverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only announces the request; the preference changes only if the receiver of this
                // broadcast stores it.
                Intent intent = new Intent("isDriverBroadCast");
                intent.putExtra("isDriver", isChecked ? "true" : "false");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the next read of "audio" sees the new value.
                prefs.edit().putBoolean("audio", isChecked).commit();
            }
        });
        return view;
    }
}
