/*
 * Shows the photos of a post being composed as a swipeable pager and a horizontal thumbnail list,
 * both fed from the shared photo list adapter held by App. The selected photo lives in
 * photoInstance, which page swipes, thumbnail selection and deletion all update; onUpdatePhoto
 * then moves the pager to that photo's index. Posting, choosing expiry, deleting, cancelling and
 * adding photos are forwarded to the host activity, which is cast to KaboomPostProvider and so
 * must implement it. Caption editing goes through an EditTextDialog, whose result arrives through
 * onCaptionChanged. Analytics events are tracked for most user actions.
 */
package com.anchorfree.kaboom.fragment;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.CreateKaboomActivity;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.adapter.PhotoListAdapter;
import com.anchorfree.kaboom.adapter.PhotoListAdapterListener;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.dialog.EditTextDialog;
import com.anchorfree.kaboom.listeners.KaboomPostProvider;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.anchorfree.kaboom.view.transform.AspectFillWidthTransformation;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoPreviewFragment extends Fragment implements PhotoListAdapterListener {
	
	private static final Logger logger = LoggerFactory.getLogger(PhotoPreviewFragment.class);

	@Bind(R.id.clear_button)
	protected View clearButton;

	@Bind(R.id.caption_button)
	protected TextView captionButton;

	/**
	 * The currently shown photo. It is kept in step with the pager and is the photo that delete
	 * removes.
	 */
	public PhotoInstance photoInstance;

	private View baseView;
	@Bind(R.id.phantom)
	protected View phantomView;

	@Bind(R.id.photo_chooser)
	protected View photoChooser;

	private ImageButton actionButton;
	private ImageView previewDeleteButton;
	private TextView timerText;
	private HListView previewPhotoList;

	/**
	 * Starts empty and is passed to the edit dialog, so the dialog reopens with the last caption.
	 */
	private String caption = "";

	@Bind(R.id.view_pager)
	protected ViewPager viewPager;

	@Bind(R.id.focus_thief)
	protected View thief;

	public static PhotoPreviewFragment newInstance() {
		return new PhotoPreviewFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden on return, and hideEdit dismisses any caption dialog
		// still open.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hideEdit();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These four views are looked up by hand rather than through @Bind, so the generated
		// unbind clears none of them.
		baseView = inflater.inflate(R.layout.fragment_photo_preview, container, false);

		previewDeleteButton = (ImageView) baseView.findViewById(R.id.preview_photo_delete);
		timerText = (TextView) baseView.findViewById(R.id.timer_text);
		previewPhotoList = (HListView) baseView.findViewById(R.id.preview_photo_list);
		actionButton = (ImageButton) baseView.findViewById(R.id.action_button);

		ButterKnife.bind(this, baseView);

		// The adapter is shared app-wide, so the pager and the thumbnail list read the same
		// element list. PhotoInstanceAdapter takes a copy, which is why later list changes need a
		// new pager adapter.
		photoListAdapter = App.get().getPhotoListAdapter();
		viewPager.setAdapter(new PhotoInstanceAdapter(photoListAdapter.getElements()));
		previewPhotoList.setAdapter(photoListAdapter);
		photoListAdapter.addListener(this);
		// Swiping updates photoInstance so that delete acts on the visible page.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				photoInstance = photoListAdapter.getElements().get(position);
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((KaboomPostProvider) getActivity()).onSendPost();
			}
		});
		timerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((KaboomPostProvider) getActivity()).onChooseExpireOptions();
			}
		});
		previewDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrentPhoto();
			}
		});
		List<PhotoInstance> photos = photoListAdapter.getElements();

		// Requires at least one photo in the shared list, otherwise get(-1) throws. The last photo
		// in the list is shown first.
		photoInstance = photos.get(photos.size() - 1);

		onUpdatePhoto();
		onUpdateExpireOptions();
		updatePhotoListVisibility();

		return baseView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"Screen", "Open", "NewKaboomMessage"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"Screen", "Close", "NewKaboomMessage"));
	}

	/**
	 * Assigned in onCreateView; deleteCurrentPhoto reads the App adapter into a local variable
	 * instead.
	 */
	private PhotoListAdapter photoListAdapter;

	/**
	 * The activity removes the photo; then the last remaining photo becomes current and the pager
	 * is rebuilt from the new list. With no photos left, the pager and selection are left
	 * untouched. With 3 photos left, setCurrentItem(3) is clamped by ViewPager to page 2, the same
	 * page onUpdatePhoto then selects.
	 */
	private void deleteCurrentPhoto() {
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"ClickButton", "Delete"));
		((KaboomPostProvider) getActivity()).onDeletePhoto(photoInstance);

		PhotoListAdapter photoListAdapter = App.get().getPhotoListAdapter();
		List<PhotoInstance> photos = photoListAdapter.getElements();

		if (photos.size() != 0) {
			photoInstance = photos.get(photos.size() - 1);

			viewPager.setAdapter(new PhotoInstanceAdapter(photos));
			viewPager.setCurrentItem(photos.size());
			photoListAdapter.notifyDataSetChanged();

			onUpdatePhoto();
		}
	}

    private void closePreview() {
        ((KaboomPostProvider) getActivity()).onCancelPost();
    }

	@OnClick(R.id.clear_button)
	public void clearMessage() {
		// getActivity is null once the fragment is detached, and closePreview would cast it.
		if(getActivity() != null) {
			KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
					"ClickButton", "Cancel"));
			closePreview();
		}
	}

	public void changePhotoInstance(PhotoInstance photoInstance) {
		this.photoInstance = photoInstance;
		onUpdatePhoto();
	}

	/**
	 * indexOf gives -1 for a photo not in the list, and ViewPager clamps a negative index to page
	 * 0.
	 */
	private void onUpdatePhoto() {
        int selectedIndex = App.get().getPhotoListAdapter().getElements().indexOf(photoInstance);
		viewPager.setCurrentItem(selectedIndex);
	}

	/**
	 * Reads the expiry settings from whichever of the two known activity types hosts the fragment
	 * and renders them into timerText. A view limit takes precedence over a time limit, and the
	 * time unit picks the string resource; for example, a 5-minute limit formats
	 * R.string.time_minutes with 5. If neither limit is set the text keeps its previous value, and
	 * the tracked event carries whatever text is shown.
	 */
	public void onUpdateExpireOptions() {
		ExpireOptions expireOptions = null;
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			expireOptions = ((MainActivity) activity).getExpireOptions();
		} else if(activity instanceof CreateKaboomActivity) {
			expireOptions = ((CreateKaboomActivity) activity).getExpireOptions();
		}
		if(expireOptions == null) {
			logger.info("FIXME: Expire source is unreachable");
		}
		if(expireOptions.hasViewLimit()) {
			timerText.setText(getString(R.string.limit_view, expireOptions.getViewLimit()));
		} else if(expireOptions.hasTimeLimit()) {
			switch (expireOptions.getTimeUnit()) {
				case SECONDS:
					timerText.setText(getString(R.string.time_seconds, expireOptions.getTimeLimit()));
					break;
				case MINUTES:
					timerText.setText(getString(R.string.time_minutes, expireOptions.getTimeLimit()));
					break;
				case HOURS:
					timerText.setText(getString(R.string.time_hours, expireOptions.getTimeLimit()));
					break;
				case DAYS:
					timerText.setText(getString(R.string.time_days, expireOptions.getTimeLimit()));
					break;
			}
		}
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"ClickButton", "Expiration", timerText.getText().toString()));
	}

	@OnClick(R.id.caption_button)
	protected void onCaptionClick(final View source) {
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"ClickButton", "Add Text"));
		showEdit();
	}

	/**
	 * The phantom overlay is shown together with the chooser, so tapping it closes both the
	 * chooser and any caption dialog. A cancel event is tracked only when the chooser was actually
	 * open.
	 */
	@OnClick(R.id.phantom)
	protected void onPhantomClick(final View source) {
		hideEdit();
		if(photoChooser.getVisibility() == View.VISIBLE) {
			KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
					"ClickButton", "Plus", "Cancel"));
		}
		hidePhotoChooser();
	}

	@OnClick(R.id.choose_gallery_button)
	protected void onChooseFromGallery(final View source) {
		hidePhotoChooser();
		((KaboomPostProvider) getActivity()).onAddNewPhoto(false);
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"ClickButton", "Plus", "Gallery"));
	}

	@OnClick(R.id.take_photo_button)
	protected void onTakePhotoButton(final View source) {
		hidePhotoChooser();
		((KaboomPostProvider) getActivity()).onAddNewPhoto(true);
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"ClickButton", "Plus", "Photo"));
	}

	/**
	 * The "edit_dialog" tag is what hideEdit searches for in order to dismiss it.
	 */
	private void showEdit() {
		EditTextDialog dialog = EditTextDialog.newInstance(caption);
		dialog.show(getFragmentManager(), "edit_dialog");
	}

	/**
	 * Stores the caption so the next showEdit pre-fills it, and shows it on the caption button.
	 */
	public void onCaptionChanged(String caption) {
		this.caption = caption;
		captionButton.setText(caption);
	}

	private void hideEdit() {
		EditTextDialog dialog = (EditTextDialog) getFragmentManager().findFragmentByTag("edit_dialog");
		if(dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The overlay becomes visible with the chooser so that a tap outside it reaches
	 * onPhantomClick.
	 */
	private void showPhotoChooser() {
		phantomView.setVisibility(View.VISIBLE);
		photoChooser.setVisibility(View.VISIBLE);
		KaboomTracker.track(new Event(Keys.Screens.EDIT_MESSAGE,
				"ClickButton", "Plus"));
	}

	private void hidePhotoChooser() {
		phantomView.setVisibility(View.GONE);
		photoChooser.setVisibility(View.GONE);
	}

	/**
	 * Hides the thumbnail list when the shared list is empty and shows it otherwise.
	 */
	public void updatePhotoListVisibility() {
		if (App.get().getPhotoListAdapter().getElements().size() <= 0) {
			previewPhotoList.setVisibility(View.GONE);
		} else {
			previewPhotoList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter listener callback: a request to add a photo opens the gallery and camera chooser.
	 */
	@Override
	public void onAddPhoto() {
		showPhotoChooser();
	}

	@Override
	public void onPhotoSelected(PhotoInstance photoInstance) {
		this.photoInstance = photoInstance;
		onUpdatePhoto();
	}
	/**
	 * The pager adapter holds a copy of the list, so a fresh one is needed for the pager to see
	 * added or removed photos.
	 */
	public void updatePreviews() {
		photoListAdapter.notifyDataSetChanged();
		viewPager.setAdapter(new PhotoInstanceAdapter(App.get().getPhotoListAdapter().getElements()));
	}

	/**
	 * The newest photo sits at the last index; for example, with 3 photos the pager moves to page
	 * 2.
	 */
	public void onPhotoAdded() {
		updatePreviews();
		viewPager.setCurrentItem(App.get().getPhotoListAdapter().getElements().size() - 1);
	}

	/**
	 * Detaches both views from their adapters.
	 */
	public void deInit() {
		viewPager.setAdapter(null);
		previewPhotoList.setAdapter(null);
	}

	/**
	 * One page per photo, each a zoomable SubsamplingScaleImageView filled asynchronously by
	 * Picasso from the photo's file.
	 */
	public class PhotoInstanceAdapter extends PagerAdapter {


		/**
		 * Picasso keeps only a weak reference to a Target, so each pending Target is held here
		 * until its bitmap arrives or its page is destroyed, with one entry per photo.
		 */
		private Map<PhotoInstance, Target> targets = new ConcurrentHashMap<>();
		private List<PhotoInstance> photos;
		private Transformation transformation;

		public PhotoInstanceAdapter(List<PhotoInstance> photos) {
			// A copy, so changes to the shared list cannot shift getCount or positions while this
			// adapter is in use.
			this.photos = new ArrayList<>(photos);

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Built once per adapter from the screen width in pixels and applied to every photo it
			// loads.
			transformation = new AspectFillWidthTransformation(size.x);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison suffices.
			return view == object;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(getContext());
			imageView.setBackgroundColor(getResources().getColor(R.color.black));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			final PhotoInstance photo = photos.get(position);

			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					imageView.setImage(ImageSource.bitmap(bitmap));
					// Drops the strong reference once the bitmap is delivered. A failed load keeps
					// its entry until destroyItem removes it.
					targets.remove(photo);
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};
			targets.put(photo, target);

			Picasso.with(getContext())
					.load(photo.getFile())
					.transform(transformation)
					.into(target);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view that instantiateItem returned for this position.
			container.removeView((View) object);

			PhotoInstance photo = photos.get(position);

			if (targets.containsKey(photo)) {
				targets.remove(photo);
			}
		}
	}
}
