/*
 * Builds and reduces sets of string keys: create fills data and request keys from an area, a
 * prefecture code and two flags, and optimize compares them with a received set to return a new
 * instance. Keys fall into kinds by prefix: o_all, o_pref_ and hash on the data side, r_all,
 * r_pref_ and area_ on the request side. The RxJava helpers use no scheduler, so each fills its
 * target set before the next line runs. An instance can be optimized once.
 */
package navi.model;

import io.reactivex.Observable;

import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class SetOptimizer {
    private boolean optimized = false;
    private Set<String> dataKeys;
    private Set<String> requestKeys;

    private SetOptimizer() {
        this.dataKeys = new HashSet<>();
        this.requestKeys = new HashSet<>();
    }

    private SetOptimizer(boolean oped, Set<String> dks, Set<String> reqs) {
        this.optimized = oped;
        this.dataKeys = dks;
        this.requestKeys = reqs;
    }

    private void addDataKeys(Set<String> keys) {
        this.dataKeys.addAll(keys);
    }

    private void addRequestKeys(Set<String> keys) {
        this.requestKeys.addAll(keys);
    }

    private static boolean hasDataKeys(Set<String> keys) {
        for (String key : keys) {
            if (key.equals("o_all") || key.startsWith("o_pref_")) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasRequestKeys(Set<String> keys) {
        for (String key : keys) {
            if (key.equals("r_all") || key.startsWith("r_pref_")) {
                return true;
            }
        }

        return false;
    }

    private static boolean isDataKey(String offerKey) {
        return offerKey.equals("o_all")
                || offerKey.startsWith("o_pref_")
                || offerKey.startsWith("hash");
    }

    private static boolean isRequestKey(String offerKey) {
        return offerKey.equals("r_all")
                || offerKey.startsWith("r_pref_")
                || offerKey.startsWith("area_");
    }

    private static boolean isPrefKey(String offerKey) {
        return offerKey != null && offerKey.startsWith("pref_");
    }

    /**
     * Binds as (data key and keys holds o_all/o_pref_) or (request key and keys holds
     * r_all/r_pref_) ? ... : true, so when that side is present only hash or area_ keys absent
     * from keys pass, and otherwise any key passes. With keys {o_all}: hash42 passes, o_pref_13
     * fails, r_all passes.
     */
    private static boolean isCompatibleKey(Set keys, String offerKey) {

        return isDataKey(offerKey)
                && hasDataKeys(keys) || isRequestKey(offerKey)
                && hasRequestKeys(keys) ? offerKey.startsWith("hash") && !keys.contains(offerKey) || offerKey.startsWith("area_") && !keys.contains(offerKey) : true;
    }


    private static boolean isSameKind(String oData, String iData) {

        // True only for two different keys sharing one of the prefixes r_pref_, o_pref_, area_ or
        // hash; o_all and r_all never match.
        return (oData.startsWith("r_pref_") && iData.startsWith("r_pref_") && !oData.equals(iData)) || (oData.startsWith("o_pref_") && iData.startsWith("o_pref_") && !oData.equals(iData)) || (oData.startsWith("area_") && iData.startsWith("area_") && !oData.equals(iData)) || (oData.startsWith("hash") && iData.startsWith("hash") && !oData.equals(iData));

    }

    private static boolean notContains(Set keys, String key) {
        return !keys.contains(key);
    }

    private static void collectSameKind(Set<String> keys, Set<String> collect, String offerKey) {
        Observable.fromIterable(keys).filter(key -> isSameKind(offerKey, key)).subscribe(collect::add);
    }

    private static void collectCompatible(Set<String> keys, Set<String> source, Set<String> collect) {
        Observable.fromIterable(source).filter(key -> isCompatibleKey(keys, key)).subscribe(collect::add);
    }

    /**
     * Adds to its third argument each member of its first that its second lacks.
     */
    private static void collectMissing(Set<String> collect, Set<String> keys, Set<String> source) {

        Observable.fromIterable(collect).filter(key -> notContains(keys, key)).subscribe(source::add);

    }

    private static void collectAll(Set<String> sets, Set<String> set) {
        Observable.fromIterable(sets).filter("all"::equals).subscribe(set::add);
    }

    private static void collectPrefixed(Set<String> sets, Set<String> set) {
        Observable.fromIterable(sets).filter(SetOptimizer::isPrefKey).subscribe(set::add);
    }

    private static void collectRelated(Set<String> source, Set<String> items, Set<String> set) {
        Observable.fromIterable(source).subscribe(key -> collectSameKind(items, set, key));
    }

    private static void collectContained(Set<String> source, Set<String> keys, Set<String> set) {
        Observable.fromIterable(source).filter(keys::contains).subscribe(set::add);
    }

    private static String generateHashKey() {
        // Random is seeded from the current millisecond, giving "hash00" to "hash99"; calls within
        // one millisecond give the same key.
        return String.format(Locale.JAPAN, "%s%02d", "hash", (new Random((new Date()).getTime())).nextInt(100));
    }

    public static SetOptimizer create(String area, String pref, boolean toOffer, boolean toRequest) {
        SetOptimizer res = new SetOptimizer();
        Set keys = new HashSet();
        Set defaultKeys = new HashSet();
        // An empty pref becomes "00", which also keeps the area_ key out below.
        if ("".equals(pref)) {
            pref = "00";
        }

        if (toOffer) {
            keys.add("o_all");
            keys.add("o_pref_" + pref);
            keys.add(generateHashKey());
            if (!pref.equals("00") && !"".equals(area)) {
                keys.add("area_" + area);
            }
        } else {
            defaultKeys.add("o_all");
            defaultKeys.add("o_pref_" + pref);
        }

        if (toRequest) {
            keys.add("r_all");
            keys.add("r_pref_" + pref);
        } else {
            defaultKeys.add("r_all");
            defaultKeys.add("r_pref_" + pref);
        }

        // Enabled sides fill the data keys and disabled ones the request keys: create("13101",
        // "13", true, false) gives data {o_all, o_pref_13, hashNN, area_13101} and requests
        // {r_all, r_pref_13}.
        res.addDataKeys(keys);

        res.addRequestKeys(defaultKeys);
        return res;
    }

    public SetOptimizer optimize(Set<String> set) {
        if (this.optimized) {
            throw new IllegalStateException("Can not Optimize by Already Optimized Data.");
        } else {
            Set<String> offers = this.getDataKeys();
            Set<String> rs = this.getRequestKeys();
            Set<String> keys = new HashSet<>();
            Set<String> reqs = new HashSet<>();
            // With the data and requests from create's example and set {o_all, o_pref_14, r_all}:
            // keys gets o_pref_13, hash42, area_13101 (missing from set); reqs gets o_pref_14
            // (same kind as o_pref_13), hash42 and area_13101 (compatible), and r_all below.
            if (set.size() > 0) {
                // Entries equal to "all" or starting with "pref_" pass into the request result;
                // o_pref_ and r_pref_ keys do not start with "pref_".
                collectAll(set, reqs);
                collectPrefixed(set, reqs);

                collectMissing(offers, set, keys);

                collectRelated(offers, set, reqs);

                collectCompatible(offers, set, reqs);

            } else {
                // An empty set keeps every data key, and since nothing is contained in it, leaves
                // no request keys.
                keys.addAll(offers);
            }
            // Request keys survive only when the received set also holds them.
            collectContained(rs, set, reqs);
            return new SetOptimizer(true, keys, reqs);
        }
    }

    /**
     * Returns the field itself, so a caller's changes alter this instance.
     */
    public Set<String> getDataKeys() {
        return this.dataKeys;
    }

    public Set<String> getRequestKeys() {
        return this.requestKeys;
    }
}
