// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection, not served by the registry; no served
// package can detect faces, plain stand-in): process() completes with an empty list of faces.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(new ArrayList<>());
    }
}
