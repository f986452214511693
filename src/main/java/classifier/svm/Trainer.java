/*
 * Collects labelled TrackStats into two 180-slot rings, one per class, while widening running
 * per-feature min and max values, and trains a linear C-SVC in rounds. addSample labels each track
 * by heading, stores a copy and reports when enough samples exist for the current round, which is
 * 60 per class per round. Call train only after addSample returns true: it builds a problem from
 * round·120 scaled samples, trains, and hands the model and ranges to a ScaledModel. After round 3
 * it calls reset, which clears counters and ranges.
 */
package classifier.svm;

import libsvm.svm;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/* ======================================================================== *
 * Class responsible for creating svm problems from samples and
 * training ScaledModels 
 * ======================================================================== */
public class Trainer {
	
	// ==== Defines ======================================================================
	private svm_parameter param;
	
	// ==== Members ======================================================================
	private svm_problem problem;
	private int negativeCount;
	private int positiveCount;
	private int negativeNext;
	private int positiveNext;
	private TrackStats[] negativeSamples;
	private TrackStats[] positiveSamples;	
	private double     lowerBound;
	private double     upperBound;
	private double[] maxValues, minValues;
	private int trainCount;
	private int round;	
	private int resetCount;
	private boolean ready;
	
	public Trainer() {
		param = new svm_parameter();
		param.svm_type = svm_parameter.C_SVC;
		param.kernel_type = svm_parameter.LINEAR;
		param.degree = 3;
		// With the linear kernel chosen above, degree, gamma and coef0 do not affect training; nu
		// and p apply only to other SVM types.
		param.gamma = 0.125;	// 1/k
		param.coef0 = 0;
		param.nu = 0.5;
		param.cache_size = 100;
		param.C = 1;
		param.eps = 1e-1;	
		param.p = 0.1;
		param.shrinking = 1;
		param.probability = 0;
		param.nr_weight = 0;
		param.weight_label = null;
		param.weight = null;
		
		problem = new svm_problem();
		negativeCount = 0;
		positiveCount = 0;
		negativeNext = 0;
		positiveNext = 0;
		// The samples are preallocated and later overwritten through copyFrom, so adding a sample
		// creates no new TrackStats.
		negativeSamples = new TrackStats[180];
		positiveSamples = new TrackStats[180];
		for(int i = 0 ; i < 180; i++)
			negativeSamples[i] = new TrackStats();
		for(int i = 0 ; i < 180; i++)
			positiveSamples[i] = new TrackStats();
		lowerBound = -1.0;
		upperBound = +1.0;
		maxValues = new double[8];
		minValues = new double[8];
		for(int i = 0; i < 8; i++){
			minValues[i] = Double.MAX_VALUE;
			maxValues[i] = -Double.MAX_VALUE;
		}
		trainCount = 0;
		round = 1;
		resetCount = 0;
		ready = false;
	}
	
	/* ========================================================================= 
	 * Build an SVM problem from collected samples
	 * ========================================================================= */
	private void buildProblem(int round ) {
		// Round r uses r·60 samples per class, negatives first and then positives; round 2, for
		// example, gives l = 240 with positives starting at index 120.
		problem.l = round * 120;
		problem.y = new double[problem.l];
		problem.x = new svm_node[problem.l][];		
		int half = round * 60;		
		for(int i = 0 ; i < half; i++){
			// The labels come from the scale that addSample set to -1.0 or 1.0.
			problem.y[i] = negativeSamples[i].getScale();
			problem.x[i] = ScaledModel.toNodes(negativeSamples[i]);
		}
		for(int i = 0 ; i < half; i++){
			problem.y[i + half] = positiveSamples[i].getScale();
			problem.x[i + half] = ScaledModel.toNodes(positiveSamples[i]);
		}
													
	    // Scaling uses the current ranges with the same formula as ScaledModel.scale, so the
	    // ranges passed to setRange after training match the scaled data; toNodes creates fresh
	    // nodes, so the stored samples keep their raw values.
	    for (int i = 0 ; i < problem.l; i++){
	    	for(int j = 0; j < 8; j++){
	    		double delta = maxValues[j] - minValues[j];
	    		if(delta == 0.0)
	    			problem.x[i][j].value = 0;
	    		else 
	    			problem.x[i][j].value = lowerBound + (upperBound -lowerBound) * (problem.x[i][j].value - minValues[j]) / delta;
	    		
	    	}
		}
	}	
	
