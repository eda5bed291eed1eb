/*
 * Builds ready-to-use schedulers from DefaultSchedulerOptions. The options are turned into a
 * config map, and the preset for the chosen version supplies both the scheduler definition and the
 * weight migration. The typed FSRS7 and FSRS6 entry points check the version before casting the
 * generic result.
 */
package evlezo.scheduler

import kotlinx.datetime.Instant
import tallelor.scheduler.SchedulerCore
import evlezo.kit.FSRSState
import evlezo.models.fsrs6.FSRS6Config
import evlezo.models.fsrs7.FSRS7Config
import evlezo.models.fsrs7.FSRS7State

/**
 * The keys are inserted in a fixed order. Nullable options such as graduatingInterval and
 * clearStatsOnForget go into the map as null when unset.
 */
fun defaultSchedulerConfig(options: DefaultSchedulerOptions): Map<String, Any?> {
    // Only FSRS7 counts days in fractions.
    val fractionalDays = options.version == DefaultSchedulerVersion.FSRS7
    val preset = getSchedulerPreset(options.version)
    // When this is unset it follows fractionalDays. With the default options (FSRS7) it becomes
    // true; with version FSRS6 it becomes false.
    val allowModelOverride = options.allowModelOverride ?: fractionalDays
    return linkedMapOf(
        "fractionalDays" to fractionalDays,
        "weights" to preset.migrateParameters(options.weights?.toList(), options.relearningSteps.size, options.enableShortTerm),
        "enableShortTerm" to options.enableShortTerm,
        "numRelearningSteps" to options.relearningSteps.size.toDouble(),
        "desiredRetention" to options.desiredRetention,
        "learningSteps" to options.learningSteps.toList(),
        "relearningSteps" to options.relearningSteps.toList(),
        "graduatingInterval" to options.graduatingInterval,
        "allowModelOverride" to allowModelOverride,
        "enableFuzz" to options.enableFuzz,
        "maximumInterval" to options.maximumInterval,
        "clearStatsOnForget" to options.clearStatsOnForget,
    )
}

/**
 * Looks up the version's preset and creates a scheduler from its definition and the config map
 * built above.
 */
fun DefaultScheduler(options: DefaultSchedulerOptions = DefaultSchedulerOptions()): SchedulerCore<*, *, Instant> {
    return getSchedulerPreset(options.version).definition.create(defaultSchedulerConfig(options))
}

fun DefaultSchedulerFSRS7(options: DefaultSchedulerOptions = DefaultSchedulerOptions()): SchedulerCore<FSRS7Config, FSRS7State, Instant> {
    // If the version is anything else, require throws IllegalArgumentException before the
    // unchecked cast is reached.
    require(options.version == DefaultSchedulerVersion.FSRS7) { "DefaultSchedulerFSRS7 needs version FSRS-7" }
    return DefaultScheduler(options) as SchedulerCore<FSRS7Config, FSRS7State, Instant>
}

/**
 * There is no default argument here because the default options select FSRS7 and would fail this
 * check.
 */
fun DefaultSchedulerFSRS6(options: DefaultSchedulerOptions): SchedulerCore<FSRS6Config, FSRSState, Instant> {
    require(options.version == DefaultSchedulerVersion.FSRS6) { "DefaultSchedulerFSRS6 needs version FSRS-6" }
    return DefaultScheduler(options) as SchedulerCore<FSRS6Config, FSRSState, Instant>
}
