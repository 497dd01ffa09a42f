/*
 * Holds contact fields gathered by ContactLookup and adds Weibo and Twitter lists to the
 * SocialContact fields. toString renders all of these as newline-separated key=value lines.
 */
package app.contacts;

import com.evernote.cardscan.socialsearch.SocialContact;
import com.evernote.cardscan.socialsearch.SocialEmail;
import com.evernote.cardscan.socialsearch.SocialEntry;
import com.evernote.cardscan.socialsearch.SocialTwitter;
import com.evernote.cardscan.socialsearch.SocialWeibo;

import java.util.ArrayList;
import java.util.List;

public class ContactProfile extends SocialContact {

  /**
   * Both lists start empty, and ContactLookup never adds to them.
   */
  public List<SocialWeibo> weiboAccounts = new ArrayList<>();
  public List<SocialTwitter> twitterAccounts = new ArrayList<>();

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("firstName=" + firstName);
    sb.append("\nlastName=" + lastName);
    sb.append("\njobTitle=" + jobTitle);
    sb.append("\ncompany=" + company);
    sb.append("\nwebsite=" + website);
    sb.append("\naddress=" + address);

    // entries hold email addresses and emails hold phone numbers, matching how ContactLookup fills
    // them, which is why these lines print with the email and phoneNumber keys.
    for (SocialEntry entry : entries) {
      sb.append("\nemail=" + entry.value + ", label=" + entry.label);
    }

    for (SocialEmail email : emails) {
      sb.append("\nphoneNumber=" + email.value + ", label=" + email.label);
    }

    for (SocialWeibo weibo : weiboAccounts) {
      sb.append("\nweibo=" + weibo.value);
    }

    for (SocialTwitter twitter : twitterAccounts) {
      sb.append("\ntwitter=" + twitter.value);
    }

    return sb.toString();
  }
}
