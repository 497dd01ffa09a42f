package bytes

import okio.SegmentedByteString

/**
 * The range [fromIndex, toIndex) must be sorted ascending. The ushr keeps low + high from going
 * negative.
 */
public fun IntArray.binarySearchInts(value: Int, fromIndex: Int, toIndex: Int): Int {
  var low = fromIndex
  var high = toIndex - 1

  while (low <= high) {
    val mid = (low + high) ushr 1
    val midVal = get(mid)

    if (midVal < value)
      low = mid + 1
    else if (midVal > value)
      high = mid - 1
    else
      return mid // element found
  }

  // Searching 8 in [3, 7, 9] gives -3.
  return -(low + 1) // not found: encodes the insertion point
}

// Index of the segment that holds the byte at [index]
public fun SegmentedByteString.`deleteRange`(index: Int): Int {
  // Compute a negative result if this is not an exact match.
  val result = directory.binarySearchInts(index + 1, 0, segments.size)
  // If the directory starts [4, 10], index 3 gives 0, and index 4 misses at -2, which inv() turns
  // into 1.
  return if (result < 0) {
    result.inv()
  } else {
    result;
  }
}
