/*
 * Describes a memory model by its name, its config and memory-state schemas, a default memory
 * state and a factory that builds its working core. defineModel wraps these arguments in an
 * anonymous implementation whose create delegates to the given function.
 */
package tallelor.model

import tallelor.schema.MemoryState

interface Model<C, S : MemoryState> {
    val name: Any?
    val schema: ModelSchema<C, S>
    val defaultValue: ModelDefaultValue
    fun create(context: ModelCreateContext): ModelCore<C, S>
}

fun <C, S : MemoryState> defineModel(
    name: Any,
    schema: ModelSchema<C, S>,
    defaultValue: ModelDefaultValue,
    create: (ModelCreateContext) -> ModelCore<C, S>,
): Model<C, S> = object : Model<C, S> {
    override val name: Any? = name
    override val schema: ModelSchema<C, S> = schema
    override val defaultValue: ModelDefaultValue = defaultValue
    override fun create(context: ModelCreateContext): ModelCore<C, S> = create.invoke(context)
}
