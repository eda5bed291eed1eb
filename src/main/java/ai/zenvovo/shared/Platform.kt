/*
 * A platform abstraction exposing a display name, read by Greeting to build its message.
 */
package ai.zenvovo.shared

interface Platform {
    val name: String
}
