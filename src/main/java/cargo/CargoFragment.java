/*
 * Supplies the pages for the tabs it inherits from the intercity section. Each page is a new cargo
 * fragment, chosen by the inherited flag and the tab index.
 */
package cargo;

import android.support.v4.app.Fragment;

import driver.cargo.CargoAcceptedFragment;
import driver.cargo.DriverCargoActiveFragment;
import driver.cargo.EmptyCargoActivity;

import outcity.InterCityFragment;

import passenger.cargo.CargoCallTaxiFragment;
import passenger.cargo.CargoEmptyDriverFragment;
import passenger.cargo.CargoMyOrdersFragment;

/**
 * The cargo section: the intercity section's tabs with the cargo pages.
 */
public class CargoFragment extends InterCityFragment {

    /**
     * Indexes 0 and 1 pick the first two pages, and any other index, not only 2, falls to the
     * third. A flag of exactly "driver" picks the driver pages; every other value picks the
     * passenger pages.
     */
    @Override
    protected Fragment getItem(int i) {
        Fragment fragment;
        if (flag.equals("driver")) {
            if (i == 0) {
                fragment = new DriverCargoActiveFragment();
            } else if (i == 1) {
                fragment = new EmptyCargoActivity();
            } else {
                fragment = new CargoAcceptedFragment();
            }
        } else {
            if (i == 0) {
                fragment = new CargoCallTaxiFragment();
            } else if (i == 1) {
                fragment = new CargoEmptyDriverFragment();
            } else {
                fragment = new CargoMyOrdersFragment();
            }
        }
        return fragment;
    }
}
