/*
 * Holds one review row: a timestamp plus card and log JSON text.
 */
package ai.zenvovo.shared.data

public data class SelectByItem(
  public val reviewAt: Long,
  public val cardJson: String,
  public val logJson: String,
)
