/*
 * Wraps a libsvm model together with per-feature minimum and maximum values and a target interval
 * [lower, upper], so that eight track features can be scaled linearly before prediction. toNodes
 * builds the raw feature vector, scale maps it into the interval, and predict runs libsvm on it.
 * The model and the ranges are persisted separately: saveModel and loadModel use the libsvm text
 * format, and saveRange and loadRange use a small line-based layout. isReady requires both a model
 * and a set range.
 */
package classifier.svm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;

public class ScaledModel {
		
	/**
	 * Both arrays are indexed by libsvm's svm_type and kernel_type constants, so their order must
	 * match libsvm's numbering.
	 */
	public static final String SVM_TYPE_NAMES[] = {"c_svc","nu_svc","one_class","epsilon_svr","nu_svr"};
	public static final String KERNEL_NAMES[] = {"linear","polynomial","rbf","sigmoid","precomputed"};

	// ==== Members ======================================================================
	private svm_model model;
	private double     lower;
	private double     upper;
	/**
	 * The minimum starts at Double.MAX_VALUE and the maximum at -Double.MAX_VALUE to mean "not
	 * set"; isReady tests against this value.
	 */
	private double[] maxValues, minValues;
	
	public ScaledModel() {
		model = null;
		lower = -1.0;
		upper = +1.0;
		maxValues = new double[8];
		minValues = new double[8];
		for(int i = 0; i < 8; i++){
			minValues[i] = Double.MAX_VALUE;
			maxValues[i] = -Double.MAX_VALUE;
		}
	}
	
	public static svm_node[] toNodes(TrackStats stats){
		// Eight features carry libsvm indices 1 to 8, and a ninth node with index -1 ends the
		// sparse vector as libsvm expects.
		svm_node[] nodes= new svm_node[8 + 1];
		double value;
		nodes[0] = new svm_node();
		value = stats.getMeanX();
		nodes[0].index = 1;
		nodes[0].value = value;
		nodes[1] = new svm_node();
		value = stats.getMeanY();
		nodes[1].index = 2;
		nodes[1].value = value;
		
		nodes[2] = new svm_node();
		value = stats.getStdX();
		nodes[2].index = 3;
		nodes[2].value = value;
		nodes[3] = new svm_node();
		value = stats.getStdY();
		nodes[3].index = 4;
		nodes[3].value = value;
		
		nodes[4] = new svm_node();
		value = stats.getMaxX();
		nodes[4].index = 5;
		nodes[4].value = value;
		nodes[5] = new svm_node();
		value = stats.getMaxDist();
		nodes[5].index = 6;
		nodes[5].value = value;

		nodes[6] = new svm_node();
		value = stats.getMinX();
		nodes[6].index = 7;
		nodes[6].value = value;
		nodes[7] = new svm_node();
		value = stats.getMinDist();
		nodes[7].index = 8;
		nodes[7].value = value;
		
		nodes[8] = new svm_node();
		nodes[8].index = -1;
		nodes[8].value = 0;
		
		return nodes;
	}
	
	public void copyFrom(ScaledModel other){
		// The svm_model reference is shared, while the range values are copied element by element.
		model = other.model;
		lower = other.lower;
		upper = other.upper;
		for(int i = 0; i < 8; i++){
			minValues[i] = other.minValues[i];
			maxValues[i] = other.maxValues[i];
		}
	}
	
	public double getMax(int index){
		return maxValues[index];
	}
	public double getMin(int index){
		return minValues[index];
	}
	public double getLower(){
		return lower;
	}
	public svm_model getModel() {
		return model;
	}
	public double getUpper(){
		return upper;
	}
	
	public boolean isReady(){
		// Only the last feature's maximum is checked, as the marker that a range was loaded or
		// set.
		return (model != null) && (maxValues[7] != -Double.MAX_VALUE);
	}
	
