/*
 * Lists a PrivilegeItems holder's nine rows in add order: the gate first, then the discount
 * method, five numbered content rows, the comment, and the members row last.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import java.util.ArrayList;

class PrivilegeItemList extends ArrayList<ViewFactory> {
    final PrivilegeItems owner;

    PrivilegeItemList(PrivilegeItems owner) {
        this.owner = owner;
        add(owner.privilegeGate);
        add(owner.memberDiscountMethod);
        add(owner.privilegeContent1);
        add(owner.privilegeContent2);
        add(owner.privilegeContent3);
        add(owner.privilegeContent4);
        add(owner.privilegeContent5);
        add(owner.privilegeComment);
        add(owner.jafMembers);
    }
}
