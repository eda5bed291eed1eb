package fsrs

import kotlinx.datetime.Instant

/**
 * Review log class, records the details of each review
 */
data class ReviewLog(
    /**
     * The rating given for this review.
     */
	var rating: Rating,

    /**
     * The state of the card prior to this review.
     */
    var state: State,

    /**
     * The date and time of when the card was due before this review.
     */
	var due: Instant,

    /**
     * The card's stability prior to this review.
     */
	var stability: Double,

    /**
     * The card's difficulty prior to this review.
     */
	var difficulty: Double,

    /**
     * The number of days that passed between the previous review and this one.
     */
	var elapsed_days: Int,

    /**
     * The number of days passed, prior to updating the `elapsed_days` value for this review log entry.
     */
	var last_elapsed_days: Int,

    /**
     * The number of days later that this review was scheduled.
     */
	var scheduled_days: Int,

    /**
     * The number of steps, representing the index of the learning or relearning step the card is in, if applicable.
     */
	var learning_steps: Int,

    /**
     * The date and time when this review occurred.
     */
	var review: Instant,
)
