/*
 * Holds a name and value string pair. Both are fixed by the package-private constructor and read
 * back through getters.
 */
package jp.co.garmeno.pagidHttpsClient;

class NameValuePair {
	private String name_ = null;
	private String value_ = null;

	NameValuePair(String name, String value)
    {
		name_ = name;
		value_ = value;
    }
	
	/**
	 * キーを取得する関数です。
	 * @return String キー（HTTPヘッダフィールド名）
	 */
	public String getName()
    {
		return name_;
    }
	
	/**
	 * バリューを取得する関数です。
	 * @return String バリュー（HTTPヘッダ値）
	 */
	public String getValue()
    {
		return value_;
    }
}
