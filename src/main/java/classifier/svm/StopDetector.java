/*
 * Estimates a speed in km/h from two event streams. Location updates produce a smoothed GPS speed,
 * while posture samples (x, y, z) feed a motion detector and an SVM classifier that is trained
 * online whenever the GPS speed is steady. estimateSpeed returns the GPS-based speed while the
 * last fix is at most 2 s old. Otherwise it steps a held speed down or up according to the SVM
 * predictions stored in history. stop() clears the buffers and the held speed but keeps the model,
 * and start() only resumes processing.
 */
package classifier.svm;

import java.io.BufferedReader;

import libsvm.svm_node;

public class StopDetector
{
	private Logger logger = null;
	private ModelListener listener = null;

	private Trajectory posture;
	private SpeedEstimator location;

	private SvmManager classifier;
	private ScaledModel model;
	private boolean svmActive;
	private RingBuffer history;

	/**
	 * Heading from the previous posture update; the next update rejects training samples whose
	 * speed differs from it by 10 or more.
	 */
	private double lastSpeed;

	private MotionDetector detector;
	/**
	 * Speed last returned by estimateSpeed, which is the base for the decay and ramp steps when
	 * fixes stop.
	 */
	private double stopSpeed;

	/**
	 * Time of the previous estimateSpeed call; the ramp increment is proportional to the time
	 * since it.
	 */
	private double lastTime;

	private MinWindowSmoother filter;
	private double lastRawSpeed;
	/**
	 * Smoothed km/h from the latest location update. It stays -1 until the first fix, which makes
	 * onPostureUpdate use the location estimator instead.
	 */
	private double predictedSpeed;

	private boolean loggingEnabled;
	private boolean stationary;
	private boolean paused;
	private boolean stopperEnabled;
	private boolean running;

	private PeakHistogram speedTracker;
	/**
	 * Target for ramping up when fixes stop: the higher of the held speed and the tracked peak,
	 * refreshed only while fixes are recent.
	 */
	private double svmSpeed;
	private boolean stopperLogged;

	public StopDetector()
	{
		posture = new Trajectory();
		location = new SpeedEstimator();
		classifier = new SvmManager();
		model = new ScaledModel();
		svmActive = false;
		history = new RingBuffer();
		lastSpeed = 0.0;
		detector = new MotionDetector();
		stopSpeed = 0.0;
		lastTime = 0.0;
		filter = new MinWindowSmoother();
		lastRawSpeed = -1.0;
		predictedSpeed = -1.0;
		loggingEnabled = true;
		stationary = true;
		paused = false;
		stopperEnabled = false;
		running = true;
		speedTracker = new PeakHistogram();
		svmSpeed = 0.0;
		stopperLogged = false;
	}

	private double svmPredict()
	{
		svm_node[] nodes = ScaledModel.toNodes(posture.getStats());

		model.scale(nodes);

		return model.predict(nodes);
	}

	private void log(String s)
	{
		if (logger != null)
			logger.log(s);
	}

	private void notifyListener(ScaledModel scaledModel)
	{
		if (listener != null)
			listener.onModelTrained(scaledModel);
	}

	/**
	 * Prints three millisecond digits, truncating: 3.0456 gives 3 seconds and (int)45.6 = 45, so
	 * "3.045".
	 */
	public static String formatTime(double t)
	{
		int seconds = (int)t;
		int ms = (int)(t * 1000 - seconds * 1000.0);
		return seconds + "." + (ms < 10 ? "00" : ms < 100 ? "0" : "") + ms;
	}

