/*
 * Picks the activity classes and builds the Intents used to open note, camera and menu screens.
 * The choice depends on two inputs: whether the device is a tablet (ScreenUtil.isTablet2) and
 * whether the current editor reports isCe (isCeEnabled). Nested resolver classes each return a
 * class. Outer resolvers choose between a phone and a tablet variant, and the note tables also
 * check an isAlone flag. Some resolvers return one fixed class whatever the input: the camera, raw
 * camera and note-list resolvers.
 */
package app.notes.nav;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.note.composer.FullScreenNoteActivity;
import com.evernote.note.composer.NewNoteAloneNoPopupActivity;
import com.evernote.note.composer.NoteActivity;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.note.composer.richtext.ce.TabletRightDrawerCeMenuActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.RightDrawerNoteInfoActivity;
import com.evernote.ui.RightDrawerPopupActivity;
import com.evernote.ui.TabletRightDrawerNoteInfoActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.phone.DrawerNoteViewAloneActivity;
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.activity.MainActivity;

import app.component.ComponentFinder;

public class CeNavigation {

    public static boolean canUseNewEditor() {
        return ServiceLocator.features().isNewEditorEnabled();
    }

    /**
     * Reads the same feature flag as canUseNewEditor, so both methods return the same value.
     */
    public static boolean canUseNewViewer() {
        return ServiceLocator.features().isNewEditorEnabled();
    }

    /**
     * The four build*Intent methods differ in their FRAGMENT_ID extra; the note view (the discovery
     * list) and the note info (the messages) go to MainActivity, which reads those ids. CLEAR_TOP finishes any
     * activities above an existing instance of the target, and NO_ANIMATION suppresses the
     * transition.
     */
    public static Intent buildNoteIntent(Context context) {
        // The target comes from CameraActivityResolver, so the camera activity gets this
        // FRAGMENT_ID.
        return new Intent(context, CameraActivityResolver.resolveActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 2100);
    }

