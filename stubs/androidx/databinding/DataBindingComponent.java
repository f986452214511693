// Stands in for the interface that Android's data-binding compiler generates for the app (it lists
// the binding adapters that need an instance); this app's bindings use none, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
