/*
 * Builds a screen that shows a menu and fills a container with a fragment's inflated layout.
 * onCreate sets the content view before the fragment is added, so that the container the fragment
 * targets already exists.
 */
package com.evernote.cardscan;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.cardscan.R;

public class CardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardscan_activity_card_scan);

        // On recreation the fragment manager restores the fragment added before, so adding only
        // when there is no saved state avoids putting a second copy into the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.cardscan_container, new PlaceholderFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cardscan_activity_card_scan, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the click as handled, so the superclass handler does not run
            // for this item.
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The framework needs a public no-argument constructor to re-create the fragment after the
         * activity is restored.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself; attaching it here too would add it twice.
            return inflater.inflate(R.layout.cardscan_fragment_card_scan, container, false);
        }
    }
}
