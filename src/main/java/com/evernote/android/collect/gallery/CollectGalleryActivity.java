package com.evernote.android.collect.gallery;

import static androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
import static androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
import static androidx.fragment.app.FragmentTransaction.TRANSIT_NONE;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.collect.CollectBaseActivity;
import com.evernote.android.collect.CollectPreferences;
import com.evernote.android.collect.R;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.android.multishotcamera.magic.fragment.OnBackPressed;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.component.ComponentFinder;
import app.find.ListFinder;
import app.scan.ContextUtilsKt;
import app.collect.CollectHost;
import app.collect2.CollectCacheKey;
import app.collect2.CollectImage;
import com.evernote.util.ScreenUtil;
import analytics2.CollectAnalyticsEvent;
import logging2.TagLogger;

/**
 * Activity for viewing and interacting with collected images.
 */
public class CollectGalleryActivity extends CollectBaseActivity {

	public static final class IntentBuilder {

		private final Intent intent;

		/**
		 * Creates an Intent builder for launching the activity.
		 *
		 * @param context the context
		 * @param entrySource the screen/intent that's launching the activity
		 */
		public IntentBuilder(Context context, String entrySource) {
			intent = new Intent(context, CollectGalleryActivity.class);
			intent.putExtra(CollectGalleryActivity.EXTRA_ENTRY_SOURCE, entrySource);
		}

		public Intent build() {
			return intent;
		}

		/**
		 * Sets the ID of the image to show first.
		 *
		 * @param imageId the image ID
		 * @return this builder
		 */
		public IntentBuilder setImageId(int imageId) {
			intent.putExtra(CollectGalleryActivity.EXTRA_IMAGE_ID, imageId);
			return this;
		}
	}

	private static final String EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE";
	private static final String EXTRA_SHOWS_EMPTY_STATE = "EXTRA_SHOWS_EMPTY_STATE";
	private static final String EXTRA_SAVED_PHOTOS = "EXTRA_SAVED_PHOTOS";
	private static final String EXTRA_SHOW_CAROUSEL_TRACKED = "EXTRA_SHOW_CAROUSEL_TRACKED";
	private static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";

	/**
	 * Factor to use when scaling image pages.
	 */
	private final float scale = 1.0f;

	/**
	 * The carousel's initial position.
	 */
	private int initialPosition = Integer.MIN_VALUE;

	/**
	 * Whether or not the empty state is being shown.
	 */
	private boolean showsEmptyState;

	/**
	 * Number of images passed on via {@link #openImage(CollectImage)}.
	 */
	private int savedPhotos;

	/**
	 * Snackbar offering to undo ignoring images.
	 */
	private Snackbar snackbar;

	/**
	 * Whether or not we've tracked that the carousel was shown.
	 */
	private boolean carouselTracked;

	private PluralFormatter plurals;

	private String entrySource;

	private CollectGalleryFragment galleryFragment;
	private CollectGalleryFleFragment fleFragment;
	private CollectEmptyStateFragment emptyStateFragment;

	private CollectTitleFragment titleFragment;

	private CollectBottomBarFragment bottomBarFragment;

	private List<CollectImage> getImages() {
		return galleryFragment.getImages();
	}

	private void removeFleFragment(boolean animated) {
		if (fleFragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.remove(fleFragment)
					.setTransition(animated ? TRANSIT_FRAGMENT_CLOSE : TRANSIT_NONE)
					.commit();
			fleFragment = null;
		}
	}

	/**
	 * Show or hide the carousel UI.
	 *
	 * @param visible on or off
	 * @param animated whether to animate the hide/show
	 */
	private void setGalleryVisible(boolean visible, boolean animated) {
		// The title, gallery and bottom bar are always shown or hidden together in one
		// transaction.
		if (visible) {
			trackCarouselShown();
			getSupportFragmentManager()
					.beginTransaction()
					.show(titleFragment)
					.show(galleryFragment)
					.show(bottomBarFragment)
					.setTransition(animated ? TRANSIT_FRAGMENT_OPEN : TRANSIT_NONE)
					.commit();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.hide(titleFragment)
					.hide(galleryFragment)
					.hide(bottomBarFragment)
					.setTransition(animated ? TRANSIT_FRAGMENT_CLOSE : TRANSIT_NONE)
					.commit();
		}
	}

	private void trackCarouselShown() {
		// Tracked at most once per activity, including across recreation, because carouselTracked
		// is saved with the instance state.
		if (!carouselTracked) {
			carouselTracked = true;
			int numPhotos = getImages().size();
			component.logEvent(new CollectAnalyticsEvent("collect",
					"carousel",
					CollectAnalyticsEvent.EntrySource.toEntrySourceParam(getEntrySource()),
					numPhotos));
		}
	}

