/*
 * Inflates the subclass layout and reuses it while a weak reference still holds it, wires a
 * toolbar through ToolbarHelper, and caches findViewById lookups. The content view may be inflated
 * early through contentView, with no parent, and onCreateView then returns that same instance.
 * onDestroyView drops both caches, so the next onCreateView or contentView access inflates a new
 * view.
 */
package com.talvetra.molive.kuso.common.fragment

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v7.widget.Toolbar
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import java.lang.ref.WeakReference

import unnamed.ToolbarHelper

abstract class BaseToolbarFragment : BaseFragment() {
    /**
     * Weak, so the fragment does not keep a destroyed view hierarchy alive; a collected view is
     * reinflated on the next access.
     */
    private var contentViewReference: WeakReference<View>? = null

    /**
     * Maps view ids to views; findViewById fills it. It is created in onCreate, so lookups before
     * that bypass the cache.
     */
    private var viewFounds: SparseArray<WeakReference<View>>? = null

    protected var toolbarHelper: ToolbarHelper? = null
    private var toolbar: Toolbar? = null

    /**
     * Returns the cached view if there is one. Otherwise it returns null when detached, or
     * inflates getLayout() with no parent, so the root's layout params are not applied.
     */
    val contentView: View?
        get() {
            if (contentViewReference != null && contentViewReference!!.get() != null) {
                return contentViewReference!!.get()
            } else if (activity == null) {
                return null
            } else {
                val inflate = LayoutInflater.from(activity).inflate(getLayout(), null, false)
                contentViewReference = WeakReference(inflate)
                return contentViewReference!!.get()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentViewReference = null
        viewFounds = SparseArray()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (contentViewReference != null && contentViewReference!!.get() != null) {
            val cached = contentViewReference!!.get()!!
            // The helper and toolbar are looked up again on every view creation, even when the
            // view comes from the cache.
            toolbarHelper = ToolbarHelper.fromFragment(this)
            toolbar = toolbarHelper?.getToolbar()
            return cached
        }
        val ret = inflater.inflate(getLayout(), container, false)
        contentViewReference = WeakReference(ret)
        toolbarHelper = ToolbarHelper.fromFragment(this)
        toolbar = toolbarHelper?.getToolbar()
        return ret
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Subclasses override this to supply the layout resource; the default 0 is not a valid layout
     * id.
     */
    open fun getLayout() : Int = 0

    /** The view made by onCreateView; throws when there is none (the support library lacks it). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    open fun initViews() {
        /*override*/
    }

    /**
     * Checks the weak cache first, then searches contentView, which may inflate it, and caches any
     * hit. Misses are not cached, so a missing id is searched again on each call.
     */
    fun <T : View> findViewById(@IdRes id: Int): T? {
        var ret: View? = viewFounds?.get(id)?.get()
        if (ret == null) {
            ret = contentView?.findViewById(id)
            if (ret != null) {
                viewFounds?.put(id, WeakReference(ret))
            }
        }
        return ret as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (contentViewReference != null) {
            contentViewReference!!.clear()
        }
        if (viewFounds != null) {
            viewFounds!!.clear()
        }
        contentViewReference = null
    }

    /**
     * Falls back to the activity title when no toolbar was found; with neither a toolbar nor an
     * activity, nothing changes.
     */
    fun setTitle(titleText: CharSequence) {
        if (toolbar != null) {
            toolbar!!.title = titleText
        } else if (activity != null) {
            activity!!.title = titleText
        }
    }
    fun setTitle(titleRes: Int) {
        if (toolbar != null) {
            toolbar!!.setTitle(titleRes)
        } else {
            activity!!.setTitle(titleRes)
        }
    }

    fun setNavigationIcon(@DrawableRes iconRes: Int) {
        toolbarHelper?.setNavigationIconRes(iconRes)
    }
    fun addRightMenu(text:String, @DrawableRes iconRes:Int, listener:MenuItem.OnMenuItemClickListener):MenuItem? {
        // Yields null when no helper has been created yet, which is the case before onCreateView.
        return toolbarHelper?.addMenuItem(0, text, iconRes, listener)
    }
}
