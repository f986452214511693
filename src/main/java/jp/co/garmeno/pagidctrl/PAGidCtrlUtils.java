package jp.co.garmeno.pagidctrl;

/**
 * ユーティリティクラス
 */
public class PAGidCtrlUtils {

	/**
	 * 空白チェックメソッド
	 *
	 * @param value 空白チェック対象文字列
	 * @return null:空の場合 or value:それ以外の場合
	 */
	public static String blankToNull(String value) {
		try {
			// Both null and "" return null; any other string, even one of spaces, is returned
			// unchanged.
			if (value == null || value.length() == 0) return null;
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		return value;
	}
}
