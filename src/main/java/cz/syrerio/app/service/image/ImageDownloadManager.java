package cz.syrerio.app.service.image;

import cz.syrerio.app.service.repository.remote.ApiClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Downloads the images named in app data from the server into a directory, one after another on the io
 * scheduler; the callbacks come on the main thread.
 */
public final class ImageDownloadManager {

    /**
     * Eager singleton with no fields of its own, so separate tasks may run at the same time.
     */
    private static final ImageDownloadManager INSTANCE = new ImageDownloadManager();

    public enum Task {
        DOWNLOAD
    }

    /**
     * Why a task could not run.
     */
    public enum ImageSaveFailureReason {
        DIRECTORY_NOT_CREATED,
        UNEXPECTED_ERROR
    }

    public interface Callback {
        /** The task is through; images that could not be downloaded are skipped. */
        void onSuccess(ImageDownloadTask imageDownloadTask);

        /** One image has been saved. */
        void onNext(String fileName);

        void onFailure(ImageSaveFailureReason imageSaveFailureReason);
    }

    public static class ImageDownloadTask {
        private final ArrayList<String> mImageNames;
        private final String mDirPath;
        private final Callback mCallback;

        public ImageDownloadTask(Object owner, Task task, ArrayList<String> imageNames, String dirPath,
                                 Callback callback) {
            // Copied, so later changes to the caller's list do not change what is downloaded.
            mImageNames = new ArrayList<>(imageNames);
            mDirPath = dirPath;
            mCallback = callback;
        }

        public ArrayList<String> getImageNames() {
            return mImageNames;
        }

        public String getDirPath() {
            return mDirPath;
        }
    }

    private ImageDownloadManager() {
    }

    public static ImageDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the task: each image goes from {@link ApiClient#getImageUrl(String)} to dirPath/name.
     */
    public void addTask(final ImageDownloadTask task) {
        final File dir = new File(task.getDirPath());
        final Callback callback = task.mCallback;
        // Only saved names reach onNext. An exception from save ends the whole task: onFailure is
        // called, onSuccess is not, and later names are not tried.
        Observable.fromIterable(task.getImageNames())
                .filter(name -> save(name, dir))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        callback::onNext,
                        error -> {
                            Timber.e(error);
                            // The only IOException save lets escape is the one for a directory
                            // that cannot be created.
                            callback.onFailure(error instanceof IOException
                                    ? ImageSaveFailureReason.DIRECTORY_NOT_CREATED
                                    : ImageSaveFailureReason.UNEXPECTED_ERROR);
                        },
                        () -> callback.onSuccess(task));
    }

    /**
     * @return true when the image has been saved, false when it could not be downloaded
     * @throws IOException when the directory cannot be created
     */
    private static boolean save(String name, File dir) throws IOException {
        // Checked before every image, so a directory removed during the task is made again.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, name);
        // written beside the target first, so an interrupted download never looks like a saved image
        File part = new File(dir, name + ".part");
        // A name that makes an invalid URL throws IllegalArgumentException, which is caught below
        // as a skipped image.
        Request request = new Request.Builder().url(ApiClient.getImageUrl(name)).build();
        // Try-with-resources closes the response on every path, including the early return.
        try (Response response = ApiClient.getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body skips this image but not the task.
            if (!response.isSuccessful() || body == null) {
                Timber.w("Image %s not downloaded: HTTP %d", name, response.code());
                return false;
            }
            try (OutputStream out = new FileOutputStream(part)) {
                // The whole image is read into memory before it is written.
                out.write(body.bytes());
            }
            // A failed rename is caught below, so it counts as not downloaded rather than failing
            // the task.
            if (!part.renameTo(file)) {
                throw new IOException("Cannot rename " + part);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            // a missing or broken image does not stop the app from starting
            Timber.w(e, "Image %s not downloaded", name);
            // Removes a half-written part. When no part file exists, the delete just returns
            // false.
            part.delete();
            return false;
        }
    }
}
