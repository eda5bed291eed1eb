/*
 * Converts between three ways of naming a Quran verse: a (surah, ayah) pair, a running 1-based id
 * over the whole text, and a decimal hash surah * 1000 + ayah, with a longer hash form for single
 * words. Two parallel 114-entry tables drive the pair-to-id mapping: ayahToId adds the ayah offset
 * to the surah's first id, and idToAyah reverses it with a binary search over that same table.
 * Hash conversions always pass through the pair form, so hashToId and idToHash each chain a hash
 * split or join with one table step. Range expansion and next/previous stepping work on ids and
 * wrap from AYAH_COUNT back to 1.
 */
package ai.zenvovo.shared.wird

/**
 * Entry i is the id of the first ayah of surah i + 1, and each entry is the previous one plus that
 * surah's count in NUM_AYAHS_FOR_SURAH, e.g. 1 + 7 = 8 and 8 + 286 = 294; the list must stay
 * strictly ascending for bisect to work.
 */
internal val FIRST_AYAHID_FOR_SURAH =
  listOf(
    1,
    8,
    294,
    494,
    670,
    790,
    955,
    1161,
    1236,
    1365,
    1474,
    1597,
    1708,
    1751,
    1803,
    1902,
    2030,
    2141,
    2251,
    2349,
    2484,
    2596,
    2674,
    2792,
    2856,
    2933,
    3160,
    3253,
    3341,
    3410,
    3470,
    3504,
    3534,
    3607,
    3661,
    3706,
    3789,
    3971,
    4059,
    4134,
    4219,
    4273,
    4326,
    4415,
    4474,
    4511,
    4546,
    4584,
    4613,
    4631,
    4676,
    4736,
    4785,
    4847,
    4902,
    4980,
    5076,
    5105,
    5127,
    5151,
    5164,
    5178,
    5189,
    5200,
    5218,
    5230,
    5242,
    5272,
    5324,
    5376,
    5420,
    5448,
    5476,
    5496,
    5552,
    5592,
    5623,
    5673,
    5713,
    5759,
    5801,
    5830,
    5849,
    5885,
    5910,
    5932,
    5949,
    5968,
    5994,
    6024,
    6044,
    6059,
    6080,
    6091,
    6099,
    6107,
    6126,
    6131,
    6139,
    6147,
    6158,
    6169,
    6177,
    6180,
    6189,
    6194,
    6198,
    6205,
    6208,
    6214,
    6217,
    6222,
    6226,
    6231
  )

/**
 * Ayah count per surah at index surah - 1, in step with the first-id table, whose last entry gives
 * 6231 + 6 - 1 = 6236 as the final id.
 */
internal val NUM_AYAHS_FOR_SURAH =
  listOf(
    7,
    286,
    200,
    176,
    120,
    165,
    206,
    75,
    129,
    109,
    123,
    111,
    43,
    52,
    99,
    128,
    111,
    110,
    98,
    135,
    112,
    78,
    118,
    64,
    77,
    227,
    93,
    88,
    69,
    60,
    34,
    30,
    73,
    54,
    45,
    83,
    182,
    88,
    75,
    85,
    54,
    53,
    89,
    59,
    37,
    35,
    38,
    29,
    18,
    45,
    60,
    49,
    62,
    55,
    78,
    96,
    29,
    22,
    24,
    13,
    14,
    11,
    11,
    18,
    12,
    12,
    30,
    52,
    52,
    44,
    28,
    28,
    20,
    56,
    40,
    31,
    50,
    40,
    46,
    42,
    29,
    19,
    36,
    25,
    22,
    17,
    19,
    26,
    30,
    20,
    15,
    21,
    11,
    8,
    8,
    19,
    5,
    8,
    8,
    11,
    11,
    8,
    3,
    9,
    5,
    4,
    7,
    3,
    6,
    3,
    5,
    4,
    5,
    6
  )

/**
 * Returns how many leading elements are less than or equal to value, which is the index of the
 * first element greater than it, or array.size if there is none; the list must be sorted
 * ascending. With the first-id table, value 8 gives 2.
 */
fun bisect(
  array: List<Int>,
  value: Int
): Int {
  var lower = 0
  var upper = array.size

  while (lower < upper) {
    // mid is always below upper, so array[mid] stays in range while lower < upper.
    val mid = (lower + upper) / 2
    if (value < array[mid]) {
      upper = mid
    } else {
      // Equal values move lower past them, so a surah's own first id counts that surah and is not
      // given to the previous one.
      lower = mid + 1
    }
  }
  return lower
}

