/*
 * Base dialog that builds its content in onCreate from the subclass's getLayout() and then calls
 * initPositionAndViews. Views therefore exist only after the dialog is first created, normally
 * when it is shown, and subclasses supply just the layout id and the view setup.
 */
package com.talvetra.molive.kuso.gui.base.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.View

abstract class BaseDialog : Dialog {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, themeResId: Int) : super(context, themeResId)
    constructor(context: Context?, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(View.inflate(context, getLayout(), null))
        initPositionAndViews()
    }

    @LayoutRes
    abstract fun getLayout(): Int

    abstract fun initPositionAndViews()

}
