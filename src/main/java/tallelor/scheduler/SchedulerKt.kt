@file:JvmName("SchedulerKt")

package tallelor.scheduler

import tallelor.primitives.Rating
import tallelor.primitives.State

/**
 * Reads the `state` entry; throws if it is missing or not a [State].
 */
val Map<String, Any?>.state: State
    get() = this["state"] as State

/**
 * Reads the `scheduleStatus` entry; throws if it is missing or not a string.
 */
val Map<String, Any?>.scheduleStatus: String
    get() = this["scheduleStatus"] as String

/**
 * Reads the `rating` entry; throws if it is missing or not a [Rating].
 */
val Map<String, Any?>.rating: Rating
    get() = this["rating"] as Rating
