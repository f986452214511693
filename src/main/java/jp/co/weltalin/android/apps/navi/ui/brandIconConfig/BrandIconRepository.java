/*
 * Loads the brand icon catalogue once from the icon.json asset and serves it to the settings
 * screens. The JSON is an array of groups, each with code, name, file and children. Each child
 * becomes a BrandIcon that is added to its BrandCategory and to one of two flat lists: iconItems
 * for entries with logo files, searchItems for entries without. Groups are kept by code in a
 * LinkedHashMap, so they come back in file order.
 */
package jp.co.weltalin.android.apps.navi.ui.brandIconConfig;

import android.content.res.AssetManager;

import brand.BrandCategory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandIconRepository {

    private static BrandIconRepository instance = null;

    private final LinkedHashMap<String, BrandCategory> groupsByCode = new LinkedHashMap<>();

    private List<BrandIcon> iconItems = new ArrayList<>();

    private List<BrandIcon> searchItems = new ArrayList<>();


    /**
     * Creates the single instance lazily. The AssetManager is used only on the first call;
     * arguments on later calls are ignored.
     */
    public static BrandIconRepository getInstance(AssetManager assetManager) {
        if (null == instance) {
            instance = new BrandIconRepository(assetManager);
        }
        return instance;
    }

    private BrandIconRepository(AssetManager assetManager) {

        // Any read or parse error is logged and swallowed, leaving only the groups parsed before
        // the failure, possibly none.
        try {
            InputStream inputStream = assetManager.open("icon.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();

            String str;
            // Lines are joined without separators, which the JSON parser accepts because line
            // breaks only appear as whitespace between tokens.
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
            }

            bufferedReader.close();
            inputStreamReader.close();

            JSONArray json = new JSONArray(sb.toString());

            parseGroups(json);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void parseIconItem(JSONObject iconItem, BrandCategory group)
            throws JSONException {
        String name = iconItem.getString("name");
        String reading = iconItem.optString("read");
        String code = iconItem.getString("code");
        String logo = iconItem.optString("icon");

        // optString returns an empty string for a missing icon, so a missing value and an empty
        // value both produce a search entry.
        if (logo == null || logo.isEmpty()) {
            String searchName = iconItem.getString("");
            BrandIcon item =
                    new BrandIcon(name, reading, code, null, searchName,
                            BrandIcon.IconKind.SEARCH);
            group.addIcon(item);
            // for search items
            searchItems.add(new BrandIcon(name, reading, code, null, searchName,
                    BrandIcon.IconKind.SEARCH));
        } else {
            // A comma list such as "a.png,b.png" becomes two file names, which
            // getSelectedIconFiles later returns side by side.
            String[] logos = logo.split(",");
            BrandIcon item =
                    new BrandIcon(name, reading, code, logos, null, BrandIcon.IconKind.STYLE);
            group.addIcon(item);
            iconItems.add(item);
        }
    }

    private void parseGroups(JSONArray groups) throws JSONException {
        int length = groups.length();
        for (int i = 0; i < length; ++i) {
            JSONObject group = groups.getJSONObject(i);
            String groupCode = group.getString("code");
            String groupName = group.getString("name");
            String groupImage = group.getString("file");
            BrandCategory group1 = new BrandCategory(groupName, groupCode, groupImage);
            // A repeated group code replaces the earlier category in the map but keeps its
            // position, and the icons already parsed for it stay in the flat lists.
            groupsByCode.put(groupCode, group1);

            JSONArray items = group.getJSONArray("children");
            int length1 = items.length();
            for (int j = 0; j < length1; ++j) {
                parseIconItem(items.getJSONObject(j), group1);
            }
        }
    }

    public List<String> getSelectedSearchNames(List<Long> selectedCodes) {
        List<String> res = new ArrayList<>();
        for (BrandIcon item : searchItems) {
            if (selectedCodes.contains(Long.parseLong(item.getCode()))) {
                res.add(item.getSearchKey());
            }
        }

        return res;
    }

    public List<String> getSelectedIconFiles(List<Long> selectedCodes) {
        List<String> res = new ArrayList<>();
        for (BrandIcon item : iconItems) {
            if (selectedCodes.contains(Long.parseLong(item.getCode()))) {
                res.addAll(Arrays.asList(item.getIconFiles()));
            }
        }

        return res;
    }

    /**
     * For an unknown group code, get returns null and this call throws NullPointerException;
     * getGroup returns null instead.
     */
    public List<BrandIcon> getIconItems(String groupCode) {
        return groupsByCode.get(groupCode).getChildren();
    }

    BrandCategory getGroup(String groupCode) {
        return groupsByCode.get(groupCode);
    }

    public List<BrandCategory> getAllGroups() {
        return new ArrayList<>(groupsByCode.values());
    }

    /**
     * Unlike the iconItems field, which holds only entries with logo files, this local list
     * gathers every child of every group in file order, search entries included.
     */
    public List<BrandIcon> getAllIconItems() {
        List<BrandIcon> iconItems = new ArrayList<>();
        for (BrandCategory group : groupsByCode.values()) {
            iconItems.addAll(group.getChildren());
        }
        return iconItems;
    }

    public List<String> getSearchNames() {
        List<String> res = new ArrayList<>();
        for (BrandIcon item : searchItems) {
            res.add(item.getSearchKey());
        }
        return res;
    }
}
