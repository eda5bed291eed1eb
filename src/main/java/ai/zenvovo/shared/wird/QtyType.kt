package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

// AllOf means number of units of this type needs to be the amount from cursor
// to the end of the range (unless there's an override)
@Serializable
enum class QtyType {
    /**
     * These constants serialize by their exact mixed-case names, so their spelling is part of the
     * format.
     */
    AllOf,

    // AnyAmount means any quantity greater than
    // One (which might be the amount specified in the
    // Quantity field) needs to be matched (unless and overriden)
    AnyAmount,

    // Portion means you need to divide the range in question into
    // as many parts as this quantity specifies and they need
    // to be completed one by one
    Portion,

    // Minutes means you need to spend a minimum of this
    // number of minutes on the range in question.
    Minutes,
}
