/*
 * Defines the QuranId reference type and the extension functions that step through, convert, bound
 * and measure Quran references. Ayahs and words carry a hash id (surah*1000+ayah, and that ayah
 * hash*1000+word), while counting uses a sequential ayah index from 1 to AYAH_COUNT, converted by
 * idToHash and hashToId. Surahs, pages, rubs, hizbs and juzs are resolved to their first and last
 * ayah. Fractional sizes come from cumulative position arrays indexed by that sequential index.
 * Counting functions treat a range whose end precedes its start as wrapping past the last ayah
 * back to the first.
 */
package ai.zenvovo.shared.wird

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable(with = QuranIdSerializer::class)
sealed interface QuranId : QuranIdOrRange {
    val id: Int
    val type: IdType
}

/**
 * Fixed counts used for wrapping and bounds; the per-hizb and per-juz rub factors drive the hizb
 * and juz conversions below.
 */
const val SURAH_COUNT = 114
const val AYAH_COUNT = 6236
const val JUZ_COUNT = 30
const val HIZB_COUNT = 60
const val RUB_COUNT = 240
const val HIZB_PER_JUZ = 2
const val RUB_PER_HIZB = 4
const val RUB_PER_JUZ = 8

/**
 * These are custom getters, so each access reads the arrays from MushafConstants.get() again
 * rather than caching them; entry i-1 is where sequential ayah i starts and entry i is where it
 * ends.
 */
val ayahPagePositions get() = MushafConstants.get().ayahPagePositions
val ayahSurahPositions get() = MushafConstants.get().ayahSurahPositions
val ayahRubPositions get() = MushafConstants.get().ayahRubPositions
/**
 * Word and ayah bounds are in hash form, not sequential indices; maxId and the word stepping clamp
 * to them.
 */
const val FIRST_WORD_ID = 1001001
const val LAST_WORD_ID = 114006003
const val FIRST_AYAH_ID = 1001
const val LAST_AYAH_ID = 114006

/**
 * Picks a deserializer from the JSON object's "type" field; for "QuranRange" it recurses into the
 * "start" object so the range's element serializer matches its start. A missing or unrecognised
 * type reaches the error branch, and a non-object element fails in jsonObject.
 */
internal fun <T : QuranRef> getSerializer(element: JsonElement): KSerializer<T> {
    val type = element.jsonObject["type"]?.jsonPrimitive?.content
    @Suppress("UNCHECKED_CAST")
    return when (type) {
        "TheQuran" -> TheQuran.serializer()
        "Word" -> Word.serializer()
        "Ayah" -> Ayah.serializer()
        "Surah" -> Surah.serializer()
        "Page" -> Page.serializer()
        "Rub" -> Rub.serializer()
        "Hizb" -> Hizb.serializer()
        "Juz" -> Juz.serializer()
        "QuranRange" -> QuranRange.serializer(getSerializer(element.jsonObject["start"]!!))
        "QuranRefCollection" -> QuranRefCollection.serializer()
        else -> error("Unknown QuranRef type: $type")
    } as KSerializer<T>
}

/**
 * Both read per-ayah metadata by surah and ayah number rather than by hash or index.
 */
fun Ayah.fractionOfPage(): Double =
    MushafConstants.getAyahMetadata(surahNumber(), ayahNumber()).fractionOfPage

fun Ayah.letterCount(): Int =
    MushafConstants.getAyahMetadata(surahNumber(), ayahNumber()).letterCount

fun newWord(id: Int): Word = Word(id)

fun newAyah(id: Int): Ayah = Ayah(id)

fun newSurah(id: Int): Surah = Surah(id)

fun newPage(id: Int): Page = Page(id)

fun newRub(id: Int): Rub = Rub(id)

fun newHizb(id: Int): Hizb = Hizb(id)

fun newJuz(id: Int): Juz = Juz(id)

/**
 * TheQuran is a single unit, so its id is fixed at 1.
 */
fun newTheQuran(): TheQuran = TheQuran(1)

fun <T : QuranId> newQuranRange(start: T, end: T): QuranRange<T> = QuranRange(start, end)

fun newAyahRange(start: Ayah, end: Ayah): QuranRange<Ayah> = newQuranRange(start, end)

/**
 * Takes sequential ayah indices (1..AYAH_COUNT), unlike newAyahRange, and converts each to a hash.
 */
fun newAyahIdRange(startAyahId: Int, endAyahId: Int): QuranRange<Ayah> =
    newQuranRange(newAyah(idToHash(startAyahId)), newAyah(idToHash(endAyahId)))

fun newQuranRefCollection(quranRefs: List<QuranIdOrRange>): QuranRefCollection =
    QuranRefCollection(quranRefs)

