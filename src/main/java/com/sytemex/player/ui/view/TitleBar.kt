/*
 * A reusable header view that inflates layout_titlebar into itself, fills the title and optional
 * right-hand text from XML attributes or setters, and forwards back and right-side taps to
 * caller-supplied listeners. The child view fields are assigned only in init, which every
 * constructor reaches, and the setters reach those views through safe calls.
 */
package com.sytemex.player.ui.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sytemex.player.R

/**
 * 标题栏
 */
class TitleBar : FrameLayout {

    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvRight: TextView? = null
    private var mOnBackClickListener: OnBackClickListener? = null
    private var mOnRightClickListener: OnClickListener? = null

    /**
     * Delegates to the three-argument constructor, so init runs here as well.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        val title = typedArray.getText(R.styleable.TitleBar_title_bar_title)
        val rightText = typedArray.getText(R.styleable.TitleBar_title_bar_right)
        // The attribute values are copied out before recycle, which releases the TypedArray for
        // reuse.
        typedArray.recycle()
        // Inflating with a null parent drops the layout root's layout_* attributes, and addView
        // then applies FrameLayout's default params instead.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, null)
        addView(rootView)
        ivBack = rootView.findViewById(R.id.iv_titlebar_back)
        tvTitle = rootView.findViewById(R.id.tv_titlebar_title)
        tvRight = rootView.findViewById(R.id.tv_titlebar_right)
        // An empty or missing title attribute leaves whatever text the layout itself defines.
        if (!TextUtils.isEmpty(title)) {
            tvTitle?.text = title
        }
        if (!TextUtils.isEmpty(rightText)) {
            tvRight?.visibility = View.VISIBLE
            tvRight?.text = rightText
        } else {
            tvRight?.visibility = View.GONE
        }
        // The tracking call runs even when no back listener has been set.
        ivBack?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                mOnBackClickListener?.onBackClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        })
    }

    /**
     * Unlike init, an empty string here does clear the title.
     */
    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    fun setRightText(rightText: String, enable: Boolean) {
        // An empty string hides the right text, any other shows it. The enable flag only picks the
        // colour: #666666 when true, #999999 otherwise.
        if (TextUtils.isEmpty(rightText)) {
            tvRight?.visibility = View.GONE
        } else {
            tvRight?.visibility = View.VISIBLE
            tvRight?.text = rightText
            tvRight?.setTextColor(Color.parseColor(if (enable) "#666666" else "#999999"))
        }
    }

    fun setOnBackClickListener(listener: OnBackClickListener?) {
        mOnBackClickListener = listener
    }

    /**
     * The listener goes straight onto the right text view and is not kept in
     * mOnRightClickListener.
     */
    fun setOnRightClickListener(listener: OnClickListener?) {
        tvRight?.setOnClickListener(listener)
    }

    interface OnBackClickListener {
        fun onBackClick()
    }

}
