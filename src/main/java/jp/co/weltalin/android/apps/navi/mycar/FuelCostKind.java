/*
 * Three fuel-cost modes. Their declaration order fixes each constant's ordinal() value.
 */
package jp.co.weltalin.android.apps.navi.mycar;

public enum FuelCostKind {
    fuelCostWltcMode,
    fuelCostJc08Mode,
    fuelCost1015Mode
}
