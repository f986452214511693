/*
 * Value object pairing an event type with an optional string payload. The type and the payload are
 * fixed at construction, while the checked and dirty flags stay mutable within the package. equals
 * and hashCode treat two events with the same type and payload as interchangeable, for example as
 * map or set keys, and toString renders the pair as text.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

/**
 * NaviWrapperからのイベントを扱う.
 */
public class NaviEvent {
    /**
     * フラグ.
     */
    boolean checked = false;
    /**
     * フラグ.
     */
    boolean dirty = false;
    /**
     * NaviWrapperイベント種別.
     */
    public final YNNaviWrapperEventType type;
    /**
     * 任意イベント文字列.
     */
    public final String data;

    /**
     * コンストラクタ.
     * @param type NaviWrapperイベント種別
     */
    public NaviEvent(final YNNaviWrapperEventType type) {
        this.type = type;
        // The one-argument form leaves the payload null, and equals, hashCode and toString each
        // treat a null payload as no data.
        this.data = null;
    }

    /**
     * コンストラクタ.
     * @param type NaviWrapperイベント種別
     * @param data 任意イベント文字列
     */
    public NaviEvent(final YNNaviWrapperEventType type, final String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Types are compared by reference, which is enough because each enum constant exists only
     * once.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof NaviEvent == false)
            return false;
        final NaviEvent info = (NaviEvent)obj;
        if (type != info.type)
            return false;
        // These two checks reject a null payload paired with a non-null one, in either order, e.g.
        // Goal with null against Goal with "a".
        if (data == null && info.data != null)
            return false;
        if (data != null && info.data == null)
            return false;
        // Reached only when both payloads are null or both are non-null, and two null payloads
        // count as equal.
        return data == null || data.equals(info.data);
    }

    /**
     * Events that are equal under equals always hash alike, and a null part contributes 0, e.g.
     * Goal with no data hashes to 31 times the hash of Goal.
     */
    @Override
    public int hashCode() {
        final int typeHash = (type == null) ? 0 : type.hashCode();
        return 31 * typeHash + ((data == null) ? 0 : data.hashCode());
    }

    /**
     * Renders the type name, a colon and the payload, e.g. Goal:abc, or just Goal when the payload
     * is null.
     */
    @Override
    public String toString() {
        if (data != null) {
            return type.toString() + ":" + data;
        }
        return type.toString();
    }
}