/**
 * Rebuilds a value of the same concrete type with a new id via its data-class copy, which is why
 * the final cast holds; next, prev and toCollection rely on it to keep the caller's type.
 */
private fun <T : QuranId> T.withId(id: Int): T {
    val obj: QuranId =
        when (this) {
            is Word -> this.copy(id = id)
            is Ayah -> this.copy(id = id)
            is Surah -> this.copy(id = id)
            is Page -> this.copy(id = id)
            is Rub -> this.copy(id = id)
            is Hizb -> this.copy(id = id)
            is Juz -> this.copy(id = id)
            is TheQuran -> this.copy(id = id)
            else -> error("Unknown QuranId type: $this")
        }
    @Suppress("UNCHECKED_CAST")
    return obj as T
}

/**
 * Chooses the constructor from the reified type argument; for TheQuran the id is ignored and 1 is
 * used.
 */
inline fun <reified T : QuranId> newQuranId(id: Int): T {
    val obj: QuranId =
        when (T::class) {
            Word::class -> newWord(id)
            Ayah::class -> newAyah(id)
            Surah::class -> newSurah(id)
            Page::class -> newPage(id)
            Rub::class -> newRub(id)
            Hizb::class -> newHizb(id)
            Juz::class -> newJuz(id)
            TheQuran::class -> newTheQuran()
            else -> error("Unknown QuranId type: ${T::class}")
        }
    return obj as T
}

/**
 * Lowest valid id in each type's own encoding: a hash for Word and Ayah, a plain 1-based number
 * otherwise.
 */
fun <T : QuranId> KClass<T>.minId(): Int =
    when (this) {
        Word::class -> FIRST_WORD_ID
        Ayah::class -> FIRST_AYAH_ID
        Surah::class -> 1
        Page::class -> 1
        Rub::class -> 1
        Hizb::class -> 1
        Juz::class -> 1
        TheQuran::class -> 1
        else -> error("Unknown QuranId type: $this")
    }

/**
 * Highest valid id in the same encoding; the page bound is read from MushafConstants.pageCount at
 * call time.
 */
fun <T : QuranId> KClass<T>.maxId(): Int =
    when (this) {
        Word::class -> LAST_WORD_ID
        Ayah::class -> LAST_AYAH_ID
        Surah::class -> 114
        Page::class -> MushafConstants.pageCount
        Rub::class -> 240
        Hizb::class -> 60
        Juz::class -> 30
        TheQuran::class -> 1
        else -> error("Unknown QuranId type: $this")
    }

inline fun <reified T : QuranId> minIdOf() = T::class.minId()

inline fun <reified T : QuranId> maxIdOf() = T::class.maxId()

private fun QuranId.minId() = this::class.minId()

private fun QuranId.maxId() = this::class.maxId()

fun Ayah.ayahId() = hashToId(this.id)

/**
 * Both compare against the type's bounds in its own encoding, so for Word and Ayah this is a hash
 * comparison.
 */
fun QuranId.hasNext() = id < maxId()
fun QuranId.hasPrev() = id > minId()
fun Ayah.numWords() = getWordCountOfAyah(this.surahNumber(), this.ayahNumber())

/**
 * next can move any number of steps; prev moves exactly one.
 */
fun <T : QuranId> T.next(step: Int = 1, wrap: Boolean = false) = withId(nextId(step, wrap))

fun <T : QuranId> T.prev(wrap: Boolean = false) = withId(prevId(1, wrap))

/**
 * Word and Ayah step through their own helpers that cross ayah and surah boundaries; TheQuran
 * stays at 1; the other types add the step to a plain number.
 */
fun QuranId.nextId(step: Int = 1, wrap: Boolean = false): Int =
    when (this) {
        is Word -> nextWordId(step, wrap)
        is Ayah -> nextAyahId(step, wrap)
        is TheQuran -> 1
        is Surah,
        is Page,
        is Rub,
        is Hizb,
        is Juz -> {
            val newId = this.id + step
            val maxId = this.maxId()
            // Past the end, wrap takes the remainder and otherwise the id clamps to the maximum;
            // e.g. Juz 29 stepped by 3 gives 32, which wraps to 2 or clamps to 30.
            if (newId <= maxId) {
                newId
            } else if (wrap) {
                newId % this.maxId()
            } else {
                maxId
            }
        }
    }

