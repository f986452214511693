/*
 * Base client for a push subscription API. It holds request settings set through setters, builds
 * query or form parameters from them, sends them with HttpRequest, and turns the reply into a
 * SubscriptionResponse or a PushException through checkResponse. Subclasses choose the endpoint
 * paths by overriding resetUrls and may change the headers. The four URL fields and logTag are
 * static, so every instance shares them, and the latest resetUrls call on any client decides the
 * URLs all clients use. The host names depend on coloType and segmentType, so their setters call
 * resetUrls again.
 */
package subscription;

import android.content.Context;
import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import common.PushLog;
import common.SubscriptionResponse;
import http.HttpRequest;
import jp.co.weltalin.pushpf.PushConfig.ColoType;
import jp.co.weltalin.pushpf.PushConfig.SegmentType;
import jp.co.weltalin.pushpf.util.PushException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * サブスクリプションAPIクライアント.
 */
public abstract class SubscriptionClient {
    /* コンテキスト */
    protected Context context = null;
    /* Colo タイプ */
    protected ColoType coloType = ColoType.FIRST;
    /* セグメントタイプ */
    protected SegmentType segmentType = SegmentType.PROD;
    /* ログ用タグ． */
    protected static String logTag = "";
    /* prod id */
    protected String prodId = "";
    /* application id */
    protected String appId = "";
    /* target */
    protected String target = "";
    /* access token */
    protected String accessToken = "";
    /* userId */
    protected String userId = "";
    /* userId type */
    protected String userIdType = "";
    /* consumer URI */
    protected String consumerUri = "";
    /* レスポンス検索最大数 */
    protected int resultNumber = 100;
    /* サブスクリプション解除URL */
    protected static String unsubscribeUrl = "";
    /* リフレッシュURL */
    protected static String updateTokenUrl = "";
    /* ユーザ購読トピックリストURL */
    protected static String userTopicIdsUrl = "";
    /* トピック設定変更URL */
    protected static String updateTopicsUrl = "";

    /**
     * コンストラクタ.
     */
    public SubscriptionClient(Context context) {
        super();
        this.context = context;
        this.logTag = SubscriptionClient.class.getSimpleName();
        // Even inside this superclass constructor, resetUrls is dispatched to the subclass
        // override; subclass constructors then call it again after their own setup.
        this.resetUrls();
    }

