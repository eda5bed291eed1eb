package ai.zenvovo.shared.srs

/** FSRS version backing an engine, identified by its string id. */
enum class SrsEngineKind(val id: String) {
    FSRS6("fsrs-6"),
    FSRS7("fsrs-7");

    companion object {
        fun fromId(id: String): SrsEngineKind {
            // Ids must match exactly, including case; an unknown id throws instead of falling back
            // to a default.
            return entries.firstOrNull { it.id == id }
                ?: throw IllegalArgumentException("Unknown SRS engine: $id")
        }
    }
}
