package com.normevex.sim.ui.dialog

import android.app.Dialog
import android.content.Context

/**
 * 版本更新弹窗
 */
class UpdateDialog(context: Context) : Dialog(context)
