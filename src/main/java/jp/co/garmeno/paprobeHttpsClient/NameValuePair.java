package jp.co.garmeno.paprobeHttpsClient;

/**
 * One HTTP header or form field name and its value, as PAHttpConnectionClient splits a query.
 */
class NameValuePair {
	private final String name_;
	private final String value_;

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
