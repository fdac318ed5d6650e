/*
 * Event carrying why a logout happened; the type stays mutable after construction.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.event

class LogoutEvent(var logoutType: LogoutType) : BaseEvent()
