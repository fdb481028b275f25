package kotlinx.android.synthetic.main.activity_transfer

import android.app.Activity
import com.normevex.sim.R
import com.sytemex.player.StartView

/**
 * The view of layout activity_transfer that code reaches by its id (replaces the removed
 * kotlin-android-extensions synthetics)
 */
val Activity.sv_main_start: StartView
    get() = findViewById(R.id.sv_main_start)
