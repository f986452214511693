/*
 * Keeps the value in a tag on the ViewGroup, so get returns what set last stored even though
 * children can later change their own alpha.
 */
package animation;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

/** Alpha applied to every child of a ViewGroup; the current value is kept in a view tag. */
public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    /**
     * A single shared instance named "childrenAlpha", meant to be passed to property animators.
     */
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        Object tag = viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        if (tag != null) {
            return (Float) tag;
        }
        // A group that has never been set reads as fully opaque.
        return Float.valueOf(1.0f);
    }

    @Override
    public void set(ViewGroup viewGroup, Float f) {
        // Only children present at this moment are changed. Children added later keep their own
        // alpha until the next set. A null value throws when unboxed.
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(f.floatValue()));
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(f.floatValue());
        }
    }
}
