/*
 * Maps a value to a score capped at MAX_SCORE.
 */
package sellemex;

/**
 * 点数計算式
 */
public class ScoreCurve {
	private double maxPenalty;
	private double threshold;
	
	public ScoreCurve(double maxPenalty, double amax) {
		this.maxPenalty = maxPenalty;
		threshold = amax;
	}
	
	// 閾値以上なら満点, 未満なら線形に減点する
	public double score(double v) {
		// Rises linearly from maxPenalty at v 0 to 100 at the threshold; a maxPenalty of 100 gives
		// 100 for any v.
		return v >= threshold ? DrivingSkillChecker.MAX_SCORE : 
			DrivingSkillChecker.MAX_SCORE + 
			(DrivingSkillChecker.MAX_SCORE-maxPenalty) * 
			(v - threshold) / threshold;
	}
}
