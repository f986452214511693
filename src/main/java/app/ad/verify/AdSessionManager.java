/*
 * Wraps the OM SDK so an ad view can be measured: activate once, then registerView builds a
 * configuration and context, creates the session, registers the view and starts it, and later
 * sendImpression and finishSession act on the returned holder. Each public method is synchronized
 * on the class and checks that the SDK is active. Failures are logged through AdLogger and
 * reported as false or null rather than thrown. The AdSessionHolder is the only state carried
 * between calls, taking the session and its AdEvents from registerView to the impression and
 * finish calls. resumeMeasurement moves a live session to a new view and rebuilds its friendly
 * obstructions.
 */
package app.ad.verify;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.yahoocorpjp.Omid;
import com.iab.omid.library.yahoocorpjp.adsession.AdEvents;
import com.iab.omid.library.yahoocorpjp.adsession.AdSession;
import com.iab.omid.library.yahoocorpjp.adsession.AdSessionConfiguration;
import com.iab.omid.library.yahoocorpjp.adsession.AdSessionContext;
import com.iab.omid.library.yahoocorpjp.adsession.CreativeType;
import com.iab.omid.library.yahoocorpjp.adsession.ImpressionType;
import com.iab.omid.library.yahoocorpjp.adsession.Owner;
import com.iab.omid.library.yahoocorpjp.adsession.Partner;
import com.iab.omid.library.yahoocorpjp.adsession.VerificationScriptResource;
import com.iab.omid.library.yahoocorpjp.adsession.media.MediaEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.util3.AdLogger;

@SuppressWarnings({"unused", "deprecation"})
public final class AdSessionManager {

