/*
 * Shares one device ID among installed packages signed with the same certificate as this app, by
 * binding to each package's HSSensDataShareService. refreshDuid runs once per instance: it stamps
 * the current time and, if the PreferenceStore holds no ID, calls getDuid, which binds to every
 * matching package. Each GetDuidConnection reply decrements pendingGetCount and keeps the oldest
 * timestamped ID seen so far. The last reply generates a UUID if none was found, unbinds the get
 * connections and calls setDuid. setDuid binds again to push the chosen ID and timestamp, and
 * unbinds once pendingSetCount reaches zero.
 */
package jp.co.weltalin.android.hssens;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DUID管理。
 */
class DuidManager {
	// DUID
	private String duid = "";
	// DUID(タイムスタンプ)
	private long duidTimestamp = 0;
	// コンテキスト
	private Context context = null;
	// 設定情報保存クラス
	private PreferenceStore duidStore = null;
	// DUIDサービス
	private IHSSensDataShareService duidService = null;
	// DUIDリスト
	private List<GetDuidConnection> boundDuidConnections;
	// SetDUIDリスト
	private List<SetDuidConnection> boundSetDuidConnections;
	
	// 応答待ちの接続数を数える。
	private int pendingGetCount = 0;
	/**
	 * Counts set bindings still waiting for onServiceConnected, and is reset to zero at the start
	 * of each setDuid.
	 */
	private int pendingSetCount = 0;

	// コンストラクタ
	DuidManager(Context context) {
		this.context = context;
		this.duidStore = new PreferenceStore(context);
	}

	/**
	 * unbindGetDuidConnections synchronized
	 */
    synchronized void unbindGetDuidConnections() {
    	// A null list means nothing is bound or it was already released. Clearing the list after
    	// the loop makes a second call do nothing.
    	if (boundDuidConnections == null) {
			return;
		}
		for (GetDuidConnection conn : boundDuidConnections) {
			this.context.unbindService(conn);
		}
		boundDuidConnections = null;
    }

