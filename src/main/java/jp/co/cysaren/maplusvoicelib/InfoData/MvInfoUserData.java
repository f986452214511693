/*
 * Holds a per-user record type nested in a database helper. Home latitude and longitude start at
 * -1 and the birthday value starts at 0.
 */
package jp.co.cysaren.maplusvoicelib.InfoData;

import jp.co.cysaren.maplusvoicelib.util.BaseDBHelper;

public class MvInfoUserData extends BaseDBHelper {
    //===================
    // 個人情報DB
    //===================
    public class MvUserInfo extends BASECOLUMNS {
        public double   homeLat = -1;     //自宅緯度
        public double   homeLon = -1;     //自宅経度
        public int      BirthDay = 0;     //誕生日

        public MvUserInfo() {
            super();
        }
    };

}
