package com.evernote.ui.landing;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user adds the business's account from the sign-in screen; the account picker lists both. */
@RunWith(start.HostRunner.class)
public class AccountPickerTest {

    @Test
    public void aBusinessAccountIsAddedAndThePickerSwitchesBetweenBoth() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        app.selroria.PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true);
        LandingActivityV7 activity = Robolectric.buildActivity(LandingActivityV7.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivityV7.class)).setup().get();
        LandingSignInTest.signIn((LoginFragment) LandingSignInTest.lookUp(activity, "colleague"), "secret");
        waitUntil(activity::isFinishing);
        assertEquals("colleague", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());

        AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(androidx.preference.ktx.R.id.recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(2, rows.getItemCount());
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            assertEquals(i == 0 ? "tester@example.com" : "colleague@example.com",
                    ((TextView) row.itemView.findViewById(2131364932)).getText().toString());
            if (i == 0) {
                row.itemView.performClick();
            }
        }
        assertEquals("tester", ServiceLocator.accountManager().getAccountOrActive(shadowOf(picker).getResultIntent())
                .getAccountInfo().getUsername());
    }
}
