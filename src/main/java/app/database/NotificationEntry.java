/*
 * Holds one notification: title, id, update time, expiry, category label and term, transition
 * text, and a flag word whose lowest bit marks it as read. One constructor parses the update time
 * from text, and the other takes milliseconds and flags directly, as NotificationTable.toEntry
 * does. isOutdated compares the update time against a 14-day window and a cutoff from the cache
 * service.
 */
package app.database;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.domain.DomainRegistry;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

public class NotificationEntry {

	private String title = null;
	private String entryId = null;
	private String expireDate = null;
	private String categoryLabel = null;
	private String categoryTerm = null;
	private String noticeTransition = null;
	/**
	 * Milliseconds since the epoch; 0 when the text could not be parsed.
	 */
	private final long updatedTime;
	private long flags = 0;

	public NotificationEntry(String sTitle, String sId, String sUpdate, String sExpire,
							 String sCatIRI, String sCatLabel, String sCatScheme,
							 String sCatTerm, String sNoticeTransition) {
		title = sTitle;
		entryId = sId;
		updatedTime = parseTime(sUpdate);
		expireDate = sExpire;
		categoryLabel = sCatLabel;
		categoryTerm = sCatTerm;
		noticeTransition = sNoticeTransition;
	}

	public NotificationEntry(String sTitle, String sId, long updateTime, String sExpire,
							 String sCatLabel, String sCatScheme,
							 String sCatTerm, String sNoticeTransition, long iFlag) {
		title = sTitle;
		entryId = sId;
		this.updatedTime = updateTime;
		expireDate = sExpire;
		categoryLabel = sCatLabel;
		categoryTerm = sCatTerm;
		noticeTransition = sNoticeTransition;
		this.flags = iFlag;
	}

	private static long parseTime(final String sIn) {
		// A new formatter in the default time zone is built on every call. A ParseException is
		// logged and gives 0.
		SimpleDateFormat oFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		long iRes = 0;
		try {
			iRes = oFmt.parse(sIn).getTime();
		} catch (ParseException ex) {
			DebugLog.logException(ex);
		}
		return iRes;
	}

	public String getCategoryLabel() {
		return categoryLabel;
	}

	public String getCategoryTerm() {
		return categoryTerm;
	}

	public String getEntryId() {
		return entryId;
	}

	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * "a/b/c" gives "c". Text without a slash gives null. "a/" also gives null, because split
	 * drops trailing empty strings and leaves one segment.
	 */
	public String lastPathSegment(String sIn) {
		String sRet = null;
		String[] segments = sIn.split("/");
		if (segments.length > 1) {
			sRet = segments[segments.length - 1];
		}
		return sRet;
	}

	public String getNoticeTransition() {
		return noticeTransition;
	}

	public String getTitle() {
		return title;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	// the lowest flag bit marks an entry as read
	public boolean isRead() {
		return (flags & 1L) > 0;
	}

	public boolean isOutdated(Context context) {
		// Now is truncated to whole seconds and multiplied back to milliseconds below.
		long iCurrentTimeLimit = System.currentTimeMillis() / 1000;
		// The cutoff is cast to Long and treated as seconds, since it is multiplied by 1000 below.
		long iConstraintTimeLimit = (Long) DomainRegistry.getInstance().getServiceLocator().getCacheService().getCutoffTime().get();

		Calendar oCalNow = Calendar.getInstance();
		oCalNow.setTime(new Date(iCurrentTimeLimit * 1000));
		oCalNow.add(Calendar.DATE, -14);

		Calendar oCalUpdated = Calendar.getInstance();
		oCalUpdated.setTime(new Date(updatedTime));

		Calendar oCalFuture = Calendar.getInstance();
		oCalFuture.setTime(new Date(iConstraintTimeLimit * 1000));

		// The entry is outdated if its update time lies more than 14 days back, or before the
		// cutoff.
		return oCalNow.after(oCalUpdated) || oCalFuture.after(oCalUpdated);
	}

	public boolean isUnread() {
		return (flags & 1L) == 0;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}
}