fun QuranId.prevId(step: Int = 1, wrap: Boolean = false): Int =
    when (this) {
        is Word -> prevWordId(step, wrap)
        is Ayah -> prevAyahId(step, wrap)
        is TheQuran -> 1
        is Surah,
        is Page,
        is Rub,
        is Hizb,
        is Juz -> {
            val newId = this.id - step
            val minId = this.minId()
            val maxId = this.maxId()
            // Below the start, wrap counts back from the maximum: Surah 2 stepped back by 3 gives
            // -1, and 114 + -1 = 113 (2, 1, 114, 113); without wrap it clamps to 1.
            if (newId >= minId) {
                newId
            } else if (wrap) {
                maxId + newId
            } else {
                minId
            }
        }
    }

/**
 * Steps on the sequential index and converts back to a hash, so crossing a surah boundary needs no
 * special case; e.g. index 6235 plus 3 is 6238, which wraps to 2 or clamps to 6236.
 */
fun Ayah.nextAyahId(step: Int = 1, wrap: Boolean = false): Int {
    var ayahId = ayahId() + step
    if (ayahId > AYAH_COUNT) {
        if (wrap) {
            ayahId %= AYAH_COUNT
        } else {
            ayahId = AYAH_COUNT
        }
    }
    return idToHash(ayahId)
}

/**
 * Mirror of nextAyahId: index 2 minus 3 is -1, which wraps to 6236 + -1 = 6235 or clamps to 1.
 */
fun Ayah.prevAyahId(step: Int = 1, wrap: Boolean = false): Int {
    var ayahId = ayahId() - step
    if (ayahId < 1) {
        if (wrap) {
            ayahId = AYAH_COUNT + ayahId
        } else {
            ayahId = 1
        }
    }
    return idToHash(ayahId)
}

/**
 * Consumes the step ayah by ayah: each pass spends the words left in the current ayah plus one to
 * land on word 1 of the next. E.g. word 5 of a 7-word ayah with step 4: 9 > 7, so step becomes 4 -
 * 3 = 1 and the result is word 2 of the next ayah.
 */
fun Word.nextWordId(step: Int = 1, wrap: Boolean = false): Int {
    var step = step
    var ayah = this.ayah()
    var word = wordNumber()

    while ((word + step) > ayah.numWords()) {
        // The ayah step below wraps unconditionally, so this check alone clamps to the last word
        // when wrap is false.
        if (!wrap && ayah.id == LAST_AYAH_ID) {
            return LAST_WORD_ID
        }
        step -= (ayah.numWords() - word + 1)
        word = 1
        ayah = newAyah(ayah.nextAyahId(1, true))
    }
    return wordToHash(ayah.surahNumber(), ayah.ayahNumber(), word + step)
}

/**
 * Backward counterpart: each pass spends the current word number and lands on the last word of the
 * previous ayah. E.g. word 2 with step 4: 2 - 4 < 1, so step becomes 2, and in a 7-word previous
 * ayah the result is word 5 (1, 7, 6, 5).
 */
fun Word.prevWordId(step: Int = 1, wrap: Boolean = false): Int {
    var step = step
    var ayah = this.ayah()
    var word = wordNumber()

    while ((word - step) < 1) {
        if (!wrap && ayah.id == FIRST_AYAH_ID) {
            return FIRST_WORD_ID
        }
        step -= word
        ayah = newAyah(ayah.prevAyahId(1, true))
        word = ayah.numWords()
    }
    return wordToHash(ayah.surahNumber(), ayah.ayahNumber(), word - step)
}

/**
 * Surah numbers are 1-based, the array is 0-based.
 */
fun numAyahsInSurah(surah: Int) = NUM_AYAHS_FOR_SURAH[surah - 1]

fun firstAyahIdInSurah(surah: Int) = ayahToHash(surah, 1)

fun lastAyahIdInSurah(surah: Int) = ayahToHash(surah, numAyahsInSurah(surah))

fun firstAyahIdInPage(page: Int) =
    MushafConstants
        .pageInfo(page)
        .start
        .let { ayahToHash(it.surah, it.ayah) }

fun lastAyahIdInPage(page: Int) =
    MushafConstants.pageInfo(page).end.let { ayahToHash(it.surah, it.ayah) }

/**
 * rubInfo holds each rub's starting surah and ayah, 0-based, so entry rub-1 is this rub's start.
 */
fun firstAyahIdInRub(rub: Int) =
    rubInfo[rub - 1].let { ayahToHash(it.surah, it.ayah) }

/**
 * A rub ends one sequential ayah before the next rub starts, read at entry rub; the last rub has
 * no successor and ends at the last ayah.
 */
fun lastAyahIdInRub(rub: Int): Int {
    if (rub == RUB_COUNT) return LAST_AYAH_ID
    return rubInfo[rub].let { idToHash(ayahToId(it.surah, it.ayah) - 1) }
}

/**
 * Juz and hizb bounds go through their first and last rub.
 */
fun firstAyahIdInJuz(juz: Int) = firstAyahIdInRub(firstRubIdInJuz(juz))

