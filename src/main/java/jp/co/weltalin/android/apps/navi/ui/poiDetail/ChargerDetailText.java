/*
 * Builds a multi-line charger summary from the module text that PoiModuleParser returns for the
 * key, parsed as JSON. The first line lists each positive charger count by type after one shared
 * label, joined by commas. Fee, parking, contact and note lines follow, each only when its value
 * is non-empty, separated by newlines. A parse or other failure returns null, which hides the row.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import org.json.JSONObject;

public class ChargerDetailText extends TextDetailRow {
	/**
	 * Counts default to -1 when absent, so a missing count fails the "> 0" test just as zero does.
	 */
	private static int defaultCount = -1;

	private static String chargerTypeLabel = "充電タイプ：";
	private static String chargeFeeLabel = "充電料金：";
	private static String parkingFeeLabel = "駐車料金：";
	private static String contactLabel = "事前連絡：";
	private static String noteLabel = "備考：";

	private static String newline = "\n";
	private static String chademoPrefix = "CHAdeMO-";
	private static String v200Prefix = "200V-";
	private static String v100Prefix = "100V-";
	private static String teslaPrefix = "TESLA-";
	private static String unitSuffix = "台";
	private static String separator = ", ";

	ChargerDetailText(String parentTitle, String titleKey) {
		super(parentTitle, titleKey);
	}

	@Override
	String getDetailText(JSONObject json, String key) {
		StringBuilder builder = new StringBuilder();

		String data = PoiModuleParser.INSTANCE.getModuleText(json, key);
		// With no module text, null is returned before any parsing.
		if( data == null || data.isEmpty() ) return null;

		try {
			JSONObject charger = new JSONObject(data);
			int chademoNumber = charger.optInt("chademoNumber", defaultCount);
			int number200v = charger.optInt("number200v", defaultCount);
			int number100v = charger.optInt("number100v", defaultCount);
			int teslaNumber = charger.optInt("teslaNumber", defaultCount);
			String usageFeeType = charger.optString("usageFeeType", "");
			String parkingFeeType = charger.optString("parkingFeeType", "");
			String contactType = charger.optString("contactType", "");
			String description = charger.optString("description", "");

			// isFirstPart stays true until something is appended. It decides whether the type
			// label or a comma separator comes next, and whether a newline goes before each later
			// line.
			boolean isFirstPart = true;

			if (chademoNumber > 0) {
				builder.append(chargerTypeLabel);
				builder.append(chademoPrefix);
				builder.append(chademoNumber);
				builder.append(unitSuffix);
				isFirstPart = false;
			}

			// Example: chademoNumber 2 and number200v 3 give "充電タイプ：CHAdeMO-2台, 200V-3台".
			if (number200v > 0) {
				if (isFirstPart) {
					builder.append(chargerTypeLabel);
					isFirstPart = false;
				} else {
					builder.append(separator);
				}
				builder.append(v200Prefix);
				builder.append(number200v);
				builder.append(unitSuffix);
			}

			if (number100v > 0) {
				if (isFirstPart) {
					builder.append(chargerTypeLabel);
					isFirstPart = false;
				} else {
					builder.append(separator);
				}
				builder.append(v100Prefix);
				builder.append(number100v);
				builder.append(unitSuffix);
			}

			if (teslaNumber > 0) {
				if (isFirstPart) {
					builder.append(chargerTypeLabel);
					isFirstPart = false;
				} else {
					builder.append(separator);
				}
				builder.append(teslaPrefix);
				builder.append(teslaNumber);
				builder.append(unitSuffix);
			}

			// Each later line starts with a newline only when something was appended before it, so
			// the text never begins with a newline and never ends with one.
			if (usageFeeType.isEmpty() == false) {
				if (isFirstPart) {
					isFirstPart = false;
				} else {
					builder.append(newline);
				}
				builder.append(chargeFeeLabel);
				builder.append(usageFeeType);
			}

			if (parkingFeeType.isEmpty() == false) {
				if (isFirstPart) {
					isFirstPart = false;
				} else {
					builder.append(newline);
				}
				builder.append(parkingFeeLabel);
				builder.append(parkingFeeType);
			}

			if (contactType.isEmpty() == false) {
				if (isFirstPart == false) {
					builder.append(newline);
				}
				builder.append(contactLabel);
				builder.append(contactType);
				isFirstPart = false;
			}

			if(description.isEmpty() == false) {
				if (isFirstPart == false) {
					builder.append(newline);
				}
				builder.append(noteLabel);
				builder.append(description);
			}
		}catch(Exception e){
			return null;
		}
		return builder.toString();
	}

}
