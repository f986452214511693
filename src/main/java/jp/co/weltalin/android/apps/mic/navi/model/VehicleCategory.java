/*
 * Enum of five vehicle categories, each bound to an int for a wrapper and numbered 0 to 4 in
 * declaration order; a getter reads that int and a setter can change it at runtime.
 */
package jp.co.weltalin.android.apps.mic.navi.model;

public enum VehicleCategory {
    /**
     * ガソリン車.
     */
    GASOLINE_CAR(0),
    /**
     * ディーゼル車.
     */
    DIESEL_CAR(1),
    /**
     * ハイブリッド車.
     */
    HYBRID_CAR(2),
    /**
     * 電気自動車.
     */
    EV_CAR(3),
    /**
     * その他.
     */
    OTHER(4);

    VehicleCategory(final int valueForWrapper) {
        // Each constant keeps the number passed in its declaration, e.g. EV_CAR stores 3.
        this.valueForWrapper = valueForWrapper;
    }

    /**
     * valueForWrapper.
     */
    private int valueForWrapper;

    /**
     * @return the valueForWrapper
     */
    public final int getValueForWrapper() {
        return valueForWrapper;
    }

    /**
     * @param valueForWrapper セットする valueForWrapper
     */
    public final void setValueForWrapper(final int valueForWrapper) {
        // Mutates the constant shared across the process, so later reads from any caller return
        // the new value, and two categories can end up holding the same number.
        this.valueForWrapper = valueForWrapper;
    }

}
