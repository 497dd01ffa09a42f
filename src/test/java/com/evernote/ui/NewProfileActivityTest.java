package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.android.multishotcamera.CameraTileTest;
import com.evernote.note.composer.NoteAlbumTest;

import app.user.ProfileManager;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import start.HostRunner;

/** The profile editor that the own home page's edit opens. */
@RunWith(HostRunner.class)
public class NewProfileActivityTest {

    /** A picture of our own ticked in the album and Done becomes the profile's picture, saved at the notes service. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aPictureFromTheAlbumBecomesTheProfilesPicture() throws Exception {
        NoteAlbumTest.onThePhone();
        HomePageActivity home = HomePageActivityTest.ownHomePage();
        RecyclerView page = home.findViewById(R.id.rv_homepage_warp_feeds);
        waitUntil(() -> onScreen(page.findViewById(R.id.action_view)));
        touch(page.findViewById(R.id.action_view)); // edit
        Activity profile = CameraTileTest.next(home, NewProfileActivity.class);
        touch(profile.findViewById(R.id.profile_photo_placeholder_container));
        waitUntil(() -> onScreen(profile.findViewById(R.id.picker_launch_gallery)));
        touch(profile.findViewById(R.id.picker_launch_gallery));
        NoteAlbumTest.ticked(profile);
        ArrayList<View> more = new ArrayList<>();
        waitUntil("Save offered", () -> {
            profile.findViewById(R.id.toolbar).findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !more.isEmpty() && onScreen(more.get(0));
        });
        touch(more.get(0)); // the toolbar's menu
        View[] save = new View[1];
        waitUntil(() -> {
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(profile.getWindowManager())).getViews();
            return (save[0] = find(windows.get(windows.size() - 1), profile.getString(R.string.save))) != null && onScreen(save[0]);
        });
        touch(save[0]);
        waitUntil("the profile saved", () -> profile.isFinishing() && !ProfileManager.getInstance().getAvatarUrl().isEmpty());
        try (InputStream in = new URL(ProfileManager.getInstance().getAvatarUrl()).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in); // the service's copy: the picture cropped square
            assertEquals(avatar.getWidth(), avatar.getHeight());
            assertEquals(Color.GREEN, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        }
    }
}
