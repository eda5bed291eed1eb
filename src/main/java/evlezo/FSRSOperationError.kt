package evlezo

/**
 * Used for errors during FSRS operations.
 */
class FSRSOperationError(message: String? = null) : FSRSError(message) {
  /**
   * Kept equal to the class name, as the base class does.
   */
  override val name: String = "FSRSOperationError"
}