	public void onPostureUpdate(double t, double x, double y, double z)
	{
		if (!running)
			return;

		// Drops out-of-order samples and any sample less than 5 ms after the last kept one.
		if (posture.getLastTime() >= t || t - posture.getLastTime() < 0.005)
			return;

		if (loggingEnabled && detector.processSample(t, x, y, z))
		{
			log("//postureChange!\t" + detector.getEventCount() + "\t" + formatTime(t));
		}
		posture.addSample(t, x, y, z);

		if (paused)
			return;

		// Only posture states 3 and 4 go on to training and prediction; in other states the sample
		// is stored and nothing more happens.
		int state = posture.getState();
		if (state != 3 && state != 4)
			return;

		TrackStats tStats = posture.getStats();

		// Uses the smoothed GPS speed once one exists (not negative), otherwise the location
		// estimator's speed at t.
		double heading = predictedSpeed;
		if (heading < 0.0)
		{
			heading = location.getSpeed(t);
		}

		double newestTimeLatLon = location.getLatestTime();
		double pathStartTime = posture.getFirstTime();
		double pathEndTime = posture.getLastTime();

		// Only train on samples with a steady speed and a location fix inside the posture window
		boolean validSample = false;
		// For example, a heading of 50 after 45 is a change of 5 and may train, while 50 after 38
		// is a change of 12 and is skipped. The last fix must also lie strictly inside the posture
		// window.
		double speedChange = heading - lastSpeed;
		if (heading < 120.0
				&& speedChange < 10.0
				&& speedChange > -10.0
				&& detector.isActive()
				&& newestTimeLatLon > pathStartTime
				&& pathEndTime > newestTimeLatLon)
		{
			tStats.setHeading(heading);
			validSample = true;
		}

		// When the classifier reports a new best model, it replaces the model used for prediction
		// and the listener is notified.
		if (validSample && classifier.processSample(tStats))
		{
			model = classifier.getBestModel();
			svmActive = true;
			notifyListener(model);
			log("//SVMmodel:\t" + getSvmSize() + "\t" + classifier.getUpdateCount());
		}

		if (svmActive)
		{
			double prediction = svmPredict();
			// estimateSpeed reads these predictions back through latest(), valueAt(1) and
			// valueAt(2) and compares them with 1.0 and -1.0.
			history.push(t, prediction);
		}

		// Updated on every update that reaches here, including rejected samples.
		lastSpeed = heading;

		// The log line calls estimateSpeed, so each posture update also advances stopSpeed,
		// lastTime and stationary.
		log("//REAL_LOG\t" + formatTime(t) + "\t\t"
				+ isStationary() + "\t"
				+ heading + "\t"
				+ estimateSpeed(t) + "\t"
				+ svmSpeed + "\t"
				+ speedTracker.estimatePeak() + "\t"
				+ isSvmActive() + "\t"
				+ getSvmSize() + "\t"
				+ isAccelerating() + "\t"
				+ getDetectorState() + "\t"
				+ getSampleCount());
	}

	public void onLocationUpdate(double timestamp, double accuracy, double latitude, double longitude, double speed)
	{
		if (!running)
			return;

		// A negative speed is ignored, as is any fix that is not at least 0.8 s newer than the
		// latest one.
		if (speed < 0.0)
			return;

		if (location.getLatestTime() >= timestamp
				|| timestamp - location.getLatestTime() < 0.8)
			return;

		// Multiplying by 3.6 converts m/s to km/h, e.g. 10 becomes 36.
		double rawKmh = speed * 3.6;
		double median = location.addSample(timestamp, latitude, longitude);
		filter.addSample(rawKmh, median);
		lastRawSpeed = rawKmh;

		predictedSpeed = filter.smooth(rawKmh);

		speedTracker.addSample(predictedSpeed, timestamp);

		detector.setThreshold(predictedSpeed);
		log("//REAL_LOG_LOC\t" + formatTime(timestamp) + "\t" +
				(latitude + "," + longitude) + "\t" +
				rawKmh + "\t" +
				median + "\t" +
				filter.getFloor() + "\t" +
				predictedSpeed);
	}

	public int getDetectorState()
	{
		return detector.getPhase();
	}

	public boolean isSvmActive()
	{
		return svmActive;
	}

	public int getSvmSize()
	{
		return classifier.getReplaceCount();
	}

