/*
 * Decides whether a throughput measurement should start now, keeping all of its state in shared
 * preferences through PreferenceHelper. judgeMeasure first refreshes the speed parameters through
 * SpeedParameterLoader when the last refresh was on another day or no update has yet succeeded.
 * After a successful update it rebuilds the day's background schedule of random hour and minute
 * slots and resets the foreground test count. A background run then asks checkScheduledTime
 * whether the current time falls in an unused slot, and that slot is used up. A foreground run
 * uses up one of the foreground count and also requires a minimum interval since the last test
 * started.
 */
package jp.co.lorrara.networkreachability.throughput;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.lorrara.networkreachability.constant.LevelConstants;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameter;
import jp.co.lorrara.networkreachability.throughput.dao.SpeedParameterDao;
import jp.co.lorrara.networkreachability.throughput.speedParameter.SpeedParameterLoader;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;

public class ThroughputMeasureJudge {
	private static final String TAG = "ThroughputMeasureJudge";

	public static Object lock                            = new Object();
	public         Context context 	                      = null;
	public         boolean isBackground                   = false;
	/**
	 * Assigned only inside judgeMeasure during a parameter refresh.
	 */
	public		   SpeedParameterLoader speedParamLoader	  = null;

	
	/**
	 * Returns false without any schedule check when a refresh was attempted and no update has ever
	 * succeeded. Otherwise the answer comes from the background or foreground check below.
	 */
	public final boolean judgeMeasure() {
		
		Calendar cal = Calendar.getInstance();
		int currHour = cal.get(Calendar.HOUR_OF_DAY);
		boolean isMeasureStart = false;

		// A stored time of 0 means the parameters have never been refreshed.
		long speedLongTime = new PreferenceHelper(context).preferences.getLong("pref_config_speed_long_time", 0L);
		boolean isUpdateSpeedParam = new PreferenceHelper(context).preferences.getBoolean("pref_is_update_speed_param", false);


		// Speed parameters are refreshed once a day until an update succeeds
		if (speedLongTime == 0L|| 
				(new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date(speedLongTime)).equals(
						(new SimpleDateFormat("yyyyMMdd", Locale.getDefault())).format(new Date(cal.getTimeInMillis()))
						) == false || !isUpdateSpeedParam){

			// The refresh time is saved before the update is tried. Because the condition also
			// includes !isUpdateSpeedParam, a failed update is retried on every call until one
			// succeeds. Example: last refresh yesterday at 23:00, now 08:00, so the date strings
			// differ and a refresh runs.
			new PreferenceHelper(this.context).putLong("pref_config_speed_long_time", cal.getTimeInMillis());
			String userIsoCountry = AppPrefs.getUserIsoCountry(context);
			if (userIsoCountry == null || userIsoCountry.isEmpty()){
				String utilsTag = CommonUtils.TAG;
				// When no country is saved, a non-empty user.region system property wins over the
				// default locale's country.
				String region = System.getProperties().getProperty("user.region");
				userIsoCountry = Locale.getDefault().getCountry();
				if (region != null && !"".equals(region)) {
					userIsoCountry = region;
				}
			}
			if (userIsoCountry != null) {
				if (userIsoCountry.equals(Locale.US.getCountry())) {
					userIsoCountry = "US";
				} else if (userIsoCountry.equals(Locale.JAPAN.getCountry())) {
					userIsoCountry = "JP";
				}
			}
			DebugLog.debug("INTENT_SCHEDGULE_SPEED", "INITCountry:" + userIsoCountry);

			boolean blnUpdateSpeedParam = false;
			if (userIsoCountry != null ) {
				speedParamLoader =  new SpeedParameterLoader(context, userIsoCountry);
				// The update runs under SpeedParameterLoader.LOCK so that it cannot overlap
				// another block synchronized on the same lock.
				synchronized (SpeedParameterLoader.LOCK) {
					blnUpdateSpeedParam = speedParamLoader.update();
				}
			}

			// The flag is only ever written as true, so a later failed update does not clear an
			// earlier success.
			if (blnUpdateSpeedParam == true) {
				new PreferenceHelper(this.context).putBoolean("pref_is_update_speed_param", blnUpdateSpeedParam);
			} 

			if (new PreferenceHelper(this.context).preferences.getBoolean("pref_is_update_speed_param",false) == true) {

				SpeedParameter spmsTestParam = SpeedParameterDao.getInstance().findByCountryCode(context, userIsoCountry);
				// If no parameters are found for the country, the stored schedule and count are
				// left as they were and the measurement check still runs.
				if ( spmsTestParam != null ){

					int backgroundSpeedNum = spmsTestParam.speedCnt;

					// With speedCnt 0 the schedule is stored as "-1" for both hours and minutes,
					// which checkScheduledTime skips, so no background slot exists that day.
					int[][] randomTime = {{-1},{-1}};

					if ( backgroundSpeedNum != 0){

						List<Integer> outSleepTimeList = Arrays.asList(LevelConstants.VALUES);

						ArrayList<Integer> hourList = new ArrayList<Integer>();

						// The candidate hours run from the current hour through 23, leaving out
						// the hours listed in LevelConstants.VALUES.
						for (int i = currHour; i <= 23 ; i++){
							if ( outSleepTimeList.indexOf(i) < 0 ) {
								hourList.add(i);
							}
						}

						Random rand = new Random(System.currentTimeMillis());

						// Random hours are removed until no more than speedCnt remain, and the
						// rest keep their ascending order. Example: at 20:00 with nothing excluded
						// the list is [20,21,22,23]; with speedCnt 2, two random removals might
						// leave [21,23].
						while( hourList.size() > backgroundSpeedNum ){
							hourList.remove(rand.nextInt(hourList.size()));
						}

						ArrayList<Integer> minList = new ArrayList<>();
						if (hourList.size() > 0) {
							for (Integer hour : hourList) {
								// One random minute from 0 to 59 is drawn per kept hour, so the
								// hour and minute lists line up by index.
								minList.add(rand.nextInt(60));
							}
						}
						
						randomTime = new int[][]{toIntArray(hourList), toIntArray(minList)};
					}
					new PreferenceHelper(context).putString("pref_key_background_logging_hours",   CommonUtils.join(randomTime[0],","));
					new PreferenceHelper(context).putString("pref_key_background_logging_minutes", CommonUtils.join(randomTime[1],","));

					DebugLog.debug("INTENT_SCHEDGULE_SPEED", "INITBackScheduleHour:" + CommonUtils.join(randomTime[0],","));
					DebugLog.debug("INTENT_SCHEDGULE_SPEED", "INITBackScheduleMinute:" + CommonUtils.join(randomTime[1],","));

					int onTouchTestNum = spmsTestParam.foregroundSpeedCnt;
					// Each refresh overwrites the foreground count, discarding any tests left over
					// from before.
					new PreferenceHelper(context).putInt("pref_key_foreground_logging_count", Integer.valueOf(onTouchTestNum));
					DebugLog.debug("INTENT_SCHEDGULE_SPEED", "INITForeSchedule:" + onTouchTestNum);
				}			
			} else {
				return false;
			}
		}

		if (isBackground == true) {
			isMeasureStart = ThroughputMeasureJudge.checkScheduledTime(context);
		} else {
			int backgroundSpeedLoggingCount = new PreferenceHelper(context).preferences.getInt("pref_key_foreground_logging_count", 0); 
			// The count is lowered before the interval check, so an attempt skipped for being too
			// soon still uses up one foreground test.
			if (backgroundSpeedLoggingCount > 0) {
				backgroundSpeedLoggingCount  = backgroundSpeedLoggingCount - 1;
				new PreferenceHelper(context).putInt("pref_key_foreground_logging_count", backgroundSpeedLoggingCount);
				
				DebugLog.debug(TAG, "UpdateForegroundSchedule:" + backgroundSpeedLoggingCount);
				long lastSpeedLog = new PreferenceHelper(context).preferences.getLong("pref_config_speed_last_speedtesting_time", 0); 
				int speedInterval = new PreferenceHelper(context).preferences.getInt("pref_log_speed_interval_key", 
						600);
				GregorianCalendar gc = new GregorianCalendar();
				long nowTime = gc.getTimeInMillis();
				long currentTime = nowTime - lastSpeedLog;
				// The interval defaults to 600 seconds. Math.abs also treats a last-test time in
				// the future as too recent. Example: last test 300 s ago gives 300000 < 600000, so
				// this run is skipped.
				if (Math.abs(currentTime) < speedInterval * 1000L) {
					DebugLog.debug(TAG ,"Speed logging interval is short than server interval(" + speedInterval + "), skip this logging" );
				} else {
					// The last-test time is updated only when a measurement is allowed to start.
					new PreferenceHelper(context).putLong("pref_config_speed_last_speedtesting_time", nowTime);
					DebugLog.debug(TAG ,"Speed interval time check is OK.");
					isMeasureStart = true;
				}
			} else {
				DebugLog.debug(TAG, "Foreground speed cnt is limited:" + backgroundSpeedLoggingCount);
			}
		}

		return isMeasureStart;
	}
	
