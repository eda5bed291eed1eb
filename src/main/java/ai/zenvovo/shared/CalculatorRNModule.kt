/*
 * Plain integer addition with no Android or bridge dependencies; Int overflow wraps around.
 */
package ai.zenvovo.shared

class CalculatorRNModule() {

  fun add(a: Int, b: Int): Int {
    return a + b
  }

}
