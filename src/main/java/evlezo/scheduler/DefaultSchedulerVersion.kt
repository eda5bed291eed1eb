/*
 * Lists the supported model versions, each with its exact text label.
 */
package evlezo.scheduler

enum class DefaultSchedulerVersion(val label: String) {
    FSRS3("FSRS-3"),
    FSRS4("FSRS-4"),
    FSRS4Dot5("FSRS-4.5"),
    FSRS5("FSRS-5"),
    FSRS6("FSRS-6"),
    FSRS7("FSRS-7"),
    ;

    companion object {
        /**
         * Matches labels exactly and is case-sensitive: "FSRS-4.5" gives FSRS4Dot5, while "fsrs-7"
         * gives null.
         */
        fun fromLabel(label: String): DefaultSchedulerVersion? = entries.firstOrNull { it.label == label }
    }
}
