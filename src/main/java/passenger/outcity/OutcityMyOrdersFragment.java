/*
 * The passenger order list with the intercity order kind and the intercity row adapter.
 */
package passenger.outcity;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import passenger.incity.MyOrdersFragment;

/**
 * The passenger's own intercity orders.
 */
public class OutcityMyOrdersFragment extends MyOrdersFragment {

    /**
     * Only typeOrderId changes, to "2"; needCarId keeps MyOrdersFragment's "1".
     */
    public OutcityMyOrdersFragment() {
        typeOrderId = "2";
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<HashMap<String, String>> list) {
        return new OutcityMyOrdersAdapter(getActivity(), list);
    }
}
