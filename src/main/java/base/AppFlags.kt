package base

/** App-wide switches shared between screens. */
object AppFlags {
    /** Set before the app leaves for a system screen, so coming back shows no ad. */
    var skipAdOnResume = false
}