    /**
     * HTTP リクエストに付与するヘッダーの生成.
     * @return HTTP ヘッダマップ
     */
    protected Map<String, String> buildHeaders() {
        // Built fresh for each request from the current prodId and appId, so those setters must
        // run before a call to take effect.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "ExampleAndroidPushPFSDK/5.2.0" + "; prod_id: " + prodId + "; "
                + "Example AppID" + ": " + appId);
        headers.put("Host", getHost());
        PushLog.debug("headers: ", headers.toString());
        return headers;
    }

    /**
     * リクエストの結果を判定.
     * @param method HTTPリクエスト
     * @throws PushException
     */
    private SubscriptionResponse checkResponse(HttpRequest method) throws PushException {
        // A status code of 0 is treated as a failed request, and no body is read.
        int code = method.getStatusCode();
        PushLog.debug(logTag, "code: " + code);
        if (code == 0) {
            PushLog.fatal(logTag, "Http request Error occured.");
            throw new PushException("Http request Error occured.");
        }
        String response = method.getResponseBody();
        PushLog.debug(logTag, "response: " + response);
        Map<String, String> headers = method.getResponseHeaders();

        // Any status other than 200 ends in a PushException carrying a SubscriptionResponse with
        // the raw body and headers. The error text is taken from the body according to its content
        // type.
        if (code != 200) {
            String exMessage = "";
            // Looked up by the exact key "content-type"; a missing header becomes "" and falls
            // through to the generic error branch.
            String contentType = headers.get("content-type");
            if (contentType == null) {
                contentType = "";
            }
            // XML is checked before JSON, so a content type containing both is handled as XML.
            if (contentType.contains("application/xml")) {
                PushLog.info(logTag, "xml parse.");
                exMessage = parseXmlError(response);
                exMessage = "StatusCode:" + code + "; " + exMessage;
                PushLog.debug(logTag, exMessage);
                SubscriptionResponse subResponse = new SubscriptionResponse(code, response, headers);
                throw new PushException(exMessage, subResponse);
            } else if (contentType.contains("application/json")) {
                PushLog.info(logTag, "json parse.");
                Map<String, String> map = parseJsonError(response);
                // parseJsonError always stores a number here (0 when the body had no Code or
                // failed to parse), so this parse gets digits.
                int errorCode = Integer.parseInt(map.get("errorCode"));
                exMessage = map.get("errorMessage");
                exMessage = "StatusCode:" + code + "; " + exMessage;
                PushLog.debug(logTag, exMessage);
                SubscriptionResponse subResponse = new SubscriptionResponse(code, errorCode, response, headers);
                throw new PushException(exMessage, subResponse);
            } else {
                PushLog.error(logTag, "Illegal Error occured.");
                SubscriptionResponse subResponse = new SubscriptionResponse(code, response, headers);
                throw new PushException("Illegal Error occured.", subResponse);
            }
        }
        // Only a 200 response reaches this return.
        return new SubscriptionResponse(code, response, headers);
    }

    /**
     * エラーをパースする.
     * @param response サーバーから取得したエラーJSON文字列
     * @return エラー情報のマップ
     */
    private Map<String, String> parseJsonError(String response) {
        // Example: {"Error":{"Message":"m"}} gives errorCode "0" and errorMessage "Message:m". A
        // missing Error, Message or Detail throws JSONException, which is caught so that both keys
        // are always returned.
        Map<String, String> map = new HashMap<String, String>();
        String errorMessage = "";
        int errorCode = 0;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject errorObject = (JSONObject) object.get("Error");
            if (errorObject.has("Code")) {
                errorCode = errorObject.getInt("Code");
                errorMessage = "PushErrorCode:" + errorCode;
                errorMessage += "; Message:" + errorObject.getString("Message");
                errorMessage += "; Detal:" + errorObject.getString("Detail");
            } else {
                errorMessage = "Message:" + errorObject.getString("Message");
            }
        } catch (JSONException e) {
            errorMessage = "Json parse error occured; Message: " + e.getMessage();
        }
        map.put("errorCode", String.valueOf(errorCode));
        map.put("errorMessage", errorMessage);
        return map;
    }

    /**
     * エラーをパースする.
     * @param response サーバーから取得したエラーXML文字列
     * @return エラーのメッセージ
     */
    private String parseXmlError(String response) {
        // Scans the pull-parser events for the first element named Message and uses its text. An
        // empty or absent Message yields a fixed invalid-format message, and any exception becomes
        // part of the returned text instead of being thrown.
        String message;

        StringReader responseStream = null;
        try {
            // レスポンスのXMLをパースしてエラーメッセージを出力する
            responseStream = new StringReader(response);

            // Get pull parser
            XmlPullParser xmlPullParser = Xml.newPullParser();

            // xmlPullParser(StringReader)
            xmlPullParser.setInput(responseStream);

            int eventType = xmlPullParser.getEventType();
            String name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; "Message".equals handles that without a
                // separate null check.
                if ("Message".equals(xmlPullParser.getName())) {
                    // nextText reads up to the element's end tag, so the loop stops here rather
                    // than advancing again.
                    name = xmlPullParser.nextText();
                    break;
                }
                eventType = xmlPullParser.next();
            }
            if (!name.equals("")) {
                message = "Message:" + name;
            } else {
                message = "Xml response string cannot parse. Parse format is invalid.";
            }
        } catch (Exception e) {
            message = "Xml parse error; Message: " + e.getMessage();
        } finally {
            PushLog.info(logTag, "In finally.");
            // Closed in finally, so the reader is released on both success and parse failure.
            if (responseStream != null) {
                responseStream.close();
            }
        }
        return message;
    }

    /**
     * サブスクリプションホストを取得.
     * @return サブスクリプションホスト
     */
    protected String getSubscriptionHost() {
        // Host used in the request URLs. It is chosen by coloType, with a separate host when
        // segmentType is MINIY; any other colo uses the default pair.
        switch (coloType) {
            case GYAO:
                return (segmentType == SegmentType.MINIY) ?
                        "subscription.push.miniy.exampleapis.example" : "gsub.push.exampleapis.example";
            case TNG:
                return (segmentType == SegmentType.MINIY) ?
                        "sub.push.miniy.exampleapis.example" : "sub.push.exampleapis.example";
            default:
                return (segmentType == SegmentType.MINIY) ?
                        "subscription.push.miniy.exampleapis.example" : "subscription.push.exampleapis.example";
        }
    }

    /**
     * ホストを取得.
     * @return サブスクリプションホスト
     */
    protected String getHost() {
        // Value for the Host header; it depends only on coloType, not on segmentType.
        switch (coloType) {
            case GYAO:
                return "gsub.push.exampleapis.example";
            case TNG:
                return "sub.push.exampleapis.example";
            default :
                return "subscription.push.exampleapis.example";
        }
    }

    /**
     * UserIdTypeを返す.
     * @return userIdType
     */
    public String getUserIdType() {
        return userIdType;
    }

    /**
     * 購読可否状況を取得する.
     * @return Map
     * @exception PushException リクエストに失敗した場合
     */
    public Map<String, Boolean> getSubscriptions() throws PushException {
        // Query for the user's topic list. It starts at 1 and asks for up to resultNumber entries;
        // userid and userid_type are sent only when non-null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("prod_id", prodId);
        params.put("consumeruri_type", "android");
        params.put("consumeruri", consumerUri);
        params.put("output", "json");
        if (this.userId != null) {
            params.put("userid", userId);
        }
        if (this.userIdType != null) {
            params.put("userid_type", userIdType);
        }
        params.put("start", "1");
        params.put("results", String.valueOf(resultNumber));
        String paramString = HttpRequest.buildQuery(params);
        paramString = userTopicIdsUrl + "?" + paramString;
        PushLog.debug("url: ", paramString);
        Map<String, String> headers = buildHeaders();

        HttpRequest method = new HttpRequest(context, paramString, headers);
        method.get();
        // checkResponse throws on any non-200 status, so the parsing below only sees successful
        // replies.
        SubscriptionResponse subResponse = checkResponse(method);
        int totalResults = 0;
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        try {
            JSONObject jsonObject = new JSONObject(subResponse.body);
            JSONObject resultSet = jsonObject.getJSONObject("ResultSet");
            totalResults = resultSet.getInt("@totalResultsAvailable");
            switch (totalResults) {
                case 0:
                    break;
                default:
                    // More results than were requested means the page is incomplete, so the call
                    // fails instead of returning a partial map.
                    if (totalResults > resultNumber) {
                        String errorMessage = "Result number of this class is allowed only "
                                + resultNumber + " topicids.";
                        PushLog.error(logTag, errorMessage);
                        throw new PushException(errorMessage, subResponse);
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("Result");
                    // Reads totalResults entries from the Result array. If the array holds fewer,
                    // getJSONObject throws, and the catch below rethrows that as a PushException.
                    for (int i = 0; i < totalResults; i++) {
                        JSONObject job = jsonArray.getJSONObject(i);
                        // A topic counts as subscribed for any subflag other than "0"; a repeated
                        // topic_id keeps its last entry.
                        result.put(job.getString("topic_id"),
                                !job.getString("subflag").equals("0"));
                    }
                    break;
            }
            return result;
        } catch (JSONException e) {
            String errorMessage = "Json parse error occured; Message: " + e.getMessage();
            PushLog.error(logTag, errorMessage);
            throw new PushException(errorMessage, subResponse);
        }
    }

    /**
     * Urlをリセット.
     */
    protected void resetUrls() {
        // The base version empties the URLs; subclasses override it to fill in their endpoint
        // paths.
        unsubscribeUrl = "";
        updateTokenUrl = "";
        userTopicIdsUrl = "";
        updateTopicsUrl = "";
    }

    /**
     * application id を設定.
     * @param appId application id
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * target を設定.
     * @param target target
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * consumer URI を設定.
     * @param consumerUri consumer URI
     */
    public void setConsumerUri(String consumerUri) {
        this.consumerUri = consumerUri;
    }

    /**
     * prod_id を設定.
     * @param prodId prod_id
     */
    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    /**
     * ColoType を設定.
     * @param coloType ColoType
     */
    public void setColoType(ColoType coloType) {
        this.coloType = coloType;
        // The URLs embed the colo-dependent host, so they are rebuilt whenever the colo changes.
        this.resetUrls();
    }

    /**
     * SegmentType を設定.
     * @param segmentType SegmentType
     */
    public void setSegmentType(SegmentType segmentType) {
        this.segmentType = segmentType;
        // Rebuilt for the same reason: the segment picks between the MINIY host and the regular
        // one.
        this.resetUrls();
    }

    /**
     * 取得結果最大数を設定.
     * @param resultNumber 最大数
     */
    public void setResultNumber(int resultNumber) {
        this.resultNumber = resultNumber;
    }

    /**
     * topic id を購読解除URLへ送信する.
     * @param topicId 対象の topic id
     */
    public void subscribe(String topicId) throws PushException {
        // Sends topicId as a POST form to unsubscribeUrl. topic_id, target, userid and userid_type
        // are included only when set, and a non-200 reply throws from checkResponse.
        PushLog.info("url: ", unsubscribeUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("prod_id", prodId);
        if (topicId != null) {
            params.put("topic_id", topicId);
        }
        params.put("consumeruri", consumerUri);
        params.put("consumeruri_type", "android");
        params.put("output", "json");
        // target must be non-null here because equals is called on it; an empty target leaves the
        // parameter out.
        if (!target.equals("")) {
            params.put("target", target);
        }
        if (userId != null) {
            params.put("userid", userId);
        }
        if (this.userIdType != null) {
            params.put("userid_type", userIdType);
        }
        PushLog.debug("params: ", params.toString());
        Map<String, String> headers = buildHeaders();

        HttpRequest method = new HttpRequest(context, unsubscribeUrl, headers);
        method.post(params);
        checkResponse(method);
    }

    /**
     * consumer URIをリフレッシュする.
     */
    public void updateConsumerUri(String newUri, String oldUri) throws PushException {
        // Sends a PUT that replaces oldUri with newUri. Unlike the other calls, it always sends
        // target, even when empty, and it does not change the stored consumerUri.
        PushLog.info("url: ", updateTokenUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("prod_id", prodId);
        params.put("consumeruri", newUri);
        params.put("old_consumeruri", oldUri);
        params.put("consumeruri_type", "android");
        params.put("output", "json");
        params.put("target", target);
        PushLog.debug("params: ", params.toString());
        Map<String, String> headers = buildHeaders();

        HttpRequest method = new HttpRequest(context, updateTokenUrl, headers);
        method.put(params);
        checkResponse(method);
    }

    /**
     * 購読フラグを変更する.
     */
    public void updateTopicFlag(Boolean flg, String expire, String oldTopicId, String topicId)
            throws PushException {
        // flg must be non-null because it is unboxed here; true is sent as "1" and false as "0".
        String subflg = (flg) ? "1" : "0";
        PushLog.info("url: ", updateTopicsUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("prod_id", prodId);
        params.put("consumeruri", consumerUri);
        params.put("consumeruri_type", "android");
        if (userId != null) {
            params.put("userid", userId);
        }
        if (this.userIdType != null) {
            params.put("userid_type", userIdType);
        }
        // old_topic_id, topic_id and expire are each sent only when non-null, so one call can
        // rename a topic and set its flag together.
        if (oldTopicId != null) {
            params.put("old_topic_id", oldTopicId);
        }
        if (topicId != null) {
            params.put("topic_id", topicId);
        }
        if (!target.equals("")) {
            params.put("target", target);
        }
        params.put("subflag", subflg);
        if (expire != null) {
            params.put("expire", expire);
        }
        params.put("output", "json");
        Map<String, String> headers = buildHeaders();
        PushLog.debug("params: ", params.toString());

        HttpRequest method = new HttpRequest(context, updateTopicsUrl, headers);
        method.put(params);
        checkResponse(method);
    }
}
