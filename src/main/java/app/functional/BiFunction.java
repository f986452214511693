package app.functional;

// No relation to java.util.function
@SuppressWarnings("DuplicateTypeInNamespace")
public interface BiFunction<T1, T2, R> {
    R apply(T1 t1, T2 t2);
}
