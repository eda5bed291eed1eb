package ai.zenvovo.shared.session

object SessionManagerInsertOrUpdateWirds1 : () -> String {
    /**
     * Fixed log text with no wird identifiers or counts.
     */
    override fun invoke() = "\ud83d\udcbe Inserted wirds to db..."

}
