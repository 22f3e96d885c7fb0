/*
 * Stages of an ad load: start, loading, success, failure, or failure with a retry.
 */
package co.solvaza.library.objects

enum class TypeLoadAds {
    START, LOADING, LOAD_SUCCESS, LOAD_FAIL, LOAD_FAIL_RETRY
}
