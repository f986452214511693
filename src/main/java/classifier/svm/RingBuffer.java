/*
 * Keeps the ten most recent (x, y) pairs in fixed arrays, overwriting the oldest once full; push
 * advances head before writing, and latest and valueAt read y values counted back from head.
 */
package classifier.svm;

public class RingBuffer {

	// ==== Members ======================================================================
	private double[] xValues;
	private double[] yValues;
	private int head;
	private int count;
	
	public RingBuffer() {
		xValues = new double[10];
		yValues = new double[10];
		clear();
	}
	
	/* ========================================================================= 
	 * Add an entry to history
	 * ========================================================================= */
	public void	push(double x, double y){
		head++;
		if(head == 10)
			head = 0;
		xValues[head] = x;
		yValues[head] = y;
		if(count < 10)
			count++;
	}
	
	public double	latest() {
		if(head == -1) return 0.0;
		return yValues[head];
	}
	
	public double valueAt(int idx) {
		if(head == -1) return 0.0;
		// Offsets of 10 or more fall back to 0; for example, with head 1, valueAt(3) steps to 0,
		// 9, then 8 and returns yValues[8], which is zero if never written since clear.
		int _idx = (idx < 10) ? idx : 0;
		int anchor = head;
		for(int i = 0; i < _idx; i++){
			anchor--;
			if(anchor < 0)
				anchor = 10-1;
		}
		return yValues[anchor];
	}
	
	public void clear(){
		// A head of -1 marks the buffer as empty, so the first push lands in slot 0.
		head = -1;
		count = 0;
		for(int i = 0; i < 10; i++){
			xValues[i] = 0;
			yValues[i] = 0;
		}
	}
}
