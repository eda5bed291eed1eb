/*
 * Generates a random UUID string for use as a card id.
 */
package evlezo.middlewares.fuzzing

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
internal fun createCardId(): String = Uuid.random().toString()
