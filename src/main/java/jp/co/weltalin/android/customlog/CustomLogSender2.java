/*
 * Turns app calls into view, click, event, start and view-time logs for one session and passes
 * each to the shared CustomLogger singleton. Construction records the calling package and
 * application context, an optional hierarchy id and a random session id (asid), then starts the
 * logger if it is not already running. Views, clicks and show/hide calls all take link numbers
 * from registerLinkIndex, so a link keeps the same 1-based index across those logs. Show and hide
 * calls build a compact text log of link visibility that is sent as an l_viewtime event when it
 * would pass 300 characters or when sendLastViewTime runs, as stopSession does. reset starts a new
 * asid and forgets link indexes, shown links and scroll positions.
 */
package jp.co.weltalin.android.customlog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds view, click and event logs and hands them to CustomLogger.
 */
class CustomLogSender2 {
    /**
     * Numeric hierarchy id attached to every log; stays 0 until a non-empty id is parsed.
     */
    private long hierarchyId;
    /**
     * Session id from generateAsid, sent with every log and replaced on reset.
     */
    private String asid;

    private CustomLogger logger;
    private CustomLogConfig config;
    /**
     * Calling package of the Activity that created this sender, used by sendStart when no referer
     * is passed; stays empty if the context is not an Activity.
     */
    private String referer;
    /**
     * Query map saved by applyParams and sent once by sendPendingView.
     */
    private CustomLogMap pendingData;
    private Context context;

    /**
     * Keys are "_global_" or "name:value" position ids, values the scroll position; drained by
     * flushScrollPositions.
     */
    private HashMap<String, String> pendingScrollPositions = new HashMap<String, String>();
    /**
     * Per module, the links in first-seen order; a link's index is its list position plus one.
     */
    private HashMap<String, ArrayList<LinkKey>> linkIndexes = new HashMap<String, ArrayList<LinkKey>>();
    /**
     * Links currently marked shown, so each show or hide is logged only once until the state
     * flips.
     */
    private HashSet<LinkKey> shownLinks = new HashSet<LinkKey>();
    /**
     * Accumulated show/hide entries waiting to be sent as one l_viewtime event; appendLog keeps it
     * near 300 characters.
     */
    private String pendingLog;

    /**
     * referer and pendingLog are set before start because start only overwrites referer for an
     * Activity and appendLog later reads pendingLog's length.
     */
    public CustomLogSender2(Context context, String referer) {
        this.referer = "";
        pendingLog = "";
        start(context, referer, "");
    }

    /**
     * The hierarchy id string is parsed as a long, so a non-numeric value makes Long.parseLong
     * throw NumberFormatException here.
     */
    public CustomLogSender2(Context context, String referer, String hierarchyId) {
        this.referer = "";
        pendingLog = "";
        start(context, referer, hierarchyId);
    }

    /**
     * An empty value resets the id to 0; otherwise the string must be a decimal long, for example
     * "12" gives 12.
     */
    private void applyHierarchyId(String value) {
        this.hierarchyId = CustomLogger.isEmpty(value) ? 0 : Long.parseLong(value);
    }
    /**
     * Every non-view log goes through here: params are copied into a fresh CustomLogPageData (null
     * gives an empty one) and sent with the current hierarchy id and asid.
     */
    private void sendMobileEvent(String name, HashMap<String, String> params) {
        long hierarchyId = this.getHierarchyId();
        CustomLogPageData data = new CustomLogPageData();
        if (params != null) {
            data.putAll(params);
        }
        String asid = this.getAsid();
        this.logger.logEvent(name, hierarchyId, asid, data);
    }

    private long getHierarchyId() {
        return this.hierarchyId;
    }

    private void setPendingLog(String value) {
        this.pendingLog = value;
    }

    private String getPendingLog() {
        return this.pendingLog;
    }

    private void setAsid(String value) {
        this.asid = value;
    }

    private CustomLogMap getPendingData() {
        return this.pendingData;
    }

    private void ignoreTag(String tag) {

    }

