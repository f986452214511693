/*
 * Holds a titled list of address pairs for one list section, plus an expanded flag that collapse
 * and expand set. The constructor's varargs are copied into the group's own list, and getItem
 * reads them back by index.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A data container class, grouping sets of the address
 */
public class AddressGroup {
    private String title = null;
    private final List<AddressPair> items = new ArrayList<>();
    private boolean expanded = false;

    public AddressGroup(String title, AddressPair... items) {
        this.title = title;
        Collections.addAll(this.items, items);
    }

    public void collapse() {
        expanded = false;
    }

    public void expand() {
        expanded = true;
    }

    public String getTitle() {
        return title;
    }

    public AddressPair getItem(int index) {
        return items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isExpanded() {
        return expanded;
    }
}
