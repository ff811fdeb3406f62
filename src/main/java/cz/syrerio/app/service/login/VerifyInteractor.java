/*
 * Sends a verify-key check to AppManagerRemoteRepo and reports the result to an OnVerifyListener.
 * getVerifyResponse runs the remote call on the io scheduler and delivers results on the Android
 * main thread. verify subscribes an observer that passes each response, together with the original
 * key, to onSuccess, and passes any error to onError. The response body is left as a raw Gson
 * JsonElement.
 */
package cz.syrerio.app.service.login;

import com.google.gson.JsonElement;

import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class VerifyInteractor {

    public interface OnVerifyListener {
        void onSuccess(final String verifyKey, ApiResponse<JsonElement> apiResponse);
        void onError(Throwable t);
    }

    public DisposableObserver<ApiResponse<JsonElement>> verify(final int appId, final String verifyKey, final OnVerifyListener listener) {
        return getVerifyResponse(appId, verifyKey)
                .subscribeWith(new DisposableObserver<ApiResponse<JsonElement>>() {
                    @Override
                    public void onNext(ApiResponse<JsonElement> apiResponse) {
                        listener.onSuccess(verifyKey, apiResponse);
                    }

                    @Override
                    public void onError(Throwable t) {
                        listener.onError(t);
                    }

                    // Completion is ignored because the listener has no completion callback, so
                    // only onNext and onError reach it.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    private Observable<ApiResponse<JsonElement>> getVerifyResponse(final int appId, final String verifyKey) {
        return new AppManagerRemoteRepo()
                .verify(appId, verifyKey)
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()); // "listen" on UIThread
    }
}