/**
 * surah must be 1 to 114 or the lookup throws; ayah is not checked against the surah's count.
 * Example: (2, 1) gives 8 + 1 - 1 = 8.
 */
fun ayahToId(
  surah: Int,
  ayah: Int
): Int = FIRST_AYAHID_FOR_SURAH[surah - 1] + ayah - 1

fun idToAyah(id: Int): Pair<Int, Int> {
  // The count of first ids at or below id is the 1-based surah number: id 7 gives 1 and id 8 gives
  // 2. An id below 1 gives 0, and the lookup at index -1 on the next line throws.
  val surah = bisect(FIRST_AYAHID_FOR_SURAH, id)
  // For id 8 this gives (2, 8 - 8 + 1) = (2, 1), the inverse of ayahToId.
  return Pair(surah, id - FIRST_AYAHID_FOR_SURAH[surah - 1] + 1)
}

// (surah * 1000 + ayah)
fun hashToAyah(hash: Int): Pair<Int, Int> {
  // For hash 2255 the surah is 2.
  val surah = hash / 1000
  // and the ayah is 255; this split holds only while ayah numbers stay below 1000.
  val ayah = hash % 1000
  return Pair(surah, ayah)
}

// (surah * 1000 + ayah)
fun hashToId(hash: Int): Int {
  // Example: 2001 splits into (2, 1), which maps to id 8.
  val pair = hashToAyah(hash)
  return ayahToId(pair.first, pair.second)
}

// (surah * 1000 + ayah)
fun idToHash(id: Int): Int {
  // Example: id 294 becomes (3, 1) and then hash 3001.
  val ayahId = idToAyah(id)
  return ayahToHash(ayahId.first, ayahId.second)
}

// (surah * 1000000 + ayah * 1000 + word)
fun hashToWord(hash: Int): Triple<Int, Int, Int> {
  // For hash 2255003 the surah is 2.
  val surah = hash / 1000000
  // Dropping the word part and keeping three digits gives ayah 255.
  val ayah = (hash / 1000) % 1000
  // and the word is 3.
  val word = hash % 1000
  return Triple(surah, ayah, word)
}

/**
 * The three numbers go straight into wordToHash, so a word number above 999 would carry into the
 * ayah digits.
 */
fun positionToWordHash(position: Position): Int =
  wordToHash(
    position.surahNumber,
    position.ayahNumber,
    position.wordNumber
  )

/**
 * Both ends are inclusive, and equal start and end give a one-element list.
 */
fun expandAyahRangeToIdList(
  startSurah: Int,
  startAyah: Int,
  endSurah: Int,
  endAyah: Int
): List<Int> {
  val startId = ayahToId(startSurah, startAyah)
  val endId = ayahToId(endSurah, endAyah)

  // When the end comes before the start, the range wraps: start (114, 5) to end (1, 2) gives the
  // ids from 6235 up to AYAH_COUNT, followed by 1 and 2.
  return if (endId >= startId) {
    (startId..endId).toList()
  } else {
    ((startId..AYAH_COUNT) + (1..endId)).toList()
  }
}

/**
 * Same ids and same wrap order as expandAyahRangeToIdList, each turned into a surah * 1000 + ayah
 * hash.
 */
fun expandAyahRangeToHashList(
  startSurah: Int,
  startAyah: Int,
  endSurah: Int,
  endAyah: Int
): List<Int> =
  expandAyahRangeToIdList(startSurah, startAyah, endSurah, endAyah).map {
    idToHash(it)
  }

// Next ayah, wrapping from the last ayah back to the first
fun getNextAyah(
  surah: Int,
  ayah: Int
): Pair<Int, Int> = idToAyah(ayahToId(surah, ayah) % AYAH_COUNT + 1)

// Previous ayah, wrapping from the first ayah back to the last
fun getPreviousAyah(
  surah: Int,
  ayah: Int
): Pair<Int, Int> =
  idToAyah(
    ayahToId(surah, ayah).let {
      // Id 1 has no predecessor, so stepping back from (1, 1) lands on the last id; otherwise (2,
      // 1) with id 8 steps to 7, which is (1, 7).
      if (it == 1) {
        AYAH_COUNT
      } else {
        it -1
      }
    }
  )

/**
 * Inverse of hashToAyah: (2, 255) gives 2255.
 */
