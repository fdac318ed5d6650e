/*
 * The logout reasons a LogoutEvent carries: USER_LOGIN_OUT, KICK, TOKEN_TIMEOUT.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.event

enum class LogoutType {
    USER_LOGIN_OUT, KICK, TOKEN_TIMEOUT
}
