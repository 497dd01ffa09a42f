/*
 * Dagger factory that builds a TemplateMenuHelper from an Account2 provider. get() delegates to
 * the static provideInstance, which calls provider.get() each time, so every get() creates a new
 * TemplateMenuHelper.
 */
package app.di;

import account2.Account2;

public final class InstanceFactory implements dagger.internal.Factory<TemplateMenuHelper> {
    private final javax.inject.Provider<Account2> provider;

    public InstanceFactory(javax.inject.Provider<Account2> provider) {
        this.provider = provider;
    }

    public static InstanceFactory create(javax.inject.Provider<Account2> provider) {
        return new InstanceFactory(provider);
    }

    public static TemplateMenuHelper provideInstance(javax.inject.Provider<Account2> provider) {
        return new TemplateMenuHelper(provider.get());
    }

    @Override
    public TemplateMenuHelper get() {
        return provideInstance(this.provider);
    }
}
