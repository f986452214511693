package classifier.svm;

import libsvm.svm;
import libsvm.svm_node;

/**
 * Holds one feature vector that can be scored against different models.
 */
public class Scorer {
	
	// ==== Members ======================================================================
	private svm_node[] nodes;
	
	/* ========================================================================= 
	 * Constructor of Scorer class that represents a model query to evaluate
	 * ScaledModel
	 * ========================================================================= */
	public Scorer() {
		// Prepare model query
		nodes = new svm_node[8 + 1];
		for(int i = 0; i < 8 + 1; i++)
			nodes[i] = new svm_node();
	}
		
	/* ========================================================================= 
	 * Evaluate given ScaledModel against internal model query
	 * ========================================================================= */
	public double	score(ScaledModel model){
		// Scales a copy of the raw values, so the filled vector can be scored against any model
		// and any number of times.
		if (model == null) return 0.0;
		svm_node[] query = new svm_node[nodes.length];
		for(int i = 0; i < nodes.length; i++){
			query[i] = new svm_node();
			query[i].index = nodes[i].index;
			query[i].value = nodes[i].value;
		}
		// Scale model query
		for(int i = 0; i < 8; i++){
			double maxValue = model.getMax(i);
			double minValue = model.getMin(i);
			double delta = maxValue - minValue;
			if(delta == 0.0)
				query[i].value = 0;
			else 
				query[i].value = model.getLower() + (model.getUpper() - model.getLower()) * (nodes[i].value - minValue) / delta;   		
		}
		
		// Evaluate model query
		return  svm.svm_predict(model.getModel(), query);
	}
	
	/* ========================================================================= 
	 * Fill nodes with information from track
	 * ========================================================================= */
	public void	 fillNodes(TrackStats stats){
		// The node order must match ScaledModel.toNodes, or the scaling ranges apply to the wrong
		// features.
		double heading = stats.getHeading();
		// Raw model query
		double value;
		value = stats.getMeanX();
		nodes[0].index = 1;
		nodes[0].value = value;
		value = stats.getMeanY();
		nodes[1].index = 2;
		nodes[1].value = value;
		value = stats.getStdX();
		nodes[2].index = 3;
		nodes[2].value = value;
		value = stats.getStdY();
		nodes[3].index = 4;
		nodes[3].value = value;
		value = stats.getMaxX();
		nodes[4].index = 5;
		nodes[4].value = value;
		value = stats.getMaxDist();
		nodes[5].index = 6;
		nodes[5].value = value;
		value = stats.getMinX();
		nodes[6].index = 7;
		nodes[6].value = value;
		value = stats.getMinDist();
		nodes[7].index = 8;
		nodes[7].value = value;
		
		// libsvm stops reading a vector at index -1.
		nodes[8].index = -1;
		nodes[8].value = 0;
	}
	
}
