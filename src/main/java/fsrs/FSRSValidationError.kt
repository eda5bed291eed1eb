/*
 * FSRSError subtype whose name property reports the FSRSValidationError name.
 */
package fsrs

class FSRSValidationError(message: String? = null) : FSRSError(message) {
    override val name = "FSRSValidationError"
}
