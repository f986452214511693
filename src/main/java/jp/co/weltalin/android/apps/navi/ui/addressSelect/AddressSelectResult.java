/*
 * Collects the parsed pieces of one address-directory response in four lists, which the parser
 * fills through the add methods. After filling, groupAndSortAddresses reorders the rows by label
 * and markInitialMatches flags the rows whose label matches an initial. The getters return the
 * live lists.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AddressSelectResult
{
    private ArrayList<AddressSelectCallback> resultInfos = null;
    private ArrayList<FeatureInfo> features = null;
    private ArrayList<AddressItem> addresses = null;
    private ArrayList<AddressInitialItem> initials = null;

    public AddressSelectResult()
    {
        resultInfos = new ArrayList<AddressSelectCallback>();
        features = new ArrayList<FeatureInfo>();
        addresses = new ArrayList<AddressItem>();
        initials = new ArrayList<AddressInitialItem>();
    }

    public void addFeature(FeatureInfo info)
    {
        features.add(info);
    }

    public void addAddress(AddressItem info)
    {
        addresses.add(info);
    }

    public void addInitial(AddressInitialItem info)
    {
        initials.add(info);
    }

    public void addResultInfo(AddressSelectCallback info)
    {
        resultInfos.add(info);
    }

    public int getInitialCount()
    {
        return initials.size();
    }
    public ArrayList<FeatureInfo> getFeatures()
    {
        return features;
    }

    public ArrayList<AddressItem> getAddresses()
    {
        return addresses;
    }

    public ArrayList<AddressInitialItem> getInitials()
    {
        return initials;
    }

    public void markInitialMatches()
    {
        // For each initial, only the first row with the same label is marked; later rows with that
        // label stay unselected. For example, initial "A" over rows A1 and A2 marks only A1.
        for (AddressInitialItem initialItem : initials) {

            String initialLabel = initialItem.getLabel();
            for (AddressItem addressItem: addresses) {

                if (addressItem.getLabel().equals(initialLabel)) {
                    addressItem.setSelected(true);
                    break;
                }
            }
        }
    }

    public void groupAndSortAddresses()
    {
        // Rows are bucketed by label and keep their original order inside each bucket.
        HashMap<String, ArrayList<AddressItem>> groupedAddresses = new HashMap<String, ArrayList<AddressItem>>();
        for (AddressItem addressItem: addresses) {

            String addressLabel = addressItem.getLabel();
            if (groupedAddresses.get(addressLabel) != null) {

                ArrayList<AddressItem> duplicatedItems = groupedAddresses.get(addressLabel);
                duplicatedItems.add(addressItem);
                groupedAddresses.put(addressLabel, duplicatedItems);
            } else {

                ArrayList<AddressItem> duplicatedItems = new ArrayList<AddressItem>();
                duplicatedItems.add(addressItem);
                groupedAddresses.put(addressLabel, duplicatedItems);
            }
        }

        List<String> sortedLabels = new ArrayList<String>(groupedAddresses.keySet());
        // Labels sort in String natural order, by UTF-16 code unit, so "B" comes before "a".
        Collections.sort(sortedLabels);

        ArrayList<AddressItem> sortedAddresses = new ArrayList<AddressItem>();
        ArrayList<AddressItem> tempAllEmptyItems = null;
        for (String label: sortedLabels) {
            // The empty-label bucket is held back and appended last, so unlabelled rows follow all
            // labelled ones. For example, labels "", "B", "A" come out as A, B, then the
            // unlabelled rows.
            if (!label.equals("")) {
                sortedAddresses.addAll((Collection<AddressItem>) groupedAddresses.get(label));
            } else {
                tempAllEmptyItems = new ArrayList<AddressItem>();
                tempAllEmptyItems.addAll((Collection<AddressItem>) groupedAddresses.get(label));
            }
        }

        // Both branches replace addresses with a new list, so a list taken from getAddresses
        // before this call keeps the old order.
        if (tempAllEmptyItems != null) {
            sortedAddresses.addAll(tempAllEmptyItems);
            addresses = sortedAddresses;
        } else {
            addresses = sortedAddresses;
        }
    }
}
