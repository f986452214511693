/*
 * Counts episodes where a value rises above each of five thresholds (0.05 to 0.25) and derives a
 * 0-100 score. update maintains per-level counters and last-crossing times. getCounterDiff,
 * getPercentage and getScore read the counters in that chain, and reset restores all arrays.
 */
package sellemex;

/**
 * Counts how often the value exceeds each positive threshold step and scores the result
 *
 */
public class UpCheck {
	private int[] counters = new int[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] lastTimes = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] thresholds = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private double step;
	private ScoreCurve curve;
	
	public UpCheck(double maxScoreDiff, double maxAmax) {
		step = DrivingSkillChecker.VTH_SYMPTOM_STEP;
		initialize();
		curve = new ScoreCurve(maxScoreDiff, maxAmax);
	}
	private void initialize() {
		double v = step;
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			counters[i] = 0;
			lastTimes[i] = 0.;
			thresholds[i] = v;
			v += step;
		}
	}
	public void update(double curTime, double v) {
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			if (v > thresholds[i]) {
				// Counted only when more than SYMPTOM_MERGIN has passed since the last value above
				// this level; each such value refreshes lastTimes, so a held rise counts once.
				if (curTime - lastTimes[i] > DrivingSkillChecker.SYMPTOM_MERGIN) {
					counters[i]++;
				}
				lastTimes[i] = curTime;
			}
		}
	}
	public int getCounter(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getCounterUp() error!"));
		}
		return counters[index];
	}
	public String describe() {
		String s = "";
		for (int i=0; i<DrivingSkillChecker.MAX_SYMPTOMS; i++) {
			s += "\t"+getCounter(i);
		}
		return s;
	}
	public int getCounterDiff(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getCounterUpDiff() error!"));
		}
		int next = index + 1;
		// Events at exactly this level: counters {10,6,3,1,0} give 3−1 = 2 for index 2, and the
		// top level returns its own count.
		return counters[index] - (next < DrivingSkillChecker.MAX_SYMPTOMS ? counters[next] : 0);
	}
	public double getPercentage(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getPercentageUp() error!"));
		}
		int all = counters[0];
		return all==0 ? 0. : (double)getCounterDiff(index) / (double)all * 100.;
	}
	public double getScore(double v) {
		// Percentages of levels 4, 3 and 2 weigh 3, 2 and 1. At 0%, 10% and 20% the ScoreCurve
		// value loses 40, clamped at 0.
		double score = curve.score(v) - (getPercentage(4)*3.+getPercentage(3)*2.+getPercentage(2))*1.0;
		return score < 0. ? 0. : score;
	}
	public void reset() {
		initialize();
	}
}
