/*
 * Memory-state type that adds nothing beyond toFields from HasFields.
 */
package tallelor.schema

interface MemoryState : HasFields
