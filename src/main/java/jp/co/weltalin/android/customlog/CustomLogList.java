package jp.co.weltalin.android.customlog;

import java.util.ArrayList;

/**
 * A JSON-like array of a custom log: link modules, or the links of one module.
 */
public class CustomLogList extends ArrayList<Object> {
}
