/*
 * Enum of five weight bands, running from under one ton up to two and a half tons or more, each
 * bound to an int for a wrapper numbered 0 to 4 from the lightest band to the heaviest.
 */
package jp.co.weltalin.android.apps.mic.navi.model;

public enum VehicleWeight {
    /* enumのwrap-index値 */
    /**
     * 1トン未満.
     */
    UNDER_ONE(0),
    /**
     * 1～1.5トン.
     */
    UNDER_ONE_HALF(1),
    /**
     * 1.5～2トン未満.
     */
    UNDER_TWO(2),
    /**
     * 2～2.5トン未満.
     */
    UNDER_TWO_HALF(3),
    /**
     * 2.5トン以上.
     */
    OVER_TWO_HALF(4);

    VehicleWeight(final int valueForWrapper) {
        // The constructor body runs after the field initializer, so the default of 1 never
        // survives; UNDER_ONE_HALF holds 1 only because its declaration passes 1.
        this.valueForWrapper = valueForWrapper;
    }

    /**
     * valueForWrapper.
     */
    private int valueForWrapper = 1;

    /**
     * @return valueForWrapper
     */
    public final int getValueForWrapper() {
        return valueForWrapper;
    }

    /**
     * @param valueForWrapper セットする valueForWrapper
     */
    public final void setValueForWrapper(final int valueForWrapper) {
        // Changes the shared constant for every user; nothing keeps the values unique, so two
        // bands can end up with the same number.
        this.valueForWrapper = valueForWrapper;
    }
}
