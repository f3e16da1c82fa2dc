/*
 * Shows a tabbed pager of out-of-city trip pages that depend on the role stored in the SHYMDRIVER
 * preferences. onCreateView reads the isDriver value to pick the driver or passenger title list
 * from string resources and sets flag to match. It then builds the adapter and adds one tab per
 * title. The adapter takes its page count and titles from mainList and its pages from getItem,
 * which picks among three driver or three passenger fragments by flag. Tab taps move the pager and
 * page swipes select the matching tab, which keeps the two in step.
 */
package outcity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import driver.outcity.DriverOutCityActiveFragment;
import driver.outcity.EmptyOutCityFragment;
import driver.outcity.OutCityAcceptedFragment;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.talrolor.shymdriver.R;

import passenger.outcity.OutcityCallTaxiFragment;
import passenger.outcity.OutcityEmptyDriverFragment;
import passenger.outcity.OutcityMyOrdersFragment;

public class InterCityFragment extends Fragment implements MaterialTabListener {


    ViewPagerAdapter adapter;
    ViewPager pager;
    MaterialTabHost tabHost;

    public Menu m = null;
    private SwitchCompat modeSwitch = null;
    private int count = 0;
    public View view = null;
    /**
     * Read by getItem: "driver" gives driver pages, and any other value gives passenger pages.
     */
    public String flag = "passenger";
    private SharedPreferences prefs = null;
    /**
     * Backs the adapter's getCount and getPageTitle, so it must be set before the adapter is
     * attached and before the tabs are built.
     */
    private List<String> mainList = null;
    private List<String> passengerList = null;
    private List<String> driverList = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call may still be attached to its old parent; it is detached
        // here before a new view is inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.tabs, container, false);

        } catch (InflateException e) {
            Log.e("Map Exception", e.toString());
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        prefs = getActivity().getSharedPreferences("SHYMDRIVER", Context.MODE_PRIVATE);
        mainList = new ArrayList<String>();
        driverList = new ArrayList<String>();
        driverList = Arrays.asList(getResources().getStringArray(R.array.extradriver_array));
        passengerList = new ArrayList<String>();
        passengerList = Arrays.asList(getResources().getStringArray(R.array.passenger_array));
        tabHost = (MaterialTabHost) view.findViewById(R.id.tabHost);
        tabHost.setPrimaryColor(Color.parseColor("#2a2a2a"));
        tabHost.setAccentColor(Color.parseColor("#11B202"));
        pager = (ViewPager) view.findViewById(R.id.pager);
        // mainList is chosen before the adapter is created because the pager can ask getCount as
        // soon as setAdapter runs.
        if (prefs.getString("isDriver", "").equals("true")) {
            mainList = driverList;
        } else {
            mainList = passengerList;
        }

        adapter = new ViewPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });


        // Repeats the role check to set flag, which getItem reads when it creates pages;
        // notifyDataSetChanged makes the pager read the count again.
        if (prefs.getString("isDriver", "").equals("true")) {
            flag = "driver";
            mainList = driverList;
            adapter.notifyDataSetChanged();
            pager.invalidate();
        } else {
            flag = "passenger";
            mainList = passengerList;
            adapter.notifyDataSetChanged();
            pager.invalidate();
        }

        // Adds one tab per title in mainList, in the same order as the pages, so tab position i
        // and page i refer to the same item.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(adapter.getPageTitle(i))
                            .setTabListener(this)
            );
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onTabSelected(final MaterialTab materialTab) {
        pager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(final MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(final MaterialTab materialTab) {

    }



    /**
     * The page at tab i. The cargo section gives its own pages.
     */
    protected Fragment getItem(int i) {
        Fragment fragment;
        // Only positions 0 and 1 are matched explicitly; every other position, including any past
        // the third if a title array has more entries, gets the third fragment of the set.
        if (flag.equals("driver")) {
            // Also resets mainList to the list for the current role, so titles and count follow
            // the same role as the pages.
            mainList = driverList;
            if (i == 0) {
                fragment = new DriverOutCityActiveFragment();
            } else if (i == 1) {
                fragment = new EmptyOutCityFragment();
            } else {
                fragment = new OutCityAcceptedFragment();
            }
        } else {
            mainList = passengerList;
            if (i == 0) {
                fragment = new OutcityCallTaxiFragment();
            } else if (i == 1) {
                fragment = new OutcityEmptyDriverFragment();
            } else {
                fragment = new OutcityMyOrdersFragment();
            }
        }

        return fragment;
    }

    /**
     * A FragmentStatePagerAdapter can destroy pages that scroll out of range and ask for them
     * again later, so getItem builds a new fragment on every call.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mainList.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            return InterCityFragment.this.getItem(i);
        }

        @Override
        public int getCount() {
            return mainList.size();
        }

    }

}
