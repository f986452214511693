/*
 * Holds a value with a time and its TimeUnit in final fields. equals and hashCode use all three
 * fields, and toString prints them.
 */
package rxschedulers;

import java.util.concurrent.TimeUnit;

import rxutil.ObjectChecks;

public final class Timed<T> {
    final T value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        this.unit = ObjectChecks.requireNonNull(unit, "unit is null");
    }

    public long time() {
        return time;
    }


    public T value() {
        return value;
    }



    @Override
    public boolean equals(Object o) {
        if (o instanceof Timed) {
            Timed<?> v = (Timed<?>)o;
            // The unit is compared as given, with no conversion, so 1000 MILLISECONDS and 1
            // SECONDS are unequal.
            return ObjectChecks.areEqual(this.value, v.value) && this.time == v.time
                    && ObjectChecks.areEqual(this.unit, v.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null value contributes 0. For time 5 the mixed term is 5 ^ 0 = 5, so h becomes 0 * 31
        // + 5 = 5 before the unit is folded in.
        int h = value != null ? value.hashCode() : 0;
        long time = this.time;
        h = h * 31 + (int)(time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
