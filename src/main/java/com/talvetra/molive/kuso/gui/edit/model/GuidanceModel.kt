/*
 * A plain holder for a picture id, a title and a description; the text fields start empty rather
 * than null.
 */
package com.talvetra.molive.kuso.gui.edit.model

class GuidanceModel {

    var picIconId = 0
    var title: String? = ""
    var desc: String? = ""
}
