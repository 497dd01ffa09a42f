package addressbook;

import android.net.Uri;

import com.evernote.cardscan.socialsearch.SocialEmail;
import com.evernote.cardscan.socialsearch.SocialEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone's address book knows of one contact. As in SocialContact, {@link #entries} holds
 * the email addresses and {@link #emails} the phone numbers.
 */
public class AddressBookContact {

    public String company;
    public String jobTitle;
    public String address;
    public List<SocialEntry> entries = new ArrayList<>();
    public List<SocialEmail> emails = new ArrayList<>();
    public final List<Uri> avatarUris = new ArrayList<>();
}
