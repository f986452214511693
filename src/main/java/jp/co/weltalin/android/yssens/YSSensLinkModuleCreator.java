/*
 * Builds one map describing a module and its links. setSec stores a "mod" entry, each addLinks
 * call appends a map with "name" and optional "params" to a list, and get attaches that list under
 * "links". Every method returns this for chaining, ignores null or empty names, and logs and
 * swallows any Throwable. get returns the internal map itself, not a copy, and the list is stored
 * by reference, so links added after get also appear in the map already returned.
 */
package jp.co.weltalin.android.yssens;

/**
 * Linkモジュール情報を作成するクラス
 */
public class YSSensLinkModuleCreator {

    /**
     * Result map: "mod" is replaced on each setSec, and "links" is set by get.
     */
    private YSSensMap yssensMap;
    /**
     * Link entries in the order they were added.
     */
    private YSSensList<YSSensMap> yssensList;

    public YSSensLinkModuleCreator() {
        yssensMap = new YSSensMap();
        yssensList = new YSSensList<YSSensMap>();
    }

    public YSSensLinkModuleCreator(String mod) {
        this();
        setSec(mod);
    }

    public YSSensLinkModuleCreator(String mod, YSSensMap params) {
        this();
        setSec(mod, params);
    }

    /** [API] sec.modを設定
     * @param mod sec.mod
     * @return インスタンス
     */
    public YSSensLinkModuleCreator setSec(String mod) {
        try {
            if (SensorUtil.isNotEmpty(mod)) {
                // A later setSec call replaces the earlier "mod".
                yssensMap.put("mod", mod);
            }
        } catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.setSec",e);
        }

        return this;
    }

    /** [API] sec.mod、パラメータを設定
     * @param mod sec.mod
     * @param params sec.mod=nameのparams
     * @return インスタンス
     */
    public YSSensLinkModuleCreator setSec(String mod, YSSensMap params) {

        try {
            if (SensorUtil.isNotEmpty(mod)) {
                // Without params "mod" is a plain string; with params it becomes a nested map,
                // e.g. setSec("top", p) stores mod = {name=top, params=p}.
                if (params == null) {
                    yssensMap.put("mod", mod);
                } else {
                    YSSensMap paramsBuf = new YSSensMap();
                    paramsBuf.put("name", mod);
                    paramsBuf.put("params", params);
                    yssensMap.put("mod", paramsBuf);
                }
            }
        }
        catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.setSec",e);
        }

        return this;
    }

    /** [API] Linkモジュール名を設定
     * @param name Linkモジュール名
     * @return インスタンス
     */
    public YSSensLinkModuleCreator addLinks(String name) {
        try {
            if (SensorUtil.isNotEmpty(name)) {
                YSSensMap map = new YSSensMap();
                map.put("name", name);

                yssensList.add(map);
            }
        } catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.addLinks",e);
        }
        
        return this;
    }

    /** [API] Linkモジュール名、Linkモジュールのposを設定
     * @param name Linkモジュール名
     * @param pos Linkモジュールのpos
     * @return インスタンス
     */
    public YSSensLinkModuleCreator addLinks(String name, String pos) {
        try {
            if (SensorUtil.isNotEmpty(name)) {
                YSSensMap map = new YSSensMap();
                map.put("name", name);

                // posが空でなければパラメータに追加する
                YSSensMap param = new YSSensMap();
                // An empty pos leaves out "params" entirely: addLinks("a", "3") gives {name=a,
                // params={pos=3}}, while addLinks("a", "") gives {name=a}.
                if (SensorUtil.isNotEmpty(pos)) {
                    param.put("pos", pos);
                    map.put("params", param);
                }
                yssensList.add(map);
            }
        } catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.addLinks",e);
        }

        return this;
    }

    /** [API] Linkモジュール名、Linkモジュールのpos、パラメータを設定
     * @param name Linkモジュール名
     * @param pos Linkモジュールのpos
     * @param param Linkモジュールのパラメータ
     * @return インスタンス
     */
    public YSSensLinkModuleCreator addLinks(String name, String pos, YSSensMap param) {
        try {
            if (SensorUtil.isNotEmpty(name)) {
                YSSensMap map = new YSSensMap();
                map.put("name", name);

                // Unlike the two-argument overloads, this one always writes "params", possibly as
                // an empty map.
                if (param == null) {
                    param = new YSSensMap();
                }

                // posが空でなければパラメータに追加する
                if (SensorUtil.isNotEmpty(pos)) {
                    // The caller's map is modified in place and stored by reference, so its later
                    // changes show in the link.
                    param.put("pos", pos);
                }
                map.put("params", param);

                yssensList.add(map);
            }
        } catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.addLinks", e);
        }

        return this;
    }

    /** [API] Linkモジュール名を設定
     * @param name Linkモジュール名
     * @param param Linkモジュールのパラメータ
     * @return インスタンス
     */
    public YSSensLinkModuleCreator addLinks(String name, YSSensMap param) {
        try {
            if (SensorUtil.isNotEmpty(name)) {
                YSSensMap map = new YSSensMap();
                map.put("name", name);

                if (param != null) {
                    map.put("params", param);
                }

                yssensList.add(map);
            }
        } catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.addLinks", e);
        }

        return this;
    }

    /** [API]リンクモジュールを取得
     * @return リンクモジュール
     */
    public YSSensMap get() {
        try {
            // Putting the same list again on each call is harmless, so get can be called
            // repeatedly.
            yssensMap.put("links", yssensList);
        } catch (Throwable e) {
            SensorUtil.logError("YSSensLinkModuleCreator.get",e);
        }

        return yssensMap;
    }

}