fun lastAyahIdInJuz(juz: Int) = lastAyahIdInRub(lastRubIdInJuz(juz))

fun firstAyahIdInHizb(hizb: Int) = firstAyahIdInRub(firstRubIdInHizb(hizb))

fun lastAyahIdInHizb(hizb: Int) = lastAyahIdInRub(lastRubIdInHizb(hizb))

/**
 * Dropping the last three digits of a word hash gives its ayah hash; the remainder is the word
 * number.
 */
fun Word.ayah() = newAyah(this.id / 1000)

fun Word.wordNumber() = this.id % 1000

/**
 * Splits an ayah hash into the surah number and the ayah number within the surah.
 */
fun Ayah.surahNumber() = id / 1000

fun Ayah.ayahNumber() = id % 1000

/**
 * Defaults span every id of the type, e.g. rangeOf<Juz>() is Juz 1 to Juz 30.
 */
inline fun <reified T : QuranId> rangeOf(start: Int = minIdOf<T>(), end: Int = maxIdOf<T>()): QuranRange<T> =
    newQuranRange(newQuranId<T>(start), newQuranId<T>(end))

/**
 * With four rubs per hizb, rubs 1, 5, 9, ... open a hizb; with eight per juz, rubs 1, 9, 17, ...
 * open a juz.
 */
val Rub.isStartOfHizb get() = id % 4 == 1

val Rub.isStartOfJuz get() = id % 8 == 1

// binary search over the first ayah of each rub
fun ayahToRubId(surah: Int, ayah: Int): Int {
    var min = 0
    var max = rubInfo.size
    // Requires rubInfo sorted in reading order. An exact hit on a rub's first ayah returns its
    // 1-based number; otherwise min ends as the count of rub starts before the ayah, which is the
    // 1-based number of the rub holding it (an ayah between entries 2 and 3 gives 3). An ayah
    // before entry 0 yields 0.
    while (min < max) {
        val mid = (min + max) / 2
        val rubStart = rubInfo[mid]
        when {
            surah == rubStart.surah && ayah == rubStart.ayah -> return mid + 1
            surah < rubStart.surah || (surah == rubStart.surah && ayah < rubStart.ayah) -> max = mid
            else -> min = mid + 1
        }
    }
    return min
}

fun Ayah.toRub() = newRub(ayahToRubId(this.surahNumber(), this.ayahNumber()))

/**
 * Integer division groups rubs: rubs 1-4 map to hizb 1 and rub 5 to hizb 2; rubs 1-8 map to juz 1
 * and rub 9 to juz 2.
 */
fun Rub.toHizb() = newHizb((this.id - 1) / RUB_PER_HIZB + 1)

fun Rub.toJuz() = newJuz((this.id - 1) / RUB_PER_JUZ + 1)

/**
 * Returns the unit containing this ayah; for Word that is the ayah's first word, and hizb and juz
 * go through the rub.
 */
fun Ayah.convertTo(type: IdType): QuranId =
    when (type) {
        IdType.Word -> newWord(wordToHash(surahNumber(), ayahNumber(), 1))
        IdType.Ayah -> this
        IdType.Surah -> newSurah(surahNumber())
        IdType.Page -> newPage(pageNumber())
        IdType.Rub -> this.toRub()
        IdType.Hizb -> this.toRub().toHizb()
        IdType.Juz -> this.toRub().toJuz()
        IdType.TheQuran -> newTheQuran()
    }

fun QuranRange<Ayah>.expandAyahRangeToAyahIds(): List<Int> =
    expandAyahRangeToIdList(
        this.start.surahNumber(),
        this.start.ayahNumber(),
        this.end.surahNumber(),
        this.end.ayahNumber()
    )

/**
 * Word resolves to its own ayah, a range to the first ayah of its start, a collection to the first
 * ayah of its first element; an empty collection makes first() throw.
 */
fun QuranRef.firstAyah(): Ayah =
    when (this) {
        is Word -> this.ayah()
        is Ayah -> this
        is Surah -> newAyah(firstAyahIdInSurah(this.id))
        is Page -> newAyah(firstAyahIdInPage(this.id))
        is Rub -> newAyah(firstAyahIdInRub(this.id))
        is Hizb -> newAyah(firstAyahIdInHizb(this.id))
        is Juz -> newAyah(firstAyahIdInJuz(this.id))
        is TheQuran -> newAyah(FIRST_AYAH_ID)
        is QuranRange<*> -> this.start.firstAyah()
        is QuranRefCollection -> this.quranRefs.first().firstAyah()
    }

/**
 * Same dispatch from the end side, using a range's end and a collection's last element.
 */
