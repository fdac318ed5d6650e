/*
 * Holds type entries, each with an id, a name, URLs and a selection flag. COLLECT_TYPE_ID is a
 * fixed id for the collect type.
 */
package com.talvetra.molive.kuso.gui.choosevideo.model

class ChooseTypeListModel {
    var list: ArrayList<ChooseTypeModel>? = null
    class ChooseTypeModel{
        var id: Int = 0
        var name: String = "默认"
        var typeUrl: String = ""
        var isSelect: Boolean=false
        var testUrl:Int=0
        companion object {
            val COLLECT_TYPE_ID = 999997
        }

    }
}
