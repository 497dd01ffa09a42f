package dialog

/**
 * An implementation must call chain.handleNextDialog() itself, or the chain stops.
 */
interface Interceptor {
  /**
   * Handles the current dialog or hands control on to the next one through [chain].
   */
  fun intercept(chain: DialogChain)
}
