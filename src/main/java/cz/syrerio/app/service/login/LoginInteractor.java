/*
 * Sends a login request through AppManagerRemoteRepo and reports the result to an OnLoginListener.
 * getLoginResponse runs the remote call on the RxJava io scheduler and delivers results on the
 * Android main thread, so listener callbacks can touch the UI. login subscribes an observer that
 * passes each response, with the submitted email and password, to onSuccess, and passes any error
 * to onError. Each call makes its own repository and observer, so calls share no state.
 */
package cz.syrerio.app.service.login;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class LoginInteractor {

    public interface OnLoginListener {
        void onSuccess(final String email, final String password, ApiResponse<AppUser> apiResponse);
        void onError(Throwable t);
    }

    /**
     * Dispose the returned observer to stop callbacks once the caller no longer needs them.
     */
    public DisposableObserver<ApiResponse<AppUser>> login(final int appId, final String email, final String password, final OnLoginListener listener) {
        return getLoginResponse(appId, email, password)
                .subscribeWith(new DisposableObserver<ApiResponse<AppUser>>() {
                    @Override
                    public void onNext(ApiResponse<AppUser> loginResponse) {
                        listener.onSuccess(email, password, loginResponse);
                    }

                    @Override
                    public void onError(Throwable t) {
                        listener.onError(t);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private Observable<ApiResponse<AppUser>> getLoginResponse(final int appId, final String email, final String password) {
        return new AppManagerRemoteRepo()
                .login(appId, email, password)
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()); // "listen" on UIThread
    }
}
