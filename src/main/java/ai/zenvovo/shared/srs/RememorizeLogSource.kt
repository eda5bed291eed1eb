/*
 * Holds two string constants, each equal to its own name, for labelling rememorize log sources.
 */
package ai.zenvovo.shared.srs

object RememorizeLogSource {
    const val REDUX_JSON = "REDUX_JSON"
    const val SQLITE_ROWS = "SQLITE_ROWS"
}
