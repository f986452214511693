/*
 * Contract for a table's create SQL and its version-upgrade SQL.
 */
package app.database;

import java.util.List;

interface Migration {
    List<String> getCreateStatements();

    List<String> getUpgradeStatements(int oldVersion, int newVersion);
}
