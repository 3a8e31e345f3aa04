/*
 * Forwards the outcome of an authentication request to the owning SplashActivity, always switching
 * to its UI thread first. A middleware response that reports success is saved and starts the sync
 * step. Any other result, including both error callbacks, reopens the manual login panel.
 */
package com.example.unitv.ui;

import com.example.unitv.auth.AuthenticationCallback;
import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.UserInfo;

class ManualFallbackCallback implements AuthenticationCallback {
    /**
     * Package-private activity that receives every forwarded result; its save, sync and panel
     * methods are package-private so they can be called from here.
     */
    final SplashActivity activity;

    ManualFallbackCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMiddlewareSuccess(AuthenticationMiddleware middleware) {
        // isSuccess() decides the branch: true saves the server and credentials before
        // proceedWithSync, because the sync reads them back from settings.
        activity.runOnUiThread(() -> {
            if (middleware.isSuccess()) {
                activity.saveAuthenticationData(middleware);
                activity.proceedWithSync();
            } else {
                activity.showManualAuthentication();
            }
        });
    }

    @Override
    public void onError(String error) {
        activity.runOnUiThread(activity::showManualAuthentication);
    }

    @Override
    public void onXtreamSuccess(UserInfo userInfo) {
    }

    @Override
    public void onError(Throwable t) {
        activity.runOnUiThread(activity::showManualAuthentication);
    }
}