fun ayahToHash(
  surah: Int,
  ayah: Int
): Int = surah * 1000 + ayah

/**
 * The largest surah gives 114,000,000 plus the lower parts, well within Int range; (2, 255, 3)
 * gives 2255003.
 */
fun wordToHash(
  surah: Int,
  ayah: Int,
  word: Int
): Int = surah * 1_000_000 + ayah * 1000 + word

// Starting surah number and ayah number for each rub
val rubInfo =
  listOf(
    SurahAyah(1, 1),
    SurahAyah(2, 26),
    SurahAyah(2, 44),
    SurahAyah(2, 60),
    SurahAyah(2, 75),
    SurahAyah(2, 92),
    SurahAyah(2, 106),
    SurahAyah(2, 124),
    SurahAyah(2, 142),
    SurahAyah(2, 158),
    SurahAyah(2, 177),
    SurahAyah(2, 189),
    SurahAyah(2, 203),
    SurahAyah(2, 219),
    SurahAyah(2, 233),
    SurahAyah(2, 243),
    SurahAyah(2, 253),
    SurahAyah(2, 263),
    SurahAyah(2, 272),
    SurahAyah(2, 283),
    SurahAyah(3, 15),
    SurahAyah(3, 33),
    SurahAyah(3, 52),
    SurahAyah(3, 75),
    SurahAyah(3, 93),
    SurahAyah(3, 113),
    SurahAyah(3, 133),
    SurahAyah(3, 153),
    SurahAyah(3, 171),
    SurahAyah(3, 186),
    SurahAyah(4, 1),
    SurahAyah(4, 12),
    SurahAyah(4, 24),
    SurahAyah(4, 36),
    SurahAyah(4, 58),
    SurahAyah(4, 74),
    SurahAyah(4, 88),
    SurahAyah(4, 100),
    SurahAyah(4, 114),
    SurahAyah(4, 135),
    SurahAyah(4, 148),
    SurahAyah(4, 163),
    SurahAyah(5, 1),
    SurahAyah(5, 12),
    SurahAyah(5, 27),
    SurahAyah(5, 41),
    SurahAyah(5, 51),
    SurahAyah(5, 67),
    SurahAyah(5, 82),
    SurahAyah(5, 97),
    SurahAyah(5, 109),
    SurahAyah(6, 13),
    SurahAyah(6, 36),
    SurahAyah(6, 59),
    SurahAyah(6, 74),
    SurahAyah(6, 95),
    SurahAyah(6, 111),
    SurahAyah(6, 127),
    SurahAyah(6, 141),
    SurahAyah(6, 151),
    SurahAyah(7, 1),
    SurahAyah(7, 31),
    SurahAyah(7, 47),
    SurahAyah(7, 65),
    SurahAyah(7, 88),
    SurahAyah(7, 117),
    SurahAyah(7, 142),
    SurahAyah(7, 156),
    SurahAyah(7, 171),
    SurahAyah(7, 189),
    SurahAyah(8, 1),
    SurahAyah(8, 22),
    SurahAyah(8, 41),
    SurahAyah(8, 61),
    SurahAyah(9, 1),
    SurahAyah(9, 19),
    SurahAyah(9, 34),
    SurahAyah(9, 46),
    SurahAyah(9, 60),
    SurahAyah(9, 75),
    SurahAyah(9, 93),
    SurahAyah(9, 111),
    SurahAyah(9, 122),
    SurahAyah(10, 11),
    SurahAyah(10, 26),
    SurahAyah(10, 53),
    SurahAyah(10, 71),
    SurahAyah(10, 90),
    SurahAyah(11, 6),
    SurahAyah(11, 24),
    SurahAyah(11, 41),
    SurahAyah(11, 61),
    SurahAyah(11, 84),
    SurahAyah(11, 108),
    SurahAyah(12, 7),
    SurahAyah(12, 30),
    SurahAyah(12, 53),
    SurahAyah(12, 77),
    SurahAyah(12, 101),
    SurahAyah(13, 5),
    SurahAyah(13, 19),
    SurahAyah(13, 35),
    SurahAyah(14, 10),
    SurahAyah(14, 28),
    SurahAyah(15, 1),
    SurahAyah(15, 49),
    SurahAyah(16, 1),
    SurahAyah(16, 30),
    SurahAyah(16, 51),
    SurahAyah(16, 75),
    SurahAyah(16, 90),
    SurahAyah(16, 111),
    SurahAyah(17, 1),
    SurahAyah(17, 23),
    SurahAyah(17, 50),
    SurahAyah(17, 70),
    SurahAyah(17, 99),
    SurahAyah(18, 17),
    SurahAyah(18, 32),
    SurahAyah(18, 51),
    SurahAyah(18, 75),
    SurahAyah(18, 99),
    SurahAyah(19, 22),
    SurahAyah(19, 59),
    SurahAyah(20, 1),
    SurahAyah(20, 55),
    SurahAyah(20, 83),
    SurahAyah(20, 111),
    SurahAyah(21, 1),
    SurahAyah(21, 29),
    SurahAyah(21, 51),
    SurahAyah(21, 83),
    SurahAyah(22, 1),
    SurahAyah(22, 19),
    SurahAyah(22, 38),
    SurahAyah(22, 60),
    SurahAyah(23, 1),
    SurahAyah(23, 36),
    SurahAyah(23, 75),
    SurahAyah(24, 1),
    SurahAyah(24, 21),
    SurahAyah(24, 35),
    SurahAyah(24, 53),
    SurahAyah(25, 1),
    SurahAyah(25, 21),
    SurahAyah(25, 53),
    SurahAyah(26, 1),
    SurahAyah(26, 52),
    SurahAyah(26, 111),
    SurahAyah(26, 181),
    SurahAyah(27, 1),
    SurahAyah(27, 27),
    SurahAyah(27, 56),
    SurahAyah(27, 82),
    SurahAyah(28, 12),
    SurahAyah(28, 29),
    SurahAyah(28, 51),
    SurahAyah(28, 76),
    SurahAyah(29, 1),
    SurahAyah(29, 26),
    SurahAyah(29, 46),
    SurahAyah(30, 1),
    SurahAyah(30, 31),
    SurahAyah(30, 54),
    SurahAyah(31, 22),
    SurahAyah(32, 11),
    SurahAyah(33, 1),
    SurahAyah(33, 18),
    SurahAyah(33, 31),
    SurahAyah(33, 51),
    SurahAyah(33, 60),
    SurahAyah(34, 10),
    SurahAyah(34, 24),
    SurahAyah(34, 46),
    SurahAyah(35, 15),
    SurahAyah(35, 41),
    SurahAyah(36, 28),
    SurahAyah(36, 60),
    SurahAyah(37, 22),
    SurahAyah(37, 83),
    SurahAyah(37, 145),
    SurahAyah(38, 21),
    SurahAyah(38, 52),
    SurahAyah(39, 8),
    SurahAyah(39, 32),
    SurahAyah(39, 53),
    SurahAyah(40, 1),
    SurahAyah(40, 21),
    SurahAyah(40, 41),
    SurahAyah(40, 66),
    SurahAyah(41, 9),
    SurahAyah(41, 25),
    SurahAyah(41, 47),
    SurahAyah(42, 13),
    SurahAyah(42, 27),
    SurahAyah(42, 51),
    SurahAyah(43, 24),
    SurahAyah(43, 57),
    SurahAyah(44, 17),
    SurahAyah(45, 12),
    SurahAyah(46, 1),
    SurahAyah(46, 21),
    SurahAyah(47, 10),
    SurahAyah(47, 33),
    SurahAyah(48, 18),
    SurahAyah(49, 1),
    SurahAyah(49, 14),
    SurahAyah(50, 27),
    SurahAyah(51, 31),
    SurahAyah(52, 24),
    SurahAyah(53, 26),
    SurahAyah(54, 9),
    SurahAyah(55, 1),
    SurahAyah(56, 1),
    SurahAyah(56, 75),
    SurahAyah(57, 16),
    SurahAyah(58, 1),
    SurahAyah(58, 14),
    SurahAyah(59, 11),
    SurahAyah(60, 7),
    SurahAyah(62, 1),
    SurahAyah(63, 4),
    SurahAyah(65, 1),
    SurahAyah(66, 1),
    SurahAyah(67, 1),
    SurahAyah(68, 1),
    SurahAyah(69, 1),
    SurahAyah(70, 19),
    SurahAyah(72, 1),
    SurahAyah(73, 20),
    SurahAyah(75, 1),
    SurahAyah(76, 19),
    SurahAyah(78, 1),
    SurahAyah(80, 1),
    SurahAyah(82, 1),
    SurahAyah(84, 1),
    SurahAyah(87, 1),
    SurahAyah(90, 1),
    SurahAyah(94, 1),
    SurahAyah(100, 9)
  )
