package function;

/** An action on one value. */
public interface ActionWith<T> {
    void accept(T value);
}