fun QuranRef.lastAyah(): Ayah =
    when (this) {
        is Word -> this.ayah()
        is Ayah -> this
        is Surah -> newAyah(lastAyahIdInSurah(this.id))
        is Page -> newAyah(lastAyahIdInPage(this.id))
        is Rub -> newAyah(lastAyahIdInRub(this.id))
        is Hizb -> newAyah(lastAyahIdInHizb(this.id))
        is Juz -> newAyah(lastAyahIdInJuz(this.id))
        is TheQuran -> newAyah(LAST_AYAH_ID)
        is QuranRange<*> -> this.end.lastAyah()
        is QuranRefCollection -> this.quranRefs.last().lastAyah()
    }

fun QuranId.firstPage() = newPage(firstAyah().pageNumber())

fun QuranId.lastPage() = newPage(lastAyah().pageNumber())

/**
 * Widens an id or range to whole ayahs, e.g. a Juz becomes its first ayah to its last; collections
 * are rejected with an error.
 */
fun QuranRef.ayahRange(): QuranRange<Ayah> =
    when (this) {
        is QuranId -> newQuranRange(this.firstAyah(), this.lastAyah())
        is QuranRange<*> -> newQuranRange(this.start.firstAyah(), this.end.lastAyah())
        is QuranRefCollection ->
            error("ayahRange() not implemented for QuranRefCollections")
    }

fun QuranId.pageRange() = newQuranRange(this.firstPage(), this.lastPage())

/**
 * A collection yields one ayah range per element, in its own order, with no merging.
 */
fun QuranRef.ayahRanges(): List<QuranRange<Ayah>> {
    return when (this) {
        is QuranIdOrRange -> listOf(this.ayahRange())
        is QuranRefCollection -> this.quranRefs.map { it.ayahRange() }
    }
}

/**
 * Compares raw ids, which are hashes for ayahs and words.
 */
fun QuranRange<*>.isReversed(): Boolean = start.id > end.id

// splits a reversed range (end before start) into a collection of refs,
// walking backwards from start to end
fun QuranRange<*>.toCollection(): QuranRef {
    // A forward range is returned as is. Within one surah, the reversed ayah range is swapped into
    // the forward range end..start. Across surahs, the result lists the start surah's part, the
    // whole surahs between in descending order, then the end surah's part. E.g. start 3:5 and end
    // 1:3 give 3:1..3:5, Surah 2, then 1:3 to the end of surah 1.
    if (!isReversed()) return this

    val quranRefs: MutableList<QuranIdOrRange> = mutableListOf()

    if (start is Ayah && end is Ayah) {
        val (startSurah, startAyah) = hashToAyah(start.id)
        val (lastSurah, lastAyah) = hashToAyah(end.id)

        if (startSurah == lastSurah) {
            return newAyahRange(end, start)
        }

        val startSurahLastAyah = numAyahsInSurah(startSurah)
        val lastSurahLastAyah = numAyahsInSurah(lastSurah)

        // the start surah: the whole surah if start is its last ayah,
        // otherwise from its first ayah up to start
        quranRefs +=
            if (startAyah == startSurahLastAyah) {
                newSurah(startSurah)
            } else {
                newAyahRange(newAyah(ayahToHash(startSurah, 1)), start)
            }

        // Whole surahs strictly between the two, walking downward.
        for (surahNumber in startSurah - 1 downTo (lastSurah + 1)) {
            quranRefs += newSurah(surahNumber)
        }

        // the end surah: the whole surah if end is its first ayah,
        // otherwise from end up to its last ayah
        quranRefs +=
            if (lastAyah == 1) {
                newSurah(lastSurah)
            } else {
                newAyahRange(
                    end,
                    newAyah(ayahToHash(lastSurah, lastSurahLastAyah))
                )
            }
    } else {
        // Other types get one element per id from start down to end, e.g. Juz 5 to Juz 3 yields
        // Juz 5, Juz 4, Juz 3.
        for (id in start.id downTo end.id) {
            quranRefs += start.withId(id)
        }
    }
    return newQuranRefCollection(quranRefs)
}

/**
 * Counts whole ayahs; a range whose end index precedes its start wraps, e.g. 6230 to 5 gives 6236
 * - 6230 + 5 + 1 = 12 (seven to the end, five from the start). A collection sums its elements, so
 * overlapping elements count twice.
 */
