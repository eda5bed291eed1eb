/*
 * Holds the scheduler's tunable settings as mutable properties with value equality. After
 * construction, each assignment goes through intercept, which passes the property name and new
 * value to an optional ParametersInterceptor and stores whatever it returns, cast back to the
 * property's type. The interceptor is set apart from the constructor. copy builds a new instance
 * from the current values without carrying the interceptor over, and equals, hashCode and toString
 * ignore it.
 */
package evlezo.legacy

class FSRSParameters(
    request_retention: Double = 0.9,
    maximum_interval: Int = 36500,
    w: List<Double> = default_w,
    enable_fuzz: Boolean = false,
    enable_short_term: Boolean = true,
    learning_steps: List<String> = default_learning_steps,
    relearning_steps: List<String> = default_relearning_steps,
) {

    /**
     * Null means setters store values unchanged; constructor arguments never reach it, since
     * property initializers write the backing fields directly.
     */
    internal var interceptor: ParametersInterceptor? = null

    // Every setter passes the new value through the interceptor, if one is installed
    var request_retention: Double = request_retention
        set(value) {
            // If the interceptor returns something other than a Double, this cast throws
            // ClassCastException before assignment, so the old value is kept.
            field = intercept("request_retention", value) as Double
        }

    var maximum_interval: Int = maximum_interval
        set(value) {
            field = intercept("maximum_interval", value) as Int
        }

    @Suppress("UNCHECKED_CAST")
    var w: List<Double> = w
        set(value) {
            // The cast checks only that the result is a List; element types are erased at runtime,
            // so they are not verified here.
            field = intercept("w", value) as List<Double>
        }

    var enable_fuzz: Boolean = enable_fuzz
        set(value) {
            field = intercept("enable_fuzz", value) as Boolean
        }

    var enable_short_term: Boolean = enable_short_term
        set(value) {
            field = intercept("enable_short_term", value) as Boolean
        }

    @Suppress("UNCHECKED_CAST")
    var learning_steps: List<String> = learning_steps
        set(value) {
            field = intercept("learning_steps", value) as List<String>
        }

    @Suppress("UNCHECKED_CAST")
    var relearning_steps: List<String> = relearning_steps
        set(value) {
            field = intercept("relearning_steps", value) as List<String>
        }

    private fun intercept(prop: String, value: Any?): Any? {
        // With no interceptor installed the value comes back exactly as given.
        val interceptor = interceptor ?: return value
        return interceptor.onSet(prop, value)
    }

    /**
     * Each argument defaults to the current value, so copy(w = newW) changes only w and keeps the
     * other six settings.
     */
    fun copy(
        request_retention: Double = this.request_retention,
        maximum_interval: Int = this.maximum_interval,
        w: List<Double> = this.w,
        enable_fuzz: Boolean = this.enable_fuzz,
        enable_short_term: Boolean = this.enable_short_term,
        learning_steps: List<String> = this.learning_steps,
        relearning_steps: List<String> = this.relearning_steps,
    ): FSRSParameters {
        return FSRSParameters(
            request_retention,
            maximum_interval,
            w,
            enable_fuzz,
            enable_short_term,
            learning_steps,
            relearning_steps
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FSRSParameters) return false
        // Lists compare element by element, so two instances holding separately built but equal
        // lists are equal.
        return request_retention == other.request_retention &&
            maximum_interval == other.maximum_interval &&
            w == other.w &&
            enable_fuzz == other.enable_fuzz &&
            enable_short_term == other.enable_short_term &&
            learning_steps == other.learning_steps &&
            relearning_steps == other.relearning_steps
    }

    override fun hashCode(): Int {
        // Combines the same seven fields, in the same order equals compares them, with the usual
        // multiplier of 31; maximum_interval is added as its raw Int, and overflow wraps.
        var result = request_retention.hashCode()
        result = result * 31 + maximum_interval
        result = result * 31 + w.hashCode()
        result = result * 31 + enable_fuzz.hashCode()
        result = result * 31 + enable_short_term.hashCode()
        result = result * 31 + learning_steps.hashCode()
        result = result * 31 + relearning_steps.hashCode()
        return result
    }

    override fun toString(): String {
        return "FSRSParameters(request_retention=$request_retention, maximum_interval=$maximum_interval, " +
            "w=$w, enable_fuzz=$enable_fuzz, enable_short_term=$enable_short_term, " +
            "learning_steps=$learning_steps, relearning_steps=$relearning_steps)"
    }
}
