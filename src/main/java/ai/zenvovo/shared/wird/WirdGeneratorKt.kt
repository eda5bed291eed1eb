/*
 * Configures kotlinx.serialization for the wird models. A SerializersModule registers the concrete
 * subtypes of each polymorphic base, and the shared json instance uses it, so each encoded object
 * carries its subclass name under a "_type" key. Also holds internal flags and cache key
 * constants.
 */
package ai.zenvovo.shared.wird

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * QuranRange is generic, so its serializer needs a serializer for its type argument. Passing the
 * polymorphic QuranId serializer lets each endpoint be encoded with its own subtype tag. The cast
 * to a star-projected type is what allows it to be registered under QuranRange::class below.
 */
@Suppress("UNCHECKED_CAST")
private val quranRangeSerializer =
    QuranRange.serializer(PolymorphicSerializer(QuranId::class)) as KSerializer<QuranRange<*>>

val module = SerializersModule {
    polymorphic(QuranRef::class) {
        subclass(Word::class, Word.serializer())
        subclass(Ayah::class, Ayah.serializer())
        subclass(Surah::class, Surah.serializer())
        subclass(Page::class, Page.serializer())
        subclass(Rub::class, Rub.serializer())
        subclass(Hizb::class, Hizb.serializer())
        subclass(Juz::class, Juz.serializer())
        subclass(TheQuran::class, TheQuran.serializer())
        subclass(QuranRange::class, quranRangeSerializer)
        subclass(QuranRefCollection::class, QuranRefCollection.serializer())
    }
    // Registers the same subtypes as QuranRef except QuranRefCollection, so a collection cannot be
    // decoded where a QuranIdOrRange is expected, and no default deserializer is set to fall back
    // on.
    polymorphic(QuranIdOrRange::class) {
        subclass(Word::class, Word.serializer())
        subclass(Ayah::class, Ayah.serializer())
        subclass(Surah::class, Surah.serializer())
        subclass(Page::class, Page.serializer())
        subclass(Rub::class, Rub.serializer())
        subclass(Hizb::class, Hizb.serializer())
        subclass(Juz::class, Juz.serializer())
        subclass(TheQuran::class, TheQuran.serializer())
        subclass(QuranRange::class, quranRangeSerializer)
    }
    // Registers only the eight single-location types; ranges and collections are not accepted
    // here.
    polymorphic(QuranId::class) {
        subclass(Word::class, Word.serializer())
        subclass(Ayah::class, Ayah.serializer())
        subclass(Surah::class, Surah.serializer())
        subclass(Page::class, Page.serializer())
        subclass(Rub::class, Rub.serializer())
        subclass(Hizb::class, Hizb.serializer())
        subclass(Juz::class, Juz.serializer())
        subclass(TheQuran::class, TheQuran.serializer())
    }
    polymorphic(QuranQuantity::class) {
        subclass(QuranQuantity.AllOf::class, QuranQuantity.AllOf.serializer())
        subclass(QuranQuantity.AnyAmount::class, QuranQuantity.AnyAmount.serializer())
        subclass(QuranQuantity.Portion::class, QuranQuantity.Portion.serializer())
        subclass(QuranQuantity.Minutes::class, QuranQuantity.Minutes.serializer())
    }

    polymorphic(Schedule::class) {
        subclass(Schedule.AnyTime::class, Schedule.AnyTime.serializer())
        subclass(Schedule.Days::class, Schedule.Days.serializer())
        subclass(Schedule.Weeks::class, Schedule.Weeks.serializer())
        subclass(Schedule.Months::class, Schedule.Months.serializer())
        subclass(Schedule.DaysOfWeek::class, Schedule.DaysOfWeek.serializer())
        subclass(Schedule.ByDate::class, Schedule.ByDate.serializer())
    }
}
/**
 * With explicitNulls off, null properties are left out when encoding and missing nullable ones
 * decode as null, while encodeDefaults still writes non-null defaults. coerceInputValues turns
 * null or unknown enum values for non-nullable properties into their defaults, and
 * ignoreUnknownKeys skips fields the models lack.
 */
val json = Json {
    this.serializersModule = module
    this.classDiscriminator = "_type"
    this.encodeDefaults = true
    this.explicitNulls = false
    this.ignoreUnknownKeys = true
    this.isLenient = true
    this.coerceInputValues = true
}

/**
 * Whether intermediate results are batched before being sent.
 */
internal const val shouldBatchResults = false

internal const val CACHED_WIRD_ITERATIONS = "CACHED_WIRD_ITERATIONS"

internal const val CACHED_WIRD_ITERATION = "CACHED_WIRD_ITERATION"