	// Feature indices follow the node order of ScaledModel.toNodes
	private void updateRanges(TrackStats stats){
		// While the values are still unset, the first sample sets both the minimum and the maximum
		// of every feature.
		double value;
		value = stats.getMeanX();
		if(value > maxValues[0])
			maxValues[0] = value;
		if(value < minValues[0])
			minValues[0] = value;
		value = stats.getMeanY();
		if(value > maxValues[1])
			maxValues[1] = value;
		if(value < minValues[1])
			minValues[1] = value;
		value = stats.getStdX();
		if(value > maxValues[2])
			maxValues[2] = value;
		if(value < minValues[2])
			minValues[2] = value;
		value = stats.getStdY();
		if(value > maxValues[3])
			maxValues[3] = value;
		if(value < minValues[3])
			minValues[3] = value;
		value = stats.getMaxX();
		if(value > maxValues[4])
			maxValues[4] = value;
		if(value < minValues[4])
			minValues[4] = value;
		value = stats.getMaxDist();
		if(value > maxValues[5])
			maxValues[5] = value;
		if(value < minValues[5])
			minValues[5] = value;
		value = stats.getMinX();
		if(value > maxValues[6])
			maxValues[6] = value;
		if(value < minValues[6])
			minValues[6] = value;
		value = stats.getMinDist();
		if(value > maxValues[7])
			maxValues[7] = value;
		if(value < minValues[7])
			minValues[7] = value;
	}
	
	/* ========================================================================= 
	 * Add a track with known class to the stock of samples
	 * ========================================================================= */
	public boolean addSample(TrackStats stats) {		
		// Headings of 1.0 or less are negative, headings above 3.0 are positive, and anything
		// between is rejected and leaves ready false.
		int label = this.toLabel(stats.getHeading());
		if(label == -1){
			// When the write index reaches 180 it wraps to 0, and the count is pinned at 180 to
			// mark that ring as full.
			if(negativeNext >= 180){
				negativeNext = 0;
				negativeCount = 180;
			}
			// The caller's TrackStats is modified here, since its scale is set before being
			// copied.
			stats.setScale(-1.0);
			negativeSamples[negativeNext].copyFrom(stats);
			updateRanges(stats);
			negativeNext++;
			if(negativeCount < 180)
				negativeCount++;
		}else if(label == 1){
			if(positiveNext >= 180){
				positiveNext = 0;
				positiveCount = 180;
			}
			stats.setScale(1.0);
			positiveSamples[positiveNext].copyFrom(stats);
			updateRanges(stats);
			positiveNext++;
			if(positiveCount < 180)
				positiveCount++;

		} else {
			ready = false;
			return false;
		}
		// While neither ring is full, ready needs one class exactly at 60·round and the other at
		// least there; for example, in round 1, 60 negatives and 75 positives are ready, but one
		// more negative makes it false again.
		if(negativeCount < 180 && positiveCount < 180){
			if(negativeNext == 60 * round && positiveNext >= 60 * round)
				ready = true;
			else if(negativeNext >= 60 * round && positiveNext == 60 * round)
				ready = true;
			else
				ready = false;
			return ready;
		}
		// Once negatives have wrapped, only the positive write index decides readiness, and the
		// reverse holds below.
		if(negativeCount >= 180 && positiveCount < 180){
			if(positiveNext == 60 * round)
				ready = true;
			else
				ready = false;
			return ready;
		}
		if(negativeCount < 180 && positiveCount >= 180){
			if(negativeNext == 60 * round)
				ready = true;
			else
				ready = false;
			return ready;
		}
		// With both rings full, every accepted sample reports ready.
		ready = true;
		return ready;
	}	
	
	/* ========================================================================= 
	 * Reset samples stock and current round
	 * ========================================================================= */
	public void reset(){
		// Only the counters, round and ranges are cleared; the stored samples stay and are
		// overwritten by later adds.
		negativeCount = 0;
		positiveCount = 0;
		negativeNext = 0;
		positiveNext = 0;
		round = 1;
		resetCount++;
		for(int i = 0; i < 8; i++){
			minValues[i] = Double.MAX_VALUE;
			maxValues[i] = -Double.MAX_VALUE;
		}
	}
	
	/* ========================================================================= 
	 * Train the SVM with current stock of samples (must be ready before)
	 * ========================================================================= */
	public void train(ScaledModel scaledModel){		
		// round is between 1 and 3 here, so buildProblem reads at most 180 samples per class.
		buildProblem(round);
		scaledModel.setModel(svm.svm_train(problem, param));
		scaledModel.setRange(minValues, maxValues);
		trainCount++;
		round++;
		// After the third round, training restarts from round 1 with fresh ranges; the ScaledModel
		// keeps its own copy of the ranges.
		if(round > 3)
			reset();
	}	
	
	/**
	 * For example, 0.5 gives -1, both 2.0 and 3.0 give 2, and 3.5 gives 1.
	 */
	public static int toLabel(double heading){		
		if(heading <= 1.0)
			return -1;
		else if(heading > 3.0)
			return 1;
		else
			return 2;
		
	}
	
}
