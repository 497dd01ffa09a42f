/*
 * Lists the recipient lookup sources. Each constant holds the provider created for it when the
 * enum initializes. ExistingThreads holds null, so getProvider returns null for that constant.
 */
package recipient.lookup;

public enum ContactSource {

    Identities(new IdentitiesProvider()),
    UserProfiles(new UserProfileProvider()),
    NoteStore(new NoteStoreProvider()),
    EmailContacts(new ContactsProvider(ContactsProvider.ContactKind.EMAIL)),
    PhoneContacts(new ContactsProvider(ContactsProvider.ContactKind.PHONE)),
    ExistingThreads(null),
    RelatedPeople(new RelatedPeopleProvider());

    private RecipientProvider mProvider;

    ContactSource(final RecipientProvider provider) {
        mProvider = provider;
    }

    public RecipientProvider getProvider() {
        return mProvider;
    }

}
