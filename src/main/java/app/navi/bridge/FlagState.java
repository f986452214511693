/*
 * Mutable pair of a flag and a code, starting at false and -1.
 */
package app.navi.bridge;

public class FlagState {
    public boolean flag;
    public int code;

    public FlagState() {
        this.flag = false;
        this.code = -1;
    }
}