fun QuranRef.ayahCount(): Int =
    when (this) {
        is Word -> 1
        is Ayah -> 1
        is Surah -> numAyahsInSurah(this.id)
        is TheQuran -> AYAH_COUNT
        is Page,
        is Rub,
        is Hizb,
        is Juz -> lastAyah().ayahId() - firstAyah().ayahId() + 1
        is QuranRange<*> -> {
            val endIndex = this.end.lastAyah().ayahId()
            val startIndex = this.start.firstAyah().ayahId()
            if (endIndex < startIndex) {
                AYAH_COUNT - startIndex + endIndex + 1
            } else {
                endIndex - startIndex + 1
            }
        }
        is QuranRefCollection -> quranRefs.sumOf { it.ayahCount() }
    }

/**
 * Fractional page position where the unit starts, read at sequential index minus one; a Word uses
 * its ayah's position.
 */
fun QuranId.startPage(): Double =
    when (this) {
        is Word -> ayahPagePositions[hashToId(this.id / 1000) - 1]
        is Ayah -> ayahPagePositions[this.ayahId() - 1]
        is Surah -> ayahPagePositions[hashToId(firstAyahIdInSurah(this.id)) - 1]
        is TheQuran -> ayahPagePositions[0]
        is Page,
        is Rub,
        is Hizb,
        is Juz -> ayahPagePositions[firstAyah().ayahId() - 1]
    }

/**
 * Reads the entry after the last ayah's own, where that ayah ends, so the array needs an entry at
 * index AYAH_COUNT.
 */
fun QuranId.endPage(): Double =
    when (this) {
        is Word -> ayahPagePositions[hashToId(this.id / 1000)]
        is Ayah -> ayahPagePositions[this.ayahId()]
        is Surah -> ayahPagePositions[hashToId(lastAyahIdInSurah(this.id))]
        is TheQuran -> ayahPagePositions[AYAH_COUNT]
        is Page,
        is Rub,
        is Hizb,
        is Juz -> ayahPagePositions[lastAyah().ayahId()]
    }

/**
 * Page span is end position minus start position; when the end lies before the start, the span
 * wraps. If pageCount were 600, a start of 598.5 and an end of 2.0 would give 1.5 + 2.0 = 3.5.
 */
fun QuranRef.pageCount(): Double =
    when (this) {
        is QuranId -> {
            val firstPage = firstAyah().startPage()
            val lastPage = lastAyah().endPage()
            if (lastPage >= firstPage) {
                lastPage - firstPage
            } else {
                MushafConstants.pageCount - firstPage + lastPage
            }
        }
        is QuranRange<*> -> {
            val firstPage = this.start.firstAyah().startPage()
            val lastPage = this.end.lastAyah().endPage()
            if (lastPage >= firstPage) {
                lastPage - firstPage
            } else {
                MushafConstants.pageCount - firstPage + lastPage
            }
        }
        is QuranRefCollection -> quranRefs.sumOf { it.pageCount() }
    }

/**
 * Rub and surah positions are read like startPage and endPage: index minus one for the start,
 * index for the end.
 */
fun Ayah.startRub() = ayahRubPositions[this.ayahId() - 1]

fun Ayah.endRub() = ayahRubPositions[this.ayahId()]

fun Ayah.startSurah() = ayahSurahPositions[this.ayahId() - 1]

fun Ayah.endSurah() = ayahSurahPositions[this.ayahId()]

/**
 * Compare raw ids; on a tie, a is returned.
 */
fun <T : QuranId> min(a: T, b: T): T = if (a.id <= b.id) a else b

fun <T : QuranId> max(a: T, b: T): T = if (a.id >= b.id) a else b

/**
 * Compares hash ids, so a range counts as wrapped when its end hash is below its start hash.
 */
fun QuranRange<Ayah>.isOverlapping(other: QuranRange<Ayah>): Boolean =
    isHashRangeOverlapping(
        this.start.id,
        this.end.id,
        other.start.id,
        other.end.id
    )

/**
 * Works on sequential indices. A wrapped end is shifted by AYAH_COUNT so it lies after its start;
 * the test then allows a slack of maxAyahGap so touching refs count. E.g. a = 10..20 and b =
 * 21..30 with gap 1 give 21 <= 21 and 30 >= 9, so true; b starting at 22 gives false.
 */
fun isOverlapping(a: QuranRef, b: QuranRef, maxAyahGap: Int = 1): Boolean {
    val aEnd = a.lastAyah().ayahId()
    val aStart = a.firstAyah().ayahId()
    val bEnd = b.lastAyah().ayahId()
    val bStart = b.firstAyah().ayahId()

    val aEndId = if (aEnd < aStart) aEnd + AYAH_COUNT else aEnd
    val bEndId = if (bEnd < bStart) bEnd + AYAH_COUNT else bEnd

    return bStart <= aEndId + maxAyahGap && bEndId >= aStart - maxAyahGap
}

