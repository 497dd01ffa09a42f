package fragments;

import com.evernote.ui.securitypreference.SecurityPreferenceFragment;

/**
 * Injects the security preference screen.
 */
public interface FragmentComponent {
    void inject(SecurityPreferenceFragment fragment);
}
