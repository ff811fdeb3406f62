package cz.syrerio.app.service.forgottenpassword;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Wraps the remote forgotten password call, delivering the result on the main thread through a
 * listener.
 */
public class ForgottenPasswordInteractor {

    /**
     * Both methods are called on the main thread. onSuccess also receives the email the request
     * was made for.
     */
    public interface OnForgottenPasswordListener {
        void onSuccess(final String email, ApiResponse<Info> apiResponse);
        void onError(Throwable t);
    }

    /**
     * The returned observer must be disposed by the caller when the screen goes away.
     */
    public DisposableObserver<ApiResponse<Info>> forgottenPassword(final int appId, final String email, final OnForgottenPasswordListener listener) {
        // The request starts here, at subscription. After dispose, neither listener method is
        // called.
        return getForgottenPasswordResponse(appId, email)
                .subscribeWith(new DisposableObserver<ApiResponse<Info>>() {
                    @Override
                    public void onNext(ApiResponse<Info> forgottenPasswordResponse) {
                        listener.onSuccess(email, forgottenPasswordResponse);
                    }

                    // Network and parsing failures end here. The listener gets no onSuccess after
                    // this call.
                    @Override
                    public void onError(Throwable t) {
                        listener.onError(t);
                    }

                    // Nothing to do: the single response has already reached the listener in
                    // onNext.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A new repository per call; the request runs on the io scheduler and results arrive on the
     * main thread.
     */
    private Observable<ApiResponse<Info>> getForgottenPasswordResponse(final int appId, final String email) {
        return new AppManagerRemoteRepo()
                .forgottenPassword(appId, email)
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()); // "listen" on UIThread
    }
}
