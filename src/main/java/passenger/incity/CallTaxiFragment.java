package passenger.incity;

import passenger.outcity.OutcityCallTaxiFragment;

/**
 * The city order form: the intercity form, sending typeOrderId "1".
 */
public class CallTaxiFragment extends OutcityCallTaxiFragment {

    public CallTaxiFragment() {
        typeOrderId = "1";
    }
}
