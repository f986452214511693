/*
 * Builds a fixed, in-memory list of eight region groups. Each group has a title and prefecture
 * pairs, each pair holding a display name and a two-digit code. The order written here, not the
 * numeric codes, decides the display order. getPrefectureGroups returns the live list, so a caller
 * that changes it changes what the adapter shows.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import java.util.ArrayList;
import java.util.List;

public class PrefectureGroupList
{
    /**
     * Filled once in the constructor and never reassigned; each instance builds its own groups, so
     * the expand state is kept per instance.
     */
    private final ArrayList<AddressGroup> prefectureGroups = new ArrayList<>();

    public PrefectureGroupList()
    {
        prefectureGroups.add(new AddressGroup(
                "北海道・東北",
                new AddressPair("", "01"),
                new AddressPair("", "02"),
                new AddressPair("", "03"),
                new AddressPair("", "04"),
                new AddressPair("", "05"),
                new AddressPair("", "06"),
                new AddressPair("", "07")
        ));
        // Codes within a group are not in numeric order; here 13 and 14 come before 11, and rows
        // appear exactly in this sequence.
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "13"),
                new AddressPair("", "14"),
                new AddressPair("", "11"),
                new AddressPair("", "12"),
                new AddressPair("", "08"),
                new AddressPair("", "09"),
                new AddressPair("", "10"),
                new AddressPair("", "19")
        ));
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "15"),
                new AddressPair("", "20"),
                new AddressPair("", "16"),
                new AddressPair("", "17"),
                new AddressPair("", "18")
        ));
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "23"),
                new AddressPair("", "21"),
                new AddressPair("", "22"),
                new AddressPair("", "24")
        ));
        // In the same way, 27 and 28 come before 26 and 25 in this group.
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "27"),
                new AddressPair("", "28"),
                new AddressPair("", "26"),
                new AddressPair("", "25"),
                new AddressPair("", "29"),
                new AddressPair("", "30")
        ));
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "31"),
                new AddressPair("", "32"),
                new AddressPair("", "33"),
                new AddressPair("", "34"),
                new AddressPair("", "35")
        ));
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "36"),
                new AddressPair("", "37"),
                new AddressPair("", "38"),
                new AddressPair("", "39")
        ));
        // The last group ends at 47, and across the eight groups every code from 01 to 47 appears
        // exactly once.
        prefectureGroups.add(new AddressGroup(
                "",
                new AddressPair("", "40"),
                new AddressPair("", "41"),
                new AddressPair("", "42"),
                new AddressPair("", "43"),
                new AddressPair("", "44"),
                new AddressPair("", "45"),
                new AddressPair("", "46"),
                new AddressPair("", "47")
        ));
    }

    public List<AddressGroup> getPrefectureGroups()
    {
        return prefectureGroups;
    }
}
