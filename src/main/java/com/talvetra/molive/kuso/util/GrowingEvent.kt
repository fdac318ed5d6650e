/*
 * Lists tracked user-action event kinds, each constructed with a camel-case string name.
 */
package com.talvetra.molive.kuso.util

enum class GrowingEvent constructor(value: String) {
    REGISTER("register"),
    LOGIN("login"),
    PUBLISH("publish"),
    HOMESCROLL("homeScroll"),
    PLAYVIDEO("playVideo"),
    PLAYVIDEOTOEND("playVideoToEnd"),
    SHARE("share"),
}
