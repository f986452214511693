// Stands in for the root mapper that Android's data-binding compiler generates for the app:
// DataBindingUtil loads it by this name and asks it for the binding class of each inflated layout.
// It hands over to the app's own mapper (jp.co.weltalin.android.apps.navi.DataBinderMapperImpl).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new jp.co.weltalin.android.apps.navi.DataBinderMapperImpl());
    }
}
