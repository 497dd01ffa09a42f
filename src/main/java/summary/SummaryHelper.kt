package summary

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Makes the short summary of a clipped note: its leading sentences.
 */
object SummaryHelper {

    /** Note sources whose content is clipped from a page or a mail. */
    private val SUPPORTED_SOURCES = setOf("web.clip", "mail.clip", "mail.smtp")

    /** Number of leading sentences the summary keeps. */
    private const val SUMMARY_SENTENCES = 3

    private var pending: Disposable? = null

    fun isSupportedSource(source: String?): Boolean {
        return source != null && SUPPORTED_SOURCES.contains(source.lowercase(Locale.US))
    }

    /**
     * Builds the summary of the given text off the main thread and reports it on the main thread.
     * A text without any sentence is a failure. A request still running is dropped.
     */
    fun createSummary(noteGuid: String?, text: String?, notebookGuid: String?, listener: SummaryListener) {
        clear()
        pending = Single.fromCallable { summarize(text ?: "") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ summary ->
                if (summary.isEmpty()) listener.onFailure() else listener.onSuccess(summary)
            }, {
                listener.onFailure()
            })
    }

    /** Drops the request still running, if any; its listener is not called. */
    fun clear() {
        pending?.dispose()
        pending = null
    }

    private fun summarize(text: String): String {
        val sentences = ArrayList<String>()
        val current = StringBuilder()
        for (c in text) {
            if (c == '\n' || c == '\r') {
                addSentence(sentences, current)
                continue
            }
            current.append(c)
            if (c == '.' || c == '!' || c == '?' || c == '\u3002' || c == '\uFF01' || c == '\uFF1F') {
                addSentence(sentences, current)
            }
            if (sentences.size >= SUMMARY_SENTENCES) {
                break
            }
        }
        if (sentences.size < SUMMARY_SENTENCES) {
            addSentence(sentences, current)
        }
        return sentences.take(SUMMARY_SENTENCES).joinToString(" ")
    }

    private fun addSentence(sentences: MutableList<String>, current: StringBuilder) {
        val sentence = current.toString().trim()
        if (sentence.isNotEmpty()) {
            sentences.add(sentence)
        }
        current.setLength(0)
    }
}
