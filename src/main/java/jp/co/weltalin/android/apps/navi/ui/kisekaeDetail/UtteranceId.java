/*
 * Fixed integer IDs for utterances; each constant holds the number given in its declaration,
 * returned by getId, and the numbers jump from 3 to 7.
 */
package jp.co.weltalin.android.apps.navi.ui.kisekaeDetail;

/**
 * Utterance IDs with fixed values.
 */
public enum UtteranceId {
    GO_TO(1),
    SET_VIA_POINT(2),
    VIEW_ROUTE(3),

    START_ANALYZE_DRIVE(7),
    RESULT_ANALYZE_DRIVE_VERY_GOOD(8),
    RESULT_ANALYZE_DRIVE_GOOD(9),
    RESULT_ANALYZE_DRIVE_NORMAL(10),
    RESULT_ANALYZE_DRIVE_SOMEWHAT_BAD(11),
    RESULT_ANALYZE_DRIVE_BAD(12);

    private int mId;

    UtteranceId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
