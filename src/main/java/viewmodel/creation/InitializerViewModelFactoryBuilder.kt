/*
 * Collects ViewModel initializers and turns them into an InitializerViewModelFactory. Adding the
 * same class twice keeps both entries, and the factory then uses the later one.
 */
package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerViewModelFactoryBuilder {
    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        // The Java Class is kept because the factory compares it against the requested modelClass.
        initializers += ViewModelInitializer(clazz.java, initializer)
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied into an array, so later additions don't change a factory already
        // built.
        return InitializerViewModelFactory(*initializers.toTypedArray())
    }
}