	/* ========================================================================= 
	 * Load previously saved SVM model
	 * ========================================================================= */
	public void loadModel(BufferedReader fp){
		try {
			// On an IOException the previous model is kept, because the assignment never happens.
			model = svm.svm_load_model(fp);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	public int loadRange(BufferedReader fp){
		String line;
		try {
			while ((line = fp.readLine()) != null)
			{
				// Blank lines and the "x" header are skipped; two fields set lower and upper, and
				// three fields give a 1-based feature index with its minimum and maximum, for
				// example "3 0.5 2.0" sets minValues[2] = 0.5 and maxValues[2] = 2.0.
				if(line.isEmpty() || line.equals("x")) continue;
				String[] strfields = line.split(" ");
				if(strfields.length == 2){
					lower = Double.parseDouble(strfields[0]);
					upper = Double.parseDouble(strfields[1]);
				}else if (strfields.length == 3){
					// The index must be between 1 and 8; other values are outside the arrays.
					int idx = Integer.parseInt(strfields[0]) - 1;
					minValues[idx] = Double.parseDouble(strfields[1]);
					maxValues[idx] = Double.parseDouble(strfields[2]);
				} else {
					System.err.println("Error! at SVModel::loadRange() - strfields.size() != 3");
					return -1;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
		
		// 1 means success, and -1 means a malformed line or a read error.
		return 1;
	}
	
	public double predict(svm_node[] nodes){
		// Without a model, every prediction is 1.0.
		if(model == null) return 1.0;
		return svm.svm_predict(model, nodes);
	}
	
		/* ========================================================================= 
	 * Save current model parameters to given file
	 * ========================================================================= */
	public void saveModel(BufferedWriter fp) throws IOException{
		// Requires a model to be set, since its fields are read directly.
		svm_parameter param = model.param;
		int nr_class = model.nr_class;
		int l = model.l;

		fp.write("svm_type "+SVM_TYPE_NAMES[param.svm_type]+"\n");
		fp.write("kernel_type "+KERNEL_NAMES[param.kernel_type]+"\n");

		if(param.kernel_type == svm_parameter.POLY)
			fp.write("degree "+param.degree+"\n");

		if(param.kernel_type == svm_parameter.POLY ||
		   param.kernel_type == svm_parameter.RBF ||
		   param.kernel_type == svm_parameter.SIGMOID)
			fp.write("gamma "+param.gamma+"\n");

		if(param.kernel_type == svm_parameter.POLY ||
		   param.kernel_type == svm_parameter.SIGMOID)
			fp.write("coef0 "+param.coef0+"\n");

		fp.write("nr_class "+nr_class+"\n");
		fp.write("total_sv "+l+"\n");

		{
			fp.write("rho");
			// There is one rho per pair of classes, nr_class·(nr_class−1)/2, so two classes write
			// a single value.
			for(int i=0;i<nr_class*(nr_class-1)/2;i++)
				fp.write(" "+model.rho[i]);
			fp.write("\n");
		}

		if(model.label != null)
		{
			fp.write("label");
			for(int i=0;i<nr_class;i++)
				fp.write(" "+model.label[i]);
			fp.write("\n");
		}

		if(model.probA != null)
		{
			fp.write("probA");
			for(int i=0;i<nr_class*(nr_class-1)/2;i++)
				fp.write(" "+model.probA[i]);
			fp.write("\n");
		}
		if(model.probB != null)
		{
			fp.write("probB");
			for(int i=0;i<nr_class*(nr_class-1)/2;i++)
				fp.write(" "+model.probB[i]);
			fp.write("\n");
		}

		if(model.nSV != null)
		{
			fp.write("nr_sv");
			for(int i=0;i<nr_class;i++)
				fp.write(" "+model.nSV[i]);
			fp.write("\n");
		}

		fp.write("SV\n");
		double[][] sv_coef = model.sv_coef;
		svm_node[][] SV = model.SV;

		for(int i=0;i<l;i++)
		{
			// Each support vector carries nr_class−1 coefficients, followed by its sparse
			// index:value pairs.
			for(int j=0;j<nr_class-1;j++)
				fp.write(sv_coef[j][i] + " ");

			svm_node[] p = SV[i];
			// With a precomputed kernel, only the sample's serial number, held in node 0, is
			// written.
			if(param.kernel_type == svm_parameter.PRECOMPUTED)
				fp.write("0:"+(int)(p[0].value));
			else
				for(int j=0;j<p.length;j++)
					fp.write(p[j].index+":"+p[j].value+" ");
			fp.write("\n");
		}
	}
	
	/* ========================================================================= 
	 * Save current scaling ranges to given file
	 * ========================================================================= */
	public void saveRange(BufferedWriter fp) throws IOException{
		// Writes the layout that loadRange reads back.
		fp.write("x\n");
		fp.write(lower+" "+upper+"\n");
		// i+1 is added as an integer before string concatenation, so the indices are written as 1
		// to 8, matching the subtraction of 1 in loadRange.
		for(int i = 0; i < 8; i++)
			fp.write(i+1 + " " + minValues[i] + " " + maxValues[i] + "\n");
	}
	
	public void scale(svm_node[] nodes){
		for(int i = 0; i < 8; i++){
    		// The vector is scaled in place with a linear map; for example, with min 0, max 10 and
    		// the interval [-1, 1], a value of 5 becomes 0. A zero-width range gives 0, and values
    		// outside [min, max] map outside the interval without clipping.
    		double delta = maxValues[i] - minValues[i];
    		if(delta == 0.0)
    			nodes[i].value = 0;
    		else 
    			nodes[i].value = lower + (upper - lower) * (nodes[i].value - minValues[i]) / delta;    		
    	}		
	}
	public void setRange(double[] minCapped, double[] maxCapped) {
		// The loop follows the length of minCapped, which must be at most 8 and no longer than
		// maxCapped; the values are copied, so later changes to the caller's arrays do not reach
		// this model.
		for(int i = 0; i < minCapped.length; i++) {
			minValues[i] = minCapped[i];
			maxValues[i] = maxCapped[i];
		}
	}
	public void setModel(svm_model model) {
		this.model = model;
	}
}
