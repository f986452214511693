/*
 * First take() returns the value, later calls return null; taken is unsynchronized.
 */
package event;

public class OnceValue<T> {
    private final T value;
    private boolean taken;

    public OnceValue(T value) {
        this.value = value;
    }

    // 一度だけ値を取り出す
    public final T take() {
        if (taken) {
            return null;
        }
        taken = true;
        return value;
    }
}
