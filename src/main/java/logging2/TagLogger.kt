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
    // Java binds LOGGER.warn("..") on an instance to these same static forms (the most specific
    // overload wins, static or not), and likewise LOGGER.error(e) and the format forms below, so
    // all of them log with the tag of the logger that the calling class built, or else with the
    // calling class's simple name.
    @JvmStatic fun debug(message: String) = logFromCaller(Log.DEBUG, null, message)
    @JvmStatic fun debug(message: String, throwable: Throwable?) = logFromCaller(Log.DEBUG, throwable, message)
    @JvmStatic fun info(message: String) = logFromCaller(Log.INFO, null, message)
    @JvmStatic fun info(message: String, throwable: Throwable?) = logFromCaller(Log.INFO, throwable, message)
    @JvmStatic fun warn(message: String) = logFromCaller(Log.WARN, null, message)
    @JvmStatic fun warn(message: String, throwable: Throwable?) = logFromCaller(Log.WARN, throwable, message)
    @JvmStatic fun error(message: String) = logFromCaller(Log.ERROR, null, message)
    @JvmStatic fun error(message: String, throwable: Throwable?) = logFromCaller(Log.ERROR, throwable, message)

    // Tag of the first logger each class built (forClass / forTag), keyed by the top-level class name.
    private val tagsByClass = java.util.concurrent.ConcurrentHashMap<String, String>()

    // The first stack frame outside this class; nested and anonymous classes count as their outer class.
    private fun callerClass(): String? = Throwable().stackTrace
      .firstOrNull { !it.className.startsWith(TagLogger::class.java.name) }
      ?.className?.substringBefore('$')

    private fun callerTag(): String? = callerClass()?.let { tagsByClass[it] ?: it.substringAfterLast('.') }

    // The stack is read only when some tree takes this priority.
    private fun logFromCaller(priority: Int, throwable: Throwable?, message: String) {
      if (LogForest.isLoggable(priority, null)) {
        LogForest.log(priority, callerTag(), throwable, message)
      }
    }

    private fun register(tag: String): TagLogger {
      callerClass()?.let { tagsByClass.putIfAbsent(it, tag) }
      return TagLogger(tag)
    }

    @JvmStatic
    fun forClass(
      clazz: Class<*>
    ): TagLogger {
      // The simple name has no package, so classes with the same name in different packages share
      // a tag.
      return register(clazz.simpleName)
    }

    @JvmStatic
    fun forTag(
      tag: String
    ): TagLogger {
      return register(tag)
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
        forceLog(Log.VERBOSE, callerTag(), null, String.format(Locale.US, message, *args))
      }
    }

    /**
     * There is no isLoggable guard here because nothing needs formatting. The message is null, so
     * only the throwable is passed on.
     */
    @JvmStatic
    fun verbose(throwable: Throwable) = with(LogForest) {
      log(Log.VERBOSE, callerTag(), throwable, null)
    }

    @JvmStatic
    fun verbose(
      throwable: Throwable, message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.VERBOSE, null)) {
        forceLog(Log.VERBOSE, callerTag(), throwable, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // DEBUG logging

    @JvmStatic
    fun debug(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.DEBUG, null)) {
        forceLog(Log.DEBUG, callerTag(), null, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // INFO logging

    @JvmStatic
    fun info(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.INFO, null)) {
        forceLog(Log.INFO, callerTag(), null, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // WARNING logging

    @JvmStatic
    fun warn(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.WARN, null)) {
        forceLog(Log.WARN, callerTag(), null, String.format(Locale.US, message, *args))
      }
    }

    @JvmStatic
    fun warn(throwable: Throwable) = with(LogForest) {
      log(Log.WARN, callerTag(), throwable, null)
    }

    @JvmStatic
    fun warn(
      throwable: Throwable, message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.WARN, null)) {
        forceLog(Log.WARN, callerTag(), throwable, String.format(Locale.US, message, *args))
      }
    }

    //////////////////////////////////////////////////////////////////
    // ERROR logging

    @JvmStatic
    fun error(
      message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.ERROR, null)) {
        forceLog(Log.ERROR, callerTag(), null, String.format(Locale.US, message, *args))
      }
    }

    @JvmStatic
    fun error(throwable: Throwable) = with(LogForest) {
      log(Log.ERROR, callerTag(), throwable, null)
    }

    @JvmStatic
    fun error(
      throwable: Throwable, message: String, vararg args: Any?
    ) = with(LogForest) {
      if (isLoggable(Log.ERROR, null)) {
        forceLog(Log.ERROR, callerTag(), throwable, String.format(Locale.US, message, *args))
      }
    }
  }
}
