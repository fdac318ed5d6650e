package com.talvetra.molive.kuso.gui.login.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Six-box code entry: a transparent EditText over the boxes takes the input, each box shows one
 * character. The listener hears inputComplete on each added character and deleteContent on each removal.
 */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    interface InputCompleteListener {
        fun inputComplete()
        fun deleteContent()
    }

    val editText = EditText(context)
    private val boxes = ArrayList<TextView>()
    private var listener: InputCompleteListener? = null

    val inputContent: String
        get() = editText.text.toString()

    init {
        val row = LinearLayout(context)
        val size = (48 * resources.displayMetrics.density).toInt()
        for (i in 0 until COUNT) {
            val box = TextView(context)
            box.gravity = Gravity.CENTER
            box.textSize = 22f
            box.setTextColor(Color.WHITE)
            box.setBackgroundColor(Color.DKGRAY)
            val lp = LinearLayout.LayoutParams(0, size, 1f)
            lp.setMargins(size / 8, 0, size / 8, 0)
            row.addView(box, lp)
            boxes.add(box)
        }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, size))
        editText.setBackgroundColor(Color.TRANSPARENT)
        editText.setTextColor(Color.TRANSPARENT)
        editText.isCursorVisible = false
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(COUNT))
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, size))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val shown = boxes.count { it.text.isNotEmpty() }
                for (i in 0 until COUNT) {
                    boxes[i].text = if (i < s.length) s[i].toString() else ""
                }
                if (s.length > shown) listener?.inputComplete() else if (s.length < shown) listener?.deleteContent()
            }
        })
    }

    fun setInputCompleteListener(listener: InputCompleteListener) {
        this.listener = listener
    }

    companion object {
        private const val COUNT = 6
    }
}
