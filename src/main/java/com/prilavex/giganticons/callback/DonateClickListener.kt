package com.prilavex.giganticons.callback

interface DonateClickListener {
    /**
     * Called with the text of the drawer menu row that was clicked.
     */
    fun onDonate(selectedName: String)
}
