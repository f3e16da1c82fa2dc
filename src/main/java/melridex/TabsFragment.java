/*
 * Builds a tabbed screen whose pages and titles depend on whether the stored "isDriver" preference
 * is "true". onCreateView picks the driver or passenger title list into mainList, which the inner
 * adapter reads for page count and titles, and then adds one tab per page. The page-change
 * listener and onTabSelected keep swipes and tab taps in step. For drivers, the options menu adds
 * a switch mirroring the stored "busy" value, and toggling it posts the new value through setBusy,
 * which saves it only on success. onCreateOptionsMenu reads prefs, which onCreateView assigns.
 */
package melridex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.kyleduo.switchbutton.SwitchButton;

import driver.incity.DriverAcceptedFragment;
import driver.incity.DriverActiveFragment;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.talrolor.shymdriver.R;

import passenger.incity.CallTaxiFragment;
import passenger.incity.EmptyDriverCityFragment;
import passenger.incity.MyOrdersFragment;

import utils.Url;

public class TabsFragment extends Fragment implements MaterialTabListener{

    private ViewPagerAdapter adapter;
    private ViewPager pager;
    private MaterialTabHost tabHost;
    /**
     * Holds the menu only after the driver menu is inflated. It stays null for passengers.
     */
    public Menu m = null;
    private SwitchButton modeSwitch = null;
    private int count = 0;
    /**
     * Kept across onCreateView calls so that an earlier view can be detached from its old parent.
     */
    public View view = null;
    private ProgressDialog progressDialog = null;
    /**
     * Either "driver" or "passenger". getItem chooses which fragments to create by this value.
     */
    public String flag = "passenger";
    private SharedPreferences prefs = null;
    /**
     * Source of the tab count and titles. It points at either driverList or passengerList.
     */
    private List<String> mainList = null;
    private List<String> passengerList = null;
    private List<String> driverList = null;
    private Url url = new Url();
    private SharedPreferences.Editor editor = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from an earlier call is removed from its old parent, and the field is then
        // replaced by a fresh inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.tabs, container, false);
        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }

        // The editor and the reader use the same "SHYMDRIVER" file. setBusy writes "busy" through
        // the editor, and the menu and error path read it back through prefs.
        editor = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE).edit();
        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);

        mainList = new ArrayList<>();
        driverList = new ArrayList<>();
        // Arrays.asList returns a fixed-size list backed by the resource array, and it replaces
        // the empty ArrayList created just above.
        driverList = Arrays.asList(getResources().getStringArray(R.array.driver_array));
        passengerList = new ArrayList<>();
        passengerList = Arrays.asList(getResources().getStringArray(R.array.passenger_array));

        tabHost = (MaterialTabHost) view.findViewById(R.id.tabHost);
        tabHost.setPrimaryColor(Color.parseColor("#2a2a2a"));
        tabHost.setAccentColor(Color.parseColor("#11B202"));
        pager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        // Keeps the highlighted tab matching the page after a swipe. onTabSelected handles the
        // opposite direction.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });


        // A missing key reads as "", so only an exact "true" selects driver mode.
        // notifyDataSetChanged makes the pager re-read getCount for the chosen list.
        if (prefs.getString("isDriver", "").equals("true")) {
            flag = "driver";
            mainList = driverList;
            this.adapter.notifyDataSetChanged();
            pager.invalidate();
        } else {
            flag = "passenger";
            mainList = passengerList;
            this.adapter.notifyDataSetChanged();
            pager.invalidate();
        }

        // This loop must run after mainList is chosen, because getCount reads its size. For
        // example, a three-entry title list gives three tabs, titled in array order.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this)
            );

        }


        return view;
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * In driver mode, position 0 gives DriverActiveFragment and any other position gives
         * DriverAcceptedFragment. In passenger mode, 0 gives CallTaxiFragment, 1 gives
         * EmptyDriverCityFragment and 2 or more gives MyOrdersFragment. It also re-points mainList
         * to match flag.
         */
        @Override
        public Fragment getItem(int num) {
            Fragment fragment = null;
            if (flag.equals("driver")) {
                mainList = driverList;
                if (num == 0) {
                    fragment = new DriverActiveFragment();
                } else {
                    fragment = new DriverAcceptedFragment();
                }
            } else {
                mainList = passengerList;
                if (num == 0) {
                    fragment = new CallTaxiFragment();
                } else if (num == 1) {
                    fragment = new EmptyDriverCityFragment();
                } else {
                    fragment = new MyOrdersFragment();
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {

            return mainList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mainList.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu. A passenger therefore ends up with an empty menu.
        menu.clear();
        if (prefs.getString("isDriver", "").equals("true")) {
            inflater.inflate(R.menu.aparu_menu, menu);
            m = menu;

            // The switch lives inside the action view of the modeSwitch menu item, not in the
            // fragment layout.
            MenuItem item = menu.findItem(R.id.modeSwitch);
            View v = MenuItemCompat.getActionView(item);
            modeSwitch = (SwitchButton) v.findViewById(R.id.sb_text_state);
            Log.e("switch changed to ", prefs.getString("busy", ""));

            // "0" means free (a green marker on the passengers' map), so the switch is on only when
            // the driver is free
            if (prefs.getString("busy", "1").equals("1")) modeSwitch.setChecked(false);
            else {
                modeSwitch.setChecked(true);
            }
            // The listener is attached after the initial setChecked, so restoring the saved state
            // does not send a request. Checking the switch sends "0" (free), and unchecking it
            // sends "1".
            modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        setBusy("0");
                    } else {
                        setBusy("1");
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // A tab tap moves the pager to that tab's page, and the page-change listener then
        // reselects the same tab.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * Shows an indeterminate progress dialog, then posts userId (the stored "id", or "" if absent)
     * and isBusy as form parameters to url.setBusy(). The dialog is dismissed in both callback
     * branches.
     */
    private void setBusy(final String type) {
        progressDialog = ProgressDialog.show(getActivity(), "Пожалуйста подождите", "Изменение свободность", true);
        Ion.with(getContext())
                .load(url.setBusy())
                .setBodyParameter("userId", prefs.getString("id", ""))
                .setBodyParameter("isBusy", type)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The stored "busy" value changes only when the request completes without
                        // an exception; else the switch goes back to the stored value.
                        if (e == null) {
                            Log.e("busy", result);
                            // The switch already shows the new state, so on success only the saved
                            // value needs updating.
                            editor.putString("busy", type);
                            editor.commit();
                            progressDialog.dismiss();
                        } else {
                            Log.e("error", e.toString());
                            progressDialog.dismiss();
                            // setCheckedNoEvent reverts the switch to the saved state without
                            // firing the change listener. This keeps a failed request from
                            // starting another one.
                            modeSwitch.setCheckedNoEvent(!prefs.getString("busy", "1").equals("1"));
                            Toast.makeText(getActivity(), "Ошибка соединения", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
