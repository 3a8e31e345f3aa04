/*
 * Receives the outcome of an authentication: one success method per login kind, and two error
 * forms, one carrying a message and one a Throwable.
 */
package com.example.unitv.auth;

import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.UserInfo;

/**
 * Resultado das chamadas de UnifiedAuthenticationManager
 */
public interface AuthenticationCallback {
    void onMiddlewareSuccess(AuthenticationMiddleware authData);

    void onXtreamSuccess(UserInfo userInfo);

    void onError(String error);

    void onError(Throwable t);
}