/**
 * Sorts by start hash, then folds each range into the last merged one when isOverlapping (gap 1)
 * accepts it, widening to the smaller start and larger end; otherwise it starts a new entry. A
 * list of zero or one range is returned as given.
 */
fun List<QuranRange<Ayah>>.mergeAdjacentRanges(): List<QuranRange<Ayah>> {
    if (this.size <= 1) return this
    val sorted = this.sortedBy { it.firstAyah().id }
    val merged = mutableListOf(sorted.first())

    for (i in 1 until sorted.size) {
        val last = merged.last()
        val current = sorted[i]

        if (isOverlapping(last, current)) {
            merged[merged.size - 1] = newAyahRange(
                min(last.firstAyah(), current.firstAyah()),
                max(last.lastAyah(), current.lastAyah())
            )
        } else {
            merged.add(current)
        }
    }

    return merged
}
/**
 * Same wrapped count as the range case of ayahCount.
 */
fun QuranIdOrRange.numAyahs(): Int {
    val lastAyahIndex = lastAyah().ayahId()
    val firstAyahIndex = firstAyah().ayahId()
    return if (lastAyahIndex < firstAyahIndex) {
        AYAH_COUNT - firstAyahIndex + lastAyahIndex + 1
    } else {
        lastAyahIndex - firstAyahIndex + 1
    }
}

/**
 * Fractional pages, with the same wrap rule as pageCount.
 */
fun QuranIdOrRange.numPages(): Double {
    val lastPage = lastAyah().endPage()
    val firstPage = firstAyah().startPage()
    return if (lastPage >= firstPage) {
        lastPage - firstPage
    } else {
        MushafConstants.pageCount - firstPage + lastPage
    }
}

/**
 * Fractional rubs; a wrapped span adds the distance up to RUB_COUNT.
 */
fun QuranIdOrRange.numRubs(): Double {
    val lastRub = lastAyah().endRub()
    val firstRub = firstAyah().startRub()
    return if (lastRub >= firstRub) {
        lastRub - firstRub
    } else {
        RUB_COUNT - firstRub + lastRub
    }
}
/**
 * Derived from rubs, e.g. 6.0 rubs is 1.5 hizbs.
 */
fun QuranIdOrRange.numHizbs(): Double = numRubs() / RUB_PER_HIZB

/**
 * Likewise, 6.0 rubs is 0.75 juz.
 */
fun QuranIdOrRange.numJuzs(): Double = numRubs() / RUB_PER_JUZ

/**
 * Fractional surahs from surah positions, wrapping at SURAH_COUNT.
 */
fun QuranIdOrRange.numSurahs(): Double {
    val endSurah = lastAyah().endSurah()
    val startSurah = firstAyah().startSurah()
    return if (endSurah >= startSurah) {
        endSurah - startSurah
    } else {
        SURAH_COUNT - startSurah + endSurah
    }
}

/**
 * Splits the hash into surah and ayah numbers for the page lookup.
 */
fun Ayah.pageNumber(): Int = hashToAyah(id).let { MushafConstants.pageLookup(it.first, it.second) }

/**
 * Sums word counts from the first ayah through the last, inclusive, stepping the sequential index
 * and restarting at 1 after AYAH_COUNT, so a wrapped span is walked through the end. Checking
 * before incrementing counts a single ayah once.
 */
fun QuranIdOrRange.numWords(): Int {
    val firstIndex = firstAyah().ayahId()
    val lastIndex = lastAyah().ayahId()
    var wordCount = 0
    var currentId = firstIndex
    while (true) {
        val (surah, ayah) = idToAyah(currentId)
        wordCount += getWordCountOfAyah(surah, ayah)
        if (currentId == lastIndex) {
            break
        }
        currentId++
        if (currentId > AYAH_COUNT) {
            currentId = 1
        }
    }
    return wordCount
}

/**
 * Converts to a 1-based sequential index, then reads the 0-based word-count array.
 */
fun getWordCountOfAyah(surahNumber: Int, ayahNumber: Int): Int {
    val id = ayahToId(surahNumber, ayahNumber)
    return AYAH_WORD_COUNTS[id - 1]
}

/**
 * Word and ayah counts become doubles; the TheQuran unit is the page span as a fraction of all
 * pages. A collection sums its elements.
 */
fun QuranRef.numUnits(unit: IdType): Double =
    when (this) {
        is QuranIdOrRange ->
            when (unit) {
                IdType.Word -> numWords().toDouble()
                IdType.Ayah -> numAyahs().toDouble()
                IdType.Surah -> numSurahs()
                IdType.Page -> numPages()
                IdType.Rub -> numRubs()
                IdType.Hizb -> numHizbs()
                IdType.Juz -> numJuzs()
                IdType.TheQuran -> numPages() / MushafConstants.pageCount
            }
        is QuranRefCollection -> quranRefs.sumOf { it.numUnits(unit) }
    }

