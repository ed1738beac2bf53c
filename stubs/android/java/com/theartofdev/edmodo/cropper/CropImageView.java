// Stand-in for android-image-cropper's CropImageView (com.theartofdev.edmodo, not served by the registry): only
// the option enums that the app passes to CropImage.activity(uri).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }

    /** RESIZE_FIT: the crop is scaled down, keeping its shape, to fit inside the requested size. */
    public enum RequestSizeOptions { RESIZE_FIT }
}
