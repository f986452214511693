package viewmodel.creation

/**
 * Container of additional information available to [androidx.lifecycle.ViewModelProvider.Factory.create] call.
 * As a key-value storage it allows you to pass required dependencies to [androidx.lifecycle.ViewModelProvider.Factory]
 * to help creating a corresponding [androidx.lifecycle.ViewModel].
 * Keys, which your ViewModel's `Factory` expects to exist in [CreationExtras], depend on how this `Factory`
 * was implemented.
 *
 * Your [androidx.lifecycle.ViewModelProvider.Factory] may not require any additional information to create
 * your ViewModel, in this case it can be created using [Empty].
 */
abstract class CreationExtras {
    /**
     * Keys of this collection, together with their types are
     * contract between [androidx.lifecycle.ViewModelProvider.Factory] and the caller. Your factory
     * states what kind of dependencies it needs by requiring value associated with a key
     * with a specific type and the caller is responsible to pass them.
     */
    interface Key2<T>

    /**
     * Returns null for every key, so a factory that requires any key gets null from this instance.
     */
    object Empty : CreationExtras() {
        override fun <T> get2(key: Key2<T>): T? = null
    }

    /**
     * Storage used by subclasses; MutableCreationExtras copies it from the extras it is built
     * from. Lookups rely on the equals and hashCode of the Key2 implementations.
     */
    val map: MutableMap<Key2<*>, Any?> = mutableMapOf()

    /**
     * Return the value of [key] or `null` if there is no value stored.
     *
     * Value of any type can be associated with a key, it is up for [androidx.lifecycle.ViewModelProvider.Factory]
     * implementers to define the contract with their clients and clearly states what type it
     * expects.
     *
     * @return a value managed by this class or `null` if there is no value associated with a [key]
     */
    abstract fun <T> get2(key: Key2<T>): T?
}
