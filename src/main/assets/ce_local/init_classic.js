// The classic web editor's setup, run in its page (ce/classic/android.html) before any command:
// RichTextComposerCe.getContent() reads this file and puts each ${name} in its place.
EN.setup({
    placeholder: ${placeholder}, mutationObserver: ${mutationObserver}, phoneNumber: ${phoneNumber}, debug: ${ceDebug},
    locale: ${locale}, richlinkEnabled: ${richlinkEnabled}, outlineModeEnabled: ${outlineModeEnabled},
    trackStateChanges: ${trackStateChanges}, trackValueChanges: ${trackValueChanges}, trackEnabledChanges: ${trackEnabledChanges}
});
