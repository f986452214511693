/*
 * Collects Scorer query vectors built from TrackStats, sorted by heading: headings below 5.0 go
 * into one 256-slot ring, and the rest go into one of ten 24-slot rings for 10-wide heading bands
 * starting at 5.0. Each ring overwrites its oldest slot once full but reuses the Scorer already
 * there. evaluate scores every stored vector against a ScaledModel and combines two ratios into a
 * value between 0 and 1.
 */
package classifier.svm;

public class SampleArchive {	
	
	// ==== Members ======================================================================
	private Scorer[] recent;
	private int recentIndex;
	private Scorer[][] bins;
	private int[] binIndex;
	
	/* ========================================================================= 
	 * Constructor of SampleArchive class used to collect testwise samples
	 * ========================================================================= */
	
	public SampleArchive(){
		recent = new Scorer[256];
		for(int i = 0; i < 256; i++)
			recent[i] = null;
		// Starting at -1 makes the first add write slot 0, because the index is incremented before
		// use.
		recentIndex = -1;
		
		bins = new Scorer[10][];
		for(int i = 0; i < 10; i++){
			bins[i] = new Scorer[24];
			for(int j = 0; j < 24; j++)
				bins[i][j] = null;
		}
		binIndex = new int[10];
		for(int i = 0; i < 10; i++)
			binIndex[i] = -1;		
	}
	
	/* ========================================================================= 
	 * Store a track sample in the recent ring or in its heading bin
	 * ========================================================================= */
	public void add(TrackStats stats){		
		if (stats.getHeading() < 5.0){
			// Add heading in recent bin
			recentIndex++;
			if (recentIndex == 256)
				recentIndex = 0;
			// A Scorer is created only the first time a slot is used; later wraps refill the same
			// object, so slots are never reset to null.
			if(recent[recentIndex] == null)
				recent[recentIndex] = new Scorer();
			recent[recentIndex].fillNodes(stats);
		} else {
			// Find an unique bin
			boolean located = false;
			double anchor = 5.0;
			// Band i covers [5 + 10i, 15 + 10i); for example, heading 27.0 fails bands [5,15) and
			// [15,25) and lands in i = 2.
			for(int i = 0; i <= 9; i++) {
				if(stats.getHeading() >= anchor &&
   					stats.getHeading() < anchor + 10.0){
					located = true;
					// Add heading
					binIndex[i]++;	
					if (binIndex[i] == 24)
						binIndex[i] = 0;
					if(bins[i][binIndex[i]] == null)
						bins[i][binIndex[i]] = new Scorer();
					bins[i][binIndex[i]].fillNodes(stats);	
					break;
				} else 
					anchor += 10.0;		
			}			
			// Did not match any defined bin
			if(!located) {
				// Add heading to the last bin
				binIndex[9]++;	
				// A heading of 105.0 or more matches no band and is appended to the last bin,
				// sharing it with the 95 to 105 band.
				if (binIndex[9] == 24)
					binIndex[9] = 0;
				if(bins[9][binIndex[9]] == null)
					bins[9][binIndex[9]] = new Scorer();
				bins[9][binIndex[9]].fillNodes(stats);										
			}
		}
	}
	
	/* ========================================================================= 
	 * Evaluate stored samples against given ScaledModel
	 * ========================================================================= */
	public double evaluate(ScaledModel scaledModel){
		// With no model, the score is 0.0.
		if(scaledModel == null) return 0.0;
        int negatives = 0;
        int recentNegatives = 0;
        int positives = 0;
        double curScore;
        for(int i = 0; i < 256; i++){
            // Rings fill from slot 0 and never return to null, so the first null marks the end of
            // the filled part.
            if(recent[i] == null) break;
            curScore = recent[i].score(scaledModel);
            // Only exact predictions of -1.0 and 1.0 are counted; any other label is ignored.
            if(curScore == -1.0){
            	negatives++;
            	recentNegatives++;
            } else if (curScore == 1.0) {
            	positives++;
            }
        }
        int binPositives = 0;
        for(int i = 0; i < 10; i++){
            for(int j = 0; j < 24; j++){
                if(bins[i][j] == null) break;
                curScore = bins[i][j].score(scaledModel);
                if(curScore == -1.0){
                    negatives++;
                } else if (curScore == 1.0){
                    positives++;
                    binPositives++;
                }
            }
        }
        // Half the weight goes to the share of negatives that came from the low-heading ring and
        // half to the share of positives that came from the heading bins; for example, 8 of 12
        // negatives and 16 of 18 positives give 0.5·0.667 + 0.5·0.889 ≈ 0.78.
        return (0.5 * (negatives > 0 ? (double)recentNegatives / (double)negatives : 0.0)) + 
        		(0.5 * (positives > 0 ? (double)binPositives / (double)positives : 0.0));        
	}
	

}
