/*
 * Pairs a name string with a value string, set once in the constructor and then only read.
 */
package jp.co.garmeno.patrfHttpsClient;

class NameValuePair {

	private String name_  = null;
	private String value_ = null;

	NameValuePair(String name, String value) {
		name_ = name;
		value_ = value;
	}

	public String getName() {
		return name_;
	}

	public String getValue() {
		return value_;
	}
}
