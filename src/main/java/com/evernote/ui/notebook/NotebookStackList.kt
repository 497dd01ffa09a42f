package com.evernote.ui.notebook

import com.evernote.util.ServiceLocator
import database.cursor.CursorMapper
import database.cursor.CursorReader
import java.io.IOException
import java.lang.ThreadLocal

class NotebookStackList {
    companion object {
        private val stackArgsHolder = ThreadLocal<Array<String>>()

        @JvmStatic
        @Throws(IOException::class)
        fun loadStackNames(): List<String> {
            val account = ServiceLocator.accountManager().activeOrDefault
            // The one-element argument array is kept per thread, so each thread overwrites only
            // its own copy before the query runs.
            val array = stackArgsHolder.get() ?: arrayOf("").also {
                stackArgsHolder.set(it)
            }
            array[0] = account.getAccountInfo().businessId.toString()

            // Stacks of all local notebooks, plus remote notebooks outside the account's business
            val c = account.databaseHelper.readableDatabase.rawQuery(
                "SELECT DISTINCT stack FROM notebooks UNION SELECT DISTINCT stack FROM remote_notebooks WHERE business_id IS NULL OR business_id!=?",
                array
            )
            // UNION already drops stack names that appear in both tables, so each name comes back
            // once.
            // Notebooks in no stack give a null row, which names no stack.
            return CursorReader.of(c).toList(CursorMapper.STRING_MAPPER).filterNotNull()
        }
    }
}
