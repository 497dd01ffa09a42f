package com.evernote.eninkcontrol.pageview;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registry of the page views that want to hear when the content they show was updated elsewhere.
 * Views register while they are attached.
 */
public class AppFeedback {

    public interface SearchQuery {
        void onContentUpdated();
    }

    private static final AppFeedback instance = new AppFeedback();

    private final Set<SearchQuery> listeners = new LinkedHashSet<>();

    public static AppFeedback getInstance() {
        return instance;
    }

    public synchronized void register(SearchQuery listener) {
        listeners.add(listener);
    }

    public synchronized void unregister(SearchQuery listener) {
        listeners.remove(listener);
    }
}
