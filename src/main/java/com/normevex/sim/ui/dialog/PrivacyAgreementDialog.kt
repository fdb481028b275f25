package com.normevex.sim.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.normevex.sim.R

/**
 * 隐私协议弹窗：不同意时只回调，弹窗保留；同意时关闭后回调
 */
class PrivacyAgreementDialog(
    activity: Activity,
    private val onDisagree: View.OnClickListener,
    private val onAgree: View.OnClickListener
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_agreement)
        // With back press and outside touches both disabled, the two buttons are the only way out
        // of this dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener(onDisagree)
        // Dismissing first means onAgree runs with the dialog already closed, while the disagree
        // listener leaves it open.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener { view ->
            dismiss()
            onAgree.onClick(view)
        }
    }
}
