/*
 * Lets the user add a description to a topic and submit it for creation. newInstance stores the
 * TopicModel in the arguments, onCreate reads it into topModel, and initViews builds the title
 * from its name, so initViews relies on onCreate having run first. The description field keeps a
 * live count and a cap of 100 trimmed characters. The create button sends the title and
 * description to CreateTopicPresenter. The presenter's createTopicFinish callback passes the new
 * topic to TopicActivity.resultFinish, which closes the picker.
 */
package com.talvetra.molive.kuso.gui.topic.ui

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.topic.contract.CreateTopicContract
import com.talvetra.molive.kuso.gui.topic.contract.CreateTopicPresenter
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 创建话题输入页面
 *
 */
class CreateTopicFragment : BaseToolbarFragment(), CreateTopicContract.IView {

    /**
     * This is created in initViews; before that, the null-safe calls on it do nothing.
     */
    private var mPresenter: CreateTopicPresenter? = null
    private var topModel: TopicModel? = null
    companion object {

        val CREATE_TOPIC_PARAM = "CREATE_TOPIC_PARAM"

        @JvmStatic
        fun newInstance(model: TopicModel) = CreateTopicFragment().apply {
            arguments = Bundle().apply {
                putSerializable(CREATE_TOPIC_PARAM, model)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument, or one that is not a TopicModel, leaves topModel null.
        topModel = arguments?.getSerializable(CREATE_TOPIC_PARAM) as? TopicModel
    }
    override fun initViews() {
        mPresenter = CreateTopicPresenter(this)
        view!!.findViewById<EditText>(ViewIds.descTopic)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(str: Editable?) {
                val s = str?.trim()?.toString()

                // Over 100 trimmed characters, the code shows a toast and cuts the text back to
                // 100 characters. The counter is refreshed when that cut triggers this callback
                // again.
                if ((s?.length ?: 0) > 100){
                    ToastUtils.show("话题描述过长...")
                    // The cut keeps any leading whitespace plus 100 characters. With 2 leading
                    // spaces followed by 105 characters, it removes the text from index 102 to
                    // 107.
                    str?.let { e -> e.delete(e.length - e.trimStart().length + 100, e.length) }
                    return
                }

                // The counter shows the trimmed length, so spaces at either end are not counted.
                if (!StringUtils.isEmpty(s)){
                    context?.let { c->
                        view!!.findViewById<TextView>(ViewIds.numHint).text = String.format(c.getString(R.string.create_topic_num_hint),s?.length)
                    }

                }else{
                    view!!.findViewById<TextView>(ViewIds.numHint).text = "0/100"
                }

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


        })

        val ss = SpannableStringBuilder(String.format(getString(R.string.topic_name_hint),topModel?.topicName))
        val span = ForegroundColorSpan(resources.getColor(R.color.text_ff10d8))
        // Only the first character of the title is colored.
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        view!!.findViewById<TextView>(ViewIds.topicTitle)?.text = ss

        view!!.findViewById<TextView>(ViewIds.createTopicBtn)?.setOnClickListener {
            val s = view!!.findViewById<TextView>(ViewIds.topicTitle)?.text?.trim()?.toString()
            s?.let {
                // The title's first character is dropped before the text goes to the presenter,
                // together with the trimmed description.
                mPresenter?.createTopic(it.substring(1),view!!.findViewById<EditText>(ViewIds.descTopic)?.text?.trim()?.toString())
            }

        }

        view!!.findViewById<ImageView>(ViewIds.backCreateTopic)?.setOnClickListener {
            (context as? TopicActivity)?.finish()
        }

    }



    override fun getLayout(): Int {
        return R.layout.fragment_create_topic
    }

    override fun createTopicFinish(model: TopicModel?) {
        // A null model closes nothing, and the page stays open.
        model?.apply {
            (context as? TopicActivity)?.resultFinish(this)
        }
    }



}
