package com.prilavex.giganticons

/**
 * Ids of activity_main's views that MainActivity.setupViews shows or hides by purchase state.
 */
object ViewIds {
    val scrollView = R.id.scrollView
    val cvInfo = R.id.cv_info
}
