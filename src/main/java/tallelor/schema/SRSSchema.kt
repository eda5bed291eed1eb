/*
 * Implementers supply validate. parse then throws SRSSchemaError on issues, while safeParse
 * returns Success or Failure.
 */
package tallelor.schema

interface SRSSchema<out T> {
    fun validate(value: Any?): SchemaResult<T>

    fun parse(input: Any?): T =
        when (val result = validate(input)) {
            is SchemaResult.Value -> result.value
            is SchemaResult.Issues -> throw SRSSchemaError(result.issues)
        }

    fun safeParse(input: Any?): SafeParseResult<T> =
        when (val result = validate(input)) {
            is SchemaResult.Value -> SafeParseResult.Success(result.value)
            is SchemaResult.Issues -> SafeParseResult.Failure(result.issues)
        }
}
