package logging2

import android.util.Log
import app.logging.LogForest
import app.logging.LogTree
import java.util.Locale

/**
 * Each instance wraps the tree for one tag; build one through forClass or forTag.
 */
class TagLogger private constructor(
  private val tag: String
) {

  private val logger: LogTree = LogForest.tag(tag)

  @JvmOverloads
  fun warn(
    message: Any?,
    throwable: Throwable? = null
  ) {
    // The level check comes first so that message.toString() runs only when WARN is enabled. A
    // null message is logged as the text "null".
    if (logger.isLoggable(Log.WARN, null)) {
      logger.forceLog(Log.WARN, null, throwable, message.toString())
    }
  }

  @JvmOverloads
  fun debug(
    message: Any?,
    throwable: Throwable? = null
  ) {
    if (logger.isLoggable(Log.DEBUG, null)) {
      logger.forceLog(Log.DEBUG, null, throwable, message.toString())
    }
  }

  @JvmOverloads
  fun info(
    message: Any?,
    throwable: Throwable? = null
  ) {
    if (logger.isLoggable(Log.INFO, null)) {
      logger.forceLog(Log.INFO, null, throwable, message.toString())
    }
  }

  @JvmOverloads
  fun error(
    message: Any?,
    throwable: Throwable? = null
  ) {
    if (logger.isLoggable(Log.ERROR, null)) {
      logger.forceLog(Log.ERROR, null, throwable, message.toString())
    }
  }

  @JvmOverloads
  fun wtf(
    message: Any?,
    throwable: Throwable? = null
  ) {
    if (logger.isLoggable(Log.ASSERT, null)) {
      logger.forceLog(Log.ASSERT, null, throwable, message.toString())
    }
  }

  /**
   * Unlike the other instance methods, this one passes the tag explicitly and leaves the level
   * check to logIfLoggable.
   */
  fun log(priority: Int, message: String) {
    logger.logIfLoggable(priority, tag, null, message)
  }

  companion object {

    // Java's TagLogger.warn("..") / TagLogger.warn("..", e) would bind to the instance forms above
    // (warn(Object), warn(Object, Throwable)); these take the String forms for the static callers.
    @JvmStatic fun debug(message: String) = LogForest.log(Log.DEBUG, null, null, message)
    @JvmStatic fun debug(message: String, throwable: Throwable?) = LogForest.log(Log.DEBUG, null, throwable, message)
    @JvmStatic fun info(message: String) = LogForest.log(Log.INFO, null, null, message)
    @JvmStatic fun info(message: String, throwable: Throwable?) = LogForest.log(Log.INFO, null, throwable, message)
    @JvmStatic fun warn(message: String) = LogForest.log(Log.WARN, null, null, message)
    @JvmStatic fun warn(message: String, throwable: Throwable?) = LogForest.log(Log.WARN, null, throwable, message)
    @JvmStatic fun error(message: String) = LogForest.log(Log.ERROR, null, null, message)
    @JvmStatic fun error(message: String, throwable: Throwable?) = LogForest.log(Log.ERROR, null, throwable, message)

    @JvmStatic
    fun forClass(
      clazz: Class<*>
    ): TagLogger {
      // The simple name has no package, so classes with the same name in different packages share
      // a tag.
      return TagLogger(clazz.simpleName)
    }

    @JvmStatic
    fun forTag(
      tag: String
    ): TagLogger {
      return TagLogger(tag)
    }

    //////////////////////////////////////////////////////////////////
    // VERBOSE logging

    @JvmStatic
    fun verbose(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      // The companion methods log through LogForest directly, not through a tagged tree. The
      // message is a format string, so a literal percent sign must be written as "%%". Locale.US
      // keeps the number formatting the same on every device.
      if (isLoggable(Log.VERBOSE, null)) {
        forceLog(Log.VERBOSE, null, null, String.format(Locale.US, message, *args))
      }
    }

    /**
     * There is no isLoggable guard here because nothing needs formatting. The message is null, so
     * only the throwable is passed on.
     */
    @JvmStatic
    fun verbose(throwable: Throwable) = with(LogForest) {
      log(Log.VERBOSE, null, throwable, null)
    }

    @JvmStatic
    fun verbose(
      throwable: Throwable, message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.VERBOSE, null)) {
        forceLog(Log.VERBOSE, null, throwable, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // DEBUG logging

    @JvmStatic
    fun debug(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.DEBUG, null)) {
        forceLog(Log.DEBUG, null, null, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // INFO logging

    @JvmStatic
    fun info(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.INFO, null)) {
        forceLog(Log.INFO, null, null, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // WARNING logging

    @JvmStatic
    fun warn(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.WARN, null)) {
        forceLog(Log.WARN, null, null, String.format(Locale.US, message, *args))
      }
    }

    @JvmStatic
    fun warn(throwable: Throwable) = with(LogForest) {
      log(Log.WARN, null, throwable, null)
    }

    @JvmStatic
    fun warn(
      throwable: Throwable, message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.WARN, null)) {
        forceLog(Log.WARN, null, throwable, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // ERROR logging

    @JvmStatic
    fun error(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.ERROR, null)) {
        forceLog(Log.ERROR, null, null, String.format(Locale.US, message, *args))
      }
    }

    @JvmStatic
    fun error(throwable: Throwable) = with(LogForest) {
      log(Log.ERROR, null, throwable, null)
    }

    @JvmStatic
    fun error(
      throwable: Throwable, message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.ERROR, null)) {
        forceLog(Log.ERROR, null, throwable, String.format(Locale.US, message, *args))
      }
    }
  }
}