    /**
     * Sends one scrnpos event per stored position: "_global_" sends only scrnpos, while an id such
     * as "tab:news" also adds tab=news, and an id without a colon adds nothing. The map is cleared
     * afterwards so each position is sent once.
     */
    private synchronized void flushScrollPositions() {
        for (Map.Entry<String, String> entry : this.pendingScrollPositions.entrySet()) {
            String positionId = entry.getKey();

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("scrnpos", entry.getValue());

            if (!"_global_".equals(positionId)) {
                String[] parts = positionId.split(":", 2);
                if (parts.length == 2) {
                    data.put(parts[0], parts[1]);
                }
            }

            this.sendMobileEvent("scrnpos", data);
        }
        this.pendingScrollPositions.clear();
    }

    /**
     * Returns 0 if the logger was already started or starts now, -1 otherwise. The Activity check
     * comes before switching to the application context because only the Activity carries the
     * calling package.
     */
    private int start(Context context, String referer, String hierarchyId) {
        Context appContext = null;
        if (context != null) {
            if (context instanceof Activity) {
                this.referer = ((Activity)context).getCallingPackage();
            }

            appContext = context.getApplicationContext();
        }

        if (appContext != null) {
            this.setContext(appContext);
        }

        if (!CustomLogger.isEmpty(referer)) {
            this.ignoreTag(referer);
        }

        if (!CustomLogger.isEmpty(hierarchyId)) {
            this.applyHierarchyId(hierarchyId);
        }

        this.generateAsid();

        this.logger = CustomLogger.getInstance();
        this.config = CustomLogConfig.getInstance();
        // The logger is started with the stored application context, which stays null when a null
        // context was passed.
        return this.logger.isStarted() || this.logger.start(this.getContext(), null) ? 0 : -1;
    }

    /**
     * Returns an index that stays fixed until reset: in module "top", links "a", "b", then "a"
     * again get 1, 2, 1. The key's module is left empty because the lists are already per module,
     * so equality rests on link and position, and the same link at another position gets a new
     * index.
     */
    private synchronized int registerLinkIndex(String module, String link, String linkPosition) {
        ArrayList<CustomLogSender2.LinkKey> indexedLinks = this.linkIndexes.get(module);
        CustomLogSender2.LinkKey key = new CustomLogSender2.LinkKey("", link, linkPosition);
        if (indexedLinks == null) {
            indexedLinks = new ArrayList<CustomLogSender2.LinkKey>();
        }

        int index;
        if (indexedLinks.contains(key)) {
            index = indexedLinks.indexOf(key) + 1;
        } else {
            indexedLinks.add(key);
            this.linkIndexes.put(module, indexedLinks);
            index = indexedLinks.size();
        }

        return index;
    }

