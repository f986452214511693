/*
 * Creates a ViewModel by finding an initializer registered for the requested class and calling it
 * with the creation extras. If no class matches, or the deciding initializer's result fails the
 * cast, it throws IllegalArgumentException naming the class.
 */
package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class InitializerViewModelFactory(
    private vararg val initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {
    // Every matching initializer is applied; the last match decides the result.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        val viewModel = initializers.fold<ViewModelInitializer<*>, T?>(null) { acc, spec ->
            when (spec.clazz) {
                // Class equality is exact, so a subclass or superclass of modelClass does not
                // match.
                modelClass -> {
                    // A failed cast gives null here, which overrides any earlier match.
                    spec.initializer(extras) as? T
                }

                else -> acc
            }
        }

        return viewModel
            ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
