/*
 * Holds one name string and one value string, set once by the package-private constructor and only
 * read afterwards.
 */
package jp.co.garmeno.palocHttpsClient;

class NameValuePair {

	NameValuePair(String name, String value) {
		name_  = name;
		value_ = value;
	}

	public String getName(){
	    return name_;
	}

	public String getValue(){
	    return value_;
	}

	private String name_  = null;
	private String value_ = null;
}
