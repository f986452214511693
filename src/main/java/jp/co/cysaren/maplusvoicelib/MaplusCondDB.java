/*
 * Holds one record type with Vcode, VoiceId and a use Count that starts at zero.
 */
package jp.co.cysaren.maplusvoicelib;

import jp.co.cysaren.maplusvoicelib.util.BaseDBHelper;

public class MaplusCondDB extends BaseDBHelper {

    public class CONDUSES extends BASECOLUMNS {
        public int Vcode;
        public int VoiceId;
        public int Count;

        public CONDUSES() {
            Count = 0;
        }
    }
}
