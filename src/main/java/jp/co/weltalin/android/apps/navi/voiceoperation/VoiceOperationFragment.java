/*
 * Runs spoken commands for the navigation screen as a loop of listen, interpret, act and speak. A
 * wake-up detection opens a session, the recognized utterance goes to NluRequestTask, and the
 * returned method and subcategory are dispatched to handlers that switch screens, search places or
 * routes, or read out guidance data. Every handler fills a ReplyDetail and hands it to
 * utterAnswer, which copies it into the shared mReplyDetail and builds a fresh SpeechSynthesizer.
 * The text is spoken once that synthesizer finishes initializing, and when speech ends the stored
 * ReplyAction decides whether to listen again, switch to guidance, or close the session.
 * mReplyDetail exists only between startVoiceOperation and finishVoiceOperation, so most callbacks
 * first check it and return early when it is null.
 */
package jp.co.weltalin.android.apps.navi.voiceoperation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.AbstractMainFragment;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIconRepository;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SuggestItem;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteCondition;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;
import jp.co.weltalin.android.voice.ui.AppCredentials;
import jp.co.weltalin.android.voice.ui.RecognizerListener;
import jp.co.weltalin.android.voice.ui.VoiceConfig;
import jp.co.weltalin.android.voice.ui.VoiceScreen;
import jp.co.weltalin.android.voice.ui.VoiceUiListener;
import jp.co.weltalin.android.yjtostts.SpeechSynthesizer;
import jp.co.weltalin.android.yjtostts.TtsEventListener;

import org.json.JSONObject;

import app.log.VersionInfo;
import app.navi.NaviStateHub;
import app.navi.bridge.NaviFacade;
import app.navi.history.NaviController;
import app.ui.MapStateHub;
import app.voice.CarnaviVoiceSession;
import app.voice.VoiceScreenFactory;
import app.voice.VoiceWindowParams;
import analytics.AnalyticsLogger;
import brand.BrandCategory;
import navi.settings2.VoiceDictionaryPaths;
import tvc.TvcManager;
import voice.wakeup.WakeUpController;
import voice.wakeup.WakeUpListener;
import voice.wakeup.WakeUpResult;

/**
 * 音声操作Fragment
 */
