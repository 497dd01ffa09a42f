/*
 * Reports the CPU core count and the maximum frequency in MHz, read once from sysfs on first
 * access and cached through a lazy delegate. The loader counts the cpuN directories and takes the
 * highest cpuinfo_max_freq among them, falling back to fixed defaults when nothing can be read.
 */
package com.evernote.android.hardware

import android.util.Log

import app.logging.LogForest
import java.io.File
import java.io.FilenameFilter
import java.util.regex.Pattern
import kotlin.math.max

object CpuManager {

    private var defaultMaxFrequency: Int = 1800

    val maxFrequency: Int get() = stats.maxFrequency

    val numberOfCores: Int get() = stats.numberOfCores

    private val stats: Stats by lazy(StatsLoader)

    private object StatsLoader : () -> Stats {
        override fun invoke(): Stats {
            val pattern = Pattern.compile("cpu\\d+")
            val files = File("/sys/devices/system/cpu").listFiles(object : FilenameFilter {
                override fun accept(dir: File, filename: String): Boolean {
                    return pattern.matcher(filename).matches()
                }
            })

            if (files != null) {
                // At least one core is reported even when no directory entry matches.
                val cores = max(files.size, 1)

                var throwable: Exception? = null
                // An unreadable or non-numeric core counts as -1, and only the last exception is
                // kept. An empty list also yields -1.
                var maxMhz = files.asSequence()
                    .map { file ->
                        try {
                            val firstLine = File(file, "cpufreq/cpuinfo_max_freq").readLines()
                                .firstOrNull()
                            firstLine?.trim()?.toIntOrNull() ?: -1
                        } catch (e: Exception) {
                            throwable = e
                            -1
                        }
                    }
                    .maxOrNull() ?: -1

                if (maxMhz == -1) {
                    if (throwable != null) {
                        LogForest.log(Log.ERROR, null, null, throwable?.message)
                    }
                }

                if (maxMhz == -1) {
                    LogForest.log(Log.ERROR, null, null, "Changed default frequency to $defaultMaxFrequency MHz")
                    // the value read from cpufreq is in kHz, the default is in MHz
                    maxMhz = defaultMaxFrequency * 1000
                }

                // Converts kHz to MHz by integer division, so 2400000 becomes 2400.
                val maxFrequency = maxMhz / 1000
                LogForest.log(Log.INFO, null, null, "CPU cores $cores, max frequency $maxMhz")
                return Stats(cores, maxFrequency)
            } else {
                // This branch runs when the cpu directory cannot be listed at all.
                return Stats(2, defaultMaxFrequency) // default values
            }
        }
    }

    private data class Stats(val numberOfCores: Int, val maxFrequency: Int)
}
