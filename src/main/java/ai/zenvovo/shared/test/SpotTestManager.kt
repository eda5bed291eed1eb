package ai.zenvovo.shared.test

/**
 * The leading and trailing slashes are part of the path as written.
 */
const val SPOT_TEST_ROUTE = "/v1/profile/spot_test/"
