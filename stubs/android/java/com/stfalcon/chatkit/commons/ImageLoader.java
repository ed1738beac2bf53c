// Stand-in for chatkit's ImageLoader (com.stfalcon.chatkit, not served by the registry): the app loads avatars
// itself through this callback.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