	// DUIDを設定する。
	synchronized void setDuid(String duid, long timestamp) {
		// Only a non-empty ID with a non-zero timestamp is pushed. Otherwise no binding is made
		// and boundSetDuidConnections keeps its previous value.
		if (SdkUtils.isNotEmpty(duid) && timestamp != 0) {
			pendingSetCount = 0;
			// This app's own package matches its own signature, so its own service is normally
			// bound as well.
			List<String> samePackages = SdkUtils.getSameSignaturePackages(this.context);
			boundSetDuidConnections = new ArrayList<SetDuidConnection>();
			for (String packageName : samePackages) {
				SetDuidConnection conn = new SetDuidConnection(duid, timestamp);
				conn.setManager(this);
				Intent intent = new Intent(HSSensDataShareService.class.getName());
				intent.setClassName(packageName, HSSensDataShareService.class.getName());
				// Only successful binds are counted. For example, three packages with one failed
				// bind give a count of 2.
				if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
					boundSetDuidConnections.add(conn);
					pendingSetCount++;
				} else {
					context.unbindService(conn);
				}
			}
		}
	}

	/**
	 * unbindSetDuidConnections synchronized
	 */
    synchronized void unbindSetDuidConnections() {
    	if (boundSetDuidConnections == null) {
			return;
		}
		for (SetDuidConnection conn : boundSetDuidConnections) {
			this.context.unbindService(conn);
		}
		boundSetDuidConnections = null;
    }

	/// DUIDを取得する。
    synchronized void getDuid() {
		// The counter is reset before binding. If no bind succeeds, no callback arrives, so the
		// setDuid step is never reached.
		pendingGetCount = 0;
		List<String> samePackages = SdkUtils.getSameSignaturePackages(this.context);
		boundDuidConnections = new ArrayList<GetDuidConnection>();
		for (String packageName : samePackages) {
			GetDuidConnection conn = new GetDuidConnection();
			conn.setManager(this);
			Intent intent = new Intent(HSSensDataShareService.class.getName());
			intent.setClassName(packageName, HSSensDataShareService.class.getName());
			if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
				boundDuidConnections.add(conn);
				pendingGetCount++;
			} else {
				context.unbindService(conn);
			}
		}
	}

	/**
	 * refreshDuid synchronized
	 */
    synchronized void refreshDuid() {
    	// A non-zero duidTimestamp marks that refresh already ran on this instance. It is also the
    	// baseline the get replies are compared against.
    	if (duidTimestamp != 0) {
			// すでにリフレッシュ済み
			return;
		}
		// Stamping the time before binding lets any shared ID with an earlier timestamp win. For
		// example, a stamp of 5000 against a reply of 3000 adopts the reply.
		duidTimestamp = System.currentTimeMillis();
		String data = this.duidStore.getDuid();
		// An empty stored value starts the cross-package lookup. A stored value is only logged,
		// and the duid field stays empty.
		if (data.equals("")) {
			getDuid();
		} else {
			SdkUtils.logDebug("DUID保持済み: " + data);
		}
	}

	/**
	 * DUID取得処理
	 */
	private class GetDuidConnection implements ServiceConnection{

		private DuidManager manager;

		void setManager(DuidManager manager) {
			this.manager = manager;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Locks the outer manager so counter and ID updates cannot interleave with other
			// replies or the synchronized methods. The nested unbind and setDuid calls re-enter
			// the same lock.
			synchronized (DuidManager.this) {
				try {

					//DUIDの待ち受け数を減らす。
					pendingGetCount--;

					//DUID取得サービスのインスタンスを取得
					duidService = IHSSensDataShareService.Stub.asInterface(service);

					//DUIDを取得
					String getDuid = "";
					// These defaults make an unreadable reply fail the adoption test below: an
					// empty ID with timestamp 0.
					long getDuidTimestamp = 0;
					try {
						Map<String, String> dd = duidService.getDuid();
						getDuid = dd.get("yssens_duid");
						// A missing or non-numeric timestamp throws here. The ID read on the line
						// before then keeps timestamp 0 and is not adopted.
						getDuidTimestamp = Long.valueOf(dd.get("yssens_duid_timestamp"));
					} catch (Exception e) {
						SdkUtils.logException("HSSensGetDuidConnection.onServiceConnected", e);
					}

					//既に保持しているDUIDよりも古いものを保持
					if (SdkUtils.isNotEmpty(getDuid) || pendingGetCount <= 0) {
						// Keeps the oldest ID. Each adoption lowers duidTimestamp, so a later
						// reply must be older still to replace it.
						if (SdkUtils.isNotEmpty(getDuid) && getDuidTimestamp != 0 && getDuidTimestamp < duidTimestamp) {
							// DUIDが取得できて、保持しているものより古いDUIDの場合だけ更新
							SdkUtils.logDebug("DUID取得: " + getDuid);
							duid = getDuid;
							duidTimestamp = getDuidTimestamp;
						}

						//全てのDUIDの取得が終了するのを待つためカウンターが0になるまで待つ。
						if (pendingGetCount <= 0 && this.manager != null) {
							if (duid.equals("")) {
								duid = SdkUtils.generateUuid() ;
								SdkUtils.logDebug("DUID新規作成: " + duid);
							}
							// Releases the get bindings before setDuid makes new bindings to the
							// same packages.
							this.manager.unbindGetDuidConnections();
							this.manager.setDuid(duid, duidTimestamp);
						}
					}
				} catch (Exception e) {
					SdkUtils.logException("HSSensGetDuidConnection.onServiceConnected", e);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the shared service reference, which every get and set connection overwrites
			// when it connects.
			duidService = null;
		}

	}

	/**
	 * DUID保持処理
	 */
	private class SetDuidConnection implements ServiceConnection{

		private String duid;
		private long timestamp = 0;
		private DuidManager manager;

		/**
		 * Each connection holds the ID and timestamp it pushes once connected.
		 */
		SetDuidConnection(String duid, long timestamp) {
			this.duid = duid;
			this.timestamp = timestamp;
		}
		void setManager(DuidManager manager) {
			this.manager = manager;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			try {
				//DUID保持サービスのインスタンスを取得
				duidService = IHSSensDataShareService.Stub.asInterface(service);

				//DUIDをセット
				try {
					// A failed remote call is only logged. The connection still counts down, so
					// the final unbind still happens.
					duidService.setDuid(this.duid, this.timestamp);
				} catch (Exception e) {
					SdkUtils.logException("HSSensSetDuidConnection.onServiceConnected", e);
				}

				//DUIDの待ち受け数を減らす。
				pendingSetCount--;

				//全てのDUIDの保持が終了するのを待つためカウンターが0になるまで待つ。
				if (pendingSetCount <= 0 && this.manager != null) {

					//DUIDConnectionをアンバインド
					this.manager.unbindSetDuidConnections();

				}
			} catch (Exception e) {
				SdkUtils.logException("HSSensSetDuidConnection.onServiceConnected", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			duidService = null;

		}

	}
}
