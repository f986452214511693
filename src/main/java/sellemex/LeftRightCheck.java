/*
 * Counts lateral excursions of a value beyond five positive thresholds and five mirrored negative
 * ones, then scores them. Each side keeps its own counters and last-crossing times, so swings to
 * the two sides never merge into one event. getCounter adds both sides per level, and
 * getCounterDiff, getPercentage and getScore work on those sums.
 */
package sellemex;

/**
 * Counts how often the value exceeds each positive or negative threshold step and scores the result
 *
 */
public class LeftRightCheck {
	private double step;
	private double negStep;
	private double start;
	private int[] rightCounters = new int[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] rightLastTimes = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] rightThresholds = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private int[] leftCounters = new int[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] leftLastTimes = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] leftThresholds = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private ScoreCurve curve;
	
	public LeftRightCheck(double maxScoreDiff, double maxAmax) {
		step = DrivingSkillChecker.AY_SYMPTOM_STEP;
		negStep = -DrivingSkillChecker.AY_SYMPTOM_STEP;
		// Start is half the step, so the right thresholds are 0.025, 0.075, ..., 0.225 and the
		// left thresholds are their negatives.
		start = DrivingSkillChecker.AY_SYMPTOM_START;
		initRight();
		initLeft();
		curve = new ScoreCurve(maxScoreDiff, maxAmax);
	}
	private void initRight() {
		double v = start;
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			rightCounters[i] = 0;
			rightLastTimes[i] = 0.;
			rightThresholds[i] = v;
			v += step;
		}
	}
	private void initLeft() {
		double v = -start;
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			leftCounters[i] = 0;
			leftLastTimes[i] = 0.;
			leftThresholds[i] = v;
			v += negStep;
		}
	}
	public void update(double curTime, double v) {
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			if (v > rightThresholds[i]) {
				// Counted only when more than SYMPTOM_MERGIN has passed since the last value
				// beyond this threshold on this side. Every such value refreshes that time, so a
				// held excursion counts once.
				if (curTime - rightLastTimes[i] > DrivingSkillChecker.SYMPTOM_MERGIN) {
					rightCounters[i]++;
				}
				rightLastTimes[i] = curTime;
			}
		}
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			if (v < leftThresholds[i]) {
				if (curTime - leftLastTimes[i] > DrivingSkillChecker.SYMPTOM_MERGIN) {
					leftCounters[i]++;
				}
				leftLastTimes[i] = curTime;
			}
		}
	}
	public String describe() {
		String s = "";
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			s += "\t" + getCounter(i);
		}
		return s;
	}
	public int getCounter(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getCounterRight() error!"));
		}
		return rightCounters[index] + leftCounters[index];
	}
	public int getCounterDiff(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getCounterLRDiff() error!"));
		}
		int next = index + 1;
		// Events at exactly this level for both sides together; the top level returns its own
		// combined count.
		return getCounter(index) - (next < DrivingSkillChecker.MAX_SYMPTOMS ? getCounter(next) : 0);
	}
	public double getPercentage(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getPercentageLR() error!"));
		}
		int all = getCounter(0);
		// The base is the combined level-0 count; when it is 0 the result is 0 instead of a
		// division by zero.
		return all==0 ? 0. : (double)getCounterDiff(index) / (double)all * 100.;
	}
	public double getScore(double v) {
		// Weighted percentages are multiplied by 1.1: levels 4, 3 and 2 at 0%, 10% and 20%
		// subtract 44 before clamping at 0.
		double score = curve.score(v) - (getPercentage(4)*3.+getPercentage(3)*2.+getPercentage(2))*1.1;
		return score < 0. ? 0. : score;
	}
	public void reset() {
		initRight();
		initLeft();
	}
}
