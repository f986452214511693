/*
 * Three events, each holding a fixed id string from "1" to "3" that getString returns.
 */
package jp.co.weltalin.android.apps.navi.domain.model;

public enum ProbeUserEvent {
    NAVI_START("1"),
    NAVI_END("2"),
    PARKING_PLACE("3");

    private final String eventId;

    ProbeUserEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getString() {
        return eventId;
    }
}
