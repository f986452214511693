/*
 * Single-value enum whose IGNORE constant stores the text "IGNORE" in its domain field.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

enum IgnoreDomain {
    IGNORE("IGNORE");

    final String domain;

    IgnoreDomain(final String domain) {
        this.domain = domain;
    }
}