	private void updateSnackbarText(final Snackbar snackbar, final String text) {
		if (snackbar == null) {
			return;
		}

		snackbar.show();
		final TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
		if (snackbarText == null) {
			return;
		}

		// Cancelling first means an earlier fade's end action gets wasCancelled=true and skips its
		// setText, so only the newest text is applied. Each change fades out for 150 ms, swaps the
		// text, then fades in for 150 ms.
		snackbarText.animate().cancel();

		AnimatorCompat.from(snackbarText).withEndAction(new AnimatorCompat.EndAction() {
			@Override
			public void run(boolean wasCancelled) {
				if (!wasCancelled) {
					snackbarText.setText(text);
					snackbarText.animate().alpha(1.0f).setDuration(150L);
				}
			}
		}).alpha(0.0f).setDuration(150L);
	}

	@NonNull
	public BitmapSize getImageSize(CollectImage image) {
		return computeImageSize(image, image.getMode());
	}

	@NonNull
	public BitmapSize computeImageSize(CollectImage image, CollectImageMode mode) {
		final SizeSupport screenSize = ScreenUtil.getScreenSize(this, false);

		BitmapSize imageSize = component.getBitmapCache().getBitmapSize(
				CollectCacheKey.create(image, mode), true, image);

		if (imageSize == null) {
			TagLogger.warn("image size was null, image probably was deleted");
			imageSize = new BitmapSize(screenSize.getWidth(), screenSize.getHeight());
		}

		// Find the scale factor that makes this bitmap fill the screen either vertically or horizontally.
		final float scaleFactor = Math.min(
				(float) screenSize.getWidth() / imageSize.getWidth(),
				(float) screenSize.getHeight() / imageSize.getHeight());

		// Adjust the image sizes to this scale factor.
		int absoluteSize = (int) (imageSize.getWidth() * scaleFactor / scale);
		int ordinateSize = (int) (imageSize.getHeight() * scaleFactor / scale);

		// Clamp the image sizes to at least 250px
		absoluteSize = Math.max(250, absoluteSize);
		ordinateSize = Math.max(250, ordinateSize);

		return new BitmapSize(absoluteSize, ordinateSize);
	}

	public int getImageIndex() {
		return galleryFragment.getPosition();
	}

	public int getImageCount() {
		return getImages().size();
	}

	public View findViewForEvent(MotionEvent event) {
		return titleFragment.findTouchedView(event);
	}

	public int getCurrentPosition() {
		return galleryFragment.getPosition();
	}

	/**
	 * Ignore the current image.
	 */
	public void refreshImages() {
		galleryFragment.ignore();
	}

	/**
	 * Change the current image's mode.
	 */
	public void setCurrentImageMode(CollectImageMode mode) {
		if (isEmptyState()) {
			// no image to change
			return;
		}

		CollectImage cachedImage = getImageAt(getCurrentPosition());
		if (mode != cachedImage.getMode()) {
			cachedImage.newBuilder().setMode(mode).build();
		}
	}

	/**
	 * Change the current image's rotation.
	 */
	public void rotateCurrentImage(int rotation) {
		if (isEmptyState()) {
			// no image to change
			return;
		}

		// Any multiple of 360, including 0 and negative multiples, is skipped. Other values are
		// added to the stored rotation without reducing them, e.g. 180 on 270 stores 450.
		if (rotation % 360 == 0) {
			// no rotation, ignore
			return;
		}

		CollectImage cachedImage = getImageAt(getCurrentPosition());
		int newRotation = (rotation + cachedImage.getRotation());
		cachedImage.newBuilder().setRotation(newRotation).build();
	}

	public void hideSelection() {
		galleryFragment.saveAll();
	}

	public void showSelection() {
		galleryFragment.save();
	}

	public void openImage(CollectImage image) {
		// Counts shared images. The count survives recreation and selects the empty-state type.
		savedPhotos++;
		component.shareImage(this, image, getIntent());
	}

	/**
	 * Show or hide the Empty State.
	 */
	public void setEmptyStateVisible(boolean visible, boolean animated, boolean isFle) {
		// The flag is saved in onSaveInstanceState, and onCreate uses it to restore the empty
		// state.
		showsEmptyState = visible;

		if (visible) {
			// Showing the empty state always drops the FLE first, so both never share the
			// container.
			removeFleFragment(animated);
		}

		if (visible && emptyStateFragment == null) {
			// add Empty State
			final int type = isFle ? 1 : (savedPhotos > 0 ? 2 : 3);
			emptyStateFragment = CollectEmptyStateFragment.newInstance(type, savedPhotos);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.collect_gallery_container, emptyStateFragment, "CollectEmptyStateFragment")
					.setTransition(animated ? TRANSIT_FRAGMENT_OPEN : TRANSIT_NONE)
					.commit();
		} else if (!visible && emptyStateFragment != null) {
			// remove Empty State
			getSupportFragmentManager()
					.beginTransaction()
					.remove(emptyStateFragment)
					.setTransition(animated ? TRANSIT_FRAGMENT_CLOSE : TRANSIT_NONE)
					.commit();
			emptyStateFragment = null;
		}

