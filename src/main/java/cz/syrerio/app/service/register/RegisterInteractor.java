/*
 * Submits a registration to AppManagerRemoteRepo and reports the outcome to an OnRegisterListener.
 * register builds the request with getRegisterResponse, which runs the remote call on the io
 * scheduler and delivers results on the Android main thread. It then subscribes an observer that
 * passes each response, with the submitted email and password, to onSuccess, and passes any error
 * to onError. Each call makes its own repository and observer, so registrations share no state.
 */
package cz.syrerio.app.service.register;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class RegisterInteractor {

    public interface OnRegisterListener {
        void onSuccess(final String email, final String password, ApiResponse<AppUser> apiResponse);
        void onError(Throwable t);
    }

    /**
     * All form fields, including password2, are passed through unchanged, and no check such as
     * matching the two passwords is done here. registerOnCurrentService is a boxed Boolean and may
     * be null, whereas newsletter is a primitive and always has a value. Dispose the returned
     * observer to stop callbacks after the caller goes away.
     */
    public DisposableObserver<ApiResponse<AppUser>> register(final int appId, final String email,
                                                             final String password, final String password2,
                                                             final String name, final String phone,
                                                             final String birthdate, final String address,
                                                             final boolean newsletter, final Boolean registerOnCurrentService, final OnRegisterListener listener) {
        return getRegisterResponse(appId, email, password, password2, name, phone, birthdate, address, newsletter, registerOnCurrentService)
                .subscribeWith(new DisposableObserver<ApiResponse<AppUser>>() {
                    @Override
                    public void onNext(ApiResponse<AppUser> registerResponse) {
                        listener.onSuccess(email, password, registerResponse);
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

    private Observable<ApiResponse<AppUser>> getRegisterResponse(final int appId, final String email,
                                                                 final String password, String password2,
                                                                 final String name, final String phone,
                                                                 final String birthdate, final String address,
                                                                 final boolean newsletter, final Boolean registerOnCurrentService) {
        return new AppManagerRemoteRepo()
                .register(appId, email, password, password2, name, phone, birthdate, address, newsletter, registerOnCurrentService)
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()); // "listen" on UIThread
    }
}