    /**
     * Reads the comma-separated hour and minute lists and looks for the first unused slot whose
     * 60-minute window contains the current time. It marks that slot -1 in both lists, saves them
     * and returns true; otherwise it returns false and saves nothing.
     */
    public static boolean checkScheduledTime(Context context) {

		Calendar nowCalendarDate = Calendar.getInstance();
		long nowTimeMills = nowCalendarDate.getTimeInMillis();
		DebugLog.debug(TAG, "nowCalendarDate:" + CommonUtils.formatDate(nowCalendarDate.getTime()));

		int year = nowCalendarDate.get(Calendar.YEAR);
		int month = nowCalendarDate.get(Calendar.MONTH);
		int day = nowCalendarDate.get(Calendar.DAY_OF_MONTH);

		boolean isEqualsTime = false;

		int[] timeHourArray = CommonUtils.parseIntArray(new PreferenceHelper(context).preferences.getString("pref_key_background_logging_hours",null),",");
		int[] timeMinuteArray = CommonUtils.parseIntArray(new PreferenceHelper(context).preferences.getString("pref_key_background_logging_minutes",null),",");

		int needRunArraySize = timeHourArray.length;
		int needRunXArraySize = timeMinuteArray.length;

		// With no stored minutes, every slot starts on the hour.
		if (needRunXArraySize == 0) {
			timeMinuteArray = new int[needRunArraySize];
		
			for (int j = 0; j < needRunArraySize; j++){
				timeMinuteArray[j] = 0;
			}
		}

		// Each scheduled slot is valid for 60 minutes; a used slot is marked with -1
		for (int j = 0; j < needRunArraySize; j++){
			if (timeHourArray[j] == -1){
				continue;
			}

			// The date is set again on each pass because add(MINUTE, 60) moves the calendar, past
			// midnight for a 23:xx slot, which would otherwise put the next slot on the wrong day.
			nowCalendarDate.set(Calendar.YEAR,  year);
			nowCalendarDate.set(Calendar.MONTH, month);
			nowCalendarDate.set(Calendar.DATE, day);

			nowCalendarDate.set(Calendar.HOUR_OF_DAY, timeHourArray[j]);
			nowCalendarDate.set(Calendar.MINUTE, timeMinuteArray[j]);

			DebugLog.debug(TAG, "fromCalendarDate:" + CommonUtils.formatDate(nowCalendarDate.getTime()));
			long needDateMills = nowCalendarDate.getTimeInMillis();
			nowCalendarDate.add(Calendar.MINUTE, 60);
			DebugLog.debug(TAG, "toCalendarDate:" + CommonUtils.formatDate(nowCalendarDate.getTime()));
			long future = nowCalendarDate.getTimeInMillis();


			// The window includes both ends. Example: slot 14:30 covers 14:30 to 15:30, so 15:10
			// matches. The break means at most one slot is used per call.
			if ( (nowTimeMills >= needDateMills &&
					nowTimeMills <= future) ){
				isEqualsTime = true;
				timeHourArray[j] = -1;
				timeMinuteArray[j] = -1;
				break;
			}
		}

		// The lists are written back only when a slot was used, so a non-matching call leaves the
		// schedule unchanged.
		if (isEqualsTime == true){
			new PreferenceHelper(context).putString("pref_key_background_logging_hours", CommonUtils.join(timeHourArray,","));
			new PreferenceHelper(context).putString("pref_key_background_logging_minutes", CommonUtils.join(timeMinuteArray,","));
			DebugLog.debug(TAG, "UpdateBackgroundScheduleHour:" + CommonUtils.join(timeHourArray,","));
			DebugLog.debug(TAG, "UpdateBackgroundScheduleMinutes:" + CommonUtils.join(timeMinuteArray,","));
		}
		return isEqualsTime;
	}

  public ThroughputMeasureJudge(Context context,boolean isBackground){
    this.context = context;
    this.isBackground = isBackground;
  }

  /**
   * Unboxes each element in list order. A null element throws NullPointerException at intValue.
   */
  public static int[] toIntArray(List<Integer> list) {
    int size = list.size();
    int[] values = new int[size];
    Iterator<Integer> iterator = list.iterator();
    for (int i = 0; i < size; i++) {
      values[i] = iterator.next().intValue();
    }
    return values;
  }
}
