/*
 * Wraps Alea as a callable source. int32 scales a draw to a signed 32-bit integer, double adds a
 * finer second draw, and state export or import round-trips through AleaState.
 */
package evlezo.legacy

class AleaPRNG(
    private val xg: Alea
) {
    operator fun invoke(): Double = xg.next()

    fun int32(): Int = toInt32(xg.next() * 4294967296.0)

    /**
     * Consumes two draws per call, advancing the generator twice.
     */
    fun double(): Double = invoke() + toInt32(invoke() * 0x200000) * 1.1102230246251565e-16

    fun state(): AleaState = xg.getState()

    fun importState(state: AleaState): AleaPRNG {
        xg.setState(state)
        return this
    }
}
