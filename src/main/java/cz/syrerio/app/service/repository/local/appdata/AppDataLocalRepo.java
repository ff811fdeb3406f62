package cz.syrerio.app.service.repository.local.appdata;

import android.content.Context;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.AppConst;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
        // Apps in LARGE_APPS keep their data in one serialized file instead of the database.
        if (AppConst.LARGE_APPS.contains(appCode)) {
            File dir = new File(mContext.getFilesDir(), "appData");
            // Only checks that the file exists, so this is true for any large app once any large
            // app has been saved.
            return dir.exists();
        } else {
            return (mAppDataDao.getName(appCode) != null);
        }
    }

    @Override
    public Observable<AppData> getAppData(int appId) {
        // Large apps read the single shared "appData" file, whichever id it was written for.
        if (AppConst.LARGE_APPS.contains(appId)) {
            try {
                File file = new File(mContext.getFilesDir(), "appData");
                // The file is read right away on the calling thread, not when the Observable is
                // subscribed.
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                AppData appData = (AppData) ois.readObject();
                ois.close();
                fis.close();
                return Observable.fromCallable(() -> appData);
            } catch (InvalidClassException e) {
                return Observable.fromCallable(() -> new AppData(appId));
            } catch (Exception e) {
                Timber.e(e);
                // A missing or unreadable file yields an empty AppData carrying only the requested
                // id.
                return Observable.fromCallable(() -> new AppData(appId));
            }
        } else {
            // The query runs on subscription; Room returns null for a missing row, and RxJava
            // fails on a null from fromCallable.
            return Observable.fromCallable(() -> mAppDataDao.get(appId));
        }
    }

    @Override
    public void addAppData(AppData appData) {
        if (AppConst.LARGE_APPS.contains(appData.getId())) {
            try {
                File file = new File(mContext.getFilesDir(), "appData");
                // Opening the stream truncates the file, so a failed write leaves it empty or
                // partial.
                FileOutputStream fos = new FileOutputStream(file);
                final ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(appData);
                oos.close();
                fos.close();
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            // REPLACE overwrites any earlier row for the same id.
            mAppDataDao.insert(appData);
        }
    }

}
