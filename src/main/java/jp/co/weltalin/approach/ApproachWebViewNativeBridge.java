/*
 * Answers requests that a page inside a WebView sends by loading a fixed trigger image URL.
 * handler checks that the URL is a trigger and that the shown page's host is allowed, then reads
 * the method and callback from the query. It then either replies by loading a javascript: URL that
 * calls the page's callback with JSON, or opens an app or store screen. A salted hash of a link's
 * scheme, handed out by canopen, must come back with open before an app is launched. The done URL
 * set through setDoneUrlStr is shared state that handler clears after every request it accepts.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import jp.co.weltalin.approach.accessor.DeferredDataAccessor;
import jp.co.weltalin.approach.data.DeeplinkMapData;
import jp.co.weltalin.approach.data.DirectionInfo;
import jp.co.weltalin.approach.data.LogInfo;
import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.SecretUtil;
import jp.co.weltalin.approach.util.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproachWebViewNativeBridge {
  /**
   * Hosts from which a page may use the bridge; isWhitelistedDomain also accepts any subdomain of
   * an entry.
   */
  static final List<String> ALLOWED_DOMAINS = Collections.unmodifiableList(
      new ArrayList<String>() {{
        add("weltalin.co.jp");
      }}
  );

  /**
   * The first two placeholders take the callback name and the third takes the JSON. For callback
   * cb and {"open":true} the result is javascript:(function(){typeof cb === 'function' &&
   * cb({"open":true});})(), so a page without that function gets no error.
   */
  static final String JS_FORMAT = "javascript:(function(){typeof %s === 'function' && %s(%s);})()";

  static final String METHOD_CANOPEN = "canopen";
  static final String METHOD_INIT = "init";
  static final String METHOD_OPEN = "open";
  static final String METHOD_OPEN_STORE = "openstore";
  static final String METHOD_OPEN_STORE_DEFERRED = "openstoredeferred";

  static final String PARAM_APP_IDENTIFIER = "app_identifier";
  static final String PARAM_CALLBACK = "callback";
  static final String PARAM_INFO = "deeplinkinfo";
  static final String PARAM_LINK_URL = "deeplinkurl";
  static final String PARAM_METHOD = "method";
  static final String PARAM_SIGNATURE = "sig";
  static final String PARAM_STORE_URL = "storeurl";

  static final String TRIGGER_URL_HTTP = "http://i.yimg.jp/images/approach/jslib/clear.gif";
  static final String TRIGGER_URL_HTTPS = "https://s.yimg.jp/images/approach/jslib/clear.gif";

  private static final String TAG = "ApproachWebViewNativeBridge";
  private static String sDoneURLStr;
  /**
   * Created once per process, so open only accepts signatures that canopen produced in the same
   * process; after a restart, earlier signatures no longer match.
   */
  private static final String sSignatureSalt = UUID.randomUUID().toString();

  /**
   * Recomputes the hash of the link's scheme and compares it; a missing sig makes equals throw,
   * which handler catches and turns into false.
   */
  private static boolean checkSignature(String signature, String linkUrlStr) {
    Uri linkUrl = Uri.parse(linkUrlStr);
    String scheme = linkUrl.getScheme();
    String validSignature = SecretUtil.generateSaltedHash(scheme, sSignatureSalt);
    return signature.equals(validSignature);
  }

  /**
   * Links with the same scheme share a signature, so one canopen answer covers every URL of that
   * scheme.
   */
  private static String generateSignature(String linkUrlStr) {
    // スキーム名からSaltedHashを作る
    Uri linkUrl = Uri.parse(linkUrlStr);
    String scheme = linkUrl.getScheme();
    return SecretUtil.generateSaltedHash(scheme, sSignatureSalt);
  }

  /**
   * Builds the canopen reply: whether an installed app resolves the link, the pending done URL,
   * and the signature that open will need. interrupt is true only when a listener exists and its
   * onCanOpenApp returns false.
   */
  private static String getCanOpenJSONString(Context context, String linkUrlStr, DeeplinkMapData deeplinkMapData, String callback, ApproachWebViewListener listener) {
    boolean canOpen = IntentUtil.canOpenApp(context, Uri.parse(linkUrlStr));
    boolean interrupt = false;

    if (listener != null) {
      DirectionInfo directionInfo = new DirectionInfo(deeplinkMapData, Uri.parse(linkUrlStr), linkUrlStr);
      LogInfo logInfo = new LogInfo();
      logInfo.put("ap_to", "1");
      logInfo.put("ap_id", directionInfo.getIdentifier());
      interrupt = !listener.onCanOpenApp(directionInfo, logInfo);
    }

    JSONObject object = new JSONObject();

    try {
      object.put("open", canOpen);
      // A null done URL leaves the key out, since org.json removes a key whose put value is null.
      object.put("done", sDoneURLStr);
      object.put("interrupt", interrupt);
      object.put("sig", generateSignature(linkUrlStr));
    } catch (JSONException e) {
      ApproachLogger.e(TAG, "Error building JSON!", e);
    }

    return String.format(JS_FORMAT, callback, callback, object.toString());
  }

  /**
   * Builds the init reply; launch holds the configured default referrer only when it is a valid
   * URL that an installed app can open, otherwise the key is left out.
   */
  private static String getInitJSONString(Context context, String callback) {
    JSONObject object = new JSONObject();

    try {
      String launch = null;

      object.put("device", "android");

      String referrer = Approach.getConfig().getDefaultReferer();
      if (URLUtil.isValidURLString(referrer)) {
        if(IntentUtil.canOpenApp(context, Uri.parse(referrer))){
          launch = referrer;
        }
      }

      object.put("launch", launch);
    } catch (JSONException e) {
      ApproachLogger.e(TAG, "Error building JSON!", e);
    }

    return String.format(JS_FORMAT, callback, callback, object.toString());
  }

  /**
   * Returns true once a trigger from an allowed page has been processed, even for an unknown
   * method. Returns false for any other URL, a refused callback, or when a step throws, such as a
   * missing method parameter or a URL without a host.
   */
  public static boolean handler(WebView webview, String urlStr, Context context, ApproachWebViewListener listener) {
    try {
      Uri url = Uri.parse(urlStr);

      if (!isJSTrigger(url)) {
        return false;
      }

      // The host checked is that of the page now shown in the WebView, not that of the trigger
      // URL.
      Uri viewURL = Uri.parse(webview.getUrl());
      String host = viewURL.getHost();
      if (!isWhitelistedDomain(host)) {
        return false;
      }

      String method = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_METHOD);
      String callback = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_CALLBACK);
      // Allows only dotted JavaScript identifiers such as app.onResult, because the name is pasted
      // into the javascript: URL; a value like a();b is refused. A missing callback passes this
      // check.
      if (callback != null && !callback.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
        return false;
      }
      String responseString = null;

      // The method names are distinct, so at most one block runs; only init and canopen set a
      // response, and the others act without replying to the page.
      if (method.equals(ApproachWebViewNativeBridge.METHOD_INIT)) {
        responseString = getInitJSONString(context, callback);
      }

      if (method.equals(ApproachWebViewNativeBridge.METHOD_CANOPEN)) {
        String linkUrlStr = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_LINK_URL);
        String paramInfo = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_INFO);
        DeeplinkMapData deeplinkMapData = DeeplinkMapData.createUsingJsonString(paramInfo);
        responseString = getCanOpenJSONString(context, linkUrlStr, deeplinkMapData, callback, listener);
      }

      if (method.equals(ApproachWebViewNativeBridge.METHOD_OPEN)) {
        String linkUrlStr = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_LINK_URL);
        String sig = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_SIGNATURE);
        // The link opens only if sig equals the hash canopen gave for this scheme in this process.
        if(checkSignature(sig, linkUrlStr)){
          openURL(context, linkUrlStr);
        }
      }

      if (method.equals(ApproachWebViewNativeBridge.METHOD_OPEN_STORE)) {
        String storeUrlStr = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_STORE_URL);
        openStoreURL(context, storeUrlStr);
      }

      // Registers the link twice, once directly and once with the store URL for the browser path,
      // using a new single-thread executor for this call.
      if (method.equals(ApproachWebViewNativeBridge.METHOD_OPEN_STORE_DEFERRED)) {
        String linkUrlStr = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_LINK_URL);
        String mobileIdentifier = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_APP_IDENTIFIER);
        String storeUrlStr = url.getQueryParameter(ApproachWebViewNativeBridge.PARAM_STORE_URL);
        DeferredDataAccessor deferredDataAccessor = new DeferredDataAccessor(context,Executors.newSingleThreadExecutor());
        deferredDataAccessor.registerDeferredDeepLink(linkUrlStr,mobileIdentifier);
        deferredDataAccessor.registerDeferredDeepLinkWithBrowser(linkUrlStr,mobileIdentifier,storeUrlStr);
      }

      // Runs after the response is built, so a done URL reaches the page only if the next accepted
      // request is canopen, and is dropped either way.
      sDoneURLStr = null;

      if (responseString != null) {
        webview.loadUrl(responseString);
      }

      return true;
    } catch (Exception e) {
      ApproachLogger.e(TAG, "An error occurred!", e);
    }

    return false;
  }

  /**
   * Matches when host and path equal those of either trigger, so scheme and query string are not
   * compared; a URL without a host throws here and handler catches it.
   */
  private static boolean isJSTrigger(Uri url) {
    Uri httpTrigger = Uri.parse(TRIGGER_URL_HTTP);
    Uri httpsTrigger = Uri.parse(TRIGGER_URL_HTTPS);

    String host = url.getHost();
    String path = url.getPath();

    if (host.equals(httpTrigger.getHost()) && path.equals(httpTrigger.getPath())) {
      return true;
    }

    if (host.equals(httpsTrigger.getHost()) && path.equals(httpsTrigger.getPath())) {
      return true;
    }

    return false;
  }

  /**
   * For example, with an entry example.jp, both example.jp and m.example.jp pass, while
   * badexample.jp fails because the dot is required.
   */
  private static boolean isWhitelistedDomain(String host) {
    for (String domain : ALLOWED_DOMAINS) {
      // 完全一致またはサブドメインのみ許可する
      if (host.equals(domain) || host.endsWith("." + domain)) {
        return true;
      }
    }

    return false;
  }

  /**
   * setFlags replaces any flags the intent had with FLAG_ACTIVITY_NEW_TASK so the activity can
   * start from a non-Activity context. A startActivity failure reaches handler's catch; otherwise
   * the method returns true.
   */
  private static boolean openStoreURL(Context context, String urlStr) {
    Uri url = Uri.parse(urlStr);
    Intent intent = IntentUtil.getAppIntent(url);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

    return true;
  }

  /**
   * Uses the same launch steps as openStoreURL; handler calls it only after the signature check
   * passes.
   */
  private static boolean openURL(Context context, String urlStr) {
    Uri url = Uri.parse(urlStr);
    Intent intent = IntentUtil.getAppIntent(url);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);

    return true;
  }

  /**
   * Stores the URL that the next canopen reply reports as done.
   */
  public static void setDoneUrlStr(String urlStr) {
    sDoneURLStr = urlStr;
  }
}