    /**
     * Checks and normalises the caller's linkData into a new list of maps holding _cl_module and
     * links, adding _cl_index to every link. Bad elements are logged and skipped instead of
     * failing the view; a non-list input returns null, which sendViewLog treats as no links.
     * Module and link maps from the caller are changed in place, their params replaced by filtered
     * copies.
     */
    private CustomLogList validateLinkData(Object pageData) {
        CustomLogList links = new CustomLogList();

        CustomLogList linkElements;
        if (!(pageData instanceof CustomLogList)) {
            CustomLogUtil.errorLog("CustomLoggerError: Please check linkData.");
            return null;
        } else {
            linkElements = (CustomLogList)pageData;
            Iterator elementIterator = linkElements.iterator();

            while(elementIterator.hasNext()) {
                Object e = elementIterator.next();

                if (!(e instanceof CustomLogMap)) {
                    CustomLogUtil.errorLog("CustomLoggerError: Please check linkData's element.");
                } else {
                    CustomLogMap element = (CustomLogMap)e;
                    Object module = element.get("_cl_module");
                    Object moduleParameter;
                    if (module == null) {
                        CustomLogUtil.errorLog("CustomLoggerError: Please check module key\'s value.");
                    } else {
                        String moduleStr = "";
                        if (module instanceof String) {
                            moduleStr = (String)module;
                        } else if (module instanceof CustomLogMap) {
                            CustomLogMap moduleMap = (CustomLogMap)module;
                            Object moduleName = moduleMap.get("name");
                            moduleStr = moduleName instanceof String ? (String)moduleName : "";
                            moduleParameter = moduleMap.get("params");
                            CustomLogMap parameters = new CustomLogMap();
                            if (moduleParameter instanceof CustomLogMap) {
                                // Only keys passing isValidLinkParamKey stay in the clone; a
                                // missing or non-map params becomes an empty map.
                                parameters = (CustomLogMap) ((CustomLogMap)moduleParameter).clone();
                                Iterator iter = parameters.keySet().iterator();

                                while(iter.hasNext()) {
                                    String key = (String)iter.next();
                                    if (!CustomLogKeyFilter.isValidLinkParamKey(key)) {
                                        iter.remove();
                                    }
                                }
                            }
                            moduleMap.put("params", parameters);
                        }

                        // A module that is neither a non-empty string nor a map with a non-empty
                        // String name is dropped here.
                        if (moduleStr.equals("")) {
                            CustomLogUtil.errorLog("CustomLoggerError: Please check module key\'s format.");
                        } else {
                            CustomLogList linkModuleElements = new CustomLogList();
                            Object moduleLinks = element.get("links");
                            if (!(moduleLinks instanceof CustomLogList)) {
                                CustomLogUtil.errorLog("CustomLoggerError: Please input \"links\" key.");
                            } else {
                                CustomLogList linksData = (CustomLogList)moduleLinks;
                                // An empty links list drops the whole module.
                                if (linksData.size() <= 0) {
                                    CustomLogUtil.errorLog("CustomLoggerError: Please check links key\'s value.");
                                } else {
                                    // link name and position carry over to following links that do not set them
                                    String linkName = "";
                                    String position = "";
                                    for (Object linkParameter : linksData) {
                                        CustomLogMap linkData = new CustomLogMap();
                                        CustomLogMap linkDataData = new CustomLogMap();
                                        // A plain string link sets only the name, so the position
                                        // from an earlier map link in this module is reused for
                                        // its index.
                                        if (linkParameter instanceof String) {
                                            linkName = (String)linkParameter;
                                            linkData.put("name", linkName);
                                        } else if (linkParameter instanceof CustomLogMap) {
                                            linkData = (CustomLogMap)linkParameter;
                                            Object link = linkData.get("name");
                                            if (!(link instanceof String)) {
                                                CustomLogUtil.errorLog("CustomLoggerError: Please input link name with \"name\" key.");
                                                // A map without a String name is skipped and changes
                                                // neither carried value.
                                                continue;
                                            }

                                            linkName = (String)link;
                                            Object linkParams = linkData.get("params");
                                            if (linkParams instanceof CustomLogMap) {
                                                linkDataData = (CustomLogMap) ((CustomLogMap)linkParams).clone();
                                                Iterator iq = linkDataData.keySet().iterator();

                                                while(iq.hasNext()) {
                                                    String key = (String)iq.next();
                                                    if (!CustomLogKeyFilter.isValidLinkParamKey(key)) {
                                                        iq.remove();
                                                    }
                                                }

                                                // Position is only updated when the link has a
                                                // params map; a non-string value such as 3 becomes
                                                // "3".
                                                Object positionObj = linkDataData.get("_cl_position");
                                                if (positionObj instanceof String) {
                                                    position = (String)positionObj;
                                                } else if (positionObj != null) {
                                                    position = positionObj.toString();
                                                }
                                            }
                                        }

                                        // Registering from the carried name and position gives the
                                        // same index markLinksShown and sendClick compute for that
                                        // link.
                                        linkDataData.put("_cl_index", String.valueOf(this.registerLinkIndex(moduleStr, linkName, position)));
                                        linkData.put("params", linkDataData);
                                        linkModuleElements.add(linkData);
                                    }

                                    // A module whose links were all skipped is left out of the
                                    // result.
                                    if (linkModuleElements.size() > 0) {
                                        CustomLogMap linkModuleElement;
                                        CustomLogMap linkMaps = linkModuleElement = new CustomLogMap();
                                        // The original module value, a string or the map with
                                        // filtered params, is stored rather than the derived name.
                                        moduleParameter = module;
                                        linkMaps.put("_cl_module", moduleParameter);
                                        linkModuleElement.put("links", linkModuleElements);
                                        links.add(linkModuleElement);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return links;
        }
    }

    private void setContext(Context newContext) {
        this.context = newContext;
    }

    /**
     * Sends one start event from a throwaway sender that uses the configured hierarchy id and a
     * fresh asid.
     */
    public static void sendStandaloneStart(Context context, String referer, HashMap<String, String> data) {
        new CustomLogSender2(context, "", CustomLogConfig.getInstance().getHierarchyId()).sendStart(referer, data);
    }

    /**
     * When the new text would push the pending log past 300 characters, the old contents are sent
     * first and the new text starts a fresh log: 290 pending plus 20 new sends the 290 and keeps
     * the 20. A single entry longer than 300 is still stored whole.
     */
    private synchronized void appendLog(String appendText) {
        String viewTimeValue = this.getPendingLog();
        if (viewTimeValue.length() + appendText.length() > 300) {
            viewTimeValue = "";
            // sendLastViewTime empties pendingLog itself; clearing the local copy keeps the sent
            // text from being written back.
            this.sendLastViewTime();
        }

        viewTimeValue = viewTimeValue + appendText;
        this.setPendingLog(viewTimeValue);
    }

    /**
     * Only with both debug display and debug mode on, a CustomLogTask is posted to the main
     * looper, so it may run after this call returns.
     */
    private void postSendTask(String type, String value) {
        if (this.config.isDebugDisplayEnabled() && this.config.isDebugMode()) {
            (new Handler(Looper.getMainLooper())).post(new CustomLogTask(this.context, this.hierarchyId, type, value));
        }
    }
    /**
     * Converts page parameters to strings (null to "") and each module map into a
     * CustomLogViewItem, then sends them all in one logView call. Elements that are not maps, or
     * whose _cl_module is neither a string nor a map, are skipped; string links are added without
     * params.
     */
    private void sendViewLog(String page, CustomLogMap param, CustomLogList data) {
        long hierarchyId = this.getHierarchyId();
        if (data == null) {
            data = new CustomLogList();
        }

        CustomLogPageData parameters = new CustomLogPageData();
        Iterator paramIterator = param.entrySet().iterator();

        while(paramIterator.hasNext()) {
            Map.Entry pageEntry = (Map.Entry)paramIterator.next();
            parameters.put((String)pageEntry.getKey(), pageEntry.getValue() != null ? pageEntry.getValue().toString() : "");
        }

        String asid = this.getAsid();
        CustomLogViewList viewList = new CustomLogViewList();
        Iterator it = data.iterator();

        while(it.hasNext()) {
            Object moduleObject = it.next();
            if (!(moduleObject instanceof CustomLogMap)) {
                continue;
            }

            CustomLogMap moduleData = (CustomLogMap)moduleObject;
            CustomLogViewItem viewItem = new CustomLogViewItem();
            Object moduleParam = moduleData.get("_cl_module");
            if (moduleParam instanceof String) {
                viewItem.setModuleName((String)moduleParam);
            } else {
                if (!(moduleParam instanceof CustomLogMap)) {
                    continue;
                }

                CustomLogMap moduleParameter = (CustomLogMap)moduleParam;
                Object moduleName = moduleParameter.get("name");
                if (moduleName instanceof String) {
                    Object moduleParams = moduleParameter.get("params");
                    if (moduleParams instanceof CustomLogMap) {
                        CustomLogPageData moduleValues = new CustomLogPageData();
                        for (Map.Entry<String, Object> entry : ((CustomLogMap)moduleParams).entrySet()) {
                            moduleValues.put(entry.getKey(), entry.getValue());
                        }

                        viewItem.setModuleWithParams((String)moduleName, moduleValues);
                    } else {
                        viewItem.setModuleName((String)moduleName);
                    }
                }
            }

            Object linkData = moduleData.get("links");
            if (linkData instanceof CustomLogList) {
                Iterator linkIterator = ((CustomLogList)linkData).iterator();

                while(linkIterator.hasNext()) {
                    Object linkParameter = linkIterator.next();
                    if (linkParameter instanceof String) {
                        viewItem.addLink((String)linkParameter, null);
                        continue;
                    }

                    if (linkParameter instanceof CustomLogMap) {
                        CustomLogMap linkObject = (CustomLogMap)linkParameter;
                        Object linkName = linkObject.get("name");
                        if (linkName instanceof String) {
                            Object linkParams = linkObject.get("params");
                            CustomLogPageData linkValues = null;
                            if (linkParams instanceof CustomLogMap) {
                                linkValues = new CustomLogPageData();
                                for (Map.Entry<String, Object> entry : ((CustomLogMap)linkParams).entrySet()) {
                                    linkValues.put(entry.getKey(), entry.getValue());
                                }
                            }
                            viewItem.addLink((String)linkName, linkValues);
                        }
                    }
                }
            }

            viewList.add(viewItem.build());
        }

        this.logger.logView(page, hierarchyId, asid, parameters, viewList);
    }
    /**
     * linkParameters must hold _cl_module, _cl_link and _cl_index; _cl_position is added to the
     * click data only when non-empty.
     */
    private void sendClickLog(HashMap<String, String> pageData, HashMap<String, String> linkParameters) {
        long hierarchyId = this.getHierarchyId();
        CustomLogPageData parameters = new CustomLogPageData();
        if (pageData != null) {
            parameters.putAll(pageData);
        }

        String asid = this.getAsid();
        CustomLogClickData clickData = new CustomLogClickData();
        clickData.setLink(linkParameters.get("_cl_module"), linkParameters.get("_cl_link"), linkParameters.get("_cl_index"));
        if (linkParameters.get("_cl_position") != null && !"".equals(linkParameters.get("_cl_position"))) {
            clickData.put("_cl_position", linkParameters.get("_cl_position"));
        }

        this.logger.logClick(hierarchyId, asid, parameters, clickData);
    }

    // Builds a 24-character session id from random base-62 digits.
    private void generateAsid() {
        String asid;
        try {
            int charsPerValue = 4;
            long nanos = System.nanoTime();
            Long millis = Long.valueOf(System.currentTimeMillis());
            long t = nanos * millis.longValue() % Long.MAX_VALUE;
            Random random = new Random();
            random.setSeed(t);
            int radix = 62;
            String ary = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            int loopLimit = 36;
            String s = "";
            // Six rounds (i is 0, 6, ... 30), each taking a non-negative int and writing its four
            // lowest base-62 digits, least significant first.
            for (int i = 0; i < loopLimit; i += 6) {
                int hash = random.nextInt(Integer.MAX_VALUE);
                for (int j = 0; j < charsPerValue; ++j) {
                    // For example hash 3845 gives digits 1, 0, 1, 0, so the characters at those
                    // indexes of ary are appended.
                    int ci = hash % radix;
                    hash /= radix;
                    s = s + String.valueOf(ary.charAt(ci));
                }
            }
            asid = s;
        } catch (Exception e) {
            CustomLogUtil.logException("CustomLogSenderImple.genAsid", e);
            // If anything throws, the current millisecond count is used as the asid instead.
            asid = String.valueOf(System.currentTimeMillis());
        }

        this.setAsid(asid);
    }

    private void setPendingData(CustomLogMap pendingData) {
        this.pendingData = pendingData;
    }

    private Context getContext() {
        return this.context;
    }

    public String getAsid() {
        return this.asid;
    }


    /**
     * Sends a p_viewtime event whose value is "#" plus the current timestamp, such as "#5.042".
     */
    public void sendViewTime() {
        String time = this.timestamp();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("viewtime", "#" + time);
        this.sendMobileEvent("p_viewtime", data);
    }

    /**
     * Ends the session in a fixed order: every still-shown link is hidden so its "~" entry joins
     * the pending log, scroll positions are flushed, the pending log is sent, then a final
     * p_viewtime with "~" and the time. The set is copied into a list first because
     * markLinksHidden removes from shownLinks while it runs.
     */
    public void stopSession() {
        if (this.shownLinks.size() > 0) {
            ArrayList<HashMap<String, String>> hiddenItems = new ArrayList<HashMap<String, String>>();

            for (LinkKey shownLink : this.shownLinks) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("_cl_module", shownLink.module);
                item.put("_cl_link", shownLink.link);
                item.put("_cl_position", shownLink.position);
                hiddenItems.add(item);
            }

            this.markLinksHidden(hiddenItems);
        }

        this.flushScrollPositions();
        this.sendLastViewTime();

        String time = this.timestamp();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("viewtime", "~" + time);
        this.sendMobileEvent("p_viewtime", data);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after stopSession on the Looper of the thread that called it, so
                // that thread must have one.
                CustomLogSender2.this.logger.flush();
            }
        }, 500L);
    }

    /**
     * Does nothing when nothing is pending; otherwise sends the whole pending log as one
     * l_viewtime event and empties it.
     */
    public synchronized void sendLastViewTime() {
        if (CustomLogger.isEmpty(this.getPendingLog())) {
            return;
        }

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("viewtime", this.getPendingLog());
        this.sendMobileEvent("l_viewtime", data);
        this.setPendingLog("");
    }

    /**
     * Link indexes restart at 1 under the new asid; the pending log and pending data are kept.
     */
    public void reset() {
        this.setAsid(null);

        this.pendingScrollPositions.clear();
        this.linkIndexes.clear();
        this.shownLinks.clear();

        this.generateAsid();
    }

    /**
     * Wall-clock seconds and milliseconds joined by a dot, e.g. 5042 ms gives "5.042"; Locale.US
     * keeps the digits ASCII.
     */
    String timestamp() {
        long millis = System.currentTimeMillis();
        int second = (int)(millis / 1000L);
        int decimal = (int)(millis % 1000L);
        return String.format(Locale.US, "%d.%03d", new Object[]{Integer.valueOf(second), Integer.valueOf(decimal)});
    }

    /**
     * A null module or link logs an error and sends nothing; a null position counts as "". Keys
     * failing isValidPageDataKey are removed from the caller's own map.
     */
    public void sendClick(String url, String module, String link, String position, HashMap<String, String> pageData) {
        if (module == null) {
            CustomLogUtil.errorLog("CustomLoggerError: Please check module.");
        } else if (link == null) {
            CustomLogUtil.errorLog("CustomLoggerError: Please check link.");
        } else {
            if (position == null) {
                position = "";
            }

            if (pageData != null) {
                Iterator keyIterator = pageData.keySet().iterator();

                while(keyIterator.hasNext()) {
                    String key = (String)keyIterator.next();
                    if (!CustomLogKeyFilter.isValidPageDataKey(key)) {
                        keyIterator.remove();
                    }
                }
            }

            HashMap linkParams = new HashMap();
            linkParams.put("_cl_module", module);
            linkParams.put("_cl_link", link);
            linkParams.put("_cl_position", position);
            // Same index the link got in view data, since registerLinkIndex keys on module, link
            // and position.
            int linkIndex = this.registerLinkIndex(module, link, position);
            linkParams.put("_cl_index", String.valueOf(linkIndex));
            if (this.config.isDebugMode()) {
                this.postSendTask("Click", CustomLogTask.createClickData(module, link, position, pageData));
            }

            this.sendClickLog(pageData, linkParams);
        }
    }

    /**
     * Removes from the caller's map every key that either filter rejects, then sends the event
     * with what is left; a null map sends an event with no data.
     */
    public void sendEvent(String name, HashMap<String, String> pageData) {
        if (name == null) {
            CustomLogUtil.errorLog("eventName is empty. not sent.");
        } else {
            if (pageData != null) {
                Iterator keyIterator = pageData.keySet().iterator();

                while(keyIterator.hasNext()) {
                    String key = (String)keyIterator.next();
                    if (!CustomLogKeyFilter.isAllowedEventKey(key) || !CustomLogKeyFilter.isValidPageDataKey(key)) {
                        keyIterator.remove();
                    }
                }
            }

            if (this.config.isDebugMode()) {
                this.postSendTask("Event", CustomLogTask.createEventData(name, pageData));
            }

            this.sendMobileEvent(name, pageData);
        }
    }

    /**
     * Wraps the links under "linkData" with no page data and sends them as a view.
     */
    public void sendViewWithLinks(String page, CustomLogList linkData) {
        CustomLogMap data = new CustomLogMap();
        data.put("linkData", linkData);
        this.sendViewMap(page, data);
    }

    /**
     * Copies pageData into a CustomLogMap, turning null values into "", so sendViewMap finds it
     * under "pageData".
     */
    public void sendViewWithLinksAndData(String page, CustomLogList linkData, HashMap<String, String> pageData) {
        if (pageData == null) {
            pageData = new HashMap();
        }

        CustomLogMap data = new CustomLogMap();
        Iterator entryIterator = pageData.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry dataMap = (Map.Entry)entryIterator.next();
            data.put((String)dataMap.getKey(), dataMap.getValue() == null ? "" : dataMap.getValue());
        }

        CustomLogMap viewData = new CustomLogMap();
        viewData.put("linkData", linkData);
        viewData.put("pageData", data);
        this.sendViewMap(page, viewData);
    }

    /**
     * Like sendViewWithLinksAndData but takes a CustomLogPageData and copies its values unchanged.
     */
    @Deprecated
    public void sendViewWithLinksAndPageData(String page, CustomLogList linkData, CustomLogPageData pageData) {
        if (pageData == null) {
            pageData = new CustomLogPageData();
        }

        CustomLogMap data = new CustomLogMap();
        Iterator entryIterator = pageData.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry dataMap = (Map.Entry)entryIterator.next();
            data.put((String)dataMap.getKey(), dataMap.getValue());
        }

        CustomLogMap viewData = new CustomLogMap();
        viewData.put("linkData", linkData);
        viewData.put("pageData", data);
        this.sendViewMap(page, viewData);
    }

    /**
     * The debug task gets the raw data before any filtering. A map under "pageData" is filtered in
     * place by isValidPageDataKey, and any other value gives empty page data. A missing or
     * non-list "linkData" still sends the view, with no modules, after an error is logged.
     */
    public void sendViewMap(String name, CustomLogMap data) {
        if (this.config.isDebugMode()) {
            this.postSendTask("View", CustomLogTask.createViewData(data));
        }

        CustomLogMap pageData = new CustomLogMap();
        if (data == null) {
            data = new CustomLogMap();
        }

        Object pageDataObj = data.get("pageData");
        if (pageDataObj instanceof CustomLogMap) {
            pageData = (CustomLogMap) pageDataObj;
            Iterator keyIterator = pageData.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                if (!CustomLogKeyFilter.isValidPageDataKey(key)) {
                    keyIterator.remove();
                }
            }
        }

        Object linkDataObj = data.get("linkData");
        CustomLogList links = this.validateLinkData(linkDataObj);
        this.sendViewLog(name, pageData, links);
    }

