package jp.co.weltalin.android.customlog;

import java.util.ArrayList;

/**
 * The link modules shown on a page, each built by CustomLogViewItem.
 */
public class CustomLogViewList extends ArrayList<CustomLogMap> {
}
