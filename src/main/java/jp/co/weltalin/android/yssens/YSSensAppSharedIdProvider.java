/*
 * Serves a one-row cursor holding an app shared ID and its timestamp, read from
 * AppSharedIdManager, to callers whose signing certificate matches this app's. onCreate registers
 * the authority built from the package name, with path appsharedid, as code 0. query first checks
 * the caller's signature, then matches the URI and fills the row only on code 0. Insert, update,
 * delete and getType throw UnsupportedOperationException.
 */
package jp.co.weltalin.android.yssens;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import sharedid.core.storage.provider.AppSharedIdManager;

public class YSSensAppSharedIdProvider extends ContentProvider {
	public static final String CONTENT_PATH = "appsharedid";
	public static final String COLUMN_APP_SHARED_ID = "app_shared_id";
	public static final String COLUMN_TIMESTAMP = "timestamp";
	/**
	 * Static and shared by all instances. It is filled in onCreate, so query relies on onCreate
	 * having run first.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// 署名チェック
	private boolean isValidSignature() {
		// 署名検査用のsignatureを変数に格納します。
		PackageManager pm = getContext().getPackageManager();
		try {
			// API 28 and later read signers through signingInfo, while older versions use the
			// signatures array. Either way, only the first entry on each side is compared, as its
			// char string.
			if (Build.VERSION.SDK_INT >= 28) {
				PackageInfo callingPackageInfo = pm.getPackageInfo(this.getCallingPackage(), PackageManager.GET_SIGNING_CERTIFICATES);
				PackageInfo currentPackageInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				if (callingPackageInfo != null && currentPackageInfo != null) {
					if(callingPackageInfo.signingInfo.getApkContentsSigners()[0].toCharsString().equals(currentPackageInfo.signingInfo.getApkContentsSigners()[0].toCharsString())) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				PackageInfo callingPackageInfo = pm.getPackageInfo(this.getCallingPackage(), PackageManager.GET_SIGNATURES);
				PackageInfo currentPackageInfo = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
				if (callingPackageInfo != null && currentPackageInfo != null) {
					if(callingPackageInfo.signatures[0].toCharsString().equals(currentPackageInfo.signatures[0].toCharsString())) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch(Exception e) {
		}
		// Reached when either PackageInfo is null or any exception is thrown, for instance for an
		// unknown calling package, so such callers are refused.
		return false;
	}

	// URIのパスと値を関連付けます。
	private void initializeUriMatching() {
		// The authority is the package name plus .appsharedidprovider; a URI with another
		// authority or path matches nothing.
		uriMatcher.addURI(getContext().getPackageName() + ".appsharedidprovider", CONTENT_PATH, 0);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// TODO: Implement this to handle requests to delete one or more rows.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public String getType(Uri uri) {
		// TODO: Implement this to handle requests for the MIME type of the data
		// at the given URI.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	public Uri insert(Uri uri, ContentValues values) {
		// TODO: Implement this to handle requests to insert a new row.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public boolean onCreate() {
		initializeUriMatching();
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Column order must match the order of row.add below: ID first, then timestamp.
		String[] columns = {COLUMN_APP_SHARED_ID, COLUMN_TIMESTAMP};
		MatrixCursor cursor = new MatrixCursor(columns);

		// 現在のパッケージがインストールされたときの署名と一致しない場合は問答無用で SecurityException を吐きます。
		if (!isValidSignature()) {
			// The signature check comes before URI matching, so a non-matching caller gets this
			// exception even for an unknown URI.
			throw new SecurityException();
		}

		String errorMessage = "定義に一致するURIがありません";
		int sMachCode = uriMatcher.match(uri);
		switch(sMachCode) {
		case UriMatcher.NO_MATCH:
			// An unmatched URI is only logged; the caller gets the cursor with its columns but no
			// rows.
			SensorUtil.log(errorMessage);
			break;
		case 0:
			MatrixCursor.RowBuilder row = cursor.newRow();
			row.add(AppSharedIdManager.getInstance().getAppSharedId(getContext()));
			row.add(AppSharedIdManager.getInstance().getTimestamp(getContext()));
			break;
		default:
			SensorUtil.log("不正なURIです");
			break;
		}
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// TODO: Implement this to handle requests to update one or more rows.
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
