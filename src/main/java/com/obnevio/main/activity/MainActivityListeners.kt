package com.obnevio.main.activity

import com.evernote.PreferenceStore
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * The create-note prompt of the main tab bar: once the prompt has gone away, finished by a tap on
 * its target or dismissed, the prompt key is stored so the prompt is not shown again.
 */
internal class ShortcutItem(private val activity: MainActivity) : MaterialTapTargetPrompt.PromptStateChangeListener {
    override fun onPromptStateChanged(prompt: MaterialTapTargetPrompt, state: Int) {
        if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
            PreferenceStore.writeBoolean(MainActivity.getCreateNotePromptKey(activity), true)
        }
    }
}
