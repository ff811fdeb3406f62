/*
 * Drives the app's loading screen for one app code, from the first local check to starting the
 * first screen. `run` starts a background existence check, then a chain of callbacks: read or
 * create the local app data, fetch remote app data, pick remote or local data, download any
 * missing images, save the data and pick an activity. Progress moves on a 0..10000 scale that the
 * view also shows as a percent. `login`, the login listener callbacks and
 * `areNotificationRegionsSame` are separate entry points that share the stored state.
 */
package cz.syrerio.app.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.image.ImageDownloadManager;
import cz.syrerio.app.service.login.LoginInteractor;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Image;
import cz.syrerio.app.service.model.appdata.NotificationRegion;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.local.LocalDB;
import cz.syrerio.app.service.repository.local.appdata.AppDataLocalRepo;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.ILoadingView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

public class LoadingPresenter implements LoginInteractor.OnLoginListener {
    /**
     * Progress shares on the 0..10000 scale: 1000 for new data, 500 for the image check and 8500
     * split across image downloads, which add up to LOADING_MAX.
     */
    private static final int STEP_LOADING_NEW_DATA = 1000;
    private static final int STEP_LOADING_CHECK_IMAGES = 500;
    private static final int STEP_DOWNLOADING_IMAGES = 8500;
    /**
     * Divisor that turns progress units into a percent, e.g. 1500 / 100 = 15.
     */
    private static final int LOADING_PERCENT_MAX = 100;
    private static final int LOADING_MAX = 10000;
    private final SharedPreferencesManager mSharedPreferencesManager;
    private final LocalDB mLocalDB;
    private final File mImagesPath;
    private final CompositeDisposable mCompositeDisposable;
    private final LoginInteractor mLoginInteractor;

    private ILoadingView mLoadingView;
    /**
     * Set when the remote fetch fails and never cleared in this class, so later steps know only
     * local data can be used.
     */
    private boolean mDownloadRemoteAppDataError;
    /**
     * App data from the latest `login` call, which the login listener callbacks pass to the next
     * activity.
     */
    private AppData mLoggedInAppData = null;
    private final Context mContext;
    /**
     * Notification regions copied from locally saved app data, the baseline for
     * `areNotificationRegionsSame`.
     */
    private final ArrayList<NotificationRegion> mNotificationRegions = new ArrayList<>();

    public LoadingPresenter(ILoadingView loadingView,
                            SharedPreferencesManager sharedPreferencesManager,
                            LocalDB localDB,
                            File imagesPath,
                            Context context) {

        mLoadingView = loadingView;
        mSharedPreferencesManager = sharedPreferencesManager;
        mLocalDB = localDB;
        mImagesPath = imagesPath;
        mCompositeDisposable = new CompositeDisposable();
        mLoginInteractor = new LoginInteractor();
        mContext = context;
    }

    /**
     * The view's maximum must be set before any step adds progress. The database existence check
     * runs in an AsyncTask, and its result picks between `getAppData` and `downloadAppData`.
     */
    public void run(final int appCode, final Integer iAmNew) {
        if (getView() != null) {
            getView().setMaxLoadingProgress(LOADING_MAX);
        }

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        new AppDataAsyncTask(this, appDataLocalRepo, appCode, iAmNew)
                .execute();
    }

    /**
     * The app data is stored first because `onSuccess` and `onError` use it to pick the next
     * screen.
     */
    public void login(String mail, String password, AppData appData) {
        mLoggedInAppData = appData;
        mCompositeDisposable.add(mLoginInteractor.login(appData.getId(), mail, password, this));
    }

    /**
     * Disposing the composite cancels pending streams, and a disposed CompositeDisposable disposes
     * anything added later. Clearing the view makes the null checks in later callbacks skip UI
     * work.
     */
    public void onDestroy() {
        mCompositeDisposable.dispose();
        mLoadingView = null;
    }

