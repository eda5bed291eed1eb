/*
 * Finds which existing sessions overlap a planned session: by time window when the plan has no
 * ayah ranges, otherwise by ayah position. Session bounds are hashed once at construction, so each
 * query compares ints only.
 */
package ai.zenvovo.shared.wird

/**
 * An index of existing sessions to quickly aggregate overlapping sessions for a planned one.
 */
class SessionOverlapIndex(private val sessions: List<ai.zenvovo.shared.wird.Session>) {
    /**
     * starts[i] and ends[i] hold the hashed bounds of sessions[i].
     */
    private val starts: IntArray = IntArray(sessions.size) { i -> sessions[i].run { ayahToHash(startSurahNumber, startAyahNumber) } }
    private val ends: IntArray = IntArray(sessions.size) { i -> sessions[i].run { ayahToHash(endSurahNumber, endAyahNumber) } }

    fun sessionIdsOverlapping(plan: PlannedSession): List<String> {
        val result = mutableListOf<String>()
        if (plan.ayahRanges.isEmpty()) {
            // A plan with no ayah ranges and a missing date matches nothing.
            val planStartDate = plan.startAt ?: return emptyList()
            val planCompleteDate = plan.completeBy ?: return emptyList()
            sessions
                .filter { it.isOverlappingTime(planStartDate, planCompleteDate) }
                .forEach { result.add(it.id) }
        } else {
            val planStarts = IntArray(plan.ayahRanges.size) { plan.ayahRanges[it].start.id }
            val planEnds = IntArray(plan.ayahRanges.size) { plan.ayahRanges[it].end.id }
            for (i in sessions.indices) {
                for (j in planStarts.indices) {
                    if (isHashRangeOverlapping(starts[i], ends[i], planStarts[j], planEnds[j])) {
                        result.add(sessions[i].id)
                        // Stopping at the first overlapping range adds each session id at most
                        // once.
                        break
                    }
                }
            }
        }
        return result
    }
}
