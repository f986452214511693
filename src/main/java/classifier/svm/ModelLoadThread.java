package classifier.svm;

import java.io.BufferedReader;

/**
 * Loads a StopDetector's SVM model and its scaling ranges off the caller's thread.
 */
public class ModelLoadThread extends Thread {
	private final StopDetector detector;
	private final BufferedReader modelStream;
	private final BufferedReader rangeStream;

	public ModelLoadThread(StopDetector detector, BufferedReader modelStream, BufferedReader rangeStream) {
		this.detector = detector;
		this.modelStream = modelStream;
		this.rangeStream = rangeStream;
	}

	@Override
	public void run() {
		detector.loadModel(modelStream, rangeStream);
	}
}
