/*
 * A single method reports both outcomes, and the success flag tells them apart.
 */
package com.jalrafen.coffee_automatization.callback;

/**
 * Result of the access-code check; codeError describes a refusal.
 */
public interface LoginPostRequestCallback {
    void loginSuccess(boolean success, String codeError);
}
