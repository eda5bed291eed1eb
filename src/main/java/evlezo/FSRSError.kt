package evlezo

/**
 * Base error class for all FSRS-specific errors.
 *
 * {@link FSRSOperationError} and {@link FSRSValidationError} are the subclasses.
 */
open class FSRSError(message: String? = null) : Exception(message ?: "FSRS Error") {
  /**
   * Subclasses override this with their own class name.
   */
  open val name: String = "FSRSError"
}
