/*
 * Finds the deeplink map entry that matches a URL, looking first in a SQLite cache and then asking
 * the remote accessor, and writes fetched maps back into the cache. Each public method only queues
 * work on one single-thread executor, so cache reads, writes and resets run one at a time in call
 * order. Listener callbacks from the cache path run on that executor. The instance is a
 * process-wide singleton.
 */
package jp.co.weltalin.approach;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.weltalin.approach.ApproachParam.CacheControl;
import jp.co.weltalin.approach.accessor.DeeplinkMapCacheDataAccessor;
import jp.co.weltalin.approach.data.DeeplinkMapData;
import jp.co.weltalin.approach.data.DeeplinkMapDataList;
import jp.co.weltalin.approach.database.ApproachDatabase;
import jp.co.weltalin.approach.database.DeeplinkMapCacheHelper;
import jp.co.weltalin.approach.request.HttpResponse;
import jp.co.weltalin.approach.util.DeeplinkMapMatchHelper;

import org.json.JSONException;

public class DeeplinkMapManager {
  /**
   * Created by the first getInstance call; later calls return it and ignore their arguments.
   */
  private static DeeplinkMapManager INSTANCE;

  private DeeplinkMapCacheDataAccessor mAccessor;
  private ApproachDatabase mDb;
  private ExecutorService mExecutor;

  private DeeplinkMapManager(ApproachDatabase db, DeeplinkMapCacheDataAccessor accessor) {
    mDb = db;
    mAccessor = accessor;
    mExecutor = Executors.newSingleThreadExecutor();
  }

  public static DeeplinkMapManager getInstance(ApproachDatabase db, DeeplinkMapCacheDataAccessor accessor) {
    if (INSTANCE == null) {
      INSTANCE = new DeeplinkMapManager(db, accessor);
    }

    return INSTANCE;
  }

  /**
   * FORCE_CACHE and USE_CACHE first search the cached maps for the URL's host, and any other value
   * goes straight to the network. A cache match ends the search, and so does an empty cache under
   * FORCE_CACHE. Otherwise, including a cached list with no match, the maps are fetched and
   * matched, and on a match they are cached after OnMapFound is called.
   */
  public void getMatchDeepLinkMapData(final String urlStr, final String identifier, final CacheControl cacheControl, final int expireSec, final DeeplinkMapListener listener) {
    mExecutor.submit(new Runnable() {
      @Override
      public void run() {
        Uri url = Uri.parse(urlStr);
        final String domain = url.getHost();

        boolean checkDb = cacheControl == CacheControl.FORCE_CACHE || cacheControl == CacheControl.USE_CACHE;

        if (checkDb) {
          DeeplinkMapDataList dl = mDb.read(new ApproachDatabase.DBProcess<DeeplinkMapDataList>() {
            @Override
            public DeeplinkMapDataList process(SQLiteDatabase db) {

              // FORCE_CACHE passes 0 as the expiry instead of expireSec.
              int realExpire = cacheControl == CacheControl.FORCE_CACHE ? 0 : expireSec;
              return DeeplinkMapCacheHelper.selectMaps(db, domain, realExpire);
            }
          });

          // Under USE_CACHE a null result falls through to the network fetch below.
          if (dl == null) {
            if (cacheControl == CacheControl.FORCE_CACHE) {
              listener.OnMapNotFound();
              return;
            }
          }
          else {
            DeeplinkMapData data = DeeplinkMapMatchHelper.getMatchDeeplink(urlStr, identifier, dl);

            if (data != null) {
              listener.OnMapFound(data);
              return;
            }
          }
        }

        mAccessor.getMap(domain, new DeeplinkMapCacheDataAccessor.MapCacheDataAccessorListener() {
          @Override
          public void onError(Exception error) {
            listener.OnMapNotFound();
          }

          @Override
          public void onSuccess(HttpResponse info) {
            final DeeplinkMapDataList dl;

            String body = info.getBodyString();

            // A parse failure or no match reports OnMapNotFound and skips caching, so only lists
            // that produced a match are stored.
            try {
              dl = new DeeplinkMapDataList(body);
              DeeplinkMapData data = DeeplinkMapMatchHelper.getMatchDeeplink(urlStr, identifier, dl);

              if (data != null) {
                listener.OnMapFound(data);
              }
              else {
                listener.OnMapNotFound();
                return;
              }
            } catch (Exception e) {
              listener.OnMapNotFound();
              return;
            }

            // The write is queued rather than run here, which keeps it in order with the other
            // cache work on the executor.
            getExecutor().submit(new Runnable() {
              @Override
              public void run() {
                mDb.write(new ApproachDatabase.DBProcess<Void>() {
                  @Override
                  public Void process(SQLiteDatabase db) {
                    DeeplinkMapCacheHelper.insertOrReplace(db, dl);

                    return null;
                  }
                });
              }
            });
          }
        });
      }
    });
  }

  /**
   * Checks each domain's cache age in turn, then fetches all expired domains in a single request.
   * Nothing is fetched when none has expired, and network errors and unparsable bodies produce no
   * callback.
   */
  public void refleshCacheIfNeeded(final List<String> domains, final int expireSec) {
    mExecutor.submit(new Runnable() {
      @Override
      public void run() {

        List<String> needsReflesh = new ArrayList<String>();

        for (final String domain: domains) {
          boolean expired = mDb.read(new ApproachDatabase.DBProcess<Boolean>() {
            @Override
            public Boolean process(SQLiteDatabase db) {
              return DeeplinkMapCacheHelper.isExpired(db, domain, expireSec);
            }
          });

          if (expired) {
            needsReflesh.add(domain);
          }
        }

        if (needsReflesh.size() == 0) {
          return;
        }

        mAccessor.getMap(needsReflesh, new DeeplinkMapCacheDataAccessor.MapCacheDataAccessorListener() {
          @Override
          public void onError(Exception error) {

          }

          @Override
          public void onSuccess(HttpResponse info) {
            String body = info.getBodyString();
            DeeplinkMapDataList dl = null;

            try {
              dl = new DeeplinkMapDataList(body);
            } catch (JSONException e) {
              // ignore
            }

            // Copied into a final local because the anonymous Runnable can only capture
            // effectively final variables.
            final DeeplinkMapDataList dl1 = dl;
            getExecutor().submit(new Runnable() {
              @Override
              public void run() {
                mDb.write(new ApproachDatabase.DBProcess<Void>() {
                  @Override
                  public Void process(SQLiteDatabase db) {
                    DeeplinkMapCacheHelper.insertOrReplace(db, dl1);

                    return null;
                  }
                });
              }
            });
          }
        });
      }
    });
  }

  /**
   * Runs after any tasks already queued, so a lookup queued before the reset can still see the old
   * cache.
   */
  public void resetMapCache() {
    mExecutor.submit(new Runnable() {
      @Override
      public void run() {
        mDb.write(new ApproachDatabase.DBProcess<Object>() {
          @Override
          public Object process(SQLiteDatabase db) {
            DeeplinkMapCacheHelper.resetTable(db);
            return null;
          }
        });
      }
    });
  }

  /**
   * Lets the anonymous accessor callbacks reach the executor.
   */
  private ExecutorService getExecutor() { return mExecutor; }

  /**
   * Receives the result of getMatchDeepLinkMapData; OnMapNotFound also covers fetch errors and
   * unparsable responses.
   */
  interface DeeplinkMapListener {
    void OnMapFound(DeeplinkMapData data);
    void OnMapNotFound();
  }
}
