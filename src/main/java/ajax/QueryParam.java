/*
 * Name/value pair used for query parameters, headers and form fields; only toQueryString encodes
 * the value. For example, q with "a&b" gives "q=a%26b", a null value gives "q=", and a null name
 * gives "".
 */
package ajax;

import java.net.URLEncoder;

class QueryParam {
    private final String name;

    private final String value;

    public QueryParam(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getEncodedValue() {
        if (this.value == null) {
            return "";
        }
        return URLEncoder.encode(this.value);
    }

    public String toQueryString() {
        if (this.name == null) {
            return "";
        }
        return String.format("%s=%s", this.name, this.getEncodedValue());
    }

    public String getValue() {
        return value;
    }
}
