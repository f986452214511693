/*
 * Names the column value types a database datum can take.
 */
package jp.co.weltalin.android.apps.navi.database;

public enum DatabaseDatumType
{
    INT,
    REAL,
    TEXT,
}
