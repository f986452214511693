package app.functional;

// No relation to java.util.function
@SuppressWarnings("DuplicateTypeInNamespace")
public interface Function<T, R> {
    R apply(T t);
}
