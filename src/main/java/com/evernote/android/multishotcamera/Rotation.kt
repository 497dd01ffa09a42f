/*
 * Rotation angles in degrees; the REVERT_ entries hold the matching negative angles.
 */
package com.evernote.android.multishotcamera

enum class Rotation(val angle: Int) {
  UP(0),
  RIGHT(90),
  DOWN(180),
  LEFT(270),
  REVERT_RIGHT(-90),
  REVERT_DOWN(-180),
  REVERT_LEFT(-270)
}
