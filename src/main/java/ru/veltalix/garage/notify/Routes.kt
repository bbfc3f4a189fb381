package ru.veltalix.garage.notify

/** Deep-link targets from a notification -> which screen to open. */
object Routes {
    /**
     * Plain string values. An alert's target holds one of them.
     */
    const val SERVICE = "service"
    const val LOG = "log"
    const val CAR = "car"
    const val PLANS = "plans"
    const val DOCS = "docs"
}
