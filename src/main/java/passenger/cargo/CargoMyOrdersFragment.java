/*
 * Reuses the passenger order list with cargo query values and a cargo row adapter.
 */
package passenger.cargo;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import passenger.incity.MyOrdersFragment;

/**
 * The passenger's own cargo orders.
 */
public class CargoMyOrdersFragment extends MyOrdersFragment {

    /**
     * Both values replace MyOrdersFragment's "1" and "1" before onCreateView sends them.
     */
    public CargoMyOrdersFragment() {
        typeOrderId = "0";
        needCarId = "2";
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<HashMap<String, String>> list) {
        return new CargoMyOrdersAdapter(getActivity(), list);
    }
}
