package scene

/** A scene's answer to an activity asked of its actor. */
enum class ActivityResult { ACCEPT, REJECT }
