/*
 * Enum of two vehicle classes, each bound to a fixed int for a wrapper; unlike the index-style
 * enums beside it, these numbers are not small sequential values.
 */
package jp.co.weltalin.android.apps.mic.navi.model;

public enum VehicleClassification {
    /**
     * 標準車.
     */
    STANDARD(8389631),
    /**
     * 軽自動車.
     */
    LIGHT(4195327);

    VehicleClassification(final int valueForWrapper) {
        // The numbers come only from the declarations above and are passed through unchanged.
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
        // Overwrites the value on the shared constant, which affects every later reader of
        // getValueForWrapper.
        this.valueForWrapper = valueForWrapper;
    }

}
