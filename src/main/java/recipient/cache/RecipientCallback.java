/*
 * Callback that receives the recipient items a RecipientProvider loaded for a query string.
 */
package recipient.cache;

import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

import recipient.lookup.RecipientProvider;

public interface RecipientCallback
{
	
	public void onRecipientsLoaded( RecipientProvider provider, String query
			, List< RecipientItem > items );
	
}