		// Need to execute pending transactions since we might have to find the snackbar container.
		if (visible) {
			getSupportFragmentManager().executePendingTransactions();
		}

		setGalleryVisible(!visible, animated);
	}

	public void setFleVisible(boolean visible, boolean animated) {
		// If the FLE is already present, nothing is added, but the gallery is still hidden below.
		if (visible && fleFragment == null) {
			// add Fle fragment
			fleFragment = new CollectGalleryFleFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.collect_gallery_container, fleFragment, "CollectGalleryFleFragment")
					.setTransition(animated ? TRANSIT_FRAGMENT_OPEN : TRANSIT_NONE)
					.commit();
		} else if (!visible) {
			// remove Fle fragment
			removeFleFragment(animated);
		}
		setGalleryVisible(!visible, animated);
	}

	/**
	 * Show Snackbar telling user selected images were ignored.
	 *
	 * @param n number of ignored images
	 */
	public void showIgnoredSnackbar(int n) {
		final String message = plurals.format(R.string.collect_image_ignored, "N", String.valueOf(n));

		final boolean isEmpty = isEmptyState();
		final int duration = isEmpty ? Snackbar.LENGTH_INDEFINITE : 4000;

		// In the empty state, a new snackbar is always built so it anchors to the empty-state
		// container and stays until dismissed. Calling dismiss() here is a manual dismissal, so
		// the callback below does not run pending actions for it.
		if (isEmpty && snackbar != null) {
			snackbar.dismiss();
			snackbar = null;
		}

		// Reusing a live snackbar keeps its undo action and callback; only its duration and text
		// change.
		if (snackbar != null) {
			snackbar.setDuration(duration);
			updateSnackbarText(snackbar, message);
			return;
		}

		View container;
		if (isEmpty && emptyStateFragment != null) {
			container = emptyStateFragment.getCoordinatorLayout();
		} else {
			container = getBottomBarView();
		}

		if (container == null) {
			// fall back to the content view
			container = findViewById(android.R.id.content);
		}

		snackbar = Snackbar.make(container, message, duration);
		snackbar.setAction(R.string.amsc_undo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				galleryFragment.undoDelete();
			}
		});
		snackbar.setActionTextColor(ContextUtilsKt.getThemeColor(this, R.attr.accentGreen));
		// Every dismissal clears the field. Only swipe, action and timeout commit the pending
		// actions; manual and consecutive dismissals do not.
		snackbar.addCallback(new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				CollectGalleryActivity.this.snackbar = null;
				if (event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_ACTION || event == DISMISS_EVENT_TIMEOUT) {
					// Unless the Snackbar was dismissed manually or replaced by a new one,
					// carry out the pending actions.
					galleryFragment.clearPendingDeleted();
				}
			}
		});
		snackbar.show();
	}

	/**
	 * Whether the Empty State is shown.
	 */
	public boolean isShowingEmptyState() {
		return showsEmptyState;
	}

	/**
	 * Bind the image at the current position to the title and the bottom bar.
	 */
	public void refreshCurrentPage() {
		bindPosition(getCurrentPosition());
	}

	public void bindPosition(int position) {
		final CollectImage image = getImageAt(position);
		titleFragment.setTitleText(image.getTitle());
		bottomBarFragment.setScreenshot(image.isScreenshot());
		bottomBarFragment.setMode(image.getMode());
	}

	/**
	 * @return the initial position in the carousel
	 */
	public int getInitialPosition() {
		// Integer.MIN_VALUE marks "not yet computed", so the lookup runs at most once. A missing
		// extra (-1), an unknown ID, or an index of -1 all end at position 0 through the max
		// below.
		if (initialPosition == Integer.MIN_VALUE) {
			// initialize position
			int imageId = getIntent().getIntExtra(EXTRA_IMAGE_ID, -1);
			if (imageId >= 0) {
				CollectImage image = ListFinder.findById(getImages(), imageId);
				if (image != null) {
					initialPosition = getImages().indexOf(image);
				}
			}

			initialPosition = Math.max(initialPosition, 0);
		}

		return initialPosition;
	}

	public boolean isEmptyState() {
		return galleryFragment.hasNoImages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 539 goes to the gallery fragment; every other code is passed to the
		// superclass.
		if (requestCode == 539) {
			galleryFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment magicMode = getSupportFragmentManager()
				.findFragmentByTag("ImageModePickerFragment");

		boolean inhibit = false;
		// The mode picker may consume Back. Default handling is skipped only when it returns true.
		if (magicMode instanceof OnBackPressed) {
			inhibit = ((OnBackPressed) magicMode).onBackPressed();
		}

		if (!inhibit) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		plurals = ComponentFinder.INSTANCE.getFromContext(
				this, PluralFormatterProvider.class).getFormatter();

		entrySource = getIntent().getStringExtra(EXTRA_ENTRY_SOURCE);
		if (entrySource == null) {
			entrySource = "drawer_icon";
		}

		if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
			// if permission is not granted finish setup and start explain permission activity
			super.onCreate(savedInstanceState);

			final Intent explainIntent = ExplainStoragePermissionActivity.createIntent(this, entrySource);
			startActivity(explainIntent);

			finish();
			return;
		}

		ensureInjected();
		component.getUploadQueue().cancel3();
		CollectPreferences prefs = component.getStorage();

		if (savedInstanceState != null) {
			showsEmptyState = savedInstanceState.getBoolean(EXTRA_SHOWS_EMPTY_STATE, false);
			savedPhotos = savedInstanceState.getInt(EXTRA_SAVED_PHOTOS, 0);
			carouselTracked = savedInstanceState.getBoolean(EXTRA_SHOW_CAROUSEL_TRACKED, false);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.collect_activity_gallery);

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			galleryFragment = new CollectGalleryFragment();
			titleFragment = new CollectTitleFragment();

			// galleryFragment must be assigned before isEmptyState() and getImageAt(), since both
			// delegate to it.
			if (isEmptyState()) {
				bottomBarFragment = CollectBottomBarFragment.newInstance(null, /*isScreenshot*/false);
			} else {
				CollectImage image = getImageAt(getInitialPosition());
				bottomBarFragment = CollectBottomBarFragment.newInstance(image.getMode(), image.isScreenshot());
			}

			fm.beginTransaction()
					.add(R.id.collect_gallery_images_container, galleryFragment, "CollectGalleryFragment")
					.add(R.id.collect_toolbar_controls, titleFragment, "CollectTitleFragment")
					.add(R.id.collect_bottom_bar_container, bottomBarFragment, "CollectBottomBarFragment")
					.commit();
		} else {
			galleryFragment = (CollectGalleryFragment) fm.findFragmentByTag("CollectGalleryFragment");
			titleFragment = (CollectTitleFragment) fm.findFragmentByTag("CollectTitleFragment");
			bottomBarFragment = (CollectBottomBarFragment) fm.findFragmentByTag("CollectBottomBarFragment");
			fleFragment = (CollectGalleryFleFragment) fm.findFragmentByTag("CollectGalleryFleFragment");
			emptyStateFragment = (CollectEmptyStateFragment) fm.findFragmentByTag("CollectEmptyStateFragment");
		}

		boolean isEmptyState = isEmptyState();
		// Show the FLE if it's due and there are images.
		if(prefs.isShowFle() && !isEmptyState) {
			// just show FLE carousel
			setFleVisible(true, false);
		} else if (isEmptyState || isShowingEmptyState()) {
			// There are no images, or the empty state was shown before.
			setEmptyStateVisible(true, false, true);
		} else {
			// Show the carousel.
			trackCarouselShown();
		}

		// Bind the title and bottom bar to the shown image.
		if (!isEmptyState) {
			// A fresh start binds the position requested by the intent. After recreation the
			// gallery's own current position is bound instead.
			bindPosition(savedInstanceState == null ? getInitialPosition() : getCurrentPosition());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		CollectPreferences prefs = component.getStorage();

		// Reset the count of new images to review.
		prefs.setNewImagesToReviewCount(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_SHOWS_EMPTY_STATE, showsEmptyState);
		outState.putInt(EXTRA_SAVED_PHOTOS, savedPhotos);
		outState.putBoolean(EXTRA_SHOW_CAROUSEL_TRACKED, carouselTracked);
	}

	public void animateToPage(int position, boolean immediate) {
		titleFragment.resizeScrollView(position, 250L, immediate);
	}

	@Override
	public void setTitle(int id) {
		CollectImage image = getImageAt(id);
		titleFragment.setTitleText(image.getTitle());
	}

	public ViewGroup getBottomBarView() {
		return bottomBarFragment.getButtonContainer();
	}

	public CollectHost getImageCache() {
		return component.getAppAdapter();
	}

	public String getEntrySource() {
		return entrySource;
	}

	public CollectImage getImageAt(int position) {
		return galleryFragment.getImageAt(position);
	}
}
