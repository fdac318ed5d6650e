package com.talvetra.molive.kuso.gui.choosevideo

interface ChooseTypeSelectListener {

    /**
     * id is nullable, so implementers must handle a missing type.
     */
    fun selectType(id: Int?)
}