/**
 * The target is this ayah's start position plus the amount. The first entry at or past it sits at
 * index k, where ayah k ends, so ayah k is the last ayah needed to cover the amount; e.g. a start
 * of 10.0 plus 1.0 finds the first ayah ending at or after 11.0. If no entry reaches the target,
 * or the match is entry 0, the last ayah is returned.
 */
private fun Ayah.addRubs(amount: Double): Ayah {
    if (amount == 0.0) return this
    val that = this.startRub() + amount
    val index = ayahRubPositions.indexOfFirst { it >= that }
    return newAyah(if (index > 0) idToHash(index) else LAST_AYAH_ID)
}

/**
 * Same search as addRubs, over surah positions.
 */
private fun Ayah.addSurahs(amount: Double): Ayah {
    if (amount == 0.0) return this
    val that = this.startSurah() + amount
    val index = ayahSurahPositions.indexOfFirst { it >= that }
    return newAyah(if (index > 0) idToHash(index) else LAST_AYAH_ID)
}

/**
 * Same search as addRubs, over page positions.
 */
private fun Ayah.addPages(amount: Double): Ayah {
    if (amount == 0.0) return this
    val that = this.startPage() + amount
    val index = ayahPagePositions.indexOfFirst { it >= that }
    return newAyah(if (index > 0) idToHash(index) else LAST_AYAH_ID)
}

/**
 * Returns the inclusive last ayah of a span of the given size starting at this ayah. Ayah amounts
 * are truncated and step amount - 1, so 3 ayahs from 2:1 end at 2:3, clamped at the last ayah.
 * Hizbs and juzs become 4 and 8 rubs each; Word throws, and TheQuran returns this ayah.
 */
fun Ayah.addPortion(amount: Double, unit: IdType): Ayah {
    if (amount == 0.0) return this
    return when (unit) {
        IdType.Word -> error("Adding words is not implemented")
        IdType.Ayah -> this.next(amount.toInt() - 1)
        IdType.Surah -> this.addSurahs(amount)
        IdType.Page -> this.addPages(amount)
        IdType.Rub -> this.addRubs(amount)
        IdType.Hizb -> this.addRubs(amount * RUB_PER_HIZB)
        IdType.Juz -> this.addRubs(amount * RUB_PER_JUZ)
        IdType.TheQuran -> this
    }
}

/**
 * Lists every id from start to end inclusive by stepping with wrap, so a reversed range runs past
 * the maximum back to the minimum; when start equals end, the list has one element.
 */
fun <T : QuranId> QuranRange<T>.expandRange(): List<T> {
    val list = mutableListOf(start)
    var current = start
    while (current.id != end.id) {
        current = current.next(wrap = true)
        list.add(current)
    }
    return list
}

/**
 * Fraction of the way current lies from start to end, e.g. ratio(10, 20, 15) is 0.5. Equal start
 * and end divide by zero in floating point, giving NaN or an infinity.
 */
fun ratio(start: Int, end: Int, current: Int): Double = (current - start).toDouble() / (end - start)

fun ratio(start: Double, end: Double, current: Double): Double = (current - start) / (end - start)

/**
 * Rub bounds come from multiplication: juz 2 covers rubs 9-16, and hizb 3 covers rubs 9-12.
 */
fun firstRubIdInJuz(juz: Int): Int = (juz - 1) * RUB_PER_JUZ + 1

fun lastRubIdInJuz(juz: Int): Int = juz * RUB_PER_JUZ

fun firstRubIdInHizb(hizb: Int): Int = (hizb - 1) * RUB_PER_HIZB + 1

fun lastRubIdInHizb(hizb: Int): Int = hizb * RUB_PER_HIZB

/**
 * Inclusive list; empty when start exceeds end.
 */
fun range(start: Int, end: Int): List<Int> = (start..end).toList()

// - In a start-to-end range, the end is INCLUSIVE
// - If end < start, the range wraps around the end of the Quran
fun isHashRangeOverlapping(start: Int, end: Int, otherStart: Int, otherEnd: Int): Boolean =
    if (start > end && otherStart > otherEnd) {
        // Two wrapped ranges both contain the last and first ids, so they meet.
        true
    } else if (start <= end && otherStart <= otherEnd) {
        // Two plain ranges overlap when each starts no later than the other ends.
        start <= otherEnd && end >= otherStart
    } else {
        // A wrapped range covers everything from its start upward plus everything up to its end,
        // so it meets the plain one if the plain end reaches the wrapped start or the plain start
        // is at or below the wrapped end.
        start <= otherEnd || end >= otherStart
    }
