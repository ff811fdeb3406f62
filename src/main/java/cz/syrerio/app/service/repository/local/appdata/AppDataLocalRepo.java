/*
 * Keeps AppData in one of two places chosen by id. Ids in AppConst.LARGE_APPS use a
 * Java-serialized file named appData in the app's private files directory, and all other ids use
 * the app_data table through AppDataDao. appDataExist, getAppData and addAppData each test the id
 * the same way, so an id is looked up where it was written.
 */
package cz.syrerio.app.service.repository.local.appdata;

import android.content.Context;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.AppConst;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import timber.log.Timber;

public class AppDataLocalRepo implements IAppDataLocalRepo {

    private final Context mContext;
    private final AppDataDao mAppDataDao;

    public AppDataLocalRepo(Context context, AppDataDao appDataDao) {
        mContext = context;
        mAppDataDao = appDataDao;
    }

    @Override
    public boolean appDataExist(int appCode) {
        if (AppConst.LARGE_APPS.contains(appCode)) {
            File file = new File(mContext.getFilesDir(), "appData");
            return file.exists();
        } else {
            // A row whose name column is NULL counts as missing here.
            return (mAppDataDao.getName(appCode) != null);
        }
    }

    @Override
    public Observable<AppData> getAppData(int appId) {
        if (AppConst.LARGE_APPS.contains(appId)) {
            // The file is read now, when getAppData is called, and the Observable only emits the
            // object already read.
            try {
                File file = new File(mContext.getFilesDir(), "appData");
                try (FileInputStream fis = new FileInputStream(file);
                     ObjectInputStream ois = new ObjectInputStream(fis)) {
                    AppData appData = (AppData) ois.readObject();
                    return Observable.fromCallable(() -> appData);
                }
            } catch (InvalidClassException e) {
                return Observable.fromCallable(() -> new AppData(appId));
            } catch (Exception e) {
                Timber.e(e);
                return Observable.fromCallable(() -> new AppData(appId));
            }
        } else {
            // This query runs on subscription. With no row the DAO returns null, which RxJava 2
            // turns into a NullPointerException error.
            return Observable.fromCallable(() -> mAppDataDao.get(appId));
        }
    }

    @Override
    public void addAppData(AppData appData) {
        if (AppConst.LARGE_APPS.contains(appData.getId())) {
            try {
                File file = new File(mContext.getFilesDir(), "appData");
                // Written beside the file and then renamed over it, so a failed write leaves the
                // stored copy as it was.
                File part = new File(mContext.getFilesDir(), "appData.part");
                try (FileOutputStream fos = new FileOutputStream(part);
                     final ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    oos.writeObject(appData);
                }
                if (!part.renameTo(file)) {
                    throw new IOException("Cannot rename " + part);
                }
            } catch (Exception e) {
                Timber.e(e);
                // the caller learns that nothing was saved, as from a failed database insert
                throw new RuntimeException(e);
            }
        } else {
            mAppDataDao.insert(appData);
        }
    }

}
