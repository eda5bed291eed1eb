package evlezo

/**
 * Used for FSRS validation errors.
 */
class FSRSValidationError(message: String? = null) : FSRSError(message) {
  /**
   * Kept equal to the class name, as the base class does.
   */
  override val name: String = "FSRSValidationError"
}
