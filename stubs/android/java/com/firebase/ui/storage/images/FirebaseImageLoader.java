// Stand-in for FirebaseUI's storage image loader (firebase-ui-storage, not served by the registry): lets Glide load a
// StorageReference from the bytes the Storage stand-in keeps. The app's @GlideModule registers it with
// registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory()).
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(reference.getPath()), new Fetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    private static class Fetcher implements DataFetcher<InputStream> {

        private final StorageReference reference;

        Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            // the in-memory bucket answers at once
            Task<byte[]> bytes = reference.getBytes(Long.MAX_VALUE);
            if (bytes.isSuccessful()) {
                callback.onDataReady(new ByteArrayInputStream(bytes.getResult()));
            } else {
                callback.onLoadFailed(bytes.getException());
            }
        }

        /**
         * Empty in this stub, while FirebaseUI's fetcher closes the stream it opened here.
         */
        @Override
        public void cleanup() {
        }

        /**
         * Does nothing in this stub, whereas FirebaseUI's fetcher cancels its stream download if
         * it is still in progress.
         */
        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
