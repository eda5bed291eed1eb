/*
 * Seeded pseudo-random generator with three fractional state words and a carry. Each word starts
 * from a Mash hash of a space, then has a hash of the seed subtracted and is wrapped back to
 * non-negative. Without a seed, the current epoch milliseconds are used. getState and setState
 * snapshot and restore it.
 */
package evlezo.legacy

import kotlinx.datetime.Clock

class Alea(
    seed: String? = null
) {
    private var c: Double
    private var s0: Double
    private var s1: Double
    private var s2: Double

    init {
        val mash = Mash()
        this.c = 1.0
        // One Mash instance serves every call, so its running state makes each of these three
        // hashes differ.
        this.s0 = mash(" ")
        this.s1 = mash(" ")
        this.s2 = mash(" ")

        val key = seed ?: Clock.System.now().toEpochMilliseconds().toString()

        s0 -= mash(key)
        if (s0 < 0) s0 += 1
        s1 -= mash(key)
        if (s1 < 0) s1 += 1
        s2 -= mash(key)
        if (s2 < 0) s2 += 1
    }

    fun next(): Double {
        // The integer part of t becomes the new carry and its fraction the new s2, after the words
        // shift down one place.
        val t = 2091639 * s0 + c * 2.3283064365386963e-10
        s0 = s1; s1 = s2
        c = toInt32(t).toDouble()
        s2 = t - c
        return s2
    }

    fun getState(): AleaState =
        AleaState(
            c = c,
            s0 = s0,
            s1 = s1,
            s2 = s2
        )

    fun setState(state: AleaState) {
        c = state.c
        s0 = state.s0
        s1 = state.s1
        s2 = state.s2
    }
}
