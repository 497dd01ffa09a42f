/*
 * Dagger factory for FreeTrialInterstitialViewModel. get delegates to createViewModel, which asks
 * the provider for an EventTracker on every call and builds a new view model from it, so each call
 * yields a fresh instance; create is a static equivalent of the constructor.
 */
package app.freetrial;

import javax.inject.Provider;

import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.freetrial.FreeTrialInterstitialViewModel;

import dagger.internal.Factory;

public final class FreeTrialInterstitialViewModelFactory implements Factory<FreeTrialInterstitialViewModel> {
    private final Provider<EventTracker> trackerProvider;

    public FreeTrialInterstitialViewModelFactory(Provider<EventTracker> trackerProvider) {
        this.trackerProvider = trackerProvider;
    }

    @Override
    public FreeTrialInterstitialViewModel get() {
        return createViewModel(trackerProvider);
    }

    public static FreeTrialInterstitialViewModelFactory create(Provider<EventTracker> tracker) {
        return new FreeTrialInterstitialViewModelFactory(tracker);
    }

    public static FreeTrialInterstitialViewModel createViewModel(Provider<EventTracker> tracker) {
        return new FreeTrialInterstitialViewModel(tracker.get());
    }
}