    public static Intent buildNoteViewIntent(Context context) {
        return new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 6375);
    }

    public static Intent buildNoteInfoIntent(Context context) {
        return new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 3750);
    }

    /**
     * Same target and flags as buildNoteIntent; only the FRAGMENT_ID differs.
     */
    public static Intent buildNoteScanIntent(Context context) {
        return new Intent(context, CameraActivityResolver.resolveActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 75);
    }

    /**
     * setClass makes the Intent explicit, so the action string does not choose the target. The
     * caller's Intent travels as a Parcelable extra under "EXTRA_PRESERVED_INTENT". Unlike the
     * build methods, no flags are added.
     */
    public static Intent buildScannablePreservedIntent(Context context, Intent originIntent) {
        Intent i = new Intent("com.obnevio.scannable.action.DUMMY_ACTION");
        i.setClass(context, CameraActivityResolver.resolveActivityClass());

        i.putExtra("EXTRA_PRESERVED_INTENT", originIntent);

        return i;
    }

    /**
     * Looks up the component from the application context on every call, so each resolver that
     * uses it follows the editor selected at that moment.
     */
    public static boolean isCeEnabled() {
        return ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), EvernoteComponent.class)
                .getTypefaceProvider().getCurrentEditor().isCe();
    }

    /**
     * Delegates to MagicCameraResolver, so both resolvers give the same activity.
     */
    public static class CameraActivityResolver {

        public static Class<? extends AppCompatActivity> resolveActivityClass() {
            return MagicCameraResolver.resolveActivityClass();
        }

        public static class MagicCameraResolver {

            public static Class<? extends AppCompatActivity> resolveActivityClass() {
                return MagicCameraActivity.class;
            }
        }

        public static class RawCameraResolver {

            /**
             * Returns a raw Class type, but the same activity as the camera resolver.
             */
            public static Class resolveRawActivityClass() {
                return MagicCameraActivity.class;
            }
        }
    }

    public static class CeMenuResolver {

        /**
         * Chooses the tablet or phone menu drawer activity on each call.
         */
        public static Class<? extends EvernoteFragmentActivity> resolveActivityClass() {
            return (ScreenUtil.isTablet2()) ?
                    TabletCeMenuResolver.resolveActivityClass() :
                    PhoneCeMenuResolver.resolveActivityClass();
        }


        public static class PhoneCeMenuResolver {

            public static Class<? extends RightDrawerPopupActivity> resolveActivityClass() {
                return RightDrawerCeMenuActivity.class;
            }
        }

        public static class TabletCeMenuResolver {

            public static Class<? extends RightDrawerPopupActivity> resolveActivityClass() {
                return TabletRightDrawerCeMenuActivity.class;
            }
        }
    }

    public static class NoteInfoResolver {

        public static Class<? extends EvernoteFragmentActivity> resolveActivityClass() {
            return (ScreenUtil.isTablet2()) ?
                    TabletNoteInfoResolver.resolveActivityClass() :
                    PhoneNoteInfoResolver.resolveActivityClass();
        }

        public static class PhoneNoteInfoResolver {

            public static Class<? extends RightDrawerPopupActivity> resolveActivityClass() {
                return RightDrawerNoteInfoActivity.class;
            }
        }

        public static class TabletNoteInfoResolver {

            public static Class<? extends RightDrawerPopupActivity> resolveActivityClass() {
                return TabletRightDrawerNoteInfoActivity.class;
            }
        }
    }

    /**
     * Each method picks the tablet or phone table. In those tables isAlone set to true forces the
     * fallback class, because the CE class needs both !isAlone and isCeEnabled(). Example:
     * resolveAloneNoteEditor on a phone with CE on passes true, which gives
     * DrawerNoteViewActivity.
     */
    public static class NoteActivityResolver {

        public static Class<? extends EvernoteFragmentActivity> resolveNoteEditor() {
            return (ScreenUtil.isTablet2()) ?
                    TabletNoteActivityClasses.resolveEditorClass(false) :
                    NoteActivityClasses.resolveEditorClass(false);
        }

        public static Class<? extends EvernoteFragmentActivity> resolveAloneNoteEditor() {
            return (ScreenUtil.isTablet2()) ?
                    TabletNoteActivityClasses.resolveEditorClass(true) :
                    NoteActivityClasses.resolveEditorClass(true);
        }

        /**
         * Passes false, so CE on gives NewNoteAloneNoPopupActivity and CE off gives
         * DrawerNoteViewAloneActivity.
         */
        public static Class<? extends EvernoteFragmentActivity> resolveNoteViewer() {
            return (ScreenUtil.isTablet2()) ?
                    TabletNoteActivityClasses.resolveAloneEditorClass(false) :
                    NoteActivityClasses.resolveAloneEditorClass(false);
        }

        /**
         * With CE on this gives FullScreenNoteActivity; otherwise it gives the table's full-screen
         * fallback.
         */
        public static Class<? extends EvernoteFragmentActivity> resolveNoteComposer() {
            return (ScreenUtil.isTablet2()) ?
                    TabletNoteActivityClasses.resolveFullScreenClass(false) :
                    NoteActivityClasses.resolveFullScreenClass(false);
        }

        public static Class<? extends EvernoteFragmentActivity> resolveAloneFullScreenNote() {
            return (ScreenUtil.isTablet2()) ?
                    TabletNoteActivityClasses.resolveFullScreenClass(true) :
                    NoteActivityClasses.resolveFullScreenClass(true);
        }

        /**
         * Returns 3375 only on a phone with CE enabled; a tablet or CE off gives 300.
         */
        public static int getActivityRequestCode() {
            return CeNavigation.isCeEnabled() && !ScreenUtil.isTablet2() ?
                    3375 :
                    300;
        }

        /**
         * Phone table. Its full-screen fallback is DrawerNoteViewActivity, the same class as its
         * editor fallback.
         */
        public static class NoteActivityClasses {

            public static Class<? extends EvernoteFragmentActivity> resolveEditorClass(boolean isAlone) {
                return (!isAlone && isCeEnabled()) ?
                        NoteActivity.class :
                        DrawerNoteViewActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> resolveAloneEditorClass(boolean isAlone) {
                return (!isAlone && isCeEnabled()) ?
                        NewNoteAloneNoPopupActivity.class :
                        DrawerNoteViewAloneActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> resolveFullScreenClass(boolean isAlone) {
                return (!isAlone && isCeEnabled()) ?
                        FullScreenNoteActivity.class :
                        DrawerNoteViewActivity.class;
            }
        }

        /**
         * Same as the phone table except for the full-screen fallback, which is a tablet-specific
         * activity.
         */
        public static class TabletNoteActivityClasses {

            public static Class<? extends EvernoteFragmentActivity> resolveEditorClass(boolean isAlone) {
                return (!isAlone && isCeEnabled()) ?
                        NoteActivity.class :
                        DrawerNoteViewActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> resolveAloneEditorClass(boolean isAlone) {
                return (!isAlone && isCeEnabled()) ?
                        NewNoteAloneNoPopupActivity.class :
                        DrawerNoteViewAloneActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> resolveFullScreenClass(boolean isAlone) {
                return (!isAlone && isCeEnabled()) ?
                        FullScreenNoteActivity.class :
                        DrawerTabletNoteViewFullScreenActivity.class;
            }
        }
    }

    public static class NoteListResolver {

        /**
         * Always returns the phone list activity, even on a tablet.
         */
        public static Class<? extends EvernoteFragmentActivity> resolveActivityClass() {
            return PhoneNoteListResolver.resolveActivityClass();
        }

        public static class PhoneNoteListResolver {

            public static Class<? extends EvernoteFragmentActivity> resolveActivityClass() {
                return DrawerNoteListActivity.class;
            }
        }
    }

}
