/*
 * Shows video types in a four-column grid and reports taps on them. At construction the view
 * installs its adapter and asks the presenter for the type list. The presenter answers through
 * refreshData, which either fills the adapter directly or, for lists longer than ten, keeps the
 * full list in typelist and shows a shortened list ending in a "more" cell. Tapping that cell
 * swaps in the full list through showMoreType. Tapping any other unselected cell notifies the
 * listener and marks that type alone as selected.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.choosevideo.ChooseTypeSelectListener
import com.talvetra.molive.kuso.gui.choosevideo.contract.ChooseTypeContract
import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel
import com.talvetra.molive.kuso.gui.choosevideo.presenter.ChooseTypeViewPresenter

import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils

class ChooseTypeView : MoliveRecyclerView, ChooseTypeContract.IView {
    var mPresenter = ChooseTypeViewPresenter(this)
    private lateinit var mAdapter: ChooseTypeAdapter
    /**
     * Holds the full list saved by replaceMoreType. It stays empty until a list of more than ten
     * items arrives, so calling showMoreType before then hands the adapter an empty list.
     */
    private var typelist = arrayListOf<ChooseTypeListModel.ChooseTypeModel>()

    /**
     * Stays null until setSelectListener is called; until then, taps still move the selection but
     * nobody is told.
     */
    private var mListener: ChooseTypeSelectListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Property initializers run before this block, so mPresenter already exists when initData
     * makes the request.
     */
    init {
        initView()

        initData()
    }

    @SuppressLint("ResourceType")
    private fun initView() {
        layoutManager = GridLayoutManager(context, 4)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    fun setSelectListener(listener: ChooseTypeSelectListener) {
        mListener = listener
    }

    private fun requestData() {
        mPresenter.getChooseTypeList(true)
    }

    private fun initData() {
        // The adapter is assigned before the request so that a presenter answering synchronously
        // finds mAdapter set; reading the lateinit field before assignment would throw.
        mAdapter = ChooseTypeAdapter(context)
        this.adapter = mAdapter

        requestData()
    }

    override fun refreshFinish() {

    }

    /**
     * Null or empty results are ignored and the grid is left as it is. More than ten items always
     * go through replaceMoreType, which replaces the contents even when append is true. For
     * example, 15 items show nine types plus the more cell, while exactly ten are shown in full.
     */
    override fun refreshData(list: ArrayList<ChooseTypeListModel.ChooseTypeModel>?, append: Boolean) {
        if (list == null || list.isEmpty()) {
            return
        }

        if (list.size > 10) {
            replaceMoreType(list)
            return
        }

        if (!append) {
            mAdapter.replaceAll(list)
        } else {
            mAdapter.addAll(list)
        }
    }

    // Keeps the full list and shows only the first nine types plus a "more" entry
    private fun replaceMoreType(list: ArrayList<ChooseTypeListModel.ChooseTypeModel>) {
        // This repeats the caller's check so that the nine-item slice below cannot fail on a short
        // list.
        if (list.size <= 10) {
            return
        }

        typelist.clear()
        typelist.addAll(list)
        // The slice holds items 0 to 8, so the more entry appended next becomes the tenth cell,
        // position nine, which onClick checks together with id 2222.
        val subList = list.subList(0, 9)
        val model = ChooseTypeListModel.ChooseTypeModel()
        model.id = 2222
        model.name = "更多"
        subList.add(model)
        mAdapter.replaceAll(subList)
    }

    /**
     * Prepends two fixed entries that use drawable icons. Inserting collect and then recommend at
     * index 0 gives the order recommend (99), collect (88), then the original items. A null list
     * is left untouched.
     */
    fun initTextData(list: ArrayList<ChooseTypeListModel.ChooseTypeModel>?) {
        val model1 = ChooseTypeListModel.ChooseTypeModel()
        val model2 = ChooseTypeListModel.ChooseTypeModel()
        model1.name = "推荐"
        model1.testUrl = R.drawable.choose_type_recommend
        model1.id = 99
        model2.name = "收藏"
        model2.testUrl = R.drawable.choose_type_collect
        model2.id = 88

        list?.add(0, model2)
        list?.add(0, model1)
    }

    /**
     * Restores every type saved by replaceMoreType, which drops the more cell.
     */
    fun showMoreType() {
        mAdapter.replaceAll(typelist)
    }

    /**
     * Declared inner so its holders can reach showMoreType, mListener and mAdapter of the
     * enclosing view.
     */
    inner class ChooseTypeAdapter(private val mContext: Context) : BaseRecyclerAdapter<ChooseTypeListModel.ChooseTypeModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_choose_type_item_recycle, parent, false)
            return SelectListItemViewHolder(mContext, inflate)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SelectListItemViewHolder).setData(getItem(position))
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)

        }

        inner class SelectListItemViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            internal var item: ChooseTypeListModel.ChooseTypeModel? = null

            init {
                itemView.setOnClickListener(this)
            }

            /**
             * The item is stored even when it is null, so onClick can ignore taps on an empty
             * cell. Selection is applied to the whole item view, which Android passes on to its
             * children. The icon comes from testUrl when it is a nonzero drawable id, otherwise
             * from typeUrl, with a default drawable when typeUrl is empty.
             */
            fun setData(item: ChooseTypeListModel.ChooseTypeModel?) {
                this.item = item
                if (item == null) {
                    return
                }
                if (itemView != null) {
                    itemView.isSelected = item.isSelect
                }

                val file = itemView?.findViewById<TextView>(R.id.textChooseItem)
                file?.text = item.name
                if (item.testUrl != 0) {
                    ImageLoader.loadResource(mContext, item.testUrl,
                            itemView.findViewById<ImageView>(R.id.picChooseItem))
                } else {
                    if (StringUtils.isEmpty(item.typeUrl)) {
                        ImageLoader.loadResource(mContext, R.drawable.default_choose_type,
                                itemView.findViewById<ImageView>(R.id.picChooseItem))
                    } else {
                        ImageLoader.loadUrl(mContext, item.typeUrl,
                                itemView.findViewById<ImageView>(R.id.picChooseItem))
                    }
                }
            }

            /**
             * Marks as selected exactly the items whose id equals the tapped one and clears the
             * rest, then redraws the whole grid; a null model only triggers the redraw.
             */
            private fun selectType(model: ChooseTypeListModel.ChooseTypeModel?) {
                if (model != null) {
                    mAdapter.datas.forEach {
                        it.isSelect = (it.id == model.id)
                    }
                }

                mAdapter.notifyDataSetChanged()
            }

            override fun onClick(v: View) {
                if (item == null) {
                    return
                }

                // The tenth cell may be the "more" entry
                if (position == 9 && item?.id?.toLong() == 2222L) {
                    showMoreType()
                    return
                }

                // The text view inherits the selected state set in setData, so tapping the type
                // that is already selected does nothing and the listener is not called again.
                val file = itemView?.findViewById<TextView>(R.id.textChooseItem)
                if (file == null || file.isSelected) {
                    return
                }

                // The listener hears about the choice before the grid redraws with the new
                // selection.
                mListener?.selectType(item?.id)
                selectType(item)
            }
        }
    }
}
