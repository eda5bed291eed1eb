/*
 * Builds a greeting string from the name reported by the current platform.
 */
package ai.zenvovo.shared

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
