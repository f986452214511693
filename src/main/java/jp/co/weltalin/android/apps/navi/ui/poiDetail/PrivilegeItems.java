/*
 * Holds the rows of a privilege layout and exposes them as a three-element list: a flag section, a
 * PoiRowList over PrivilegeItemList, and a second flag section.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class PrivilegeItems extends ArrayList<DetailSection> {
    final DetailSection privilegeFlag;
    final ViewFactory privilegeGate;
    final ViewFactory memberDiscountMethod;
    final ViewFactory privilegeContent1;
    final ViewFactory privilegeContent2;
    final ViewFactory privilegeContent3;
    final ViewFactory privilegeContent4;
    final ViewFactory privilegeContent5;
    final ViewFactory privilegeComment;
    final ViewFactory jafMembers;
    final DetailSection privilegeFlag2;

    /**
     * The parameters jafList and jafList2 are stored in privilegeFlag and privilegeFlag2; their
     * positions, first and last, match where they land in the list.
     */
    PrivilegeItems(DetailSection jafList, ViewFactory privilegeGate, ViewFactory memberDiscountMethod,
                   ViewFactory privilegeContent1, ViewFactory privilegeContent2, ViewFactory privilegeContent3, ViewFactory privilegeContent4, ViewFactory privilegeContent5, ViewFactory privilegeComment, ViewFactory jafMembers, DetailSection jafList2
    ) {
        this.privilegeFlag = jafList;
        this.privilegeGate = privilegeGate;
        this.memberDiscountMethod = memberDiscountMethod;
        this.privilegeContent1 = privilegeContent1;
        this.privilegeContent2 = privilegeContent2;
        this.privilegeContent3 = privilegeContent3;
        this.privilegeContent4 = privilegeContent4;
        this.privilegeContent5 = privilegeContent5;
        this.privilegeComment = privilegeComment;
        this.jafMembers = jafMembers;
        this.privilegeFlag2 = jafList2;
        add(jafList);
        // Runs after the assignments because PrivilegeItemList reads these fields; it wraps them
        // in a PoiRowList rather than the ViewItemGroup the other holders use, and sits at index
        // 1.
        add(new PoiRowList(new PrivilegeItemList(this)));
        add(jafList2);
    }
}
