/*
 * Serializable enum of five recitation mistake kinds, from wrong tashkeel to peeked words.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.Serializable

@Serializable
enum class MistakeType {
    INCORRECT_TASHKEEL,
    INCORRECT_WORDS,
    MISSED_WORDS,
    EXTRA_WORDS,
    PEEKED_WORDS
}
