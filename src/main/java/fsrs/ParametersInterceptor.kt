/*
 * Makes evlezo.legacy.ParametersInterceptor available under the fsrs package.
 */
package fsrs

typealias ParametersInterceptor = evlezo.legacy.ParametersInterceptor