    /**
     * Logs "+module:index#time" the first time a link is shown, e.g. module "top", index 2, time
     * "5.042" gives "+top:2#5.042"; showing it again does nothing until markLinksHidden. Items
     * with an empty module or link are skipped and a null list does nothing.
     */
    public void markLinksShown(ArrayList<HashMap<String, String>> items) {
        if (items == null) {
            return;
        }

        String time = this.timestamp();

        for (HashMap<String, String> item : items) {
            String module = item.get("_cl_module");
            String link = item.get("_cl_link");
            if (CustomLogger.isEmpty(module) || CustomLogger.isEmpty(link)) {
                CustomLogUtil.errorLog("Some module(s) or link(s) are empty. not send.");
                continue;
            }

            String position = item.get("_cl_position");
            if (position == null) {
                position = "";
            }

            LinkKey key = new LinkKey(module, link, position);
            if (!this.shownLinks.contains(key)) {
                this.shownLinks.add(key);
                int linkIndex = this.registerLinkIndex(module, link, position);
                String viewEntry = String.format(Locale.getDefault(), "+%s:%s%s%s", new Object[]{module, String.valueOf(linkIndex), "#", time});
                this.appendLog(viewEntry);
            }
        }
    }

    /**
     * A String hierarchyId in the map replaces the current id, and a non-numeric one throws from
     * Long.parseLong; the whole map is kept for sendPendingView.
     */
    public void applyParams(CustomLogMap queryMap) {
        Object hierarchyId = queryMap.get("hierarchyId");
        if (hierarchyId instanceof String) {
            this.applyHierarchyId(hierarchyId.toString());
        }

        this.setPendingData(queryMap);
    }

