/*
 * Counts episodes where a value exceeds each of five thresholds from 0.05 to 0.25, without
 * scoring; describe reports the counts as tab-prefixed text.
 */
package sellemex;

/**
 * Counts how often the value exceeds each threshold step
 *
 */
public class OverVthCheck {
	private double step = 0.05;
	private int[] counters = new int[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] lastTimes = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	private double[] thresholds = new double[DrivingSkillChecker.MAX_SYMPTOMS];
	
	public OverVthCheck() {
		initialize();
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
				// Counted only after more than SYMPTOM_MERGIN without a value above this level, so
				// a sustained excursion counts once. At curTime 2 or less after reset nothing is
				// counted, because lastTimes starts at 0.
				if (curTime - lastTimes[i] > DrivingSkillChecker.SYMPTOM_MERGIN) {
					counters[i]++;
				}
				lastTimes[i] = curTime;
			}
		}
	}
	public int getCounter(int index) {
		if (index >= DrivingSkillChecker.MAX_SYMPTOMS || index < 0) {
			throw(new IllegalStateException("DrivingSkillCheck.getCounterOverVth() error!"));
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
	public void reset() {
		initialize();
	}
}
