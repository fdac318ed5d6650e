/*
 * Serializable wrapper around a nullable list of entries. Each entry pairs a describe text with a
 * pic URL, and both have default values.
 */
package com.talvetra.molive.kuso.gui.choosevideo.model

import java.io.Serializable

data class SelectModelList(
        var selectModeArrayList: ArrayList<SelectModel>?
): Serializable {
    data class SelectModel(
            var describe: String = "月光下的 温柔",
            var pic: String = "https://ss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=2774524658,2015223717&fm=27&gp=0.jpg"
    )
}
