// The web editor's setup, run in its page (ce/uno/android.html) before any command: RichTextComposerCe.getContent()
// reads this file and puts each ${name} in its place.
EN.setup({
    note: {guid: ${noteGuid}, notebookGuid: ${notebookGuid}, isNewNote: ${newNote}, shareKey: ${shareKey}, title: ${noteTitle},
        source: ${noteSource}, sourceUrl: ${noteSourceURL}, sourceApplication: ${noteSourceApplication}, contentClass: ${noteContentClass}},
    user: {shardId: ${userShardId}, displayName: ${userDisplayName}, id: ${userId}, authToken: ${userAuthToken},
        serviceHost: ${userServiceHost}, accountType: ${userAccountType}, businessId: ${businessID},
        businessAuthToken: ${businessAuthToken}, isBusinessAdmin: ${isBusinessAdmin}, isEvernoteChina: ${isEvernoteChina}},
    prefs: {mutationObserver: ${mutationObserver}, phoneNumber: ${phoneNumber}, debug: ${ceDebug}, locale: ${locale},
        richlinkEnabled: ${richlinkEnabled}, outlineModeEnabled: ${outlineModeEnabled}, templatesEnabled: ${templatesEnabled},
        templatesUrl: ${templatesUrl}, defaultApp: ${defaultApp}, darkMode: ${darkMode}},
    trackStateChanges: ${trackStateChanges}, trackValueChanges: ${trackValueChanges}, trackEnabledChanges: ${trackEnabledChanges}
});
