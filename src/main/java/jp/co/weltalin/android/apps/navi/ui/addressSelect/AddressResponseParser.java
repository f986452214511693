/*
 * Turns an address-directory JSON response into an AddressSelectResult: the result count, the
 * first feature's name, the initial-index entries and the directory rows. All parsing runs in the
 * constructor, and callers check isValid before reading getResult. A JSONException or
 * NullPointerException marks the parser invalid and stops at once, leaving a partly filled result
 * that is never grouped or sorted. On success the rows are grouped and sorted by label, and then
 * the rows matching an initial label are marked.
 */
package jp.co.weltalin.android.apps.navi.ui.addressSelect;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressResponseParser
{
    AddressSelectResult result = new AddressSelectResult();

    /**
     * Scratch values that parseCoordinates writes and the loop reads straight away; they carry
     * over between rows.
     */
    private String latitude = null;
    private String longitude = null;
    private boolean valid = true;

    public AddressResponseParser(JSONObject json)
    {
        // JSONObject.NULL.equals is true both for a Java null and for the JSON null sentinel, so
        // either one gives an invalid parser with an empty result.
        if (JSONObject.NULL.equals(json)) {
            valid = false;
            return;
        }

        AddressSelectCallback temp = new AddressSelectCallback();
        FeatureInfo featureTemp = new FeatureInfo();

        try {
            if (json.has("ResultInfo")) {
                temp.onAddressSelected(Integer.valueOf(json.getJSONObject("ResultInfo").getString("Count")));
            }
            // The holder is added whether or not ResultInfo was present.
            result.addResultInfo(temp);

            if (json.has("Feature")) {

                // Only the first element of the Feature array is read, and its name is stored
                // before Property is looked at.
                JSONObject featureRoot = json.getJSONArray("Feature").getJSONObject(0);
                featureTemp.setName(featureRoot.getString("Name"));
                result.addFeature(featureTemp);

                if (featureRoot.has("Property")) {

                    JSONObject featureProperty = featureRoot.getJSONObject("Property");

                    JSONArray addressInitial = featureProperty.getJSONArray("AddressInitial");
                    JSONArray addressDirectory = featureProperty.getJSONArray("AddressDirectory");

                    // The loop starts at index 1, so the first AddressInitial entry is skipped;
                    // for example, a five-element array yields four initial items.
                    for (int i = 1; i < addressInitial.length(); i++) {

                        AddressInitialItem tempItems = new AddressInitialItem();
                        JSONObject initialObject = addressInitial.getJSONObject(i);

                        tempItems.setLabel(initialObject.getString("Label"));
                        // Only an empty string gives false; any other text, for example "1", sets
                        // empty to true.
                        if(initialObject.getString("Empty").equals("")){
                            tempItems.setEmpty(false);
                        }
                        else{
                            tempItems.setEmpty(true);
                        }

                        result.addInitial(tempItems);
                    }

                    for (int i = 0; i < addressDirectory.length(); i++) {

                        AddressItem tempDirectory = new AddressItem();
                        JSONObject directoryObject = addressDirectory.getJSONObject(i);

                        tempDirectory.setLabel(directoryObject.getString("Label"));
                        tempDirectory.setName(directoryObject.getString("Name"));

                        // opt returns null only for a missing key, so rows without Kana leave the
                        // item's kana null.
                        if (directoryObject.opt("Kana") != null) {
                            tempDirectory.setKana(directoryObject.getString("Kana"));
                        }

                        if (directoryObject.has("Geometry")) {
                            JSONObject geometryObject = directoryObject.getJSONObject("Geometry");
                            parseCoordinates(geometryObject.getString("Coordinates"));
                            tempDirectory.setLatitude(latitude);
                            tempDirectory.setLongitude(longitude);
                        }

                        tempDirectory.setAreaCode(directoryObject.getString("AreaCode"));

                        if(!directoryObject.getString("").equals("")) {
                            tempDirectory.setExtraCode(directoryObject.getString(""));
                        }

                        // Only the exact text true sets the flag; anything else, including True,
                        // leaves it false.
                        if(directoryObject.getString("Next").equals("true")){
                            tempDirectory.setNext(true);
                        }
                        else{
                            tempDirectory.setNext(false);
                        }

                        result.addAddress(tempDirectory);

                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            DebugLog.logException(e);
            valid = false;
            return;
        }
        // Runs only when no exception was caught, so the rows of an invalid parse stay unsorted
        // and unmarked.
        result.groupAndSortAddresses();
        result.markInitialMatches();
    }

    private void parseCoordinates(String rawJsonCoordinates)
    {
        // Expects longitude first: for "139.7,35.6", latitude becomes "35.6" and longitude
        // "139.7".
        String coordinatePair[] = rawJsonCoordinates.split(",");
        latitude = coordinatePair[1];
        longitude = coordinatePair[0];
    }

    /**
     * Returns the object the constructor filled, even after a failed parse, so check isValid
     * first.
     */
    public AddressSelectResult getResult()
    {
        return result;
    }

    public boolean isValid()
    {
        return valid;
    }




}
