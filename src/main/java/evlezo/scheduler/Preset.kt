/*
 * Maps each model version to a SchedulerPreset. Every preset is built the same way: a scheduler
 * definition over the version's model, using dateChrono and a shared middleware stack, plus that
 * version's weight migration. All presets are built once into a map keyed by version. Lookups
 * either take the enum value, with a missing version meaning FSRS7, or take a text label, which is
 * resolved through fromLabel.
 */
package evlezo.scheduler

import kotlinx.datetime.Instant
import tallelor.chrono.date.dateChrono
import tallelor.middleware.Middleware
import tallelor.middleware.stats.schedulerStatsMiddleware
import tallelor.model.Model
import tallelor.scheduler.CustomScheduler
import tallelor.scheduler.defineScheduler
import tallelor.schema.MemoryState
import evlezo.FSRSValidationError
import evlezo.middlewares.desiredretention.schedulerDesiredRetentionMiddleware
import evlezo.middlewares.fuzzing.schedulerFuzzingMiddleware
import evlezo.middlewares.learningsteps.schedulerLearningStepsMiddleware
import evlezo.middlewares.maximuminterval.schedulerMaximumIntervalMiddleware
import evlezo.middlewares.monotonicinterval.schedulerMonotonicIntervalMiddleware
import evlezo.middlewares.scheduleddays.schedulerScheduledDaysMiddleware
import evlezo.models.fsrs3.FSRS3Model
import evlezo.models.fsrs3.migrateFSRS3Parameters
import evlezo.models.fsrs4.FSRS4Model
import evlezo.models.fsrs4.migrateFSRS4Parameters
import evlezo.models.fsrs4dot5.FSRS4Dot5Model
import evlezo.models.fsrs4dot5.migrateFSRS4Dot5Parameters
import evlezo.models.fsrs5.FSRS5Model
import evlezo.models.fsrs5.migrateFSRS5Parameters
import evlezo.models.fsrs6.FSRS6Model
import evlezo.models.fsrs6.migrateFSRS6Parameters
import evlezo.models.fsrs7.FSRS7Model
import evlezo.models.fsrs7.migrateFSRS7Parameters

/**
 * These middlewares are handed to use() in exactly this list order, so reordering entries changes
 * the order in which the scheduler receives them.
 */
val defaultSchedulerMiddlewares: List<Middleware> = listOf(
    schedulerDesiredRetentionMiddleware,
    schedulerFuzzingMiddleware,
    schedulerStatsMiddleware,
    schedulerScheduledDaysMiddleware,
    schedulerLearningStepsMiddleware,
    schedulerMaximumIntervalMiddleware,
    schedulerMonotonicIntervalMiddleware,
)

/**
 * Creates the definition over dateChrono and spreads the middleware list into use() as varargs.
 */
fun <C, S : MemoryState> createRuntimeDefaultSchedulerDefinition(model: Model<C, S>): CustomScheduler<C, S, Instant> {
    return defineScheduler(model, dateChrono).use(*defaultSchedulerMiddlewares.toTypedArray())
}

/**
 * The when expression covers every enum entry, so adding a version will not compile until a branch
 * is added here.
 */
private fun buildPreset(version: DefaultSchedulerVersion): SchedulerPreset {
    return when (version) {
        // Each migration lambda ignores the relearning-step count and the short-term flag and
        // forwards only the weights, which may be null.
        DefaultSchedulerVersion.FSRS3 -> SchedulerPreset(createRuntimeDefaultSchedulerDefinition(FSRS3Model)) { weights, _, _ -> migrateFSRS3Parameters(weights) }
        DefaultSchedulerVersion.FSRS4 -> SchedulerPreset(createRuntimeDefaultSchedulerDefinition(FSRS4Model)) { weights, _, _ -> migrateFSRS4Parameters(weights) }
        DefaultSchedulerVersion.FSRS4Dot5 -> SchedulerPreset(createRuntimeDefaultSchedulerDefinition(FSRS4Dot5Model)) { weights, _, _ -> migrateFSRS4Dot5Parameters(weights) }
        DefaultSchedulerVersion.FSRS5 -> SchedulerPreset(createRuntimeDefaultSchedulerDefinition(FSRS5Model)) { weights, _, _ -> migrateFSRS5Parameters(weights) }
        DefaultSchedulerVersion.FSRS6 -> SchedulerPreset(createRuntimeDefaultSchedulerDefinition(FSRS6Model)) { weights, _, _ -> migrateFSRS6Parameters(weights) }
        DefaultSchedulerVersion.FSRS7 -> SchedulerPreset(createRuntimeDefaultSchedulerDefinition(FSRS7Model)) { weights, _, _ -> migrateFSRS7Parameters(weights) }
    }
}

/**
 * The map is filled eagerly with one preset per enum entry. This is why getValue below cannot miss
 * for a non-null version.
 */
private val schedulerPresets = DefaultSchedulerVersion.entries.associateWith(::buildPreset)

/**
 * A null version resolves to FSRS7.
 */
fun getSchedulerPreset(version: DefaultSchedulerVersion? = null): SchedulerPreset = schedulerPresets.getValue(version ?: DefaultSchedulerVersion.FSRS7)

@Throws(FSRSValidationError::class)
fun getSchedulerPreset(version: String): SchedulerPreset {
    // An unknown label, such as "FSRS-8", throws FSRSValidationError instead of falling back to a
    // default.
    val resolved = DefaultSchedulerVersion.fromLabel(version)
        ?: throw FSRSValidationError("Unsupported FSRS version \"$version\"")
    return getSchedulerPreset(resolved)
}
