/*
 * Pairs the schema that validates model config with the one that validates memory state.
 */
package tallelor.model

import tallelor.schema.MemoryState
import tallelor.schema.SRSSchema

class ModelSchema<C, S : MemoryState>(
    config: SRSSchema<C>,
    memoryState: SRSSchema<S>,
) {
    val config: SRSSchema<C> = config
    val memoryState: SRSSchema<S> = memoryState
}
