/*
 * Defines a row type for per-voice usage figures. It is a non-static inner class, so creating one
 * needs a MaplusVoiceDB instance. A new row starts with loginCnt 1, friendly 2, and the use time,
 * distance and turn counts at zero.
 */
package jp.co.cysaren.maplusvoicelib;

import jp.co.cysaren.maplusvoicelib.util.BaseDBHelper;

public class MaplusVoiceDB extends BaseDBHelper{

    public class MAPLUSVOICESTATUS extends BASECOLUMNS {
        public int voiceId_key;
        public int loginCnt;
        public int friendly;
        public long useTimeAll;
        public float odoMeter;
        public int rTurnCnt;
        public int lTurnCnt;
        private boolean mUpdated;
        public String lastUseDay_8;

        public MAPLUSVOICESTATUS() {
            loginCnt = 1;
            friendly = 2;
            useTimeAll = 0;
            odoMeter = 0;
            rTurnCnt = 0;
            lTurnCnt = 0;
            mUpdated = false;
        }
    }

}
