/*
 * Reasons collect is unavailable, each saying whether the entry point still shows.
 */
package app.collect

enum class CollectEntryResult(val showEntryPoint: Boolean) {
  NO_ACCOUNT(false),
  WRONG_TEST_GROUP(false),
  ACCOUNT_TOO_NEW(true),
  BLOCKED(true),
}
