/*
 * Implemented by the game to receive the logged-in account once login succeeds.
 */
package com.game.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);
}
