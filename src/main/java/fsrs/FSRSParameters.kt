/*
 * Holds scheduler settings as mutable properties whose setters pass each new value through an
 * optional interceptor before storing it. Constructor arguments set the backing fields directly,
 * so they never reach the interceptor; only later assignments do, and only after an interceptor is
 * attached. copy builds a fresh instance from the current values, and equals, hashCode and
 * toString cover all seven settings but not the interceptor.
 */
package fsrs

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
     * Null by default; while it stays null, every setter stores the assigned value unchanged.
     */
    internal var interceptor: ParametersInterceptor? = null

    var request_retention: Double = request_retention
        set(value) {
            // The interceptor's result is cast back to the property type, so it must return a
            // Double here or the assignment throws.
            field = intercept("request_retention", value) as Double
        }

    var maximum_interval: Int = maximum_interval
        set(value) {
            field = intercept("maximum_interval", value) as Int
        }

    @Suppress("UNCHECKED_CAST")
    var w: List<Double> = w
        set(value) {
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

    // Lets an attached interceptor replace a value before it is stored
    private fun intercept(prop: String, value: Any): Any? {
        // The property name lets one interceptor tell the seven settings apart.
        val interceptor = this.interceptor ?: return value
        return interceptor.onSet(prop, value)
    }

    fun copy(
        request_retention: Double = this.request_retention,
        maximum_interval: Int = this.maximum_interval,
        w: List<Double> = this.w,
        enable_fuzz: Boolean = this.enable_fuzz,
        enable_short_term: Boolean = this.enable_short_term,
        learning_steps: List<String> = this.learning_steps,
        relearning_steps: List<String> = this.relearning_steps,
    ): FSRSParameters {
        // The copy starts with no interceptor, because the constructor has no parameter for one.
        return FSRSParameters(
            request_retention,
            maximum_interval,
            w,
            enable_fuzz,
            enable_short_term,
            learning_steps,
            relearning_steps,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FSRSParameters) return false
        // Leaving out the interceptor means two instances with the same settings are equal even if
        // only one is intercepted.
        return request_retention == other.request_retention &&
            maximum_interval == other.maximum_interval &&
            w == other.w &&
            enable_fuzz == other.enable_fuzz &&
            enable_short_term == other.enable_short_term &&
            learning_steps == other.learning_steps &&
            relearning_steps == other.relearning_steps
    }

    override fun hashCode(): Int {
        var result = request_retention.hashCode()
        // The Int is added as is, since its hash is its own value.
        result = 31 * result + maximum_interval
        result = 31 * result + w.hashCode()
        result = 31 * result + enable_fuzz.hashCode()
        result = 31 * result + enable_short_term.hashCode()
        result = 31 * result + learning_steps.hashCode()
        result = 31 * result + relearning_steps.hashCode()
        return result
    }

    override fun toString(): String {
        return "FSRSParameters(request_retention=$request_retention, maximum_interval=$maximum_interval, w=$w, enable_fuzz=$enable_fuzz, enable_short_term=$enable_short_term, learning_steps=$learning_steps, relearning_steps=$relearning_steps)"
    }
}