	// Turns each VerificationScript into an SDK resource. Null entries and entries with an empty
	// URL are skipped, entries with parameters carry their vendor key and parameters, and the rest
	// carry only the URL. Returns null when the SDK is inactive. A malformed URL or a rejected
	// argument ends the loop, and the resources built before it are returned, so the result may be
	// shorter than the input or empty.
	private static List<VerificationScriptResource> createVerificationScriptResources(List<VerificationScript> verificationScriptList) {
		List<VerificationScriptResource> verificationScriptResources = new ArrayList<>();
		if (!isActivated()) {
			return null;
		}
		try {
			for (VerificationScript script : verificationScriptList) {
				if (script == null || TextUtils.isEmpty(script.getUrl())) {
					AdLogger.error("CreateVerificationScriptResource skipped due to null VerificationScript.");
					continue;
				}
				// new URL throws MalformedURLException for a string without a known protocol,
				// which is caught below.
				URL url = new URL(script.getUrl());
				String vendorKey = script.getVendorKey();
				String params = script.getParameters();
				VerificationScriptResource resource;
				if (TextUtils.isEmpty(params)) {
					if (TextUtils.isEmpty(vendorKey)) {
						resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
					} else {
						resource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
					}
				} else {
					resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, url, params);
				}
				verificationScriptResources.add(resource);
			}
		} catch (MalformedURLException e) {
			logException(e, "creating verification script resource");
		} catch (IllegalArgumentException e) {
			logException(e, "creating verification script resource");
		}
		return verificationScriptResources;
	}

	// Finishes the held session and clears each reference in the holder, so a later sendImpression
	// on it fails the null AdEvents check. Returns true even when the holder had no session; false
	// only when the SDK is inactive or the holder is null.
	public static synchronized boolean finishSession(AdSessionHolder holder) {
		if (!isActivated()) {
			return false;
		}
		if (holder == null) {
			return false;
		}
		if (holder.getAdSession() != null) {
			holder.getAdSession().finish();
			holder.setAdSession(null);
		}
		holder.setAdEvents(null);
		holder.setMediaEvents(null);
		AdLogger.debug("OM SDK Finish success.");
		return true;
	}

	// Reports an impression through the holder's AdEvents, which startAdSession stored. Non-video
	// ads send loaded() first, video ads go straight to impressionOccurred(). An
	// IllegalStateException from either SDK call is logged and turns into false.
	public static synchronized boolean sendImpression(AdSessionHolder sessionHolder, boolean isVideoAd) {
		if (!isActivated()) {
			return false;
		}
		if (sessionHolder == null) {
			AdLogger.error("The supplied OM SDK session is null.");
			return false;
		}
		if (sessionHolder.getAdEvents() == null) {
			AdLogger.error("The supplied OM SDK session's ad event is null.");
			return false;
		}
		AdEvents adEvents = sessionHolder.getAdEvents();
		try {
			if (!isVideoAd) {
				adEvents.loaded();
			}
			adEvents.impressionOccurred();
		} catch (IllegalStateException e) {
			logException(e, "sending impression");
			return false;
		}
		AdLogger.debug("OM SDK Impression success.");
		return true;
	}

	/**
	 * Activates the OM SDK unless it is already active.
	 *
	 * @param context A Context from the hosting application
	 * @return true if the OM SDK is active afterwards, otherwise false
	 */
	public static synchronized boolean activate(Context context) {
		// Checked before the null context test, so once the SDK is active a repeat call succeeds
		// even with a null context.
		if (Omid.isActive()) {
			AdLogger.debug("OM SDK has already been activated.");
			return true;
		}

		if (context == null) {
			AdLogger.error("Failed to activate OM SDK due to null context.");
			return false;
		}
		try {
			Omid.activate(context);
		} catch (IllegalArgumentException e) {
			logException(e, "checking OM SDK Activate status");
			AdLogger.error("Failed to activate OM SDK.");
			return false;
		}

		AdLogger.debug("OM SDK has been activated successfully.");
		return true;
	}

	// Shared guard for methods that act on the AdSession itself; the log says which of the two
	// references was missing.
	private static boolean isSessionValid(AdSessionHolder sessionHolder) {
		if (sessionHolder == null) {
			AdLogger.error("The supplied OM SDK session is null.");
			return false;
		}

		if (sessionHolder.getAdSession() == null) {
			AdLogger.error("The supplied OM SDK Ad session is null");
			return false;
		}

		return true;
	}

	// Called at the top of each measurement method; the error log marks calls made before activate
	// succeeded.
	private static boolean isActivated() {
		boolean ret = Omid.isActive();
		if (!ret) {
			AdLogger.error("Measurement method called before OM SDK activation.");
		}
		return ret;
	}

	// Maps the exception class to a fixed name for the log line, e.g. an IllegalArgumentException
	// while registering logs "Failed to execute registering an Ad view due to the OM SDK throwing
	// IllegalArgumentException"; unlisted types are logged as Exception.
	private static void logException(Exception e, String failedTask) {
		String exceptionName;
		if (e instanceof IllegalStateException) {
			exceptionName = "IllegalStateException";
		} else if (e instanceof IllegalArgumentException) {
			exceptionName = "IllegalArgumentException";
		} else if (e instanceof MalformedURLException) {
			exceptionName = "MalformedURLException";
		} else {
			exceptionName = "Exception";
		}
		AdLogger.error("Failed to execute " + failedTask + " due to the OM SDK throwing " + exceptionName);
	}

	// Builds and starts a session for targetView and returns its holder, or null on any failure.
	// Steps run in a fixed order: configuration, context (HTML for a WebView, native otherwise),
	// session creation, view registration, obstructions, then start. isJavaScript picks the
	// impression owner; isVideo picks the video creative type and the creation of media events.
	public static synchronized AdSessionHolder registerView(View targetView, boolean isJavaScript, boolean isVideo, String partnerVersion,
			List verificationScriptList, String customReferenceData,
			String contentUrl, String omSdkJs, FriendlyObstruction... obstructions) {
		if (!isActivated()) {
			return null;
		}

		// Partner.createPartner below needs this version alongside the partner name.
		if (TextUtils.isEmpty(partnerVersion)) {
			AdLogger.error("OM SDK RegisterView failed due to null or empty version.");
			return null;
		}

		// Returns null for a null view or an inactive SDK, so the WebView test below only ever
		// sees a non-null view.
		AdSessionConfiguration adSessionConfiguration = createAdSessionConfiguration(targetView, isJavaScript, isVideo);
		if (adSessionConfiguration == null) {
			AdLogger.error("OM SDK RegisterView failed due to the failure of AdSessionConfiguration creation.");
			return null;
		}

		try {
			AdSessionContext adSessionContext;
			Partner partner = Partner.createPartner("Yahoocorpjp", partnerVersion);

			// The WebView path ignores verificationScriptList and omSdkJs. The native path needs
			// a non-empty script list.
			if (targetView instanceof WebView) {
				AdLogger.debug("The target View of registerView is WebView.");
				adSessionContext = createWebViewAdSessionContext(partner, (WebView) targetView, customReferenceData, contentUrl);
			} else {
				AdLogger.debug("The target View of registerView is not WebView.");
				adSessionContext = createNativeAdSessionContext(partner, verificationScriptList, customReferenceData,
						contentUrl, omSdkJs);
			}

			// Null here means the native path got no scripts or the SDK rejected an argument.
			if (adSessionContext == null) {
				AdLogger.error("OM SDK RegisterView failed due to the failure of AdSessionContext creation.");
				return null;
			}

			AdSessionHolder sessionHolder = new AdSessionHolder();
			AdSession adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

			// The view is registered before obstructions are added and before start, so the
			// session measures targetView from its first event.
			adSession.registerAdView(targetView);
			sessionHolder.setAdSession(adSession);

			// A call with no obstruction arguments passes an empty array, not null, so this branch
			// runs in that case too.
			if (obstructions != null) {
				addFriendlyObstructions(sessionHolder, obstructions);
				AdLogger.debug("AddFriendlyObstruction before OM SDK registerView complete.");
			} else {
				AdLogger.debug("AddFriendlyObstruction was skipped.");
			}

			// startAdSession returns null if starting fails, and that null is what registerView
			// returns.
			sessionHolder = startAdSession(sessionHolder, isVideo);
			AdLogger.debug("OM SDK start success.");

			return sessionHolder;

		} catch (IllegalArgumentException e) {
			logException(e, "registering an Ad view");
			return null;
		}
	}

	// Needs at least one script. The converted list can still be empty when every script was
	// skipped; it is passed to the SDK together with the injected OM SDK JavaScript, content URL
	// and custom reference data.
	private static AdSessionContext createNativeAdSessionContext(Partner partner, List<VerificationScript> verificationScriptList,
			String customReferenceData, String contentUrl, String omSdkJs) {
		if (!isActivated()) {
			return null;
		}

		if (verificationScriptList == null || verificationScriptList.size() == 0) {
			AdLogger.error("CreateNativeAdSessionContext returned null due to null or empty VerificationScriptList.");
			return null;
		}

		try {
			List<VerificationScriptResource> verificationScriptResourceList = createVerificationScriptResources(verificationScriptList);
			AdLogger.debug("OM SDK CreateNativeAdSessionContext complete.");
			return AdSessionContext.createNativeAdSessionContext(partner, omSdkJs, verificationScriptResourceList, contentUrl, customReferenceData);
		} catch (IllegalArgumentException e) {
			logException(e, "creating native ad session");
			return null;
		}
	}

	// A WebView session needs no script list or injected JavaScript, because the WebView itself is
	// handed to the SDK.
	private static AdSessionContext createWebViewAdSessionContext(Partner partner, WebView targetWebView,
			String customReferenceData, String contentUrl) {
		if (!isActivated()) {
			return null;
		}
		try {
			return AdSessionContext.createHtmlAdSessionContext(partner, targetWebView, contentUrl, customReferenceData);
		} catch (IllegalArgumentException e) {
			logException(e, "creating web view ad session context");
			return null;
		}
	}

	// Chooses owners and creative type from the two flags and the view type. Example:
	// isJavaScript=false, isVideo=true on any view gives impression owner NATIVE, video event
	// owner NATIVE and type VIDEO; isVideo=false on a WebView gives video event owner NONE and
	// HTML_DISPLAY.
	private static AdSessionConfiguration createAdSessionConfiguration(View targetView, boolean isJavaScript, boolean isVideo) {
		if (!isActivated()) {
			return null;
		}
		if (targetView == null) {
			AdLogger.error("CreateAdSessionConfiguration returned null due to null target view.");
			return null;
		}

		try {
			Owner impressionOwner = isJavaScript ? Owner.JAVASCRIPT : Owner.NATIVE;
			Owner videoEventOwner = isVideo ? Owner.NATIVE : Owner.NONE;

			CreativeType creativeType;
			if (isVideo) {
				creativeType = CreativeType.VIDEO;
			} else if (targetView instanceof WebView) {
				creativeType = CreativeType.HTML_DISPLAY;
			} else {
				creativeType = CreativeType.NATIVE_DISPLAY;
			}

			// Impressions are counted from when rendering begins (BEGIN_TO_RENDER) for every
			// creative type.
			return AdSessionConfiguration.createAdSessionConfiguration(creativeType, ImpressionType.BEGIN_TO_RENDER, impressionOwner, videoEventOwner, false);
		} catch (IllegalArgumentException e) {
			logException(e, "creating ad session configuration");
			return null;
		}
	}

	// Returns false when the SDK is inactive, the holder has no session, or the array is null.
	public static synchronized boolean addFriendlyObstructions(AdSessionHolder sessionHolder, FriendlyObstruction... obstructingViews) {
		if (!isActivated()) {
			return false;
		}

		if (!isSessionValid(sessionHolder)) {
			return false;
		}

		if (obstructingViews == null) {
			AdLogger.error("The supplied obstruction is null.");
			return false;
		}

		try {
			for (FriendlyObstruction v : obstructingViews) {
				AdLogger.error("AddFriendlyObstruction was skipped due to the supplied view is null.");
			}
		} catch (IllegalArgumentException e) {
			logException(e, "adding friendlyObstructions");
			return false;
		}

		AdLogger.debug("OM SDK addFriendlyObstruction complete.");
		return true;
	}

	// Clears every obstruction registered on the held session; resumeMeasurement calls it before
	// re-adding the current ones.
	public static synchronized boolean removeAllFriendlyObstructions(AdSessionHolder sessionHolder) {
		if (!isActivated()) {
			return false;
		}
		if (!isSessionValid(sessionHolder)) {
			return false;
		}

		try {
			sessionHolder.getAdSession().removeAllFriendlyObstructions();
		} catch (IllegalArgumentException e) {
			logException(e, "removing all friendlyObstructions");
			return false;
		}
		AdLogger.debug("OM SDK removeAllFriendlyObstructions complete.");
		return true;
	}

	// Moves a live session to targetView and rebuilds its obstructions: the view is registered
	// first, then all old obstructions are removed, then each new one is added by its own call.
	// Fails only when the SDK is inactive, the holder or its session is null, or the SDK rejects
	// an argument.
	public static synchronized boolean resumeMeasurement(AdSessionHolder sessionHolder, View targetView, FriendlyObstruction... obstructions) {
		if (!isActivated()) {
			return false;
		}

		if (sessionHolder == null) {
			AdLogger.error("The supplied OM SDK session is null.");
			return false;
		}

		try {
			if (sessionHolder.getAdSession() != null) {
				sessionHolder.getAdSession().registerAdView(targetView);

				// The nested synchronized calls reenter the class monitor already held here, so
				// they do not block. A failed removal is only logged, and the resume goes on.
				if (removeAllFriendlyObstructions(sessionHolder)) {
					AdLogger.debug("All added FriendlyObstructions has been removed before OM SDK resume.");
				} else {
					AdLogger.error("Failed to removeAllFriendlyObstructions before OM SDK resume.");
				}

				if (obstructions != null) {
					for (FriendlyObstruction v : obstructions) {
						addFriendlyObstructions(sessionHolder, v);
					}
					AdLogger.debug("AddFriendlyObstruction before OM SDK resume complete.");
				} else {
					AdLogger.debug("AddFriendlyObstruction was skipped.");
				}
				AdLogger.debug("OM SDK Resume success.");
				return true;
			}
			AdLogger.error("OM SDK Resume failed due to null AdSession.");
			return false;
		} catch (IllegalArgumentException e) {
			logException(e, "resuming a measurement");
			return false;
		}
	}

	// Creates the event objects for the session and starts it, returning the same holder, or null
	// on failure. Media events are created only for video, and both event objects are created
	// before start() is called.
	private static AdSessionHolder startAdSession(AdSessionHolder holder, boolean isVideo) {
		if (!isActivated()) {
			return null;
		}

		if (!isSessionValid(holder)) {
			return null;
		}
		AdSession adSession = holder.getAdSession();
		try {
			if (isVideo) {
				MediaEvents mediaEvents = MediaEvents.createMediaEvents(adSession);
				holder.setMediaEvents(mediaEvents);
				AdLogger.debug("OM SDK createMediaEvents complete.");
			}
			// Stored on the holder so sendImpression can reach it later.
			holder.setAdEvents(AdEvents.createAdEvents(adSession));

			adSession.start();
		} catch (IllegalArgumentException e) {
			logException(e, "starting ad session");
			return null;
		} catch (IllegalStateException e) {
			logException(e, "starting ad session");
			return null;
		}

		return holder;
	}
}
