// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection, not served by the registry; no served
// package can detect faces, plain stand-in): process() completes with one face, centred in the upright frame
// and half its width and height, so that the app's own target check decides what follows, as with a detector.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        boolean sideways = image.getRotationDegrees() % 180 != 0;
        int width = sideways ? image.getHeight() : image.getWidth();
        int height = sideways ? image.getWidth() : image.getHeight();
        Rect box = new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
        return Tasks.forResult(Collections.singletonList(new Face(box)));
    }

    /** Nothing is held between frames, so there is nothing to release. */
    public void close() {
    }
}
