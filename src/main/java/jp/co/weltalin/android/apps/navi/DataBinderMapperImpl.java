/*
 * Resolves bindings for six layouts by matching layout resource ids and the tags on their inflated
 * root views. Two tables have to stay in step. INTERNAL_LAYOUT_ID_LOOKUP turns a resource id into
 * a small local constant, and LayoutTagMap turns a root tag such as "layout/banner_fragment_0"
 * back into the resource id. getDataBinder translates the id, checks that the view's tag names the
 * same layout, and only then constructs the binding class. convertBrIdToString resolves binding
 * variable names through InnerBrLookup.
 */
package jp.co.weltalin.android.apps.navi;

import databinding.AppBarListDataBindingImpl;
import databinding.ChipRouteDataBindingImpl;
import databinding.LinearLayoutDataBindingImpl;
import databinding.MyRouteSelectDataBindingImpl;
import databinding.ProgressBarDataBindingImpl;
import databinding.ViewFlipperDataBindingImpl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the id is not one of these layouts.
   */
  private static final int LAYOUT_BANNERFRAGMENT = 1;

  private static final int LAYOUT_DOMICILEMENUFRAGMENT = 2;

  private static final int LAYOUT_FAVORITEPROGRESS = 3;

  private static final int LAYOUT_MYROUTESELECTFRAGMENT = 4;

  private static final int LAYOUT_REVIEWAPPEALDIALOG = 5;

  private static final int LAYOUT_ROUTESELECTTABVIEW = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.apps.navi.R.layout.banner_fragment, LAYOUT_BANNERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.apps.navi.R.layout.domicile_menu_fragment, LAYOUT_DOMICILEMENUFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.apps.navi.R.layout.favorite_progress, LAYOUT_FAVORITEPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.apps.navi.R.layout.my_route_select, LAYOUT_MYROUTESELECTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.apps.navi.R.layout.linear_layout_data, LAYOUT_REVIEWAPPEALDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.weltalin.android.apps.navi.R.layout.route_select_tab_view, LAYOUT_ROUTESELECTTABVIEW);
  }

  /**
   * Returns exactly one dependency mapper, the base adapters mapper from the data binding library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view. An unregistered layout id returns null, a
   * registered id on an untagged view throws RuntimeException, and a tag that names a different
   * layout throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: R.layout.favorite_progress looks up to 3 (LAYOUT_FAVORITEPROGRESS), while an
    // unregistered id gives 0, skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BANNERFRAGMENT: {
          // The equals call is made on the literal, so a tag that is not that String fails the
          // match and falls through to the throw instead of failing in equals.
          if ("layout/banner_fragment_0".equals(tag)) {
            return new ViewFlipperDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for banner_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DOMICILEMENUFRAGMENT: {
          if ("layout/domicile_menu_fragment_0".equals(tag)) {
            return new AppBarListDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for domicile_menu_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEPROGRESS: {
          if ("layout/favorite_progress_0".equals(tag)) {
            return new ProgressBarDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for favorite_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_MYROUTESELECTFRAGMENT: {
          if ("layout/my_route_select_0".equals(tag)) {
            return new MyRouteSelectDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_route_select is invalid. Received: " + tag);
        }
        case  LAYOUT_REVIEWAPPEALDIALOG: {
          if ("layout/linear_layout_data_0".equals(tag)) {
            return new LinearLayoutDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for linear_layout_data is invalid. Received: " + tag);
        }
        case  LAYOUT_ROUTESELECTTABVIEW: {
          if ("layout/route_select_tab_view_0".equals(tag)) {
            return new ChipRouteDataBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for route_select_tab_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-view variant: a null or empty array returns null, a registered id still requires
   * views[0] to have a tag or throws RuntimeException, and every path then ends in null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Resolves a binding variable id to its name, e.g. 1 gives "routeSelect"; an id missing from
   * InnerBrLookup gives null from SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Names of the binding variables by id: 0 is every variable, 1 the route select handler.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "routeSelect");
    }
  }

  /**
   * Reverses the tag check: "layout/my_route_select_0" yields R.layout.my_route_select, while a
   * null or unknown tag yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagMap.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Uses the exact tag strings that getDataBinder compares against, so each of the six entries
   * pairs with one case of its switch.
   */
  private static class LayoutTagMap {
    static final HashMap<String, Integer> tagToLayoutId;
    static {
      tagToLayoutId = new HashMap<String, Integer>(6);
      tagToLayoutId.put("layout/banner_fragment_0", jp.co.weltalin.android.apps.navi.R.layout.banner_fragment);
      tagToLayoutId.put("layout/domicile_menu_fragment_0", jp.co.weltalin.android.apps.navi.R.layout.domicile_menu_fragment);
      tagToLayoutId.put("layout/favorite_progress_0", jp.co.weltalin.android.apps.navi.R.layout.favorite_progress);
      tagToLayoutId.put("layout/my_route_select_0", jp.co.weltalin.android.apps.navi.R.layout.my_route_select);
      tagToLayoutId.put("layout/linear_layout_data_0", jp.co.weltalin.android.apps.navi.R.layout.linear_layout_data);
      tagToLayoutId.put("layout/route_select_tab_view_0", jp.co.weltalin.android.apps.navi.R.layout.route_select_tab_view);
    }
  }
}