    /**
     * Used when no local record exists for the code. It stores a new AppData for the code, then
     * fetches remote data. A failed insert is logged and the remote fetch goes ahead anyway.
     */
    private void downloadAppData(final int appCode, final Integer iAmNew) {
        AppData appData = new AppData(appCode);
        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        mCompositeDisposable.add(Completable
                .fromAction(() -> appDataLocalRepo.addAppData(appData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    () -> getRemoteAppData(appCode, iAmNew),
                    error -> onAddNewLocalAppDataError(error, appCode, iAmNew)
                ));
    }

    /**
     * Used when a local record exists. It shows the saved loading image and progress color at
     * once, then fetches remote data.
     */
    private void getAppData(final int appCode, final Integer iAmNew) {
        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        mCompositeDisposable.add(appDataLocalRepo.getAppData(appCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        appData -> {
                            // Regions are only replaced when the saved data has a list, so a null
                            // list keeps any earlier baseline.
                            if (appData.getNotificationRegions() != null) {
                                mNotificationRegions.clear();
                                mNotificationRegions.addAll(appData.getNotificationRegions());
                            }
                            if (getView() != null) {
                                int loadingColor = ContextCompat.getColor(mContext, R.color.loading_progress);

                                // A transparent progress color resource means the app's own menu
                                // color is used in its place.
                                if (loadingColor == Color.TRANSPARENT) {
                                    getView().setLoadingProgressColor(ColorUtils.parseColor(appData.getMenuColor()));
                                } else {
                                    getView().setLoadingProgressColor(loadingColor);
                                }
                                getView().setLoadingImageVisibility(View.VISIBLE);
                                getView().setLoadingImage(appData.getLoadingImage());
                            }

                            getRemoteAppData(appCode, iAmNew);
                        },
                        error -> onLocalAppDataError(error, appCode, null)
                ));

    }

    /**
     * Only logs the install; its result does not affect the loading chain.
     */
    private void addNewAppInstall(final int appCode) {
        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();

        mCompositeDisposable.add(appManagerRemoteRepo.addNewAppInstall(appCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::checkAppInstallResponse,
                        error -> onAddNewAppInstallError(error, appCode)
                ));
    }

    private void checkAppInstallResponse(ApiResponse<Info> infoApiResponse) {
        if (infoApiResponse.data != null) {
            Timber.i("New app install: %s", infoApiResponse.data.getMessage());
        }
    }

    /**
     * A non-null iAmNew also reports a new install, in parallel with the app data request. The
     * stored web login name and id go with the request.
     */
    private void getRemoteAppData(final int appCode, final Integer iAmNew) {
        if (iAmNew != null) {
            addNewAppInstall(appCode);
        }

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        String loginName = mSharedPreferencesManager.getWebLoggedIn();
        int loginId = mSharedPreferencesManager.getLoggedInId();

        mCompositeDisposable.add(appManagerRemoteRepo.getAppData(appCode, loginName, loginId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        // after getting appdata from server, get locally saved appdata, if exist
                        remoteAppData -> getLocalAppData(appCode, remoteAppData.data),
                        error -> onRemoteAppDataError(error, appCode)
                ));
    }


    /**
     * Adds the 1000-unit "new data" step (10%), then reads the local record. The local read
     * happens in both cases, but when remote data exists the remote copy is passed on and the
     * local result is ignored.
     */
    private void getLocalAppData(final int appCode, AppData remoteAppData) {
        if (remoteAppData != null) {
            getView().setLoadingImageVisibility(View.VISIBLE);
            getView().setLoadingImage(remoteAppData.getLoadingImage());
        }

        if (getView() != null) {
            getView().addToLoadingProgress(STEP_LOADING_NEW_DATA);
            getView().setLoadingText(R.string.loading_new_data, STEP_LOADING_NEW_DATA / LOADING_PERCENT_MAX); // 10
        }

        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        Observable<AppData> localAppDataObservable = appDataLocalRepo.getAppData(appCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        Disposable localAppDataDisposable;
        // Remote failed, so the local copy is the only source. A local error here ends in the
        // first-download error.
        if (remoteAppData == null) {
            localAppDataDisposable = localAppDataObservable.subscribe(
                    localAppData -> downloadImages(appCode, localAppData),
                    error -> onLocalAppDataError(error, appCode, null));
        } else {
            localAppDataDisposable = localAppDataObservable.subscribe(
                    localAppData -> downloadImages(appCode, remoteAppData),
                    error -> onLocalAppDataError(error, appCode, remoteAppData));
        }

        mCompositeDisposable.add(localAppDataDisposable);
    }

    /**
     * Saving runs on the io scheduler. Success and failure both go on to `onSaveLocalAppdata`, so
     * the app starts either way.
     */
    private void saveLocalAppData(AppData appData) {
        AppDataLocalRepo appDataLocalRepo = new AppDataLocalRepo(mContext, mLocalDB.appDataDao());

        mCompositeDisposable.add(Completable
                .fromAction(() -> appDataLocalRepo.addAppData(appData))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> onSaveLocalAppdata(appData),
                        error -> {
                            // the loaded appData still starts the app when saving it fails
                            Timber.e(error);
                            onSaveLocalAppdata(appData);
                        }
                ));
    }

    /**
     * The id is overwritten with the code because remote or freshly created data may not carry it.
     */
    private void downloadImages(final int appCode, AppData appData) {
        appData.setId(appCode);

        // if we didnt get remote appData and there are no local saved data, show error
        if (mDownloadRemoteAppDataError && appData.getName().equals("")) {
            if (getView() != null) {
                getView().onFirstDownloadAppDataError();
            }
            return;
        }

        if (getView() != null) {
            getView().addToLoadingProgress(STEP_LOADING_CHECK_IMAGES);
            // Percent shown is (500 + 1000) / 100 = 15.
            getView().setLoadingText(R.string.loading_check_images, (STEP_LOADING_CHECK_IMAGES + STEP_LOADING_NEW_DATA) / LOADING_PERCENT_MAX); // 15
        }

        ArrayList<String> imagesToDownload = getImagesToDownload(appData, false);

        Timber.i("Images to download: %s", String.valueOf(imagesToDownload.size()));

        // Each downloaded image gets an equal share of 8500. With 4 images the step is 2125, and
        // 1500 + 4 × 2125 = 10000. With 3, integer division gives 2833 and ends at 9999, which
        // `onSuccess` rounds up by setting LOADING_MAX.
        int step;
        if (imagesToDownload.size() != 0) {
            step = STEP_DOWNLOADING_IMAGES / imagesToDownload.size();
        } else {
            step = STEP_DOWNLOADING_IMAGES;
        }

        ImageDownloadManager
                .getInstance()
                .addTask(
                        new ImageDownloadManager.ImageDownloadTask(
                                this,
                                ImageDownloadManager.Task.DOWNLOAD,
                                imagesToDownload,
                                mImagesPath.getPath(),
                                new ImageDownloadManager.Callback() {
                                    // Running total that starts after the data and check steps
                                    // (1500) and drives the percent text.
                                    int stepSum = STEP_LOADING_CHECK_IMAGES + STEP_LOADING_NEW_DATA;

                                    @Override
                                    public void onSuccess(ImageDownloadManager.ImageDownloadTask imageDownloadTask) {
                                        Timber.i("Downloading images finished");

                                        if (getView() != null) {
                                            // The bar is set to the maximum outright rather than
                                            // relying on the summed steps.
                                            getView().setLoadingProgress(LOADING_MAX);
                                            getView().setLoadingText(R.string.loading_start_app, LOADING_PERCENT_MAX);
                                        }
                                        saveLocalAppData(appData);
                                    }

                                    @Override
                                    public void onNext(String fileName) {
                                        Timber.i("Downloaded: %s", fileName);
                                        if (getView() != null) {
                                            getView().addToLoadingProgress(step);
                                            // The sum only grows while a view exists. After the
                                            // first of 4 images it is 3625, shown as 36%.
                                            stepSum += step;
                                            getView().setLoadingText(R.string.loading_new_images, stepSum / LOADING_PERCENT_MAX);
                                        }
                                    }

                                    @Override
                                    public void onFailure(ImageDownloadManager.ImageSaveFailureReason imageSaveFailureReason) {

                                    }
                                }
                        ));
    }

    private void onAddNewAppInstallError(Throwable e, final int appCode) {
        Timber.e(e);
    }

    /**
     * A failed insert of the placeholder record does not stop loading; the remote fetch still
     * runs.
     */
    private void onAddNewLocalAppDataError(Throwable e, final int appCode, final Integer iAmNew) {
        Timber.e(e);
        getRemoteAppData(appCode, iAmNew);
    }

    /**
     * A null remote result in `getLocalAppData` makes the local copy the only source.
     */
    private void onRemoteAppDataError(Throwable e, final int appCode) {
        mDownloadRemoteAppDataError = true;
        getLocalAppData(appCode, null);
    }

    /**
     * With remote data in hand, a failed local read does not matter and images are downloaded for
     * the remote copy. With neither source, the view gets the first-download error.
     */
    private void onLocalAppDataError(Throwable throwable, final int appCode, AppData remoteAppData) {
        Timber.e(throwable);
        if (remoteAppData != null) {
            downloadImages(appCode, remoteAppData);
        } else if (mDownloadRemoteAppDataError && getView() != null) {
            // neither remote nor local appData
            getView().onFirstDownloadAppDataError();
        }
    }

    /**
     * Picks the first screen in priority order: a non-empty pin code, then a login page, then the
     * main screen when there is no custom intro page, otherwise the intro.
     */
    private void onSaveLocalAppdata(AppData appData) {
        Timber.i("Starting app: %s", appData.getName());

        if (getView() != null) {
            if (appData.getPinCode() != null && !appData.getPinCode().isEmpty()) {
                getView().startPinCodeActivity(appData);
            } else if (appData.getLoginPage()) {
                getView().startLoginActivity(appData);
            } else if (appData.getCustomIntroPage() == null) {
                getView().startMainActivity(appData);
            } else {
                getView().startIntroActivity(appData);
            }
        }
    }

    /**
     * forceDownload adds all images, including those already saved.
     */
    private ArrayList<String> getImagesToDownload(AppData remoteAppData, boolean forceDownload) {
        ArrayList<String> images = new ArrayList<>();

        downloadImage(remoteAppData.getBgImage(), images, forceDownload);
        downloadImage(remoteAppData.getMenuHeaderImage(), images, forceDownload);
        downloadImage(remoteAppData.getLogo(), images, forceDownload);
        downloadImage(remoteAppData.getLoadingImage(), images, forceDownload);

        if (remoteAppData.getAdvertisement() != null) {
            downloadImage(remoteAppData.getAdvertisement().getImage(), images, forceDownload);
        }

        if (remoteAppData.getBanners() != null) {
            for (Advertisement banner : remoteAppData.getBanners()) {
                downloadImage(banner.getImage(), images, forceDownload);
            }
        }

        ArrayList<Section> sections = remoteAppData.getSections();
        for (int i = 0; i < Objects.requireNonNull(sections).size(); i++) {
            Section section = sections.get(i);
            for (int j = 0; j < section.getImages().size(); j++) {
                Image image = section.getImages().get(j);

                if (forceDownload) {
                    if (image.getContent() != null && !image.getContent().equals("")) {
                        images.add(image.getContent());
                    }
                } else {
                    // Section images are checked inline by the same rules as `downloadImage`:
                    // non-null, non-empty, and absent from the images folder unless forced.
                    if (image.getContent() != null && !(new File(mImagesPath, image.getContent())).exists()) {
                        if (image.getContent() != null && !image.getContent().equals("")) {
                            images.add(image.getContent());
                        }
                    }
                }
            }

            if (section.getAdvertisement() != null) {
                downloadImage(section.getAdvertisement().getImage(), images, forceDownload);
            }
        }
        return images;
    }

    /**
     * Adds the name only if it is non-null and non-empty, and the file is missing from the images
     * folder or forceDownload is true.
     */
    private void downloadImage(String imageName, ArrayList<String> imageNames, boolean forceDownload) {
        if (imageName != null && (!new File(mImagesPath, imageName).exists() || forceDownload) && !imageName.equals("")) {
            imageNames.add(imageName);
        }
    }

    private ILoadingView getView() {
        return mLoadingView;
    }

    @Override
    public void onSuccess(String mail, String password, ApiResponse<AppUser> loginResponse) {
        if (loginResponse.success) {
            getView().startMainActivity(mLoggedInAppData);
        } else {
            getView().onLoginError(mLoggedInAppData);
        }
    }

    /**
     * Only a failure while online counts as a login error. When offline, the app starts anyway
     * with the stored app data.
     */
    @Override
    public void onError(Throwable error) {
        if (getView().isOnline()) {
            getView().onLoginError(mLoggedInAppData);
        } else {
            // offline, so start the app anyway
            getView().startMainActivity(mLoggedInAppData);
        }
    }

    // compares the given notification regions with those of the locally saved appData
    public boolean areNotificationRegionsSame(ArrayList<NotificationRegion> newNotificationRegions) {
        if (newNotificationRegions == null) {
            return true;
        }

        if (mNotificationRegions.isEmpty()) {
            return true;
        }

        return mNotificationRegions.containsAll(newNotificationRegions)
                && newNotificationRegions.containsAll(mNotificationRegions);
    }

    /**
     * Checks on a background thread whether a local record exists. It holds the presenter weakly,
     * so a pending task does not keep the presenter alive.
     */
    private static class AppDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<LoadingPresenter> mLoadingPresenterWeakReference;
        private final AppDataLocalRepo mAppDataLocalRepo;
        private final int mAppCode;
        private final Integer mIAmNew;

        AppDataAsyncTask(final LoadingPresenter loadingPresenter,
                         final AppDataLocalRepo appDataLocalRepo,
                         final int appCode,
                         final Integer iAmNew) {

            mLoadingPresenterWeakReference = new WeakReference<>(loadingPresenter);
            mAppDataLocalRepo = appDataLocalRepo;
            mAppCode = appCode;
            mIAmNew = iAmNew;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return mAppDataLocalRepo.appDataExist(mAppCode);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The presenter may have been collected since the task started, and then the result is
            // dropped.
            LoadingPresenter loadingPresenter = mLoadingPresenterWeakReference.get();
            if (loadingPresenter == null) {
                return;
            }
            if (result) {
                loadingPresenter.getAppData(mAppCode, mIAmNew);  // exist
            } else {
                loadingPresenter.downloadAppData(mAppCode, mIAmNew);
            }
        }
    }
}
