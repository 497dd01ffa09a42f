package app.freetrial;

import cj.a;

import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;

import th.b_2;

public final class FreeTrialInterstitialViewModelFactory implements b_2<FreeTrialInterstitialViewModel> {
    private final a<EventTracker> trackerProvider;

    public FreeTrialInterstitialViewModelFactory(a<EventTracker> trackerProvider) {
        this.trackerProvider = trackerProvider;
    }

    /**
     * Builds a fresh view model on every call, reading the tracker from the provider at that
     * moment rather than once at construction.
     */
    @Override
    public FreeTrialInterstitialViewModel get() {
        return createViewModel(trackerProvider);
    }

    public static FreeTrialInterstitialViewModelFactory create(a<EventTracker> tracker) {
        return new FreeTrialInterstitialViewModelFactory(tracker);
    }

    public static FreeTrialInterstitialViewModel createViewModel(a<EventTracker> tracker) {
        return new FreeTrialInterstitialViewModel(tracker.get());
    }
}
