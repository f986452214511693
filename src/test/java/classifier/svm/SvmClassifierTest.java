package classifier.svm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/** The SVM classifier (libsvm) trained on two separable groups of track statistics. */
public class SvmClassifierTest {

    private static TrackStats track(double x, double heading) {
        TrackStats stats = new TrackStats();
        stats.setMean(x, x / 2);
        stats.setStd(0.1 + x / 10, 0.1);
        stats.setMax(x + 0.5, x + 1);
        stats.setMin(x - 0.5, 0.1);
        stats.setHeading(heading);
        return stats;
    }

    private static ScaledModel trainedModel() {
        Trainer trainer = new Trainer();
        boolean ready = false;
        for (int i = 0; i < 60; i++) {
            trainer.addSample(track(0.0 + (i % 7) * 0.05, 0.5));
            ready = trainer.addSample(track(5.0 + (i % 5) * 0.05, 4.0));
        }
        // Round one is ready once each class holds 60 samples.
        assertTrue(ready);
        ScaledModel model = new ScaledModel();
        trainer.train(model);
        return model;
    }

    private static double classify(ScaledModel model, TrackStats stats) {
        libsvm.svm_node[] nodes = ScaledModel.toNodes(stats);
        model.scale(nodes);
        return model.predict(nodes);
    }

    @Test
    public void trainedModelSeparatesTheTwoClasses() {
        ScaledModel model = trainedModel();
        assertTrue(model.isReady());
        assertEquals(-1.0, classify(model, track(0.1, 0)), 0.0);
        assertEquals(1.0, classify(model, track(5.1, 0)), 0.0);
    }

    @Test
    public void samplesThatOnlyRiseStillTrainASeparatingModel() {
        // Each class comes as a rising run, so no sample is below an earlier one in any feature.
        Trainer trainer = new Trainer();
        boolean ready = false;
        for (int i = 0; i < 60; i++) {
            trainer.addSample(track(0.0 + i * 0.005, 0.5));
        }
        for (int i = 0; i < 60; i++) {
            ready = trainer.addSample(track(5.0 + i * 0.005, 4.0));
        }
        assertTrue(ready);
        ScaledModel model = new ScaledModel();
        trainer.train(model);
        assertEquals(-1.0, classify(model, track(0.1, 0)), 0.0);
        assertEquals(1.0, classify(model, track(5.1, 0)), 0.0);
    }

    @Test
    public void headingsBetweenTheClassesAreRejected() {
        assertFalse(new Trainer().addSample(track(1.0, 2.0)));
    }

    @Test
    public void stopDetectorLoadsASavedModel() throws Exception {
        ScaledModel model = trainedModel();
        StringWriter modelText = new StringWriter();
        StringWriter rangeText = new StringWriter();
        try (BufferedWriter m = new BufferedWriter(modelText); BufferedWriter r = new BufferedWriter(rangeText)) {
            model.saveModel(m);
            model.saveRange(r);
        }
        StopDetector detector = new StopDetector();
        detector.loadModel(new BufferedReader(new StringReader(modelText.toString())),
                new BufferedReader(new StringReader(rangeText.toString())));
        assertTrue(detector.isSvmActive());

        StopDetector without = new StopDetector();
        without.loadModel(null, null);
        assertFalse(without.isSvmActive());
    }
}