public class VoiceOperationFragment extends AbstractMainFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		TtsEventListener,
		NluRequestTask.NluCallback,
		SearchLocationTask.SearchLocationListener,
		SearchKeepTask.SearchKeepListener,
		RecognizerListener,
		VoiceUiListener,
		WakeUpListener {
	public static final String FRAGMENT_TAG = "voice_operation_fragment";

	/**
	 * Version name sent with the app id to the voice screen and the wake-up controller.
	 * startRecognize skips its whole credential and hint setup while this is null.
	 */
	private String mVersionName;

	/**
	 * Synthesizer rebuilt by startToSpeak for each reply and torn down by finishToSpeak. It is
	 * null whenever no reply is being prepared or spoken.
	 */
	private SpeechSynthesizer mYJToSpeak;

	/**
	 * 返答
	 */
	private ReplyDetail mReplyDetail;

	/**
	 * Wrapper
	 */
	private YNNaviWrapper mNavigationWrapper;

	/**
	 * Private "VoiceOperation" preferences holding the mode flag, the result-toast flag and the
	 * NLU uid. This fragment listens to them from onActivityCreated until onDestroyView.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Created only when WakeUpController.isSupported is true and otherwise stays null, so every
	 * use of it is guarded by a null check.
	 */
	private WakeUpController mVoiceScreenWakeUp;

	/**
	 * Recognition screen shared with the wake-up session. Its hint, credentials and layout are
	 * reconfigured before each listening turn.
	 */
	private VoiceScreen mVoiceScreen;

	// 音声操作中フラグ
	private boolean mIsVoiceOperating = false;

	/**
	 * Search results handed in through setVoiceOperationSearchedDataList. The ROUTE, IC and
	 * GENERAL handlers read them, and finishVoiceOperation clears them.
	 */
	private List<SearchedData> mVoiceOperationSearchedDataList = null;

	/**
	 * Passed into RouteCondition when navigation is started by voice. It is set from outside and
	 * reset to false at the end of each session.
	 */
	private boolean mIs50over = false;

	/**
	 * Created in onCreateView only when the activity supplies beacon JSON. Events are sent only
	 * while this is non-null.
	 */
	private ActionLogger mBeaconer = null;
	/**
	 * Route tab chosen during this session. While it is non-null, notRecognizeVoice keeps the
	 * conversation on confirming navigation start, and finishVoiceOperation clears it.
	 */
	private ConditionTab mConditionTab = null;

	// 場所検索前のズームレベル、元に戻す際使用
	private int mOldZoomLevel = 18;

	/**
	 * ReplyDetail: 返答単位
	 */
	private static class ReplyDetail {
		/**
		 * Result of the NLU request that produced this reply. Handlers read its query, to, intent
		 * and similar fields, and makeToastText prints them.
		 */
		public NluRequestTask.NluResult nluResult;
		public String text;
		/**
		 * Next step after the reply is spoken. onUtteranceFinish, startRecognize and
		 * startAnswerAction all branch on this value.
		 */
		public ReplyAction action;

		/**
		 * Starts with a non-null NluResult so that error replies can read sourceQuery without a
		 * null check. The empty text and the NONE action make an untouched reply end the session
		 * once spoken.
		 */
		public ReplyDetail() {
			nluResult = new NluRequestTask.NluResult();
			text = "";
			action = ReplyAction.NONE;
		}
	}

	/**
	 * The NONE, NAVIGATE_STARTED and MODE_OFF values end a session in onUtteranceFinish, and every
	 * other value reopens recognition. Each *_ERROR value marks a failed answer to the matching
	 * step, so a later "yes" in startAnswerAction still continues that step. START_NAVIGATE_DIRECT
	 * and SEARCH_TRANSIT_ROUTE also tell onSearchLocationResult what to do with an asynchronous
	 * search result.
	 */
	private enum ReplyAction {
		NONE,
		MODE_OFF,
		SEARCH_ROUTE,
		START_NAVIGATE,
		NAVIGATE_STARTED,
		SEARCH_KEEP,
		SEARCH_DESTINATION_HISTORY,
		START_NAVIGATE_DIRECT,
		SEARCH_TRANSIT_ROUTE,
		SEARCH_TRANSIT_ON_ROUTE,
		ERROR,
		SEARCH_ROUTE_ERROR,
		SEARCH_TRANSIT_ROUTE_ERROR,
		SEARCH_TRANSIT_ON_ROUTE_ERROR,
		START_NAVIGATE_ERROR
	}

	/**
	 * True from wake-up detection until finishVoiceOperation or onDestroyView.
	 */
	public boolean isVoiceOperating() {
		return mIsVoiceOperating;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.logDebugMessage("onActivityCreated");

		// Without the activity nothing is set up, so the wrapper, preferences and voice screen all
		// stay null, and the null checks elsewhere make the fragment inert.
		Activity mainActivity = getMainActivity();
		if(mainActivity == null) {
			return;
		}

		mVersionName = VersionInfo.INSTANCE.getVersionName(mainActivity.getApplicationContext());

		mNavigationWrapper = YNNaviWrapper.getInstance(mainActivity, NaviStateHub.getInstance());

		mSharedPreferences = mainActivity.getSharedPreferences("VoiceOperation", Context.MODE_PRIVATE);
		// The listener starts or stops wake-up listening whenever "VoiceOperationMode" is written,
		// including writes made by this class itself.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// WakeUp機能サポート判定
		if(WakeUpController.isSupported(mainActivity)) {
			// The same app id string is later given a ".confirm" suffix in startRecognize and
			// restored as-is in onWakeUpResult.
			final String appId = "YOUR_VUI_APP_ID";
			AppCredentials credential = new AppCredentials(appId, mVersionName);
			mVoiceScreen = VoiceScreenFactory.createDefaultVoiceScreen(mainActivity, credential);
			// The wake-up session is built around the voice screen just created, and both share
			// the credential.
			mVoiceScreenWakeUp = CarnaviVoiceSession.createCarnaviSession(mainActivity, credential, mVoiceScreen);
			// This fragment receives recognition results, close events and wake-up events. The
			// synthesizer callbacks are registered separately in startToSpeak.
			mVoiceScreen.setRecognizeListener(this);
			mVoiceScreen.setOnCloseListener(this);
			mVoiceScreenWakeUp.setListener(this);
		} else {
			DebugLog.logInfoMessage("WakeUp機能利用不可");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Returns no view. The method only creates the beacon logger and shares it with the
		// activity.
		MainActivity mainActivity = getMainActivity();

		if(mainActivity != null){
			JSONObject json = mainActivity.getBeaconJson();

			if (json != null) {
				mBeaconer = LogHelper.newLogger(mainActivity, "", json);
				mainActivity.setBeaconer(mBeaconer);
			}
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		DebugLog.logError("onDestroyView");

		// Clearing these fields turns later callbacks into no-ops through their null checks.
		mNavigationWrapper = null;
		mVersionName = null;

		if(mSharedPreferences != null) {
			mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
			mSharedPreferences = null;
		}
		if(mVoiceScreenWakeUp != null) {
			// Only the wake-up controller is explicitly released. The voice screen reference is
			// just dropped.
			mVoiceScreenWakeUp.release();
			mVoiceScreenWakeUp = null;
		}
		if(mVoiceScreen != null) {
			mVoiceScreen = null;
		}

		mIsVoiceOperating = false;

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		DebugLog.logError("onPause");

		// Wake-up is stopped first so it cannot open a new session during teardown.
		// finishVoiceOperation runs last because it clears mReplyDetail, which the earlier steps
		// do not need.
		stopWakeUp();
		finishRecognize();
		finishToSpeak();
		finishVoiceOperation();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		DebugLog.logError("onResume");

		// Re-applies the stored mode because onPause stopped listening. This must follow
		// super.onResume, since startWakeUp returns unless the fragment is resumed.
		if(mSharedPreferences != null) {
			if(mSharedPreferences.getBoolean("VoiceOperationMode", false)) {
				startWakeUp();
			} else {
				stopWakeUp();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 1 is the request sent from startWakeUp. An empty result array, as when the request
		// is dismissed, leaves the mode unchanged, and a grant does not start listening here.
		if(requestCode == 1) {
			// 権限が拒否された場合は音声操作モードをOFFにする
			if((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
				stopWakeUp();
				if(mSharedPreferences != null) {
					// This write fires onSharedPreferenceChanged, which calls stopWakeUp once
					// more.
					mSharedPreferences.edit().putBoolean("VoiceOperationMode", false).apply();
				}
			}
			DebugLog.logError("Permission変更 ");
		}
	}

	@Override
	public void onInitializeFinish(Exception e) {
		// Runs after initFromFilesAsync completes. On an initialization error nothing is spoken
		// and the synthesizer is left in place.
		if(e == null) {
			if((mYJToSpeak != null) && (mReplyDetail != null)) {
				mYJToSpeak.setFocusHint(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				mYJToSpeak.setEmphasis(100);
				// When speakText returns 0 the synthesizer is released at once.
				if(mYJToSpeak.speakText(mReplyDetail.text, 10000) == 0L) {
					finishToSpeak();
				}

				MainActivity mainActivity = getMainActivity();
				if(mainActivity != null) {
					boolean showResultToast = mSharedPreferences.getBoolean("VoiceOperationResultToast", false);
					// The debug toast needs the "VoiceOperationResultToast" preference and is
					// skipped for direct-navigation replies.
					if((mReplyDetail.action != ReplyAction.START_NAVIGATE_DIRECT) && showResultToast) {
						Toast.makeText(mainActivity, makeToastText(mainActivity, mReplyDetail), Toast.LENGTH_LONG).show();
					}
				}
				DebugLog.logError( "" + mReplyDetail.text + "初期化終了イベント");
			}
		}
	}

	@Override
	public boolean onClose(VoiceScreen voiceScreen) {
		DebugLog.logError("onClose(voiceScreen:" + voiceScreen.toString() + ")");

		// Closing the voice screen abandons the session and returns to wake-up listening.
		// Returning true reports the close as handled.
		cancelVoiceOperation();
		return true;
	}

	// 点と線分の距離(座標系単位)
	private double pointSegmentDistance(double aX, double aY, double bX, double bY, double pX, double pY) {

		// ベクトルAB
		double abX = bX - aX;
		double abY = bY - aY;

		// ベクトルAP
		double apX = pX - aX;
		double apY = pY - aY;

		double distanceSquared;
		// A negative dot product of AB and AP means P lies behind A, so the nearest point of the
		// segment is A itself.
		if (abX * apX + abY * apY < 0.0) {
			// 点PがAの外側
			distanceSquared = apX * apX + apY * apY;
		} else {
			// ベクトルPB
			double pbX = abX - apX;
			double pbY = abY - apY;
			// A negative dot product of AB and PB means P lies beyond B, so the distance is
			// measured to B.
			if (abX * pbX + abY * pbY < 0.0) {
				// 点PがBの外側
				distanceSquared = pbY * pbY + pbX * pbX;
			} else {
				// 垂線が有効範囲
				double cross = pbX * abY - pbY * abX;
				// Otherwise the cross product divided by the length of AB gives the perpendicular
				// distance, squared here. For A=(0,0), B=(4,0), P=(2,3): both dot products are 8,
				// cross = 2·0 − (−3)·4 = 12, and 144/16 = 9, so the result is 3.
				distanceSquared = cross * cross / (abX * abX + abY * abY);
			}
		}
		// Any squared value that is not positive is returned as 0.0 without calling sqrt.
		return distanceSquared > 0.0 ? Math.sqrt(distanceSquared) : 0.0;
	}

	/**
	 * 音声認識結果を処理する
	 */
	@Override
	public boolean onRecognize(VoiceScreen voiceScreen, String strings) {

		// Every recognized utterance is logged as a "vsearch" event carrying the raw query.
		if (mBeaconer != null) {
			HashMap<String, String> b = new HashMap<>(3);
			b.put("act_id", "exec");
			b.put("act_type", "voice");
			b.put("query", strings);
			mBeaconer.sendEvent("vsearch", b);
		}

		MainActivity mainActivity = getMainActivity();
		if(mainActivity == null) {
			return false;
		}
		String cancelText = getString(R.string.audio_operation_cancel_comment);
		// The pending action from the previous reply decides how raw speech is used. SEARCH_KEEP
		// sends it straight to SearchKeepTask, and SEARCH_DESTINATION_HISTORY matches it against
		// history names. Everything else goes to NLU unless it counts as a cancel.
		if(mReplyDetail.action == ReplyAction.SEARCH_KEEP) {
			SearchKeepTask.executeSearch(mainActivity, this, strings);
		} else if(mReplyDetail.action == ReplyAction.SEARCH_DESTINATION_HISTORY) {
			// Not-found with NONE is set before the loop, so a search with no match speaks the
			// not-found phrase and ends the session.
			mReplyDetail.text = getString(R.string.voice_search_not_found);
			mReplyDetail.action = ReplyAction.NONE;

			// Only the 20 most recent history locations are searched.
			int maxLocationNum = 20;
			for(HistoryLocation model : mainActivity.getHistoryLocations(maxLocationNum)) {
				String name = model.getName();
				// An entry matches when its name contains the utterance, and the first match wins.
				// For example, saying "Station" picks the first entry whose name includes
				// "Station".
				if(TextUtils.indexOf(name, strings) > -1) {
					// Current guidance is stopped before the route to the chosen entry is set up.
					// START_NAVIGATE then waits for a yes to start driving.
					mainActivity.stopNavi();
					mainActivity.startRoute(model, false);
					mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);

					mReplyDetail.text = getString(R.string.voice_route_start_to, name);
					mReplyDetail.action = ReplyAction.START_NAVIGATE;
					break;
				}
			}

			utterAnswer(mainActivity, mReplyDetail);
			DebugLog.logError( "" + strings);
			return true;
		}
		else if(TextUtils.indexOf(cancelText, strings) < 0) {
			if(mSharedPreferences != null) {
				NluRequestTask.start(this, strings, mSharedPreferences.getString("VoiceOperationUid", null));
			}
			DebugLog.logError( "" + strings);
		}
		else {
			cancelVoiceOperation();
			DebugLog.logError( "" + strings);
		}
		return true;
	}

	@Override
	public boolean onHintSelect(VoiceScreen voiceScreen, String phrase) {
		return false;
	}

	@Override
	public boolean onRequestTextInput(VoiceScreen voiceScreen) {
		return false;
	}

	/**
	 * 音声認識成功時に自然語処理APIから返答されたJSONデータを処理する
	 */
	// 自然言語理解成功時
	@Override
	public void onNLUResult(NluRequestTask.NluResult nluResult, String jsonString) {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}
		SharedPreferences sharedPreferences = mSharedPreferences;
		if(sharedPreferences == null) {
			return;
		}
		// The uid is saved so that the next request from onRecognize continues the same dialogue.
		sharedPreferences.edit().putString("VoiceOperationUid", nluResult.uid).apply();

		// Results go into a fresh item while mReplyDetail still holds the previous pending action.
		// startAnswerAction and notRecognizeVoice read that action before utterAnswer overwrites
		// it.
		ReplyDetail item = new ReplyDetail();
		item.nluResult = nluResult;
		String domain = nluResult.methodSubcat;

		try {
			// 使用しないドメインの場合は終了させる
			if((!TextUtils.isEmpty(nluResult.methodEx)) && (nluResult.methodEx.equals(IgnoreDomain.IGNORE.domain))) {
				// A result in the ignored domain only shows the debug toast, when enabled, and
				// then ends the session without speaking.
				boolean showResultToast = mSharedPreferences.getBoolean("VoiceOperationResultToast", false);
				if ((mReplyDetail.action != ReplyAction.START_NAVIGATE_DIRECT) && showResultToast) {
					Toast.makeText(mainActivity, makeToastText(mainActivity, item), Toast.LENGTH_LONG).show();
				}
				cancelVoiceOperation();
				return;
			}
			// A missing subcategory cannot be dispatched, so the result is answered as not
			// recognized.
			if(domain == null) {
				notRecognizeVoice(mainActivity, item, mReplyDetail);
				return;
			}

			// valueOf throws for a method name that is not in VoiceOperationDomain. That
			// exception, like any exception thrown inside a handler, lands in the catch below and
			// becomes a not-recognized reply.
			switch(VoiceOperationDomain.valueOf(nluResult.method)) {
				case NAVI:
					voiceOperationForNavi(mainActivity, item, domain);
					break;
				case FIND:
					voiceOperationForFind(mainActivity, item, domain);
					break;
				case MAP:
					voiceOperationForMap(mainActivity, item, domain);
					break;
				case ACTION:
					voiceOperationForAction(mainActivity, item, domain);
					break;
				case CLOCK:
					voiceOperationForClock(mainActivity, item, domain);
					break;
				case SAY:
					notRecognizeVoice(mainActivity, item, mReplyDetail);
					break;
				default:
					notRecognizeVoice(mainActivity, item, mReplyDetail);
					break;
			}
			DebugLog.logError("自然言語理解の結果 = " + mReplyDetail);
		} catch(Exception e) {
			DebugLog.logInfoMessage("自然言語理解に存在しないサブカテゴリが返却された:" + e);
			notRecognizeVoice(mainActivity, item, mReplyDetail);
		}
	}

	/**
	 * 自然言語理解エラー時の処理を行う
	 */
	@Override
	public void onNLUError(String strings) {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}

		// The item carries only the heard text, which the error phrase quotes back.
		ReplyDetail item = new ReplyDetail();
		item.nluResult.sourceQuery = strings;

		notRecognizeVoice(mainActivity, item, mReplyDetail);
		DebugLog.logError("");
	}

	@Override
	public void onUtteranceStart(long utteranceId, int totalLength) {
		DebugLog.logError("発話開始イベント = " + utteranceId);
	}

	/**
	 * 発話終了時、音声認識の終了・ナビ中のウェイクアップ処理を行う
	 */
	@Override
	public void onUtteranceFinish(long utteranceId) {

		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}

		// The synthesizer is released before the next step, whatever that step is.
		finishToSpeak();

		// NONE ends the session and resumes wake-up listening, and MODE_OFF ends it without
		// listening. Any other action, including the *_ERROR values, reopens recognition for a
		// follow-up answer.
		if(mReplyDetail.action == ReplyAction.NONE) {
			finishVoiceOperation();
			startWakeUp();
		} else if(mReplyDetail.action == ReplyAction.NAVIGATE_STARTED) {
			// The guidance screen is shown only after the confirmation has finished speaking.
			NaviController.instance.notifyNaviStarted();
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
			finishVoiceOperation();
			// Wake-up restarts one second later on the looper of the calling thread.
			new Handler().postDelayed(this::startWakeUp, 1000L);
		} else if(mReplyDetail.action == ReplyAction.MODE_OFF) {
			finishVoiceOperation();
		} else {
			startRecognize(mReplyDetail);
		}
		DebugLog.logError("発話終了イベント = " + utteranceId);
	}

	@Override
	public void onRecognizeStart() {
		DebugLog.logError("onRecognizeStart()");

		// Wake-up listening is paused while the recognizer runs, and sessions resume it when they
		// end.
		stopWakeUp();
	}

	@Override
	public void onRecognizeFinish() {
		DebugLog.logError("onRecognizeFinish()");
	}

	@Override
	public void onRecognizeError() {
		DebugLog.logError("onRecognizeError()");

		// Recognition errors, cancellations and unrecognized speech all close the session through
		// cancelVoiceOperation, which also restarts wake-up.
		cancelVoiceOperation();
	}

	@Override
	public void onRecognizeCancel() {
		DebugLog.logError("onRecognizeCancel");

		cancelVoiceOperation();
	}

	@Override
	public void onNotRecognized() {
		DebugLog.logError("onNotRecognized()");

		cancelVoiceOperation();
	}

	@Override
	public void onSearchLocationResult(List<SearchedData> searchedDataList, String strings) {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}

		// Only the first result is used, so the search task must deliver at least one element.
		SearchedData searchedData = searchedDataList.get(0);

		// START_NAVIGATE_DIRECT is set by searchRouteDirect. mReplyDetail itself is passed as the
		// item, so searchRoute reads the spoken destination from its nluResult.to and, with a
		// non-null list, routes to the first result.
		if(mReplyDetail.action == ReplyAction.START_NAVIGATE_DIRECT) {
			AnalyticsLogger.logSearch(strings);

			mReplyDetail.action = ReplyAction.NONE;
			searchRoute(mainActivity, mReplyDetail, searchedDataList);

			DebugLog.logError("ダイレクトにルート検索");
		} else if(mReplyDetail.action == ReplyAction.SEARCH_TRANSIT_ROUTE) {
			AnalyticsLogger.logSearch(strings);

			mReplyDetail.action = ReplyAction.NONE;
			searchTransitRoute(mainActivity, mReplyDetail, searchedDataList);
			DebugLog.logError("経由地を加えてルート検索");
		} else {
			// Any other pending action, such as the NONE set by searchAddress, just reads out the
			// first result's address and ends the session.
			mReplyDetail.text = getString(R.string.voice_navigation_message, searchedData.getAddress());
			utterAnswer(mainActivity, mReplyDetail);
			DebugLog.logError("住所場所検索の結果イベント = " + searchedData.getAddress());
		}
	}

	@Override
	public void onSearchLocationError(String strings) {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}

		ReplyDetail item = new ReplyDetail();
		item.nluResult.sourceQuery = strings;

		notRecognizeVoice(mainActivity, item, mReplyDetail);
		DebugLog.logError("自然言語理解エラー");
	}

	@Override
	public void onSearchKeepResult(List<SearchedData> searchedDataList) {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}

		// mReplyDetail still holds the NLU result of the earlier KEEP request. searchRoute
		// therefore uses its destination field first and the first keep result otherwise.
		searchRoute(mainActivity, mReplyDetail, searchedDataList);
	}

	@Override
	public void onSearchKeepNone() {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}
		// With no saved spot found, the not-found phrase is spoken and NONE ends the session.
		mReplyDetail.text = getString(R.string.voice_search_not_found);
		mReplyDetail.action = ReplyAction.NONE;
		utterAnswer(mainActivity, mReplyDetail);
	}

	@Override
	public void onSearchKeepError() {
		MainActivity mainActivity = getMainActivity();
		if((mainActivity == null) || (mReplyDetail == null)) {
			return;
		}

		mReplyDetail.text = getString(R.string.voice_registered_spot_search_error);
		mReplyDetail.action = ReplyAction.NONE;
		utterAnswer(mainActivity, mReplyDetail);
	}

	/**
	 * 音声対話を中断し、WakeUp待機に戻す
	 */
	private void cancelVoiceOperation() {

		MainActivity mainActivity = getMainActivity();
		if(mainActivity == null) {
			return;
		}

		// The recognizer is closed and the session state cleared before the screen change. Speech
		// output is not stopped here.
		finishRecognize();
		finishVoiceOperation();

		// While navigating, the guidance screen comes back. Otherwise stopNavi drops any route
		// that was being set up by voice.
		if(mainActivity.isNavigating()) {
			mainActivity.changeFragment(mainActivity.getNaviFragmentType());
		} else {
			mainActivity.stopNavi();
		}
		startWakeUp();
	}

	/**
	 * WakeUp検知時の音声操作開始処理
	 */
	private void startVoiceOperation() {
		// Each wake-up starts from a blank reply whose action is NONE.
		mReplyDetail = new ReplyDetail();
		mIsVoiceOperating = true;
		if(mNavigationWrapper != null) {
			// Guidance voice is switched off for the whole session, and finishVoiceOperation
			// switches it back.
			mNavigationWrapper.setVoiceEnabled(false);
		}
		DebugLog.logError("音声操作開始");
	}

	/**
	 * 音声操作サービスの終了処理
	 */
	private void finishVoiceOperation() {
		MainActivity mainActivity = getMainActivity();
		if(mainActivity == null) {
			return;
		}

		// The saved condition tab is reset to RECOMMEND at the end of every session.
		NaviController.instance.saveConditionTab(ConditionTab.RECOMMEND);
		mConditionTab = null;
		mVoiceOperationSearchedDataList = null;
		mIs50over = false;

		// 案内音声の設定を戻す
		if(mNavigationWrapper != null) {
			// Guidance voice is first set to NaviController.isNaviPaused(), then forced off in
			// silent mode, so silent mode always wins.
			mNavigationWrapper.setVoiceEnabled(NaviController.instance.isNaviPaused());
		}

		if((mNavigationWrapper != null) && (NaviController.instance.isSilentMode())) {
			mNavigationWrapper.setVoiceEnabled(false);
		}
		mIsVoiceOperating = false;
		// Clearing the reply makes all later recognition, NLU, search and speech callbacks return
		// early.
		mReplyDetail = null;
		DebugLog.logError("音声操作終了");
	}

	/**
	 * Returns from a voice search to the previous screen and restores the zoom level that
	 * searchLocation saved. While navigating this means the guidance screen, otherwise
	 * navigateBack's result picks the phrase. The reply always ends the session.
	 */
	private void backVoiceNavigate(MainActivity mainActivity, ReplyDetail item) {

		if(mainActivity.isNavigating()) {
			mainActivity.changeFragment(mainActivity.getNaviFragmentType());

			item.text = getString(R.string.voice_navi);
		} else {
			if(mainActivity.navigateBack()) {
				item.text = getString(R.string.voice_navigation_look_for_destination);
			} else {
				item.text = getString(R.string.voice_navigation_look_for_home);
			}
		}

		// Until a voice search has run, the restored zoom level is the initial 18.
		MapFacade.showLocationZoom(NaviStateHub.getInstance().getNaviMap(), mOldZoomLevel);

		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("" + item.text);
	}

	/**
	 * 地図拡大
	 */
	private void zoomInMap(MainActivity mainActivity, ReplyDetail item) {
		MapFacade.zoomIn();
		// Two zoom steps are applied, the second 500 ms after the first. zoomOutMap uses the same
		// timing.
		new Handler().postDelayed(MapFacade::zoomIn, 500L);

		item.text = getString(R.string.voice_map_up);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError( "");
	}

	/**
	 * 地図縮小
	 */
	private void zoomOutMap(MainActivity mainActivity, ReplyDetail item) {
		MapFacade.zoomOut();
		new Handler().postDelayed(MapFacade::zoomOut, 500L);

		item.text = getString(R.string.voice_map_down);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError( "");
	}

	/**
	 * 大分類のNAVI:で始まる自然語処理APIの結果をもとに案内や検索処理を行う
	 */
	private void voiceOperationForNavi(MainActivity mainActivity, ReplyDetail item, String domain) {
		// Dispatches on the NAVI subcategory. Unknown values go to notRecognizeVoice with the
		// current mReplyDetail, so a pending step survives as its *_ERROR form.
		switch(domain) {
			case "BEGIN":
				startNavigate(mainActivity, item);
				break;
			case "ROUTE":
				searchRoute(mainActivity, item, mVoiceOperationSearchedDataList);
				break;
			case "JAM":
				makeJamInfo(mainActivity, item);
				break;
			case "INFORMATION":
				makeNavigateInfo(mainActivity, item);
				break;
			case "REG":
				makeRegInfo(mainActivity, item);
				break;
			case "END":
				finishNavigation(mainActivity, item);
				break;
			case "IC":
				searchTransitRoute(mainActivity, item, mVoiceOperationSearchedDataList);
				break;
			case "MAP":
				showDestinationMap(mainActivity, item);
				break;
			case "SHOW_ROUTE":
				showRoute(mainActivity, item);
				break;
			case "NEXT":
				makeNextNavigateRouteInfo(mainActivity, item);
				break;
			case "PA":
				makeNextPAInfo(mainActivity, item);
				break;
			case "SA":
				makeNextSAInfo(mainActivity, item);
				break;
			case "DELETE_IC":
				deleteTransit(mainActivity, item);
				break;
			case "RESUME":
				resumeNavigate(mainActivity, item);
				break;
			case "KEEP":
				searchKeep(mainActivity, item);
				break;
			case "MATCHING":
				startMatching(mainActivity, item);
				break;
			case "DESTINATION_HISTORY":
				searchDestinationHistory(mainActivity, item);
				break;
			case "SWITCH":
				switchNavigateTollRoad(mainActivity, item);
				break;
			default:
				notRecognizeVoice(mainActivity, item, mReplyDetail);
				break;
		}
	}

	/**
	 * 大分類のFIND:で始まる自然語処理APIの結果をもとに案内や検索処理を行う
	 */
	private void voiceOperationForFind(MainActivity mainActivity, ReplyDetail item, String domain) {
		// Both facility subcategories share searchLocation, which tells them apart by
		// methodSubcat.
		switch(domain) {
			case "FACILITIES":
				searchLocation(mainActivity, item);
				break;
			case "FACILITIES_ROUTE":
				searchLocation(mainActivity, item);
				break;
			default:
				notRecognizeVoice(mainActivity, item, mReplyDetail);
				break;
		}
	}

	/**
	 * 大分類のMAP:で始まる自然語処理APIの結果をもとに案内や検索処理を行う
	 */
	private void voiceOperationForMap(MainActivity mainActivity, ReplyDetail item, String domain) {
		// Dispatches on the MAP subcategory. Most handlers speak a short confirmation and end the
		// session.
		switch(domain) {
			case "SCALE_LARGE":
				zoomInMap(mainActivity, item);
				break;
			case "SCALE_SMALL":
				zoomOutMap(mainActivity, item);
				break;
			case "CURRENT_MAP":
				showCurrentMap(mainActivity, item);
				break;
			case "CURRENT_ADDRESS":
				searchAddress(mainActivity, item);
				break;
			case "COMPASS":
				switchMapCompass(mainActivity, item);
				break;
			case "CLEAR":
				backVoiceNavigate(mainActivity, item);
				break;
			case "SEARCH":
				searchLocation(mainActivity, item);
				break;
			case "INFORMATION":
				showRoadWayWebView(mainActivity, item);
				break;
			case "3D":
				switchMapDimension3DMode(mainActivity, item);
				break;
			case "2D":
				switchMapDimension2DMode(mainActivity, item);
				break;
			case "MOVE":
				moveMap(mainActivity, item);
				break;
			case "ICON":
				showBrandIcon(mainActivity, item, mReplyDetail);
				break;
			default:
				notRecognizeVoice(mainActivity, item, mReplyDetail);
				break;
		}
	}

	/**
	 * 大分類のACTION:で始まる自然語処理APIの結果をもとに案内や検索処理を行う
	 */
	private void voiceOperationForAction(MainActivity mainActivity, ReplyDetail item, String domain) {
		// Dispatches on the ACTION subcategory. GENERAL carries the yes/no answers, and the route
		// subcategory changes the route tab while routes are being chosen.
		switch(domain) {
			case "QUIET":
				adjustVolumeDown(mainActivity, item);
				break;
			case "LOUD":
				adjustVolumeUp(mainActivity, item);
				break;
			case "MODE_OFF":
				finishVoiceOperationMode(mainActivity, item);
				break;
			case "GENERAL":
				startAnswerAction(mainActivity, item, mVoiceOperationSearchedDataList);
				break;
			case "ルート":
				switchRoute(mainActivity, item);
				break;
			default:
				notRecognizeVoice(mainActivity, item, mReplyDetail);
				break;
		}
	}

	/**
	 * 大分類のCLOCK:で始まる自然語処理APIの結果をもとに案内や検索処理を行う
	 */
	private void voiceOperationForClock(MainActivity mainActivity, ReplyDetail item, String domain) {
		// TIME is the only subcategory handled for CLOCK.
		if(TextUtils.equals(domain, "TIME")) {
			makeCurrentTimeText(mainActivity, item);
		} else {
			notRecognizeVoice(mainActivity, item, mReplyDetail);
		}
	}

	/**
	 * 現在時刻の音声化用テキストを作成する
	 */
	private void makeCurrentTimeText(MainActivity mainActivity, ReplyDetail item) {
		// The spoken time comes from the NLU result's text field, not from the device clock.
		item.text = getString(R.string.voice_current_time, item.nluResult.text);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * 「案内開始」を音声操作で行う
	 */
	private void startNavigate(MainActivity mainActivity, ReplyDetail item) {
		// When no tab was picked during this session, the first tab of the route select view on
		// screen supplies the condition.
		if(mConditionTab == null) {
			RouteSelectTab tab = mainActivity.findViewById(R.id.route_select_tab);
			mConditionTab = tab.items[0].getMCondition();
		}

		// Navigation starts immediately. NAVIGATE_STARTED makes onUtteranceFinish switch to the
		// guidance screen after the reply has been spoken.
		RouteCondition routeCondition = new RouteCondition(mConditionTab, mIs50over);
		mainActivity.startNavi(routeCondition);

		item.action = ReplyAction.NAVIGATE_STARTED;
		DebugLog.logError( "");
		utterAnswer(mainActivity, item);
	}

	/**
	 * マッチング設定を音声操作で切り替える
	 */
	private void startMatching(MainActivity mainActivity, ReplyDetail item) {
		// The query is compared against two fixed values, and each one sets the matching server
		// URL through NaviFacade with the current navigation state. Any other query is answered as
		// not recognized.
		String sourceQuery = item.nluResult.query;
		boolean result = false;
		if(TextUtils.equals(sourceQuery, "")) {
			result = NaviFacade.setServerUrlTollOrFree(true, mainActivity.isNavigating());
		} else if(TextUtils.equals(sourceQuery, "")) {
			result = NaviFacade.setServerUrlTollOrFree(false, mainActivity.isNavigating());
		} else {
			notRecognizeVoice(mainActivity, item, mReplyDetail);
			return;
		}

		// A false result from NaviFacade selects the error phrase. Either way the reply ends the
		// session.
		if(result) {
			item.text = getString(R.string.voice_matching_filter_text, sourceQuery);
		} else {
			item.text = getString(R.string.voice_matching_error);
		}
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError( "" + item.text);
	}

	/**
	 * はい／いいえの返答に応じて、前回の返答の続きを処理する
	 */
	private void startAnswerAction(MainActivity mainActivity, ReplyDetail item, List<SearchedData> searchedDataList) {
		// Answers to a previous question arrive as the NLU intent. A "yes" continues the step
		// stored in mReplyDetail.action.
		String strings = item.nluResult.intent;
		if(TextUtils.equals(strings, "yes")) {
			// Each step and its *_ERROR form continue the same way. For example, START_NAVIGATE
			// followed by an unheard reply becomes START_NAVIGATE_ERROR, and a later "yes" still
			// starts navigation.
			switch(mReplyDetail.action) {
				case SEARCH_ROUTE:
				case SEARCH_ROUTE_ERROR:
					searchRoute(mainActivity, item, searchedDataList);
					break;
				case START_NAVIGATE:
				case START_NAVIGATE_ERROR:
					startNavigate(mainActivity, item);
					break;
				case SEARCH_TRANSIT_ROUTE:
				case SEARCH_TRANSIT_ROUTE_ERROR:
					searchTransitRoute(mainActivity, item, searchedDataList);
					break;
				case SEARCH_TRANSIT_ON_ROUTE:
				case SEARCH_TRANSIT_ON_ROUTE_ERROR:
					searchTransitOnRoute(mainActivity, item, searchedDataList);
					break;
				case NONE:
				case ERROR:
				default:
					notRecognizeVoice(mainActivity, item, mReplyDetail);
					break;
			}
		} else if(TextUtils.equals(strings, "")) {
			// The other recognized answer returns to guidance when navigating and otherwise
			// cancels route setup.
			if(mainActivity.isNavigating()) {
				backVoiceNavigate(mainActivity, item);
			} else {
				stopNavigationSetting(mainActivity, item);
			}
		} else {
			// An intent that is neither recognized answer gets the not-recognized reply.
			notRecognizeVoice(mainActivity, item, mReplyDetail);
		}
		DebugLog.logError( "返答の動作を設定 = " + strings);
	}

	/**
	 * 音声認識を開始する
	 */
	private void startRecognize(ReplyDetail item) {
		// Nothing happens unless both the voice screen and the wake-up controller exist.
		if((mVoiceScreen != null) && (mVoiceScreenWakeUp != null)) {
			final String mVUIAppScenario = "YOUR_VUI_APP_ID";
			ReplyAction mode = item.action;

			VoiceConfig voiceConfig = mVoiceScreen.getConfig();
			if(mVersionName != null) {
				// Follow-up answers use the app id with ".confirm" appended. The default branch
				// below switches back to the plain id for general commands.
				mVoiceScreen.setCredentials(mVUIAppScenario + ".confirm", mVersionName);
				mVoiceScreenWakeUp.setAppId(mVUIAppScenario + ".confirm", mVersionName);

				// The pending action chooses the hint shown on the voice screen. The
				// navigation-start cases also rebuild the window layout params.
				switch(mode) {
					case START_NAVIGATE:
					case START_NAVIGATE_ERROR:
					case START_NAVIGATE_DIRECT: {
						voiceConfig.setHintRes(R.string.voice_head_line_for_keyword_select);
						mVoiceScreen.getConfig().setLayoutParams(VoiceWindowParams.createVoiceWindowParams(getMainActivity()));
					}
					break;
					case SEARCH_ROUTE:
					case SEARCH_ROUTE_ERROR:
					case SEARCH_TRANSIT_ROUTE:
					case SEARCH_TRANSIT_ROUTE_ERROR:
					case SEARCH_TRANSIT_ON_ROUTE:
					case SEARCH_TRANSIT_ON_ROUTE_ERROR: {
						voiceConfig.setHintRes(R.string.voice_news_listner);
					}
					break;
					case SEARCH_DESTINATION_HISTORY: {
						voiceConfig.setHintRes(R.string.voice_hint);
					}
					break;
					case SEARCH_KEEP: {
						voiceConfig.setHintRes(R.string.voice_bookmark_hint);
					}
					break;
					default: {
						voiceConfig.setHintRes(R.string.voice_head_line_no_review);
						mVoiceScreen.setCredentials(mVUIAppScenario, mVersionName);
						mVoiceScreenWakeUp.setAppId(mVUIAppScenario, mVersionName);
					}
				}
			}
			// Starts listening directly. The result then arrives in onRecognize.
			mVoiceScreen.startRecognitionWithoutCheck();
			DebugLog.logError( "音声認識開始");
		}
	}

	/**
	 * 音声合成エンジンを初期化する
	 */
	private void startToSpeak(MainActivity mainActivity) {
		// A new synthesizer is made for every reply, and speaking begins only in
		// onInitializeFinish once the dictionaries have loaded.
		mYJToSpeak = new SpeechSynthesizer();

		try {
			mYJToSpeak.initFromFilesAsync(
					mainActivity,
					this,
					"",
					"",
					"",
					VoiceDictionaryPaths.voiceDictionaryFiles
			);
			DebugLog.logError("ToSpeak開始,音声合成エンジン初期化");
		} catch(Exception e) {
			// A failed initialization is only logged, so nothing is spoken for this reply.
			DebugLog.logInfoMessage("音声合成エンジン初期化失敗" + e);
		}
	}

	/**
	 * 表示中の音声認識画面を閉じる
	 */
	private void finishRecognize() {
		// The voice screen is cancelled only while it is shown.
		if((mVoiceScreen != null) && mVoiceScreen.isScreenShown()) {
			mVoiceScreen.cancel();
			DebugLog.logError( "音声認識終了");
		}
	}

	/**
	 * 音声合成が終了し、音声リソースの破棄、変数の破棄を行う
	 */
	private void finishToSpeak() {
		if(mYJToSpeak != null) {
			mYJToSpeak.stopAllTracks();
			// shutdown is called only on an initialized synthesizer, which covers replies that
			// were cut off during loading.
			if(mYJToSpeak.isInitialized()) {
				mYJToSpeak.shutdown();
			}
			mYJToSpeak = null;
			DebugLog.logError("");
		}
	}

	/**
	 * 返答を保存し、音声合成を開始する
	 */
	private void utterAnswer(MainActivity mainActivity, ReplyDetail item) {
		// The recognizer is closed first so the spoken reply does not overlap listening.
		finishRecognize();

		// The fields are copied rather than the reference replaced, because callers sometimes pass
		// mReplyDetail itself. mReplyDetail must be non-null here, and the action copied in is
		// what onUtteranceFinish acts on.
		mReplyDetail.text = item.text;
		mReplyDetail.nluResult = item.nluResult;
		mReplyDetail.action = item.action;
		startToSpeak(mainActivity);
		DebugLog.logError( "" + item.text);
	}

	/**
	 * ルートに最も近い検索結果を経由地に追加してルートを検索する
	 */
	private void searchTransitOnRoute(MainActivity mainActivity, ReplyDetail item, List<SearchedData> searchedDataList) {
		ArrayList<LocationModel> routeLocationModels = mainActivity.getRouteLocations();
		// With no route set there is nowhere to add a waypoint, so the user is asked for a
		// destination and the session ends.
		if((routeLocationModels == null) || (routeLocationModels.isEmpty())) {
			item.text = getString(R.string.voice_destination_search);
			item.action = ReplyAction.NONE;
		} else if((searchedDataList == null) || (searchedDataList.isEmpty())) {
			// With no stored results, a spoken query triggers an asynchronous place search. The
			// reply then comes from onSearchLocationResult, so nothing is spoken here.
			String query = item.nluResult.query;
			if(!TextUtils.isEmpty(query)) {
				searchTransitRouteDirect(mainActivity, item, query);
				return;
			} else {
				item.text = getString(R.string.voice_caution);
				item.action = ReplyAction.NONE;
			}
		} else {
			// The stored result nearest the current route becomes the waypoint.
			SearchedData searchedData = searchPointOnRoute(searchedDataList);
			LocationModel locationModel = new LocationModel(
					searchedData.getMapItem(),
					searchedData.getName(),
					searchedData.getGid(),
					searchedData.getUid(),
					searchedData.getBrandCode(),
					LocationType.GID,
					searchedData.getPrefectureCode()
			);

			// With more than three locations, index 2 is removed before the new one is added. For
			// example, four locations become three, then four again.
			if(routeLocationModels.size() > 3) {
				routeLocationModels.remove(2);
			}
			// The waypoint goes to index 0, the same slot deleteTransit removes.
			routeLocationModels.add(0, locationModel);

			// Guidance is stopped and the new location list is shown on the route select screen.
			// START_NAVIGATE then waits for a yes to drive it.
			mainActivity.stopNavi();
			mainActivity.setRouteLocations(routeLocationModels, false, true);
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);

			item.text = getString(R.string.voice_route_select, locationModel.getName());
			item.action = ReplyAction.START_NAVIGATE;
		}
		utterAnswer(mainActivity, item);
		DebugLog.logError("経由地ルートを検索 = " + item.text);
	}

	/**
	 * 検索結果の先頭を経由地に追加してルートを検索する
	 */
	private void searchTransitRoute(MainActivity mainActivity, ReplyDetail item, List<SearchedData> searchedDataList) {
		ArrayList<LocationModel> routeLocationModels = mainActivity.getRouteLocations();
		if((routeLocationModels == null) || (routeLocationModels.isEmpty())) {
			item.text = getString(R.string.voice_destination_search);
			item.action = ReplyAction.NONE;
		} else if((searchedDataList == null) || (searchedDataList.isEmpty())) {
			String query = item.nluResult.query;
			if(!TextUtils.isEmpty(query)) {
				searchTransitRouteDirect(mainActivity, item, query);
				return;
			} else {
				item.text = getString(R.string.voice_caution);
				item.action = ReplyAction.NONE;
			}
		} else {
			// Follows the same flow as searchTransitOnRoute, but always takes the first search
			// result instead of the one nearest the route.
			SearchedData searchedData = searchedDataList.get(0);
			LocationModel locationModel = new LocationModel(
					searchedData.getMapItem(),
					searchedData.getName(),
					searchedData.getGid(),
					searchedData.getUid(),
					searchedData.getBrandCode(),
					LocationType.GID,
					searchedData.getPrefectureCode()
			);

			if(routeLocationModels.size() > 3) {
				routeLocationModels.remove(2);
			}
			routeLocationModels.add(0, locationModel);

			mainActivity.stopNavi();
			mainActivity.setRouteLocations(routeLocationModels, false, true);
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);

			item.text = getString(R.string.voice_route_select, locationModel.getName());
			item.action = ReplyAction.START_NAVIGATE;
		}
		utterAnswer(mainActivity, item);
		DebugLog.logError("経由地ルートを検索 = " + item.text);
	}

	/**
	 * 目的地へのルートを検索する
	 */
	private void searchRoute(MainActivity mainActivity, ReplyDetail item, List<SearchedData> searchedDataList) {
		// The destination is the NLU "to" field. Two special values pick NaviController's stored
		// home or workplace, and otherwise the first stored search result is used.
		String strings = item.nluResult.to;

		LocationModel locationModel;
		if(TextUtils.equals(strings, "")) {
			locationModel = NaviController.instance.getDomicile();
		} else if(TextUtils.equals(strings, "")) {
			locationModel = NaviController.instance.getWorkplace();
		} else if(searchedDataList == null) {
			locationModel = null;
		} else {
			SearchedData searchedData = searchedDataList.get(0);
			locationModel = new LocationModel(
					searchedData.getMapItem(),
					searchedData.getName(),
					searchedData.getGid(),
					searchedData.getUid(),
					searchedData.getBrandCode(),
					LocationType.GID,
					searchedData.getPrefectureCode()
			);
		}

		// Without a location, an empty destination asks for one, and a special value with nothing
		// stored speaks the go-home phrase. Any other name starts a direct search, whose result
		// replies later through onSearchLocationResult.
		if(locationModel == null) {
			if(TextUtils.isEmpty(strings)) {
				item.text = getString(R.string.voice_destination_empty);
				item.action = ReplyAction.NONE;
			} else if(TextUtils.equals(strings, "") || TextUtils.equals(strings, "")) {
				item.text = getString(R.string.voice_go_home, strings);
				item.action = ReplyAction.NONE;
			} else {
				searchRouteDirect(mainActivity, item, strings);
				return;
			}
		} else {
			// When no name was spoken, the reply names the location itself.
			if(TextUtils.isEmpty(strings)) {
				strings = locationModel.getName();
			}

			// Current guidance is stopped before the new route is computed and shown.
			// START_NAVIGATE then waits for confirmation.
			mainActivity.stopNavi();
			mainActivity.startRoute(locationModel, false);
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);

			item.text = getString(R.string.voice_route_start_to, strings);
			item.action = ReplyAction.START_NAVIGATE;
		}
		utterAnswer(mainActivity, item);
		DebugLog.logError("目的地ルートを検索 = " + item.text);
	}

	/**
	 * 施設名で場所検索を行い、その結果からルートを検索する
	 */
	private void searchRouteDirect(MainActivity mainActivity, ReplyDetail item, String strings) {
		// The search runs asynchronously, and nothing is spoken until its result or error callback
		// arrives.
		SearchLocationTask.startSearch(mainActivity, this, new SearchCondition(strings), strings);

		mReplyDetail.nluResult = item.nluResult;
		// Marking the pending action makes onSearchLocationResult route straight to the first
		// result.
		mReplyDetail.action = ReplyAction.START_NAVIGATE_DIRECT;
		DebugLog.logError("ルート検索(施設名からダイレクト)");
	}

	/**
	 * 施設名で場所検索を行い、その結果を経由地としてルートを検索する
	 */
	private void searchTransitRouteDirect(MainActivity mainActivity, ReplyDetail item, String strings) {
		SearchLocationTask.startSearch(mainActivity, this, new SearchCondition(strings), strings);

		mReplyDetail.nluResult = item.nluResult;
		// Marking the pending action makes onSearchLocationResult add the first result as a
		// waypoint.
		mReplyDetail.action = ReplyAction.SEARCH_TRANSIT_ROUTE;
		DebugLog.logError("経由地ルート検索(施設名からダイレクト)");
	}

	/**
	 * ナビ中であれば案内画面に戻す
	 */
	private void resumeNavigate(MainActivity mainActivity, ReplyDetail item) {
		// Either way the reply ends the session. Only the navigating case changes the screen.
		if(mainActivity.isNavigating()) {
			mainActivity.changeFragment(mainActivity.getNaviFragmentType());

			item.text = getString(R.string.voice_navi);
			item.action = ReplyAction.NONE;
		} else {
			item.text = getString(R.string.voice_home_navi);
			item.action = ReplyAction.NONE;
		}
		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * 案内を終了する
	 */
	private void finishNavigation(MainActivity mainActivity, ReplyDetail item) {
		// Both cases show the default start screen, but guidance is stopped only while navigating.
		if(mainActivity.isNavigating()) {
			mainActivity.stopNavi();
			mainActivity.changeFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);

			item.text = getString(R.string.voice_navi_finish);
		} else {
			mainActivity.changeFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);

			item.text = getString(R.string.voice_navi_stop);
		}
		item.action = ReplyAction.NONE;

		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * Removes the location at index 0, the slot where voice-added waypoints are inserted, and
	 * recomputes the route on the route select screen. The list needs at least two locations, so a
	 * route with one location keeps it and speaks the "none" phrase.
	 */
	private void deleteTransit(MainActivity mainActivity, ReplyDetail item) {

		ArrayList<LocationModel> routeLocationModels = mainActivity.getRouteLocations();
		if((routeLocationModels != null) && (routeLocationModels.size() >= 2)) {
			routeLocationModels.remove(0);
			mainActivity.stopNavi();

			mainActivity.setRouteLocations(routeLocationModels, false, true);
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);

			item.text = getString(R.string.voice_not_pas_on_route);
			// START_NAVIGATE lets a following "yes" start guidance on the shortened route.
			item.action = ReplyAction.START_NAVIGATE;
		} else {
			item.text = getString(R.string.voice_not_pas_on_route_not);
			item.action = ReplyAction.NONE;
		}

		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * 次の案内地点の音声化用テキストを作成する
	 */
	private void makeNextNavigateRouteInfo(MainActivity mainActivity, ReplyDetail item) {

		YNNaviWrapper.GuidanceSnapshot snapshot;
		YNNaviWrapper.GuidePoint2 guidePoint2;

		// A missing snapshot or a point with no remaining time and no remaining distance yields
		// the "no information" phrase.
		snapshot = NaviStateHub.getInstance().getRouteResult();
		if(snapshot != null) {
			guidePoint2 = snapshot.currentPoint;
			if((guidePoint2.roadInfo.destinationTime <= 0) && (guidePoint2.laneInfo.destinationDistance <= 0)) {
				item.text = getString(R.string.voice_navi_information_not);
			} else {
				String nextDistanceString;
				String nextRoadString;
				String touroStringDir = "";

				// The distance comes from laneInfo.destinationDistance when hasTunnel is set and
				// from count otherwise.
				if(guidePoint2.hasTunnel) {
					nextDistanceString = UiUtils.formatDistance(guidePoint2.laneInfo.destinationDistance);
				} else {
					nextDistanceString = UiUtils.formatDistance(guidePoint2.count);
				}

				// The guide type code is read from the point's distance field. The listed codes
				// map to fixed road phrases, and any other code uses crossKana plus a direction.
				int guideType = guidePoint2.distance;
				if(guideType == 101) {
					nextRoadString = getString(R.string.voice_next_line_remaining);
				} else if(guideType == 8) {
					nextRoadString = getString(R.string.voice_next_line_main_road);
				} else if(guideType == 7) {
					nextRoadString = getString(R.string.voice_next_line_highway);
				} else if(guideType == 23) {
					nextRoadString = getString(R.string.voice_next_line_toll_gate);
				} else if(guideType == 10) {
					nextRoadString = getString(R.string.voice_next_line_toll_road, guidePoint2.crossName);
				} else if(guideType == 11) {
					nextRoadString = getString(R.string.voice_next_line_near_toll_road, guidePoint2.crossName);
				} else if(guideType == 20) {
					nextRoadString = guidePoint2.crossKana;
				} else {
					nextRoadString = guidePoint2.crossKana;
					// crossIndex 0 to 7 selects a direction phrase. Any other index leaves the
					// direction empty.
					switch (guidePoint2.crossIndex) {
						case 0:
							touroStringDir = getString(R.string.voice_next_line_dir_straight);
							break;
						case 1:
							touroStringDir = getString(R.string.voice_next_line_dir_right);
							break;
						case 2:
							touroStringDir = getString(R.string.voice_next_line_dir_left);
							break;
						case 3:
							touroStringDir = getString(R.string.voice_next_line_dir_right_rear);
							break;
						case 4:
							touroStringDir = getString(R.string.voice_next_line_dir_right_front);
							break;
						case 5:
							touroStringDir = getString(R.string.voice_next_line_dir_left_rear);
							break;
						case 6:
							touroStringDir = getString(R.string.voice_next_line_dir_left_front);
							break;
						case 7:
							touroStringDir = getString(R.string.voice_next_line_dir_turn_round);
							break;
						default:
							break;
					}
				}

				// Three forms result: with no road name only the distance and direction are used,
				// with no direction only the distance and road, and otherwise all three.
				if (TextUtils.isEmpty(nextRoadString)) {
					item.text = getString(R.string.voice_next_line_simple, nextDistanceString, touroStringDir);
				} else if (TextUtils.isEmpty(touroStringDir)) {
					item.text = getString(R.string.voice_next_line_simple, nextDistanceString, nextRoadString);
				} else {
					item.text = getString(R.string.voice_next_line_detail, nextDistanceString, nextRoadString, touroStringDir);
				}
			}
		} else {
			item.text = getString(R.string.voice_navi_information_not);
		}
		item.action = ReplyAction.NONE;

		utterAnswer(mainActivity, item);
		DebugLog.logError("次のナビ音声作成 = " + item.text);
	}

	/**
	 * この先の渋滞情報の音声化用テキストを作成する
	 */
	private void makeJamInfo(MainActivity mainActivity, ReplyDetail item) {
		// Traffic answers are given only when the TvcManager state is available.
		if(TvcManager.getInstance().getState().isAvailable()) {
			YNNaviWrapper.GuidanceSnapshot snapshot = NaviStateHub.getInstance().getRouteResult();
			if(snapshot == null) {
				item.text = getString(R.string.voice_navi_information_not);

			} else {
				List<YNNaviWrapper.JamInfo> jamInfos = snapshot.branchPoints;
				if(jamInfos == null || jamInfos.isEmpty()) {
					item.text = getString(R.string.voice_navi_jam_info_nextnot);

				} else {
					// Only the first jam entry of branchPoints is described.
					YNNaviWrapper.JamInfo jamInfo = jamInfos.get(0);

					int distance = jamInfo.distance;
					// splitDistance returns parts, and the first two are joined for each distance
					// that is spoken.
					String[] texts = UiUtils.splitDistance(jamInfo.length);

					// A positive distance uses the "ahead in X, length Y" form. Zero or less means
					// the jam is already at the current position.
					if(distance > 0) {
						String[] distanceTexts = UiUtils.splitDistance(distance);
						item.text = getString(R.string.voice_navi_jam_info_nexttime, distanceTexts[0] + distanceTexts[1], texts[0] + texts[1]);

					} else {
						item.text = getString(R.string.voice_navi_jam_info_pos, texts[0] + texts[1]);

					}
				}
			}

		} else {
			item.text = getString(R.string.voice_navi_jam_info_guidelineavailable);

		}
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("この先の渋滞音声作成 = " + item.text);
	}

	/**
	 * この先の規制情報の音声化用テキストを作成する
	 */
	private void makeRegInfo(MainActivity mainActivity, ReplyDetail item) {
		// Regulation answers also require the TvcManager state to be available.
		if(TvcManager.getInstance().getState().isAvailable()) {
			YNNaviWrapper.GuidanceSnapshot snapshot = NaviStateHub.getInstance().getRouteResult();
			if(snapshot == null) {
				item.text = getString(R.string.voice_navi_information_not);

			} else {
				List<YNNaviWrapper.RegulationInfo> regulationInfos = snapshot.matchingInfos;
				if(regulationInfos == null || regulationInfos.isEmpty()) {
					item.text = getString(R.string.voice_navi_reg_info_next_not);

				} else {
					// 規制においては先頭のみを判断材料としている
					YNNaviWrapper.RegulationInfo regulationInfo = regulationInfos.get(0);
					// Only the first regulation in matchingInfos is considered.
					int distance = regulationInfo.distance;
					int regulationRoadCategory = regulationInfo.regCode;
					int regulationTypeCode = regulationInfo.regDetailCode;
					int regulationCauseCode = regulationInfo.causeCode;

					int regulationTypeLevel = regulationInfo.causeDetailCode;

					String itemTypeText;
					// regCode picks the regulation type phrase, and regDetailCode refines
					// categories 2 and 7. Unlisted codes fall back to the generic regulation
					// phrase.
					switch(regulationRoadCategory) {
						case 2:
							if((regulationTypeCode == 1) || (regulationTypeCode == 2) || (regulationTypeCode == 11)) {
								itemTypeText = getString(R.string.voice_navi_information_reg_type_no_entry);
							} else {
								itemTypeText = getString(R.string.voice_navi_information_reg_type_reg_exc);
							}
							break;
						case 4:
							itemTypeText = getString(R.string.voice_navi_information_reg_type_record);
							break;
						case 5:
							itemTypeText = getString(R.string.voice_navi_information_reg_type_book_page);
							break;
						case 6:
							itemTypeText = getString(R.string.voice_navi_information_reg_type_part);
							break;
						case 7:
							if(regulationTypeCode == 1) {
								itemTypeText = getString(R.string.voice_navi_information_reg_type_Immediately);
							} else if(regulationTypeCode == 2) {
								itemTypeText = getString(R.string.voice_navi_information_reg_slow_driving);
							} else {
								if(regulationTypeCode == 15) {
									itemTypeText = getString(R.string.voice_navi_information_reg_type_avoid_route);
								} else {
									itemTypeText = getString(R.string.voice_navi_information_reg_type_reg_exc);
								}
							}
							break;
						default:
							itemTypeText = getString(R.string.voice_navi_information_reg_type_reg_exc);
					}

					String typeLevelText = null;
					// causeCode, with causeDetailCode when causeCode is 0, picks an optional level
					// phrase. For cause 0, details 0–18 and 50–71 have phrases, and all other
					// details leave it null.
					switch(regulationCauseCode) {
						case 0:
							switch(regulationTypeLevel) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
								case 18:
									typeLevelText = getString(R.string.voice_time_schedule);
									break;
								default:
									switch(regulationTypeLevel) {
										case 50:
										case 51:
										case 52:
										case 53:
										case 54:
										case 55:
										case 56:
										case 57:
										case 58:
										case 59:
										case 60:
										case 61:
										case 62:
										case 63:
										case 64:
										case 65:
										case 66:
										case 67:
										case 68:
										case 69:
										case 70:
										case 71:
											typeLevelText = getString(R.string.voice_navi_information_reg_temporal_stop);
											break;
										default:
											break;
									}
								break;
							}
							break;
						case 1:
							typeLevelText = getString(R.string.voice_time_schedule);
							break;
						case 2:
							typeLevelText = getString(R.string.voice_temporal_stop);
							break;
						case 3:
						case 4:
						case 5:
							typeLevelText = getString(R.string.voice_month_restrict);
							break;
						case 6:
						case 7:
							typeLevelText = getString(R.string.voice_ev_load);
							break;
						case 8:
							typeLevelText = getString(R.string.voice_vehicle_high_load);
							break;
						default:
							break;
					}

					// A positive distance speaks the position, the level when one was found, and
					// the type. Otherwise the regulation is described as current.
					if(distance > 0) {
						String[] timePositions = UiUtils.splitDistance(distance);
						if(TextUtils.isEmpty(typeLevelText)) {
							item.text = getString(R.string.voice_navi_information_reg_no_type_info, timePositions[0] + timePositions[1], itemTypeText);
						} else {
							item.text = getString(R.string.voice_navi_information_reg_detail_info, timePositions[0] + timePositions[1], typeLevelText, itemTypeText);
						}
					} else {
						item.text = getString(R.string.voice_navi_information_reg_now, itemTypeText);
					}

				}
			}

		} else {
			item.text = getString(R.string.voice_navi_information_reg_not);

		}
		item.action = ReplyAction.NONE;

		utterAnswer(mainActivity, item);
		DebugLog.logError("この先の規制情報音声作成 = " + item.text);
	}

	/**
	 * 到着予定時刻または目的地までの距離の音声化用テキストを作成する
	 */
	private void makeNavigateInfo(MainActivity mainActivity, ReplyDetail item) {

		// The query chooses between arrival time and remaining distance. Any other query is
		// answered as not recognized.
		String sourceQuery = item.nluResult.query;
		YNNaviWrapper.GuidanceSnapshot snapshot;
		YNNaviWrapper.GuidePoint2 guidePoint2;

		snapshot = NaviStateHub.getInstance().getRouteResult();
		if(snapshot != null) {
			guidePoint2 = snapshot.currentPoint;

			// Missing time and missing distance together mean there is no route to describe.
			if((guidePoint2.roadInfo.destinationTime <= 0) && (guidePoint2.laneInfo.destinationDistance <= 0)) {
				item.text = getString(R.string.voice_navi_information_not);
			} else {
				if (TextUtils.equals(sourceQuery, "") || TextUtils.equals(sourceQuery, "")) {

					int needTimeSecond = guidePoint2.roadInfo.destinationTime;

					long nowTimeMS = System.currentTimeMillis();
					// Arrival time is now plus destinationTime in seconds, read in the default
					// time zone. For example, 14:50 plus 1800 s gives hour 15 and minute 20.
					long needTimeMS = nowTimeMS + ((long)needTimeSecond * 1000);
					Date date = new Date(needTimeMS);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);// 到着予定時刻
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minutes = calendar.get(Calendar.MINUTE);

					item.text = getString(R.string.voice_drive_info_detail, UiUtils.formatDurationFromSeconds(needTimeSecond), hour, minutes);
				} else if (TextUtils.equals(sourceQuery, "")) {
					item.text = getString(R.string.voice_drive_info_distance, UiUtils.formatDistance(guidePoint2.laneInfo.destinationDistance));
				} else {
					notRecognizeVoice(mainActivity, item, mReplyDetail);
				}
			}
		} else {
			item.text = getString(R.string.voice_navi_information_not);
		}
		item.action = ReplyAction.NONE;

		utterAnswer(mainActivity, item);
		DebugLog.logError("経路の情報音声作成 = " + item.text);
	}

	/**
	 * 次のパーキングエリアの音声化用テキストを作成する
	 */
	private void makeNextPAInfo(MainActivity mainActivity, ReplyDetail item) {

		YNNaviWrapper.GuidanceSnapshot snapshot;
		YNNaviWrapper.HighwayGuideResult highwayGuideResult;
		List<RouteParams> routeGuides;

		snapshot = NaviStateHub.getInstance().getRouteResult();
		if(snapshot != null) {
			highwayGuideResult = snapshot.groups;
			if(highwayGuideResult == null) {
				item.text = getString(R.string.voice_toll_road_info_not);

			} else {
				routeGuides = highwayGuideResult.points;
				String mainInfo = null;
				int areaRoute = 0;
				int totalTime = 0;
				// Route points are summed until the first area point is found. mode adds to the
				// distance and priority adds to the time, for that point included.
				if((routeGuides != null) && (!routeGuides.isEmpty())) {
					for (RouteParams guide : routeGuides) {
						areaRoute += guide.mode;
						totalTime += guide.priority;

						int branchInfo = guide.limit;
						// Limit codes 17, 18 and 19 count as parking-area points, and that point's
						// from field is spoken as the name. For example, points with mode 3000 and
						// 5000 and priority 120 and 200 sum to 8000 and 320.
						if (branchInfo == 17 || branchInfo == 18 || branchInfo == 19) {
							mainInfo = guide.from;
							break;
						}
					}
				}

				// When no point matches, or the list is empty, the "none" phrase is spoken.
				if(TextUtils.isEmpty(mainInfo)) {
					item.text = getString(R.string.voice_pa_info_not_count);
				} else {
					String[] areaRouteStringSlices = UiUtils.splitDistance(areaRoute);
					String[] totalTimeStrings = UiUtils.splitTime(totalTime);

					item.text = getString(R.string.voice_toll_road_info_detail, areaRouteStringSlices[0] + areaRouteStringSlices[1], mainInfo, totalTimeStrings[0] + totalTimeStrings[1] + totalTimeStrings[2]);
				}
			}
		} else {
			item.text = getString(R.string.voice_navi_information_not);
		}
		item.action = ReplyAction.NONE;

		utterAnswer(mainActivity, item);
		DebugLog.logError("次のパーキングエリア音声作成 = " + item.text);
	}

	/**
	 * 次のサービスエリアの音声化用テキストを作成する
	 */
	private void makeNextSAInfo(MainActivity mainActivity, ReplyDetail item) {

		YNNaviWrapper.GuidanceSnapshot snapshot;
		YNNaviWrapper.HighwayGuideResult highwayGuideResult;
		List<RouteParams> routeGuides;

		snapshot = NaviStateHub.getInstance().getRouteResult();
		if(snapshot == null) {
			item.text = getString(R.string.voice_navi_information_not);

		} else {
			highwayGuideResult = snapshot.groups;
			if(highwayGuideResult == null) {
				item.text = getString(R.string.voice_toll_road_info_not);

			} else {
				routeGuides = highwayGuideResult.points;
				String mainInfo = null;
				int areaRoute = 0;
				int totalTime = 0;
				if((routeGuides != null) && (!routeGuides.isEmpty())) {
					for(RouteParams guide : routeGuides) {
						areaRoute += guide.mode;
						totalTime += guide.priority;

						int branchInfo = guide.limit;
						// Same summing as makeNextPAInfo, but only limit 18 counts as a service
						// area.
						if(branchInfo == 18) {
							mainInfo = guide.from;
							break;
						}
					}
				}

				if(TextUtils.isEmpty(mainInfo)) {
					item.text = getString(R.string.voice_sa_info_not_count);

				} else {
					String[] areaRouteStringSlices = UiUtils.splitDistance(areaRoute);
					String[] totalTimeStrings = UiUtils.splitTime(totalTime);

					item.text = getString(R.string.voice_toll_road_info_detail, areaRouteStringSlices[0] + areaRouteStringSlices[1], mainInfo, totalTimeStrings[0] + totalTimeStrings[1] + totalTimeStrings[2]);
				}
			}
		}
		item.action = ReplyAction.NONE;

		utterAnswer(mainActivity, item);
		DebugLog.logError("次のサービスエリア音声作成 = " + item.text);
	}

	/**
	 * 認識できなかった旨の返答を作成する
	 */
	private void notRecognizeVoice(MainActivity mainActivity, ReplyDetail item, ReplyDetail replyDetail) {
		// The default reply quotes what was heard. replyDetail is the previous reply, whose
		// pending action decides whether the session continues.
		item.text = getString(R.string.voice_error, item.nluResult.sourceQuery);

		// An open step becomes its *_ERROR form, which reopens recognition after speaking. With
		// NONE, ERROR also relistens once.
		if(replyDetail.action == ReplyAction.NONE) {
			item.action = ReplyAction.ERROR;
		} else if(replyDetail.action == ReplyAction.SEARCH_ROUTE) {
			item.action = ReplyAction.SEARCH_ROUTE_ERROR;
		} else if(replyDetail.action == ReplyAction.SEARCH_TRANSIT_ROUTE) {
			item.action = ReplyAction.SEARCH_TRANSIT_ROUTE_ERROR;
		} else if(replyDetail.action == ReplyAction.SEARCH_TRANSIT_ON_ROUTE) {
			item.action = ReplyAction.SEARCH_TRANSIT_ON_ROUTE_ERROR;
		} else if(replyDetail.action == ReplyAction.START_NAVIGATE) {
			item.action = ReplyAction.START_NAVIGATE_ERROR;
		} else {
			// Already-failed steps and every other action get the search-error phrase with NONE,
			// which ends the session. For example, START_NAVIGATE fails to START_NAVIGATE_ERROR,
			// and a second miss ends the dialogue.
			item.text = getString(R.string.voice_search_error, item.nluResult.sourceQuery);
			item.action = ReplyAction.NONE;
		}

		// During route selection this overrides the choice above, so a session never ends on a
		// miss while a tab is chosen.
		if(mConditionTab != null) {
			// ルート選択中は案内開始の確認を続ける
			item.text = getString(R.string.voice_error, item.nluResult.sourceQuery);
			item.action = ReplyAction.START_NAVIGATE_ERROR;
		}

		utterAnswer(mainActivity, item);
		DebugLog.logError("音声認識できず = " + item.text);
	}

	/**
	 * 自然言語理解の結果をトースト表示用テキストにする
	 */
	private String makeToastText(MainActivity mainActivity, ReplyDetail item) {
		// Builds the debug toast: the current date and time, the heard text and the reply, then
		// every non-empty NLU field.
		StringBuilder builder = new StringBuilder();
		long currentTimeMillis = System.currentTimeMillis();
		builder.append(DateUtils.formatDateTime(mainActivity.getApplicationContext(), currentTimeMillis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		builder.append("");
		builder.append(item.nluResult.sourceQuery);
		builder.append("");
		builder.append(item.text);
		if(!TextUtils.isEmpty(item.nluResult.method)) {
			builder.append("\nドメイン大分類<METHOD> = ");
			builder.append(item.nluResult.method);
		}
		if(!TextUtils.isEmpty(item.nluResult.methodSubcat)) {
			builder.append("\nドメイン小分類<PARAM_METHOD_SUBCAT> = ");
			builder.append(item.nluResult.methodSubcat);
		}
		if(!TextUtils.isEmpty(item.nluResult.methodEx)) {
			builder.append("\nエキストラドメイン<METHOD_EX> = ");
			builder.append(item.nluResult.methodEx);
		}
		if(!TextUtils.isEmpty(item.nluResult.query)) {
			builder.append("\n検索語<PARAM_QUERY> = ");
			builder.append(item.nluResult.query);
		}
		if(!TextUtils.isEmpty(item.nluResult.to)) {
			builder.append("\n行き先<PARAM_TO> = ");
			builder.append(item.nluResult.to);
		}
		if(!TextUtils.isEmpty(item.nluResult.priority)) {
			builder.append("\n優先ルート<PARAM_PRIORITY> = ");
			builder.append(item.nluResult.priority);
		}
		if(!TextUtils.isEmpty(item.nluResult.intent)) {
			builder.append("\n返答<PARAM_INTENT> = ");
			builder.append(item.nluResult.intent);
		}
		if(!TextUtils.isEmpty(item.nluResult.onOff)) {
			builder.append("");
			builder.append(item.nluResult.onOff);
		}
		if(!TextUtils.isEmpty(item.nluResult.interval)) {
			builder.append("\n移動の大きさ<PARAM_INTERVAL> = ");
			builder.append(item.nluResult.interval);
		}
		if(!TextUtils.isEmpty(item.nluResult.text)) {
			builder.append("");
			builder.append(item.nluResult.text);
		}
		if(!TextUtils.isEmpty(item.nluResult.compass)) {
			builder.append("");
			builder.append(item.nluResult.compass);
		}
		// UID and INFO_PATHASH are always appended, even when they are null.
		return builder.append("\nUID = ").append(item.nluResult.uid).append("\nINFO_PATHASH = ").append(item.nluResult.infoPathash).toString();
	}

	/**
	 * ルートに最も近い検索結果を求める
	 */
	private SearchedData searchPointOnRoute(List<SearchedData> list) {
		// Uses the guide points of the first route only. With fewer than two points there are no
		// segments, and the first result is returned.
		List routeDataItems = NaviStateHub.getInstance().getRoutes();
		YNNaviWrapper.RouteData routeData;
		YNNaviWrapper.Coordinate naviCoordinate;

		if((routeDataItems == null) || (routeDataItems.isEmpty())) {
			routeData = null;
		} else {
			routeData = (YNNaviWrapper.RouteData) routeDataItems.get(0);
		}

		List<YNNaviWrapper.GuidePoint> guidePoints;
		if(routeData == null) {
			guidePoints = null;
		} else {
			guidePoints = routeData.guidePoints;
		}

		SearchedData bestSearchedModel = list.get(0);
		// -1.0 marks that no distance has been measured yet.
		double bestDistance = -1.0;

		int size;
		if(guidePoints == null) {
			size = 0;
		} else {
			size = guidePoints.size();
		}

		double ax;
		double ay;
		double bx;
		double by;

		// Each pair of consecutive guide points forms one segment, and every result is measured
		// against every segment.
		for(int i = 1; i < size; i++) {
			naviCoordinate = guidePoints.get(i - 1).coordinate;
			ax = naviCoordinate.latitude;
			// Latitude is used as x and longitude as y, so distances are compared in raw degrees.
			ay = naviCoordinate.longitude;

			naviCoordinate = guidePoints.get(i).coordinate;
			bx = naviCoordinate.latitude;
			by = naviCoordinate.longitude;

			for(SearchedData searchModel : list) {
				LatLng location = searchModel.getLocation();

				double distance = pointSegmentDistance(ax, ay, bx, by, location.latitude, location.longitude);

				// Only a strictly smaller distance replaces the best, so on a tie the earlier
				// segment and earlier result are kept.
				if((bestDistance == -1.0) || (bestDistance > distance)) {
					bestDistance = distance;
					bestSearchedModel = searchModel;
				}
			}
		}

		return bestSearchedModel;
	}

	/**
	 * 経路全体を表示する
	 */
	private void showRoute(MainActivity mainActivity, ReplyDetail item) {
		// Shows the whole-route confirmation screen and ends the session.
		mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE);

		item.text = getString(R.string.voice_show_route);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("経路全体を表示");
	}

	/**
	 * 現在地の地図を表示する
	 */
	private void showCurrentMap(MainActivity mainActivity, ReplyDetail item) {
		// While navigating the current-position view is the guidance screen, otherwise it is the
		// normal driving screen.
		if(mainActivity.isNavigating()) {
			mainActivity.changeFragment(mainActivity.getNaviFragmentType());
		} else {
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
		}

		item.text = getString(R.string.voice_map_show_now);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("現在地を表示");
	}

	/**
	 * 目的地の地図を表示する
	 */
	private void showDestinationMap(MainActivity mainActivity, ReplyDetail item) {

		// Only one fixed query value is handled. Without a destination the user is asked to search
		// for one.
		if(TextUtils.equals(item.nluResult.query, "")) {
			LocationModel destModel = mainActivity.getDestination();
			if(destModel == null) {
				item.text = getString(R.string.voice_destination_search);
				item.action = ReplyAction.NONE;
			} else {
				mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_CONFIRM_ROUTE);

				// The map is centered on the destination's guide point at zoom level 14.
				MapFacade.showLocationZoom(destModel.getGuidePoint().getLocation(), 14);
				item.text = getString(R.string.voice_dest_info);
				item.action = ReplyAction.NONE;
			}
			utterAnswer(mainActivity, item);
			DebugLog.logError("目的地の地図を表示");
		} else {
			notRecognizeVoice(mainActivity, item, mReplyDetail);
		}
	}

	/**
	 * 音声操作モードをOFFにする
	 */
	private void finishVoiceOperationMode(MainActivity mainActivity, ReplyDetail item) {
		if(mSharedPreferences != null) {
			// This write fires onSharedPreferenceChanged, which stops wake-up listening.
			mSharedPreferences.edit().putBoolean("VoiceOperationMode", false).apply();
		}

		item.text = getString(R.string.setting_voice_operation_switch_text);
		// MODE_OFF makes onUtteranceFinish end the session without restarting wake-up.
		item.action = ReplyAction.MODE_OFF;
		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * ルート設定を中止する
	 */
	private void stopNavigationSetting(MainActivity mainActivity, ReplyDetail item) {
		// Any route being set up is discarded, and the reply ends the session.
		mainActivity.stopNavi();

		item.text = getString(R.string.voice_home_return);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * 音量を下げる
	 */
	private void adjustVolumeDown(MainActivity mainActivity, ReplyDetail item) {

		AudioManager audioManager;
		audioManager = (AudioManager)mainActivity.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null) {
			final int downVolume = 2;
			// The music stream is lowered by 2 steps, for example from 7 to 5. FLAG_SHOW_UI shows
			// the system volume panel.
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-downVolume, AudioManager.FLAG_SHOW_UI);
		}

		item.text = getString(R.string.voice_volume_down);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError( "");
	}

	/**
	 * 音量を上げる
	 */
	private void adjustVolumeUp(MainActivity mainActivity, ReplyDetail item) {

		AudioManager audioManager;
		audioManager = (AudioManager)mainActivity.getSystemService(Context.AUDIO_SERVICE);
		if(audioManager != null) {
			final int upVolume = 2;
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// The music stream is raised by 2 steps, for example from 5 to 7.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume+upVolume, AudioManager.FLAG_SHOW_UI);
		}

		item.text = getString(R.string.voice_volume_up);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError( "");
	}

	/**
	 * Set from outside the fragment. finishVoiceOperation resets it to false.
	 */
	public void setIs50over(boolean is50over) {
		mIs50over = is50over;
	}

	/**
	 * 音声操作で使う検索結果を設定する
	 */
	public void setVoiceOperationSearchedDataList(List<SearchedData> voiceOperationSearchedDataList) {
		// The list is kept by reference and cleared at the end of the session.
		mVoiceOperationSearchedDataList = voiceOperationSearchedDataList;
	}

	/**
	 * 設定画面の音声操作、SharedPreferencesの変更を検知して、音声起動させるか切り替える
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the mode key matters. Turning it on starts wake-up listening, subject to the checks
		// in startWakeUp.
		if(TextUtils.equals(key, "VoiceOperationMode")) {
			boolean mode = sharedPreferences.getBoolean("VoiceOperationMode", false);
			if (mode) {
				startWakeUp();
			} else {
				stopWakeUp();
			}
			DebugLog.logError("VoiceOperationMode変更 = " + mode);
		}
	}

	/**
	 * Starts listening for the wake word, but only while resumed, with the mode preference on and
	 * microphone permission granted. mSharedPreferences must already be set.
	 */
	public void startWakeUp() {

		if(!isResumed()) {
			return;
		}

		if(!mSharedPreferences.getBoolean("VoiceOperationMode", false)) {
			return;
		}

		final FragmentActivity activity = getActivity();
		// Without permission, a rationale case shows the explanation dialog and switches the mode
		// off, so the user must turn it on again. Otherwise permission is requested with code 1,
		// and the answer comes back in onRequestPermissionsResult.
		if(activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
				// 過去に一度拒否された場合は説明表示
				VoiceOperationPermissionDialogFragment.showDialog(activity);

				stopWakeUp();

				if (mSharedPreferences != null) {
					mSharedPreferences.edit().putBoolean("VoiceOperationMode", false).apply();
				}
			} else {
				// 権限なしの場合はリクエスト
				requestPermissions(
						new String[] { Manifest.permission.RECORD_AUDIO },
						1
				);
			}
			DebugLog.logError("マイク許可の処理");
		} else {
			// With permission granted, the controller starts listening when it exists.
			if(mVoiceScreenWakeUp != null) {
				mVoiceScreenWakeUp.start();
			}
		}
	}

	/**
	 * stop is called only while the controller is actually listening.
	 */
	public void stopWakeUp() {
		if((mVoiceScreenWakeUp != null) && (mVoiceScreenWakeUp.isListening())) {
			mVoiceScreenWakeUp.stop();
			DebugLog.logError("");
		}
	}

	@Override
	public void onWakeUpError() {
		DebugLog.logError("WakeUpの通知イベント = onWakeUpError()");
	}

	@Override
	public void onWakeUpPause() {
		DebugLog.logError("WakeUpの通知イベント = onWakeUpPause()");
	}

	@Override
	public void onWakeUpResult(WakeUpResult wakeUpResult) {
		DebugLog.logError("WakeUpの通知イベント = onWakeUpResult(wakeUpResult: " + wakeUpResult.toString() + ")");

		// Each wake-up is logged as a "vsearch" start event.
		if (mBeaconer != null) {
			HashMap<String, String> b = new HashMap<>(1);
			b.put("act_id", "start");
			mBeaconer.sendEvent("vsearch", b);
		}

		MainActivity mainActivity = getMainActivity();
		if((mVoiceScreen != null) && (mVoiceScreenWakeUp != null) && (mainActivity != null)) {
			// The plain app id is restored here, because startRecognize may have left the
			// ".confirm" id in place.
			mVoiceScreen.setCredentials("YOUR_VUI_APP_ID", mVersionName);
			mVoiceScreenWakeUp.setAppId("YOUR_VUI_APP_ID", mVersionName);
			// When the route select tab is on screen, the keyword-select hint is shown instead of
			// the general one.
			if(isSelectingRoute()) {
				mVoiceScreen.getConfig().setHintRes(R.string.voice_head_line_for_keyword_select);
			} else {
				mVoiceScreen.getConfig().setHintRes(R.string.voice_head_line_no_review);
			}
			mVoiceScreen.getConfig().setLayoutParams(VoiceWindowParams.createVoiceWindowParams(mainActivity));
		}
		// A new session begins even when the voice screen is missing. It starts with a blank reply
		// and guidance voice muted.
		startVoiceOperation();
		DebugLog.logError("" + wakeUpResult.getText());
	}

	@Override
	public void onWakeUpResume() {
		DebugLog.logError("WakeUpの通知イベント = onWakeUpResume()");
	}

	@Override
	public void onWakeUpStart() {
		DebugLog.logError("WakeUpの通知イベント = onWakeUpStart()");
	}

	@Override
	public void onWakeUpStop() {
		DebugLog.logError("WakeUpの通知イベント = onWakeUpStop()");
	}

	private void switchMapDimension2DMode(MainActivity mainActivity, ReplyDetail item) {
		MapFacade.setTwoDimensions();
		// Notifying MapStateHub lets its listeners pick up the changed map mode. The 3D handler
		// does the same.
		MapStateHub.getInstance().notifyChanged();

		item.text = getString(R.string.switch_map_dimension_2d_mode_voice);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	private void switchMapDimension3DMode(MainActivity mainActivity, ReplyDetail item) {
		MapFacade.setThreeDimensions();
		MapStateHub.getInstance().notifyChanged();

		item.text = getString(R.string.switch_map_dimension_3d_mode_voice);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("");
	}

	/**
	 * The two named compass values set their modes directly, and any other value toggles the
	 * current mode.
	 */
	private void switchMapCompass(MainActivity mainActivity, ReplyDetail item) {

		String compass = item.nluResult.compass;
		if(TextUtils.equals(compass, "ヘディングアップ")) {
			MapFacade.resetAzimuthToHeading();
		} else if(TextUtils.equals(compass, "ノースアップ")) {
			MapFacade.resetAzimuthToNorth();
		} else {
			MapFacade.toggleAzimuthMode();
		}
		// The reply names heading-up when that mode is now active or was explicitly asked for, and
		// north-up otherwise.
		if(MapFacade.getMapAzimuthMode() == MapAzimuthMode.HEADING_UP || TextUtils.equals(compass, "ヘディングアップ")) {
			item.text = getString(R.string.switch_map_compass_hdup);

		} else {
			item.text = getString(R.string.switch_map_compass_no);

		}

		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("地図の向きを変更");
	}

	/**
	 * Switches to the read-map screen for the current navigation state, then pans the map in
	 * repeated steps.
	 */
	private void moveMap(MainActivity mainActivity, ReplyDetail item) {
		if(mainActivity.isNavigating()) {
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_READ_MAP);
		} else {
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
		}
		// The interval field picks 5 or 15 extra steps, and any other value gives 10.
		int moveInterval;
		String intervalSrc = item.nluResult.interval;
		if(TextUtils.equals(intervalSrc, "")) {
			moveInterval = 5;
		} else if(TextUtils.equals(intervalSrc, "")) {
			moveInterval = 15;
		} else {
			moveInterval = 10;
		}

		final int timerCount = moveInterval;

		String moveText = item.nluResult.query;
		final Handler h = new Handler();
		// Each run moves the map one step in the direction given by the query, and runs continue
		// every 100 ms.
		final Runnable timerTaskRunnable = new Runnable() {
			private int timer = 0;

			@Override
			public void run() {
				if(TextUtils.equals(moveText, "")) {
					MapFacade.moveOnetimeUp();
				} else if(TextUtils.equals(moveText, "")) {
					MapFacade.moveOnetimeDown();
				} else if(TextUtils.equals(moveText, "")) {
					MapFacade.moveOnetimeRight();
				} else if(TextUtils.equals(moveText, "")) {
					MapFacade.moveOnetimeLeft();
				}
				// Removing pending posts of this runnable first keeps at most one repeat queued.
				h.removeCallbacks(this);

				// The post-increment test runs timerCount plus one moves. For example, an interval
				// of 10 gives 11 moves over about one second.
				if(timer++ < timerCount) {
					int nextDelay = 100;
					h.postDelayed(this, nextDelay);
				}
			}
		};
		h.post(timerTaskRunnable);
		item.text = getString(R.string.voice_map_move, intervalSrc, moveText);

		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("" + item.text);
	}

	/**
	 * The pending SEARCH_DESTINATION_HISTORY makes onRecognize match the next utterance against
	 * history names instead of sending it to NLU.
	 */
	private void searchDestinationHistory(MainActivity mainActivity, ReplyDetail item) {
		item.text = getString(R.string.voice_incidental_voice_input);
		item.action = ReplyAction.SEARCH_DESTINATION_HISTORY;
		utterAnswer(mainActivity, item);
		DebugLog.logError("目的地履歴検索開始 = " + item.text);
	}

	private void searchKeep(MainActivity mainActivity, ReplyDetail item) {
		// Saved-spot search needs the TvcManager state. SEARCH_KEEP sends the next utterance to
		// SearchKeepTask.
		if(TvcManager.getInstance().getState().isAvailable()) {
			item.text = getString(R.string.voice_incidental_voice_input);
			item.action = ReplyAction.SEARCH_KEEP;
		} else {
			item.text = getString(R.string.voice_incidental_voice_not);
			item.action = ReplyAction.NONE;
		}
		utterAnswer(mainActivity, item);
		DebugLog.logError("登録スポット検索開始 = " + item.text);
	}

	private void searchLocation(MainActivity mainActivity, ReplyDetail item) {

		String strings = item.nluResult.query;
		// Status code 1 refuses both facility searches with an error phrase. Plain place searches
		// do not check it.
		int naviStatus = NaviStateHub.getInstance().getNaviStatusCode();
		// The zoom level is saved so backVoiceNavigate can restore it after the search.
		mOldZoomLevel = MapFacade.getOldZoomLevel();

		if(TextUtils.equals(item.nluResult.methodSubcat, "FACILITIES")) {
			if(naviStatus == 1) {
				item.text = getString(R.string.voice_err_cannot_operation_at_ent);
				item.action = ReplyAction.NONE;
			} else {
				mainActivity.setSearchCondition(new SearchCondition(strings));
				mainActivity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);

				// While navigating a found place becomes a waypoint, otherwise a destination. The
				// pending action tells startAnswerAction which to do on "yes".
				if(mainActivity.isNavigating()) {
					item.text = getString(R.string.voice_navi_search, strings);
					item.action = ReplyAction.SEARCH_TRANSIT_ROUTE;

				} else {
					item.text = getString(R.string.voice_search_nonavi, strings);
					item.action = ReplyAction.SEARCH_ROUTE;

				}

			}
		} else if(TextUtils.equals(item.nluResult.methodSubcat, "FACILITIES_ROUTE")) {
			if(naviStatus == 1) {
				item.text = getString(R.string.voice_err_cannot_operation_at_ent);
				item.action = ReplyAction.NONE;
			} else {
				mainActivity.setSearchCondition(new SearchCondition(strings));
				mainActivity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);

				if(mainActivity.isNavigating()) {
					item.text = getString(R.string.voice_navi_search_drive_on, strings);
					item.action = ReplyAction.SEARCH_TRANSIT_ON_ROUTE;

				} else {
					item.text = getString(R.string.voice_search_nonavi, strings);
					item.action = ReplyAction.SEARCH_ROUTE;

				}

			}
		} else {
			// Any subcategory other than the two facility ones is treated as a plain place search.
			mainActivity.setSearchCondition(new SearchCondition(strings));
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.LOCATION_SEARCH);

			if(mainActivity.isNavigating()) {
				item.text = getString(R.string.voice_navi_search_place, strings);
				item.action = ReplyAction.SEARCH_TRANSIT_ROUTE;

			} else {
				item.text = getString(R.string.voice_search_nonavi_place, strings);
				item.action = ReplyAction.SEARCH_ROUTE;

			}
		}

		// The keyword select view is given a suggestion whose name and note are both the query.
		// This runs even when the search was refused.
		SuggestItem shellModel = new SuggestItem();
		shellModel.name = strings;
		shellModel.note = strings;
		mainActivity.showKeywordSelect(shellModel);
		utterAnswer(mainActivity, item);
		DebugLog.logError("目的地を検索 = " + item.text);
	}

	/**
	 * Looks up the address of the present location asynchronously, and onSearchLocationResult
	 * speaks it.
	 */
	private void searchAddress(MainActivity mainActivity, ReplyDetail item) {
		SearchCondition condition = new SearchCondition(MapFacade.getPresentLatLng());
		SearchLocationTask.startSearch(mainActivity, this, condition, "");

		mReplyDetail.nluResult = item.nluResult;
		// NONE routes the result to the address branch of onSearchLocationResult, which then ends
		// the session.
		mReplyDetail.action = ReplyAction.NONE;
		DebugLog.logError("" + item.text);
	}

	private void showRoadWayWebView(MainActivity mainActivity, ReplyDetail item) {
		LatLng currentLatLng = MapFacade.getCenterLatLng();
		Uri.Builder builder = Uri.parse("").buildUpon();
		// The map center is appended as a latlon parameter. For example, latitude 35.5 and
		// longitude 139.25 become "35.5,139.25".
		builder.appendQueryParameter(
				"latlon",
				String.valueOf(currentLatLng.latitude) + "," + String.valueOf(currentLatLng.longitude)
		);
		mainActivity.openUrl(builder.toString());

		item.text = getString(R.string.voice_map_road_information);
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("道路交通情報");
	}

	private void showBrandIcon(MainActivity mainActivity, ReplyDetail item, ReplyDetail replyDetail) {
		String sourceQuery = item.nluResult.query;
		String onOff = item.nluResult.onOff;
		BrandIconRepository brandIconRepository = BrandIconRepository.getInstance(mainActivity.getAssets());

		// The activity's icon list is first loaded or refreshed from the repository when its size
		// differs.
		if(mainActivity.getBrandIconCount() == 0) {
			mainActivity.setBrandIcons(brandIconRepository.getAllIconItems());
		} else {
			List<BrandIcon> iconItems = brandIconRepository.getAllIconItems();
			if(mainActivity.getBrandIconCount() != iconItems.size()) {
				BrandIconRepository repository = BrandIconRepository.getInstance(getActivity().getAssets());
				mainActivity.updateBrandIcons(repository.getAllIconItems());
			}
		}

		List<BrandCategory> brandCategoryList;
		brandCategoryList = brandIconRepository.getAllGroups();// 大カテゴリ一覧を取得
		List<BrandIcon> iconItemList = new ArrayList<>();
		String brandCategory = null;
		// Collects every icon of every category. A category whose name equals the query supplies
		// its code, and a later match overwrites an earlier one.
		for(BrandCategory category : brandCategoryList) {
			iconItemList.addAll(category.getChildren());
			if(TextUtils.equals(category.getName(), sourceQuery)) {
				brandCategory = category.getCode();
			}
		}

		List<BrandIcon> halfList = new ArrayList<>();
		String sourceProcessed;
		// Icons whose reading equals the query are collected as well, but they are used only when
		// no category matched.
		for(BrandIcon child : iconItemList) {
			sourceProcessed = child.getReading();
			if(TextUtils.equals(sourceProcessed, sourceQuery)) {
				halfList.add(child);
			}
		}

		List<Long> nonCodeList = new ArrayList<>();
		List<Long> offCodeList = new ArrayList<>();
		List<Long> onCodeList = new ArrayList<>();
		// Without a category match, the matching icons are used. With no match at all, the reply
		// is not recognized.
		if(TextUtils.isEmpty(brandCategory)) {
			if(!halfList.isEmpty()) {
				long id;
				for(BrandIcon icon : halfList) {
					sourceProcessed = onOff;
					if(TextUtils.equals(sourceProcessed, "")) {
						icon.setChecked(true);
						icon.setHidden(false);
						id = Long.parseLong(icon.getCode());
						nonCodeList.add(id);
					} else if(TextUtils.equals(sourceProcessed, "off")) {
						icon.setChecked(false);
						icon.setHidden(true);
						id = Long.parseLong(icon.getCode());
						offCodeList.add(id);
					} else {
						icon.setChecked(false);
						icon.setHidden(false);
						id = Long.parseLong(icon.getCode());
						onCodeList.add(id);
					}
				}

				// Each icon is sorted into one list by the onOff value: "off" hides it, one fixed
				// value checks it, and any other value leaves it visible and unchecked. Icon codes
				// must parse as long values.
				mainActivity.setMapIcons(nonCodeList, onCodeList, offCodeList);
				Handler post;
				post = new Handler();
				// The map then zooms in one step every 500 ms until the old zoom level reaches 18.
				post.post(new Runnable() {
					@Override
					public void run() {
						post.removeCallbacks(this);
						if(MapFacade.getOldZoomLevel() < 18) {
							MapFacade.zoomIn();
							post.postDelayed(this, 500);
						}
					}
				});

				item.text = getString(R.string.voice_map_icon_set, sourceQuery, getString(TextUtils.equals(onOff, "") ? R.string.voice_map_icon_off : R.string.voice_map_icon_on));
				item.action = ReplyAction.NONE;
				utterAnswer(mainActivity, item);
				DebugLog.logError("地図アイコン表示" + item.text);
			} else {
				notRecognizeVoice(mainActivity, item, replyDetail);
			}
			return;
		}
		// When a category matched, every icon in that category is switched the same way as above.
		long id;
		for(BrandIcon icon : brandIconRepository.getIconItems(brandCategory)) {
			sourceProcessed = onOff;
			if(TextUtils.equals(sourceProcessed, "")) {
				icon.setChecked(true);
				icon.setHidden(false);
				id = Long.parseLong(icon.getCode());
				nonCodeList.add(id);
			} else if(TextUtils.equals(sourceProcessed, "off")) {
				icon.setChecked(false);
				icon.setHidden(true);
				id = Long.parseLong(icon.getCode());
				offCodeList.add(id);
			} else {
				icon.setChecked(false);
				icon.setHidden(false);
				id = Long.parseLong(icon.getCode());
				onCodeList.add(id);
			}
		}

		mainActivity.setMapIcons(nonCodeList, onCodeList, offCodeList);

		Handler post;
		post = new Handler();
		post.post(new Runnable() {
			@Override
			public void run() {
				post.removeCallbacks(this);
				if(MapFacade.getOldZoomLevel() < 18) {
					MapFacade.zoomIn();
					post.postDelayed(this, 500);
				}
			}
		});

		item.text = getString(R.string.voice_map_icon_set, sourceQuery, getString(TextUtils.equals(onOff, "") ? R.string.voice_map_icon_off : R.string.voice_map_icon_on));
		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("地図アイコン表示" + item.text);
	}

	/**
	 * Switching works only on the two toll-road screens, and the query picks which of the two to
	 * show. Anything else speaks the switch-error phrase.
	 */
	private void switchNavigateTollRoad(MainActivity mainActivity, ReplyDetail item) {
		boolean isTollRoadPage = false;
		String currentPage = item.nluResult.query;
		UIFragmentManager.UIFragmentType fragmentType = mainActivity.getCurrentFragmentType();
		if(fragmentType.equals(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD) || fragmentType.equals(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER)) {
			isTollRoadPage = true;
		}

		if(TextUtils.equals(currentPage, "") && isTollRoadPage) {
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD_ON_SKEWER);

			item.text = getString(R.string.voice_toll_road_text);
		} else if(TextUtils.equals(currentPage, "") && isTollRoadPage){
			mainActivity.changeFragment(UIFragmentManager.UIFragmentType.NAVI_TOLL_ROAD);

			item.text = getString(R.string.voice_toll_road_map);
		} else {
			item.text = getString(R.string.voice_toll_road_switch_error);
		}

		item.action = ReplyAction.NONE;
		utterAnswer(mainActivity, item);
		DebugLog.logError("有料道路の地図表示と串表示の切り替え" + item.text);
	}

	private void switchRoute(MainActivity mainActivity, ReplyDetail item) {

		// Works only while the route select tab is on screen. Otherwise the session is simply
		// cancelled.
		if(isSelectingRoute()) {
			String priority = item.nluResult.priority;
			if(mConditionTab == null) {
				mConditionTab = ConditionTab.RECOMMEND;
			}
			// Listening is stopped before the tab changes. The priority picks the previous or next
			// tab, and any other value picks RECOMMEND.
			mVoiceScreen.stop();
			if(priority.equals("")) {
				mConditionTab = ConditionTab.switchPreviousTab(mainActivity);
			} else if(priority.equals("")) {
				mConditionTab = ConditionTab.switchNextTab(mainActivity);
			} else {
				mConditionTab = ConditionTab.RECOMMEND;
			}
			mainActivity.selectRouteTab(mConditionTab);

			// No reply is spoken here. The pending START_NAVIGATE_ERROR gives the keyword-select
			// hint, and a later "yes" starts navigation with the chosen tab.
			mReplyDetail.action = ReplyAction.START_NAVIGATE_ERROR;

			// Listening restarts one second later on the main looper.
			new Handler(Looper.getMainLooper()).postDelayed(() -> startRecognize(mReplyDetail), 1000L);
		} else {
			cancelVoiceOperation();

		}
	}

	/**
	 * Route selection counts as in progress whenever the route select tab view can be found in the
	 * activity.
	 */
	private boolean isSelectingRoute() {
		return getMainActivity().findViewById(R.id.route_select_tab) != null;
	}
}