	/**
	 * Has side effects: it updates stationary, stopSpeed, lastTime and svmSpeed on every call,
	 * including the one from onPostureUpdate's log line.
	 */
	public double estimateSpeed(double time)
	{
		if (!running)
			return 0.0;

		double newestTimeLatLon = location.getLatestTime();

		// A fix at most 2 s old sets stationary to true and selects the GPS path; an older fix
		// selects the SVM path below.
		if (time - newestTimeLatLon > 2.0)
		{
			stationary = false;
		}
		else
		{
			stationary = true;
		}

		if (!stationary && stopperEnabled)
		{
			if (!stopperLogged)
			{
				log("//StopperOn!\t" + formatTime(time));
				stopperLogged = true;
			}

			stopSpeed = 0.0;
			return 0.0;
		}
		else
		{
			stopperLogged = false;
		}

		double speed;
		// With loggingEnabled off, the location speed is returned directly, capped at 120.
		if (!loggingEnabled)
		{
			speed = location.getSpeed(time);

			if (speed > 120.0)
				speed = 120.0;

			stopSpeed = speed;
			lastTime = time;
			return speed;
		}

		if (stationary)
		{
			double oldestTimeLatLon = location.getWindowStartTime();

			// If the location window spans more than 8 s, the held speed is returned unchanged.
			if (newestTimeLatLon - oldestTimeLatLon > 8.0)
			{
				log("//newesttimeLatLon - oldesttimeLatLon > BLANK_PERIOD\t" + formatTime(time) + "\t" + formatTime(oldestTimeLatLon));
				lastTime = time;
				return stopSpeed;
			}

			// Prefers the last raw GPS speed; the median is used only before the first fix.
			speed = lastRawSpeed;
			if (speed < 0.0)
				speed = location.getMedian(time);

			if (speed > 120.0)
				speed = 120.0;

			stopSpeed = speed;
			lastTime = time;

			svmSpeed = max(stopSpeed, speedTracker.estimatePeak());
			return stopSpeed;
		}

		// No recent location fix: fall back on the SVM predictions
		if (!svmActive)
		{
			stopSpeed = svmSpeed;
			lastTime = time;
			return stopSpeed;
		}
		else if (svmActive && history.latest() == -1.0)
		{
			if (stopSpeed < 10.0)
			{
				stopSpeed = 0.0;
				lastTime = time;
				log("//SVMpredicts stop!\t" + formatTime(time));
				return 0.0;
			}
			else if (stopSpeed < 20.0 && history.valueAt(1) == -1.0)
			{
				stopSpeed = 0.0;
				lastTime = time;
				log("//SVMpredicts stop!\t" + formatTime(time));
				return 0.0;
			}
			else if (stopSpeed < 30.0 && history.valueAt(1) == -1.0 && history.valueAt(2) == -1.0)
			{
				stopSpeed = 0.0;
				lastTime = time;
				log("//SVMpredicts stop!\t" + formatTime(time));
				return 0.0;
			}
			else
			{
				// Slow down faster the more consecutive stop predictions there are
				if (history.valueAt(1) == -1.0)
				{
					if (history.valueAt(2) == -1.0)
						stopSpeed = stopSpeed / 2.0;
					else
						stopSpeed = stopSpeed * 2.0 / 3.0;
				}
				lastTime = time;
				return stopSpeed;
			}
		}
		else
		{
			// Accelerate towards svmSpeed over about 7 seconds
			double increment = (svmSpeed / 7.0) * (time - lastTime);
			if (svmActive && history.latest() == 1.0)
			{
				if (stopSpeed + increment > svmSpeed)
				{
					stopSpeed = svmSpeed;
					lastTime = time;
					return stopSpeed;
				}
				else
				{
					stopSpeed = stopSpeed + increment;
					lastTime = time;
					return stopSpeed;
				}
			}
			else
			{
				lastTime = time;
				return stopSpeed;
			}
		}
	}

	public int getSampleCount()
	{
		return detector.getEventCode();
	}

	/**
	 * Does nothing once the model is ready; otherwise a ModelLoadThread is started so the caller
	 * does not block.
	 */
	public void startLoading(BufferedReader modelstream, BufferedReader rangestream)
	{
		if (model.isReady())
			return;
		ModelLoadThread loader = new ModelLoadThread(this, modelstream, rangestream);
		loader.start();
	}

	public boolean isStationary()
	{
		return stationary;
	}

	public int isAccelerating()
	{
		if (history.latest() == 1.0)
			return 1;
		else
			return 0;
	}

	/**
	 * Null streams turn SVM prediction off. Success requires loadRange to return 1, after which
	 * the classifier receives a separate ScaledModel filled through copyFrom.
	 */
	public void loadModel(BufferedReader modelstream, BufferedReader rangestream)
	{
		if (modelstream == null || rangestream == null)
		{
			svmActive = false;
			return;
		}

		model.loadModel(modelstream);
		if (model != null && model.loadRange(rangestream) == 1)
		{
			ScaledModel copy = new ScaledModel();
			copy.copyFrom(model);
			classifier.installModel(copy);
			svmActive = true;
		}
		else
		{
			svmActive = false;
		}
	}

	public void clearLogger()
	{
		logger = null;
		classifier.setLogger(null);
	}

	public void clearListener()
	{
		listener = null;
	}

	public void setLogger(Logger newLogger)
	{
		logger = newLogger;
		classifier.setLogger(logger);
	}

	public void setListener(ModelListener newListener)
	{
		listener = newListener;
	}

	public void start()
	{
		running = true;
	}

	/**
	 * Clears the buffers, held speed and time, but keeps the model, the classifier, svmActive,
	 * lastSpeed and the smoothed speeds. start() does not restore anything.
	 */
	public void stop()
	{
		running = false;
		posture.reset();
		location.reset();
		history.clear();
		detector.reset();
		stopSpeed = 0.0;
		lastTime = 0.0;
		stationary = true;
		stopperEnabled = false;
	}

	private double max(double a, double b)
	{
		return a > b ? a : b;
	}
}
