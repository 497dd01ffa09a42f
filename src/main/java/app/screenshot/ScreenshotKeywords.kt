/*
 * Substrings that ScreenshotUriFilter matches case-insensitively against resolved media paths.
 */
package app.screenshot

val screenshotKeywords: List<String> = listOf(
    "screenshot",
    "screen_shot",
)
