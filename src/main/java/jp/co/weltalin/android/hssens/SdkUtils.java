/*
 * Static helpers shared across the SDK. They cover logging gated by the core's console-log flag,
 * stack-trace capture with error events sent through the smart sensor, joining and splitting
 * strings, comparing package signatures, and looking up the user agent, access token and tracking
 * cookie. Two process-wide caches fill lazily. getUserAgent builds userAgent once, borrowing the
 * main thread to read it from a WebView. initTelvevel loads telvevel by reflection from whichever
 * request class the class loader can find. Several helpers catch their own exceptions and return
 * an empty or false result instead of throwing.
 */
package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.yconnect.AppLoginExplicit;

/**
 * 各種共通処理
 */
class SdkUtils {

    /**
     * Both caches live for the process once set: getUserAgent fills userAgent, and initTelvevel
     * fills telvevel.
     */
    private static String telvevel;
    private static String userAgent;

    //生成UUIDを返します。
    static String generateUuid() {
        String ret = "";
        try {
            // UUID ver.4(ランダム)の作成。
            ret = UUID.randomUUID().toString();

       } catch (Exception e) {
           // Falls back to the current time in milliseconds, as a decimal string.
           ret = Long.toString(System.currentTimeMillis());
       }

       return ret;
    }

    /**
     * スタックトレース文字列取得
     * @param e 例外のスロー
     * @return スタックトレース文字列
     */
    static String getStackTraceString(Throwable e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returns an empty string instead of throwing, so the logging callers carry on.
			return "";
		}
    }

    /**
     * 文字列結合
     * @param cl 配列
     * @param glue デリミタ
     * @return joinされた文字列
     */
    static String join(Collection<?> cl, char glue) {
        // A null collection yields an empty string.
        if (cl == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder("");

        // objectの分繰り返す
        int i = 0;
        int size = cl.size();
        for(Object oj : cl) {
            sb.append(oj.toString());
            i++;
            // 最後の項目以外は、デリミタを追加する
            if (i < size) {
                sb.append(glue);
            }
        }

        return sb.toString();
    }

    /**
     * byte配列から、Base64エンコード文字列に変換
     * @param data byte配列
     * @return Base64エンコード文字列
     */
    static String toBase64(byte[] data) {
        // A null array gives an empty string without calling the encoder.
        return data == null ? "" : Base64Encoder.encode(data, 2);
    }

    /**
     * 先頭から最大10件の文字列を"|"区切りで結合する。(合計1000文字を超えた時点で打ち切り)
     * @param args 文字列の配列
     * @return 結合された文字列
     */
    static String joinLimited(String[] args) {
        if (args == null) {
            return "";
        }
        
        StringBuilder buf = new StringBuilder();
        int len = 0;
        // Stops after ten entries, or once the running length, counting one per separator, passes
        // 1000. The entry that crosses the limit is kept, so the result can be longer than 1000
        // characters. Every entry, including the last, is followed by "|"; for example, {"a","bc"}
        // gives "a|bc|".
        for (int i = 0; i < 10 && i < args.length; i++) {
            buf.append(args[i]);
            buf.append("|");
            len += args[i].length() + 1;
            if (len > 1000) {
                break;
            } 
        }
        
        return buf.toString();
    }
    
    /**
     * 所定のパッケージと同じSignatureを持つパッケージ一覧を取得します。
     * @param context コンテキスト
     * @return パッケージ一覧
     */
    static List<String> getSameSignaturePackages(Context context) {
        List<String> samePackages = new ArrayList<String>();
        try {
            PackageManager manager = context.getPackageManager();
            // Every installed application is checked, this one included.
            List<ApplicationInfo> packages = manager.getInstalledApplications(PackageManager.GET_META_DATA);
            PackageInfo myPackage = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature of each package is compared, as its character string.
            String mySignature = myPackage.signatures[0].toCharsString();
            for (ApplicationInfo pkg : packages) {
                String packageName = pkg.packageName;
                PackageInfo targetPackage = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                String targetSignature = targetPackage.signatures[0].toCharsString();
                if (mySignature.equals(targetSignature)) {
                    samePackages.add(packageName);
                }
            }
        } catch (Exception e) {
        }
        // Any exception stops the scan and returns the matches found before it.
        return samePackages;
    }

    /**
     * エラーイベントを送信する。
     * @param methodName メソッド名
     * @param throwStr スタックトレース文字列
     * @param smartSensor 送信に使うスマートセンサー
     */
    static void sendErrorEvent(String methodName, String throwStr, HSmartSensor smartSensor) {
    	// スマートセンサーより送信
        if (null != smartSensor) {
	        // putParam drops empty values, so a blank method name or trace is left out of the
	        // event.
	        EventParams errorParams = new EventParams();
	        errorParams.putParam("_err_mtd", methodName);
	        errorParams.putParam("_err_st", throwStr);
	        smartSensor.logEvent("smartsensor_exception", 2080370568L, errorParams);
        }
    }

    /**
     * エラーログをコンソール欄に表示し、エラーイベントを送信する。
     * @param methodName メソッド名
     * @param e 例外
     */
    static void logException(String methodName, Throwable e) {
    	// A null throwable is ignored.
    	if (null != e) {
			
    		try {
			    String throwStr = getStackTraceString(e);
				SdkUtils.logErrorMessage("StackTrace MethodName : " + methodName);
				SdkUtils.logErrorMessage(throwStr);
				
				
				// The trace is split into lines with tabs turned into spaces, and at most ten
				// lines are joined with "|", which keeps the event parameter bounded.
				sendErrorEvent(methodName, SdkUtils.joinLimited(SdkUtils.splitLines(throwStr)), HSmartSensor.getInstance());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }


    /**
     * Smart Sensor SDKの利用方法に関連するログを出力する。
     * @param errCat エラーカテゴリ
     * @param logCat ログカテゴリ
     * @param msg 表示メッセージ
     */
    static void logError(ErrorCategory errCat, LogCategory logCat, String msg) {
    	// Prints only when console logging is on. The line is the error category, the log category
    	// and the message, separated by spaces.
    	if (!HSSensCore.getInstance().isConsoleLog()) {
    		return;
    	}
        Log.e("HSmartSensor", errCat.toString() + " " + logCat.toString() + " " + msg);
    }

	/**
	 * 指定したパッケージが同一Signatureを持つかを返します。
	 * @param context コンテキスト
	 * @param package1 パッケージ１
	 * @param package2 パッケージ２
	 * @return boolean
	 */
	static boolean hasSameSignature(Context context, String package1, String package2) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo1 = manager.getPackageInfo(package1, PackageManager.GET_SIGNATURES);
			PackageInfo packageInfo2 = manager.getPackageInfo(package2, PackageManager.GET_SIGNATURES);
			// Compares each package's first signature. Any lookup failure, such as an unknown
			// package name, returns false.
			String signature1 = packageInfo1.signatures[0].toCharsString();
			String signature2 = packageInfo2.signatures[0].toCharsString();
			return signature1.equals(signature2);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * ユーザーエージェントを生成します。
	 * @return ユーザーエージェント
	 */
	static String buildUserAgent() {
		try {
			// The %s slot receives "release; language-country; model Build/id". For example,
			// release 8.0, locale en_US, model X and ID Y give "Mozilla/5.0 (Linux; U; Android
			// 8.0; en-us; X Build/Y)".
			String base = "Mozilla/5.0 (Linux; U; Android %s)"; 
			StringBuffer buf = new StringBuffer();
			// An empty release string is replaced with "1.0".
			buf.append(Build.VERSION.RELEASE.length() > 0 ? Build.VERSION.RELEASE : "1.0");
			buf.append("; ");
			Locale loc = Locale.getDefault();
			if (loc.getLanguage() != null) {
				buf.append(loc.getLanguage().toLowerCase());
				if (loc.getCountry() != null && loc.getCountry().length() > 0) {
					buf.append("-");
					buf.append(loc.getCountry().toLowerCase());
				}
			} else {
				buf.append("ja-jp");
			}
			if (Build.MODEL.length() > 0) {
				buf.append("; ");
				buf.append(Build.MODEL);
			}
			if (Build.ID.length() > 0) {
				buf.append(" Build/");
				buf.append(Build.ID);
			}
			return String.format(base, buf);
		} catch (Exception ex) {
			SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(ex));
			// Returns an empty string on failure, and getUserAgent still appends its suffixes to
			// it.
			return "";
		}
	}

	/**
	 * nullをはじいて、分割
	 */
	static String[] splitLines(String data) {
		// Null becomes "", which splits into a one-element array holding "".
		String str = data == null ? "" : data;
		
		// タブ→空白変換
		str = str.replaceAll("\t", " ");

		// 行区切り
		return str.split("\n");
		
	}
	
	/**
	 * アクセストークンを取得します。
	 * @return Access Token
	 */
	static String getAccessToken() {
		String ret = "";
		try {
			// Also catches NoClassDefFoundError, so a missing login library yields an empty token
			// instead of crashing.
			ret = AppLoginExplicit.getInstance().getAccessToken(HSSensCore.getInstance().context);
		} catch (NoClassDefFoundError e) {
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 文字列が　null も ""　も含まれないことを返す。 
	 */
	static boolean isNotEmpty(String data) {
		return data != null && !data.equals("");
	}

	/**
	 * Bcookieを含むパラメータを取得します。
	 * @return パラメータ
	 */
	static HashMap<String, String> getTrackingParams() {
		// Retries initTelvevel on every call while the cookie is null. The map holds "B" only if a
		// cookie was obtained, otherwise it is empty.
		HashMap<String, String> hash = new HashMap<String, String>();
		if (telvevel == null) {
			initTelvevel();
		}
		if (telvevel != null) {
			hash.put("B", telvevel);
		}
		return hash;
	}

	/**
	 * コンソールログを出力します。（開発用）
	 * @param msg 表示メッセージ
	 */
	static void logDebug(String msg) {
    	// Prints only when the core's console-log flag is set, the same check logError and
    	// logErrorMessage make.
    	if (!HSSensCore.getInstance().isConsoleLog()) {
    		return;
    	}
		Log.d("HSmartSensor", msg);
	}

	/**
	 * タイムゾーンの時差(時間単位)を文字列で取得します。
	 * @return 時差
	 */
	static String getTimezoneOffset() {
		Date now = new Date();
		// Divides the millisecond offset by 36000 and rounds, giving hundredths of an hour, then
		// divides by 100. For example, +9 hours is 32400000 ms, giving 900 and "9.00"; +5:30 gives
		// "5.50".
		return String.format("%.2f", Math.round(TimeZone.getDefault().getOffset(now.getTime()) / 36000.0) / 100.0);
	}

	/**
	 * エラーログ(標準)を出力する。
	 * @param log ログ文字列
	 */
	static void logErrorMessage(String log) {
    	if (!HSSensCore.getInstance().isConsoleLog()) {
    		return;
    	}
		Log.e("HSmartSensor", log);
	}

	/**
	 *  UserAgentを取得します。  
	 */
	static synchronized String getUserAgent() {
		// The first result is cached together with its suffixes, so later changes to the core's
		// user agent are not picked up.
		if (userAgent == null) {
			// WebViewを使ってでUserAgentを取得します。
			// ※WebViewはメインスレッドで扱う必要があります。
			//   そのため、メインスレッドに処理を依頼し、完了を待ちます。
			final CountDownLatch latch = new CountDownLatch(1);
			// The one-element array lets the posted runnable hand its result back to this thread.
			final String[] webUa = new String[1];
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					try {
						WebView webview = new WebView(HSSensCore.getInstance().context);
						String ua = webview.getSettings().getUserAgentString();
						webview.destroy();
						webUa[0] = ua;
					} catch (Throwable t) {
						try {
							SdkUtils.logErrorMessage(SdkUtils.getStackTraceString(t));
						} finally {
							// On error the latch is counted down here and again below. The second
							// countDown on a count of 1 has no effect.
							latch.countDown();
						}
					}
					latch.countDown();
				}
			});
			// If the wait times out after one second, webUa[0] is still null and the locally built
			// agent is used. Called on the main thread, the posted task cannot run until this
			// method returns, so that fallback is taken.
			try {
				// 1000ミリ秒だけ同期待ちします。
				latch.await(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				SdkUtils.logException("HSSensCommon.getUserAgent(2nd)", e);
			}
			userAgent = webUa[0];
			if (userAgent == null) {
				userAgent = buildUserAgent();
			}
			// Appends the core's extra user agent when one is set, then the SDK name and version.
			// For example, base + " App/2" + " YSmartSensor/" + version.
			userAgent += (isNotEmpty(HSSensCore.getInstance().getUserAgent()) ? " " + HSSensCore.getInstance().getUserAgent() : "");
			userAgent += " YSmartSensor/" + HSmartSensor.getVersion();
		}
		return userAgent;
	}

	/**
	 * アクセストークンを保持しているかを返します。
	 * @return アクセストークンがあればtrue
	 */
	static boolean hasAccessToken() {
		return (isNotEmpty(getAccessToken()));
	}

	/**
	 *  Smart Sensor b cookieを取得します。
	 */
	static void initTelvevel() {
		// Skipped only when both telvevel and userAgent are already set.
		if (telvevel == null || userAgent == null) {
			Method getEiCookieMethod = null;
			Object requestObject = null;
			
			// Classes are loaded by name through reflection, so neither request library is needed
			// at compile time.
			ClassLoader classLoader = HSSensCore.getInstance().context.getClassLoader();
			try {
				Class<?> reqClass = classLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogPvRequest");
				if (reqClass == null) {
					SdkUtils.logErrorMessage("Class CustomLogPvRequest is null");
					return;
				}
				Constructor<?> constructor = reqClass.getConstructor(Context.class);
				requestObject = constructor.newInstance(HSSensCore.getInstance().context);
				getEiCookieMethod = reqClass.getMethod("getEICookie");
			} catch (Exception e) {
				SdkUtils.logDebug(SdkUtils.getStackTraceString(e));
				// YSSensPvRequestでの取得へ
			}
			
			try {
				if (requestObject != null && getEiCookieMethod != null) {
					// If both lookups fail, telvevel stays null and getTrackingParams tries again
					// on its next call.
					telvevel = (String)getEiCookieMethod.invoke(requestObject);
				} else {
					// Fallback path, taken when CustomLogPvRequest cannot be loaded or built or
					// its getEICookie method cannot be found.
					Class<?> reqClass = classLoader.loadClass("jp.co.weltalin.android.yssens.YSSensPvRequest");
					if (reqClass == null) {
						SdkUtils.logErrorMessage("Class YSSensPvRequest is null");
						return;
					}
					Constructor<?> constructor = reqClass.getConstructor(Context.class);
					Object pvRequest = constructor.newInstance(HSSensCore.getInstance().context);
					Method getTelvevelMethod = reqClass.getMethod("getTelvevel");
					if (pvRequest == null || getTelvevelMethod == null) {
						return;
					}
					telvevel = (String)getTelvevelMethod.invoke(pvRequest);
				}
			} catch (Exception e) {
				// Reflection failures, including an exception thrown inside the invoked method,
				// are only logged and leave telvevel as it was.
				SdkUtils.logDebug(SdkUtils.getStackTraceString(e));
			}
		}
	}

    /**
     * コンソールログカテゴリ
     */
    enum LogCategory {
    	CONFIG,
    	ORDER,
    	MSTPARAM,
    	PRMCONTEXT;

		/**
		 * Gives the bracketed label logError prints after the error category.
		 */
		@Override
		public String toString() {
			switch (this) {
			case CONFIG:
				return "[初期設定]";
			case ORDER:
				return "[メソッド実行順序]";
			case MSTPARAM:
				return "[必須パラメータ]";
			case PRMCONTEXT:
				return "[パラメータフォーマット]";
			default:
				return "";
			}
		}
    }

    /**
     * エラーカテゴリ
     */
    enum ErrorCategory {
    	USAGE;

		/**
		 * Gives the bracketed label logError prints first on each line.
		 */
		@Override
		public String toString() {
			switch (this) {
			case USAGE:
				return "[SDK利用方法エラー]";
			default:
				return "";
			}
		}
    }

}
