/*
 * Declares the deferred deep-link operations: registering a link or fetching one, either through
 * direct API calls or by opening a browser on a redirector URL. Concrete accessors supply the
 * transport, and fetch results reach callers through an ApproachDeferredListener.
 */
package jp.co.weltalin.approach.accessor;

import jp.co.weltalin.approach.ApproachDeferredListener;

public abstract class BaseDeferredDataAccessor {

    public abstract void fetchDeferredDeepLink(String appIdentifier, Integer expire, String sessionId, ApproachDeferredListener listener);

    public abstract void registerDeferredDeepLink(String deeplink, String appIdentifier);

    public abstract void registerDeferredDeepLinkWithBrowser(String deeplink, String appIdentifier, String storeUrl);

    public abstract void fetchDeferredDeepLinkWithBrowser(String fallback, String appIdentifier, Integer expire);

    public abstract void fetchDeferredDeepLinkWithBrowser(String fallback, String appIdentifier, Integer expire, String browserPackage);
}
