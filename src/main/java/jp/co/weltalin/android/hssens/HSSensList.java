/*
 * ArrayList subclass with the three usual constructors and no added behaviour.
 */
package jp.co.weltalin.android.hssens;

import java.util.ArrayList;
import java.util.Collection;

public class HSSensList<E> extends ArrayList<E> {
    public HSSensList() {
    }

    public HSSensList(int i) {
        super(i);
    }

    public HSSensList(Collection<E> collection) {
        super(collection);
    }
}
