package fingerprint;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Keeps one authentication running per owner (the fingerprint fragment, which is retained across
 * activity recreation) and hands its events out through a subject that replays the latest one.
 */
public class BiometricsAuthenticatorAdapter {

    private static final BiometricsAuthenticator.AuthenticationEvent RESET_EVENT = new BiometricsAuthenticator.AuthenticationEvent() {
        @Override
        public String toString() {
            return "RESET";
        }
    };

    private final BiometricsAuthenticator mAuthenticator;
    private final Map<Long, Subject<BiometricsAuthenticator.AuthenticationEvent>> mSubjects = new HashMap<>();
    private final Map<Long, Disposable> mDisposables = new HashMap<>();

    public BiometricsAuthenticatorAdapter(BiometricsAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    /**
     * An event that is neither a success nor an error; sent to clear the latest replayed error.
     */
    public static BiometricsAuthenticator.AuthenticationEvent resetEvent() {
        return RESET_EVENT;
    }

    /**
     * Starts the authentication for the owner unless it is already registered. Events go to the
     * owner's subject; the end of the authentication does not complete the subject.
     */
    public synchronized void register(long ownerId) {
        if (mSubjects.containsKey(ownerId)) {
            return;
        }
        final Subject<BiometricsAuthenticator.AuthenticationEvent> subject = BehaviorSubject.<BiometricsAuthenticator.AuthenticationEvent>create().toSerialized();
        mSubjects.put(ownerId, subject);
        mDisposables.put(ownerId, mAuthenticator.authenticate().subscribe(subject::onNext, subject::onError));
    }

    /**
     * Stops the owner's authentication and forgets its subject.
     */
    public synchronized void unregister(long ownerId) {
        Disposable disposable = mDisposables.remove(ownerId);
        if (disposable != null) {
            disposable.dispose();
        }
        Subject<BiometricsAuthenticator.AuthenticationEvent> subject = mSubjects.remove(ownerId);
        if (subject != null) {
            subject.onComplete();
        }
    }

    public synchronized Subject<BiometricsAuthenticator.AuthenticationEvent> getSubject(long ownerId) {
        return mSubjects.get(ownerId);
    }
}
