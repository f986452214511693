/*
 * Counts dips of a value below five falling thresholds (-0.05 to -0.25) and turns those counts
 * into a score. update is fed one value at a time and fills parallel per-level arrays of counters,
 * last-crossing times and thresholds. getScore reads them through getCounterDiff and getPercentage
 * and subtracts the weighted result from a ScoreCurve value. reset restores all three arrays.
 */
package sellemex;

/**
 * Counts how often the value falls below each negative threshold step and scores the result
 *
 */
public class DownCheck {
	private double step;
	private int[] counters = new int[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] lastTimes = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] thresholds = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private ScoreCurve curve;
	
	public DownCheck(double maxScoreDiff, double maxAmax) {
		// A negative step makes initialize build thresholds -0.05, -0.10, ..., -0.25, each below
		// the previous one.
		step = -DrivingSkillChecker.VTH_SYMPTOM_STEP;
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
			if (v < thresholds[i]) {
				// A new event is counted only when more than SYMPTOM_MERGIN has passed since the
				// last below-threshold value at this level. lastTimes is refreshed on every such
				// value, so one long dip counts once. Because lastTimes starts at 0, a dip at
				// curTime 2 or less after reset is not counted.
				if (curTime - lastTimes[i] > DrivingSkillChecker.SYMPTOM_MERGIN) {
					counters[i]++;
				}
				lastTimes[i] = curTime;
			}
		}
	}
	public int getCounter(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getCounterDown() error!"));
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
			throw(new IllegalStateException("DrivingSkillCheck.getCounterDownDiff() error!"));
		}
		int next = index + 1;
		return counters[index] - (next < DrivingSkillChecker.MAX_SYMPTOMS ? counters[next] : 0);
	}
	public double getPercentage(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getPercentageDown() error!"));
		}
		int all = counters[0];
		return all==0 ? 0. : (double)getCounterDiff(index) / (double)all * 100.;
	}
	public double getScore(double v) {
		// Example: counters {10,6,3,1,0} give 20% at level 2, 10% at level 3 and 0% at level 4, so
		// (0·3 + 10·2 + 20)·0.58 = 23.2 is subtracted before clamping at 0.
		double score = curve.score(v) - (getPercentage(4)*3.+getPercentage(3)*2.+getPercentage(2))*0.58;
		return score < 0. ? 0. : score;
	}
	public void reset() {
		initialize();
	}
}
