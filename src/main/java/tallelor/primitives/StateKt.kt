/*
 * Lists every state in code order and defines a schema that passes any State through as a value
 * and reports "Expected state" for anything else.
 */
@file:JvmName("StateKt")

package tallelor.primitives

import tallelor.schema.SRSSchema
import tallelor.schema.defineSchema
import tallelor.schema.issues
import tallelor.schema.value

val states: List<State> = listOf(State.New, State.Learning, State.Review, State.Relearning)
val stateSchema: SRSSchema<State> = defineSchema<State> { input ->
    if (input is State) value(input) else issues("Expected state")
}
