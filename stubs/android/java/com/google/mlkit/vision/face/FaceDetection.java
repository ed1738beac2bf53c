// Stand-in for ML Kit's FaceDetection (com.google.mlkit:face-detection, not served by the registry): the
// entry point giving a FaceDetector for the options.
package com.google.mlkit.vision.face;

public final class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
