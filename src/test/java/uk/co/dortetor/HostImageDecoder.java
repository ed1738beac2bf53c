package uk.co.dortetor;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

/**
 * The phone's part that Robolectric's legacy graphics lack from SDK 34 on: decoding a picture from a file descriptor,
 * as ImageView.setImageURI does for a file:// or content:// picture (without it the decoder is null and the view
 * crashes). The descriptor is read as a stream, which the legacy decoder takes. Registered in robolectric.properties;
 * native graphics keep Robolectric's own decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = HostImageDecoder.Picker.class)
public class HostImageDecoder extends ShadowImageDecoder {

    /** Legacy graphics: this class; native graphics: Robolectric's. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(HostImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
