package classifier.svm;

/**
 * Manages incremental model creation, selection, and storage for the SVM classifier.
 * <p>
 * This class archives samples, trains models and keeps up to eight of them in the
 * {@link ModelBank}, replacing the least accurate one when a better model arrives.
 * </p>
 */
public class SvmManager {

    /**
     * Stays -1 until a model is stored.
     */
    private int MAX_ACCURACY_ID = -1;
    private SampleArchive accuracyEvaluator;
    private Trainer trainer;
    private ModelBank models;
    private int updateCount;

    /**
     * Counts every store, including overwrites, so it can exceed 8.
     */
    private int replaceCount;
    private boolean frozen;
    private Logger logger = null;

    /**
     * Creates a new manager with empty archives and a fresh trainer.
     */
    public SvmManager() {
        this.accuracyEvaluator = new SampleArchive();
        this.models = new ModelBank();
        this.trainer = new Trainer();
        this.MAX_ACCURACY_ID = -1;
        this.updateCount = 0;
        this.replaceCount = 0;
        this.frozen = false;
    }

    /**
     * Writes a log message if the logger is available.
     *
     * @param line message text to store
     */
    private void logMessage(String line) {
        if (this.logger != null) {
            this.logger.log(line);
        }
    }

    /**
     * Adds the newly trained model to the seat selection policy and updates the best model ID.
     * <p/>
     * If all models are used, it replaces the model with least accuracy when the new one is better.
     */
    private boolean updateModel(int order, ScaledModel model) {
        if (model == null) {
            return false;
        }
        // Any order other than 1 installs the model in slot 0 as best, without comparing accuracy.
        if (order != 1) {
            this.models.setModel(0, model);
            this.MAX_ACCURACY_ID = 0;
            replaceCount++;

            logMessage("//SVMManager() - updateModel(): Latest model is selected!" + "\t" + this.accuracyEvaluator.evaluate(model));
            return true;
        }

        // seat is both the number of stored models scored below and the slot a new model would
        // take; 8 means the bank is full.
        int seat = models.findFreeSlot();
        int mMax = this.MAX_ACCURACY_ID;
        double new_accuracy = this.accuracyEvaluator.evaluate(model);

        logMessage("//SVMManager() - updateModel(): new_accuracy" + "\t" + new_accuracy);

        // Starting at 1 and -1 assumes accuracies in [0, 1]; any stored model, even one scoring 0,
        // can become best.
        double mMin = 1;
        double mMax2 = -1;
        int mMinIndex = -1;
        int mMaxIndex = -1;
        for (int i = 0; i < seat; i++) {
            ScaledModel modelX = models.getModel(i);
            double txaccuracy = this.accuracyEvaluator.evaluate(modelX);

            logMessage("//SVMManager() - updateModel(): accuracy" + "\t" + i + "\t" + txaccuracy);
            if (mMin > txaccuracy) {
                mMin = txaccuracy;
                mMinIndex = i;
            }
            if (mMax2 < txaccuracy) {
                mMax2 = txaccuracy;
                mMaxIndex = i;
            }
        }
        boolean isUpdate = false;
        if (seat < 8) {
            this.models.setModel(seat, model);
            this.replaceCount++;
            logMessage("//SVMManager() - updateModel(): Seat is not full. add Model!" + "\t" + seat);

            // A new model beating every stored one becomes best; otherwise the best stored one is
            // kept, and a changed index still reports an update.
            if (mMax2 < new_accuracy) {
                this.MAX_ACCURACY_ID = seat;
                isUpdate = true;
            } else {
                this.MAX_ACCURACY_ID = mMaxIndex;
                if (mMax != mMaxIndex) {
                    isUpdate = true;
                }
            }
        } else {
            // When full, the new model replaces the least accurate only if strictly better; ties
            // keep the old one.
            if (mMin < new_accuracy) {
                this.models.setModel(mMinIndex, model);
                this.replaceCount++;
                logMessage("//SVMManager() - updateModel(): Seat is full. replace Model!" + "\t" + mMinIndex);
                if (mMax2 < new_accuracy) {
                    mMaxIndex = mMinIndex;
                    isUpdate = true;
                }
            }
            // The best id is recomputed even when nothing was replaced, so re-scoring with new
            // samples can move it.
            this.MAX_ACCURACY_ID = mMaxIndex;
            if (mMax != mMaxIndex) {
                isUpdate = true;
            }
        }
        logMessage("//SVMManager() - updateModel(): mMaxAccuracyId is \t" + this.MAX_ACCURACY_ID);
        return isUpdate;
    }

    /**
     * Processes a new sample and updates the model pool when training criteria are met.
     *
     * @param sample track statistics of the new sample
     * @return {@code true} when the best model changed due to the new sample
     */
    public boolean processSample(TrackStats sample) {
        boolean result = false;

        // The sample is archived before training, so it already counts in the accuracy of both the
        // new and the stored models.
        this.accuracyEvaluator.add(sample);
        if (!this.frozen) {
            if (this.trainer.addSample(sample)) {
                ScaledModel model = new ScaledModel();
                this.trainer.train(model);
                result = this.updateModel(1, model);
                // Counts training rounds, whether or not the model was kept.
                this.updateCount++;
            }
        }
        return result;
    }

    /**
     * Returns the most accurate model currently stored in the bank.
     *
     * @return best-performing model snapshot
     */
    public ScaledModel getBestModel() {
        return this.models.getModel(this.MAX_ACCURACY_ID);
    }

    /**
     * Returns the total number of completed training/update cycles.
     *
     * @return update count
     */
    public int getUpdateCount() {
        return this.updateCount;
    }

    /**
     * Returns the number of models that have been stored in the bank.
     *
     * @return replacement count
     */
    public int getReplaceCount() {
        return this.replaceCount;
    }

    /**
     * Installs a trained model directly into the storage seat.
     *
     * @param model model to install
     */
    public void installModel(ScaledModel model) {
        // Overwrites slot 0 and makes it best regardless of accuracy.
        this.models.setModel(0, model);
        this.MAX_ACCURACY_ID = 0;
        this.replaceCount++;
    }

    /**
     * Sets the active logger that receives informational messages.
     *
     * @param logger logger implementation
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }
}
