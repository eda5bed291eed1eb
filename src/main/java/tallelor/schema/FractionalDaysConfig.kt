/*
 * Holds the fractional-days flag and exposes it as a one-entry field map.
 */
package tallelor.schema

data class FractionalDaysConfig(
    val fractionalDays: Boolean
) : HasFields {
    override fun toFields(): Map<String, Any?> =
        linkedMapOf("fractionalDays" to fractionalDays)
}
