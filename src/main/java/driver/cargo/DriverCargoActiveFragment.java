package driver.cargo;

import android.widget.BaseAdapter;

import driver.outcity.DriverOutCityActiveFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the open cargo orders of other users, as the intercity list does, and takes
 * "pushordercargo" broadcasts. A call stores location "cargo"; the called order is kept in the
 * *Confirm fields this class inherits.
 */
public class DriverCargoActiveFragment extends DriverOutCityActiveFragment {

    public DriverCargoActiveFragment() {
        typeOrderId = "0";
        needCarId = "2";
        location = "cargo";
        pushAction = "pushordercargo";
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<HashMap<String, String>> list) {
        return new DriverCargoActiveAdapter(getActivity(), list);
    }
}
