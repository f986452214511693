package jp.co.weltalin.android.apps.navi.ui.addressSelect;

public class AddressSelectCallback {
    /**
     * @param index the index of the address selected.
     */
    public void onAddressSelected(int index) {}
}
