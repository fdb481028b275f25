package kotlinx.android.synthetic.main.activity_service_list

import android.app.Activity
import android.webkit.WebView
import com.normevex.sim.R

/**
 * The view of layout activity_service_list that code reaches by its id (replaces the removed
 * kotlin-android-extensions synthetics)
 */
val Activity.web_view: WebView
    get() = findViewById(R.id.web_view)
