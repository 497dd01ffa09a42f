package com.evernote.ui.landing;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.NewProfileActivity;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.MagicProfileActivity;

import app.user.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * A signed-in user adds the business's account from the sign-in screen; the account picker lists both. The profile
 * screens show the signed-in user, and a new nickname (not an empty one) is kept by the service.
 */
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
                    ((TextView) row.itemView.findViewById(R.id.account_picker_item_name)).getText().toString());
            if (i == 0) {
                row.itemView.performClick();
            }
        }
        assertEquals("tester", ServiceLocator.accountManager().getAccountOrActive(shadowOf(picker).getResultIntent())
                .getAccountInfo().getUsername());
    }

    @Test
    public void theProfileShowsTheUserAndKeepsANewNicknameButRefusesAnEmptyOne() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        ((Evernote) RuntimeEnvironment.getApplication()).onFirstStart(); // the app in front fetches the profile
        waitUntil(() -> "tester".equals(ProfileManager.getInstance().getNickname()));
        MagicProfileActivity mine = Robolectric.buildActivity(MagicProfileActivity.class).setup().get();
        assertEquals("tester", text(mine.findViewById(R.id.amsc_profile_username)));
        assertEquals("tester@example.com", text(mine.findViewById(R.id.amsc_profile_email)));
        assertEquals("2020-03-01", text(mine.findViewById(R.id.amsc_profile_register))); // when the stand-in's account was made
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewProfileActivity.class);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        NewProfileActivity edit = Robolectric.buildActivity(NewProfileActivity.class, intent).setup().get();
        assertEquals("tester", text(edit.findViewById(R.id.nickname_edit)));
        ((TextView) edit.findViewById(R.id.nickname_edit)).setText(" ");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_profile));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(edit.getString(R.string.nickname_invalid), ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.nickname_edit)).setText("Tess");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_profile));
        waitUntil(edit::isFinishing);
        ((Evernote) RuntimeEnvironment.getApplication()).onFirstStart();
        waitUntil(() -> "Tess".equals(ProfileManager.getInstance().getNickname()));
        edit = Robolectric.buildActivity(NewProfileActivity.class, intent).setup().get();
        assertEquals("Tess", text(edit.findViewById(R.id.nickname_edit)));
        mine = Robolectric.buildActivity(MagicProfileActivity.class).setup().get();
        assertEquals("Tess", text(mine.findViewById(R.id.amsc_profile_username)));
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
