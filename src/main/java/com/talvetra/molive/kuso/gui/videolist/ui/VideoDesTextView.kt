/*
 * Shows a video description, optionally led by a '#' topic, clipped to two lines with a clickable
 * expand label at the end. setVideoDetailText builds the full string and the topic's end index,
 * then getLastIndexForLimit lays the text out with StaticLayout, truncates it if it exceeds
 * maxLine, and applies spans through setTopicSpan, which reads the shared isSuperTopic and
 * mTopicEndPosition fields. Tapping the expand label calls showAllContent, which rebuilds the
 * untruncated text from allContent and notifies the listener. Tapping the topic forwards
 * topicClick to the same listener.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.talvetra.molive.kuso.R

import unnamed.DensityUtil
import com.talvetra.mmutil.StringUtils

class VideoDesTextView : TextView {
    /**
     * Number of lines shown before the text is clipped with the expand label.
     */
    private var maxLine = 2
    private var allContent: String? = null
    /**
     * Exclusive end index of the topic span; 0 means no topic, and setTopicSpan then adds nothing.
     */
    private var mTopicEndPosition: Int = 0    //话题末尾地址
    private var elipseString: SpannableString? = null
    internal var mListener: VideoDesTextViewClickListener? = null

    /**
     * Only the value 1 selects the super-topic style; null and every other value fall back to the
     * plain topic style.
     */
    internal var isSuperTopic: Int = 0



    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setVideoDetailText(topic: String?, detailText: String?, isSuper: Int?) {
        // Set first, because the layout and span code below read it.
        isSuperTopic = isSuper ?: 0

        if (StringUtils.isEmpty(topic) && StringUtils.isEmpty(detailText)) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        if (topic == null || topic.isEmpty()) {
            if (detailText != null) {
                getLastIndexForLimit(context, this, maxLine, detailText, 0)
            }
            return
        }

        var tempTopic = if (isSuperTopic == 1) {
            "  #" + topic + "     " + detailText
        } else {
            "#" + topic + " " + detailText
        }

        val topicEndPosition: Int
        // The span ends just after the topic's padding. For topic "abc", the plain text "#abc ..."
        // gives 5, covering '#', the topic and one space. The super text "  #abc     ..." gives 9,
        // covering two spaces, '#', the topic and three of the five spaces.
        topicEndPosition = if (isSuperTopic == 1) (topic?.length ?: 0) + 6 else (topic?.length ?: 0) + 2


        getLastIndexForLimit(context, this, maxLine, tempTopic, topicEndPosition)
    }


    private fun getLastIndexForLimit(context: Context, textView: TextView, limit: Int, content: String, topicEndPosition: Int) {
        allContent = content
        mTopicEndPosition = topicEndPosition

        var mPaint = textView.paint
        var resources = context.resources
        var displayMetrics = resources.displayMetrics

        // Width comes from the screen minus 30dp, not from the view, so measuring works even
        // before this view is laid out.
        val maxWidth = displayMetrics.widthPixels - DensityUtil.dp2px(30f)
        var staticLayout = StaticLayout(content, mPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
        val count = staticLayout.lineCount

        if (count > limit) {
            var index = staticLayout.getLineStart(limit) - 1

            elipseString = SpannableString(StringBuilder(content.substring(0, index - 2)).append("...").append("展开").toString()).apply {

                // Only the final two characters, the label, respond to taps and open the full
                // text.
                setSpan(moreClickableSpan, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            setTopicSpan()
            textView.isSelected = true
        } else {
            elipseString = SpannableString(content)
            setTopicSpan()
            textView.setOnClickListener(null)
        }

        textView.text = elipseString
        // LinkMovementMethod routes touches to the ClickableSpans; without it neither the topic
        // nor the label would respond.
        movementMethod = LinkMovementMethod.getInstance()

    }

    private fun setTopicSpan() {
        if (mTopicEndPosition != 0) {
            if (isSuperTopic == 1) {
                // For super topics, the replacement span draws the image and the yellow text, and
                // the clickable span on the same range handles taps.
                elipseString?.setSpan(backgroundSpan, 0, mTopicEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                elipseString?.setSpan(topicClickableSpan, 0, mTopicEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                // For plain topics, the whole range is white and clickable, and the next span
                // recolours only the '#'.
                elipseString?.setSpan(topicClickableSpan, 0, mTopicEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                elipseString?.setSpan(firstTopicClickableSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * 展示全部文字
     */
    internal fun showAllContent() {
        isSelected = true
        // Rebuilt from allContent with only the topic spans, so the expand label and its span are
        // gone.
        elipseString = SpannableString(allContent)
        setTopicSpan()
        text = elipseString
        mListener?.showAllContent()
    }


    interface VideoDesTextViewClickListener {
        /**
         * 点击展开
         */
        fun showAllContent()

        /**
         * 话题点击
         */
        fun topicClick()
    }

    fun addVideoDesTextViewClickListener(listener: VideoDesTextViewClickListener) {
        mListener = listener
    }

    /**
     * Calls topicClick on the listener; the text is yellow for super topics and white otherwise.
     */
    private var topicClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            mListener?.topicClick()
        }

        override fun updateDrawState(ds: TextPaint) {
            if (isSuperTopic == 1) {
                //#fff521
                ds.color = resources.getColor(R.color.text_fff521)
            } else {
                //#ffffff
                ds.color = resources.getColor(R.color.text_ffffff)
            }
        }
    }
    /** 非超级话题时，话题开头第一个字符的颜色 */
    private var firstTopicClickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.text_ff10d8)
        }

        // Does nothing, so this span only changes the colour.
        override fun onClick(widget: View) {
        }
    }

    /**
     * Drives the expand label: a tap calls showAllContent, and the label is drawn grey.
     */
    private var moreClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            showAllContent()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.text_aaaaaa)
        }
    }

    var backgroundSpan: ReplacementSpan = object : ReplacementSpan() {
        override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            // Reports the measured width of the covered text, so the image takes exactly the space
            // the text would.
            return Math.round(measureText(paint, text, start, end))
        }

        override fun draw(canvas: Canvas?, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint?) {
            //绘制背景
            if (paint != null) {
                paint.isAntiAlias = true
            }
            val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            // The bitmap is stretched to the text's width and to the full line height from top to
            // bottom.
            val rectF = RectF(x, top.toFloat(), x + measureText(paint, text, start, end), bottom.toFloat())
            val bitmap = BitmapFactory.decodeResource(resources, com.talvetra.molive.kuso.R.drawable.super_topic_bg)
            canvas?.setDrawFilter(drawFilter)
            canvas?.drawBitmap(bitmap, null, rectF, paint)

            //绘制文字
            if (paint != null) {
                //#fff521
                paint!!.setColor(resources.getColor(com.talvetra.molive.kuso.R.color.text_fff521))
                // The colour and fake-bold settings go onto the paint passed in, before the text
                // is drawn at baseline y.
                paint!!.setFakeBoldText(true)
            }
            canvas?.drawText(text, start, end, x, y.toFloat(), paint)

        }

        private fun measureText(paint: Paint?, text: CharSequence?, start: Int, end: Int): Float {
            // With no paint the width is 0, so the span takes no space.
            return if (paint == null) 0f else paint.measureText(text, start, end)
        }
    }


}
