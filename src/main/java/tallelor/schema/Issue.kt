package tallelor.schema

/** One validation problem reported by an [SRSSchema]. */
data class Issue(val message: String)
