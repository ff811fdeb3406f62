package cz.syrerio.app.service.repository.local.appdata;

import cz.syrerio.app.service.model.appdata.AppData;

import io.reactivex.Observable;

/**
 * Local cache of the app data, keyed by app code.
 */
public interface IAppDataLocalRepo {

    /**
     * Blocking check, so call it off the main thread.
     */
    boolean appDataExist(int appCode);

    Observable<AppData> getAppData(int appId);

    /**
     * Blocking write that replaces any stored copy for the same id.
     */
    void addAppData(AppData appData);
}
