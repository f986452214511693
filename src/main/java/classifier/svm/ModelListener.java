package classifier.svm;

/* ======================================================================== *
 * Interface for listeners that receive a trained ScaledModel
 * ======================================================================== */
public interface ModelListener {		
	/**
	 * Called with the model after each training round.
	 */
	public void onModelTrained(ScaledModel scaledModel);
}