    public void setPublishListener(CustomLogPublishListener listener) {
    }

    /**
     * Sends the map saved by applyParams once and clears it; a later call sends a view built from
     * an empty map.
     */
    public void sendPendingView(String url) {
        this.sendViewMap(url, this.getPendingData());
        this.setPendingData((CustomLogMap)null);
    }

    /**
     * The referer is the argument if non-empty, otherwise the calling package found at
     * construction; if both are empty no _cl_referer is added. Keys failing isValidPageDataKey are
     * first removed from the caller's map.
     */
    public void sendStart(String referer, HashMap<String, String> pageData) {
        if (pageData == null) {
            pageData = new HashMap();
        }

        Iterator keyIterator = pageData.keySet().iterator();

        while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            if (!CustomLogKeyFilter.isValidPageDataKey(key)) {
                keyIterator.remove();
            }
        }

        if (CustomLogger.isEmpty(referer)) {
            if (!CustomLogger.isEmpty(this.referer)) {
                referer = this.referer;
                pageData.put("_cl_referer", referer);
            }
        } else {
            pageData.put("_cl_referer", referer);
        }

        this.sendMobileEvent("start", pageData);
    }

    /**
     * Mirror of markLinksShown: only a link currently in shownLinks is logged, as
     * "+module:index~time", and it is removed so a second hide does nothing.
     */
    public void markLinksHidden(ArrayList<HashMap<String, String>> items) {
        if (items == null) {
            return;
        }

        String time = this.timestamp();

        for (HashMap<String, String> item : items) {
            String module = item.get("_cl_module");
            String link = item.get("_cl_link");
            if (CustomLogger.isEmpty(module) || CustomLogger.isEmpty(link)) {
                CustomLogUtil.errorLog("Some module(s) or link(s) are empty. not send.");
                continue;
            }

            String position = item.get("_cl_position");
            if (position == null) {
                position = "";
            }

            LinkKey key = new LinkKey(module, link, position);
            if (this.shownLinks.contains(key)) {
                this.shownLinks.remove(key);
                int linkIndex = this.registerLinkIndex(module, link, position);
                String viewEntry = String.format(Locale.getDefault(), "+%s:%s%s%s", new Object[]{module, String.valueOf(linkIndex), "~", time});
                this.appendLog(viewEntry);
            }
        }
    }

    /**
     * Identity of one link for indexing and shown state; two keys are equal when module, link and
     * position are each both null or equal strings.
     */
    private class LinkKey {
        public String module;
        public String link;
        public String position;

        public LinkKey() {
            this.module = "";
            this.link = "";
            this.position = "";
        }

        public LinkKey(String module, String link, String position) {
            this();
            this.module = module;
            this.link = link;
            this.position = position;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null) {
                return false;
            } else {
                // Exact class match, so only LinkKey instances compare equal.
                Class classA = o.getClass();
                if (LinkKey.class != classA) {
                    return false;
                } else {
                    CustomLogSender2.LinkKey linkKey = (CustomLogSender2.LinkKey)o;
                    if (this.module == null && linkKey.module != null) {
                        return false;
                    }
                    if (this.link == null && linkKey.link != null) {
                        return false;
                    }
                    if (this.position == null && linkKey.position != null) {
                        return false;
                    }

                    if (linkKey.module == null && this.module != null) {
                        return false;
                    }
                    if (linkKey.link == null && this.link != null) {
                        return false;
                    }
                    if (linkKey.position == null && this.position != null) {
                        return false;
                    }

                    if (this.module != null && linkKey.module != null && !this.module.equals(linkKey.module)) {
                        return false;
                    }

                    if (this.link != null && linkKey.link != null && !this.link.equals(linkKey.link)) {
                        return false;
                    }

                    if (this.position != null && linkKey.position != null && !this.position.equals(linkKey.position)) {
                        return false;
                    }
                    else {
                        return true;
                    }
                }
            }
        }

        /**
         * Equal fields give the same concatenated string, so equal keys hash alike; null fields
         * print as "null".
         */
        @Override
        public int hashCode() {
            String str = this.module + this.link + this.position;
            return str.hashCode();
        }
    }
}
