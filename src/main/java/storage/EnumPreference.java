package storage;

/**
 * An enum setting kept under its constant's name; a name no constant has reads as the default.
 */
public class EnumPreference<E extends Enum<E>> implements Preference<E> {
    private final Preference<String> name;
    private final Class<E> type;
    private final E defaultValue;

    public EnumPreference(PreferenceStore store, String key, Class<E> type, E defaultValue) {
        this.name = store.stringPreference(key, defaultValue.name());
        this.type = type;
        this.defaultValue = defaultValue;
    }

    @Override
    public E get() {
        try {
            return Enum.valueOf(type, name.get());
        } catch (IllegalArgumentException | NullPointerException e) {
            return defaultValue;
        }
    }

    @Override
    public void set(E value) {
        name.set(value.name());
    }
}
