package ai.zenvovo.shared.wird

internal object AddDurationPortion : (Ayah, Double) -> Ayah {
  /**
   * Example: 120000 ms is two minutes, which advances exactly one page.
   */
  override operator fun invoke(startAyah: Ayah, durationMs: Double): Ayah {
    // assume average reader completes 0.5 pages per minute
    return startAyah.addPortion((durationMs / millisecondsInMinute) * pagesPerMinute, IdType.Page)
  }
}
