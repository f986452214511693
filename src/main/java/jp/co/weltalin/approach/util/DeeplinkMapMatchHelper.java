/*
 * Converts an incoming web link into an app link, using the mapping entries registered for the
 * link's host. The first method walks those entries in order, skipping ones whose tag differs, and
 * returns the first one that the second method can rewrite. The second method requires the path
 * regex to match and each query regex to match its parameter. It then fills the app template: `$n`
 * markers take captured path groups and `<name>` markers take URL-encoded query values.
 */
package jp.co.weltalin.approach.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.approach.data.DeeplinkMapData;
import jp.co.weltalin.approach.data.DeeplinkMapDataList;

public class DeeplinkMapMatchHelper {

	/**
	 * 引数deeplinkに対するDeeplinkMapDataを先頭から検索して取得します。参照先がマッチしない場合はnullを返します。
	 */
	public static DeeplinkMapData getMatchDeeplink(String deeplink, String tag, DeeplinkMapDataList deeplinkMapDataList) {
		Uri inUri = Uri.parse(deeplink);
		String host = inUri.getHost();

		// Candidates are looked up by the host alone, so their list order decides which entry wins
		// when several would match.
		List<DeeplinkMapData> dataList = deeplinkMapDataList.getDeeplinkMapDataList(host);
		for (int i = 0; i < dataList.size(); i++) {
			DeeplinkMapData reference = dataList.get(i);
			// A null tag disables filtering, so every entry for the host is tried.
			if (tag != null && ! tag.equals(reference.getTag())) {
				continue;
			}
			String resultDeeplink = getMatchDeeplink(inUri, reference.getWebRegex(), reference.getWebRegexQuery(), reference.getAppRegex());
			if (resultDeeplink != null) {
				return new DeeplinkMapData(Uri.parse(resultDeeplink), reference);
			}
		}
		
		return null;
	}
	
	public static String getMatchDeeplink(Uri inUri, String webRegex, Map<String, String> webRegexQuery, String appRegex) {
		String path = inUri.getPath();
		// webRegexによるwildcard一致パターン検証
		Pattern webPattern = Pattern.compile(webRegex);
		// `find()` accepts a match anywhere in the path unless `webRegex` itself is anchored.
		Matcher m = webPattern.matcher(path);
		if (! m.find()) {
			return null;
		}
		for (int i = 1; i <= m.groupCount(); i++) {
			appRegex = appRegex.replace("$" + i, m.group(i) != null ? m.group(i) : "");
		}
		// Every configured query key must be present and its value must contain a match, otherwise
		// there is no result.
		for (String key : webRegexQuery.keySet()) {
			String regex = webRegexQuery.get(key);
			String value = inUri.getQueryParameter(key);
			if (value == null) {
				return null;
			}
			else {
				if (! Pattern.compile(regex).matcher(value).find()) {
					return null;
				}
			}
		}

		// appRegexによるwildcard設定
		// appRegexのwildcardをURLエンコードした状態で適用
		Matcher appMatcher = Pattern.compile("<[^>]*>").matcher(appRegex); 
		// Placeholders are collected first and replaced afterwards, so replacement text cannot
		// create new matches.
		List<String> appWildcardList = new ArrayList<String>();
		while (appMatcher.find()) {
			appWildcardList.add(appMatcher.group());
		}
		for (int i = 0; i < appWildcardList.size(); i++) {
			String wildcard = appWildcardList.get(i);
			String key = wildcard.replaceAll("<|>", "");
			// web側で指定されたquery値
			String value = "";
			String queryValue = inUri.getQueryParameter(key);
			if (queryValue != null) {
				value = queryValue;
			}
			// For example, `<kw>` with query `kw=a b` becomes `a%20b`; an absent parameter becomes
			// an empty string.
			appRegex = appRegex.replace(wildcard, Uri.encode(value));
		}
		
		return appRegex;
	}
}
