package ai.zenvovo.shared.wird

internal object PageDurationMs : (QuranRange<Ayah>) -> Double {
  /**
   * Inverse of AddDurationPortion's rate: three pages give 360000 ms, six minutes.
   */
  override operator fun invoke(ayahRange: QuranRange<Ayah>): Double {
    // count the pages in the ayah range
    val pages = ayahRange.pageCount()

    // assume average reader completes 2mins per page
    return pages * minutesPerPage * millisecondsInMinute
  }
}
