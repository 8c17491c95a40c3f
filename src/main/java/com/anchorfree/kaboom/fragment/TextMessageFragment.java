/*
 * Screen for writing a text post, optionally with photos from the app-wide photo list, and sharing
 * it. onCreateView builds the view, pre-fills the message from the TEXT argument, installs the
 * toolbar and reads expiry options from the host. The send menu item runs sendPost, which checks
 * the content and opens a share dialog. The dialog calls back onShareTo, which posts through
 * Kaboom and then shares, copies or sends the returned shortlink. The host activity is cast to
 * AppCompatActivity and KaboomPostProvider, so it must be both.
 */
package com.anchorfree.kaboom.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anchorfree.kaboom.App;
import com.anchorfree.kaboom.PhotoInstance;
import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.CreateKaboomActivity;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.request.PostRequest;
import com.anchorfree.kaboom.core.pojo.response.PostResponse;
import com.anchorfree.kaboom.core.task.UploadTask;
import com.anchorfree.kaboom.dialog.PopupDialog;
import com.anchorfree.kaboom.listeners.KaboomPostProvider;
import com.anchorfree.kaboom.util.ExpireOptions;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.SettingsManager;
import com.anchorfree.kaboom.util.ShareCenter;
import com.anchorfree.kaboom.view.ShareDialogView;
import com.anchorfree.kaboom.view.share.Action;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TextMessageFragment extends Fragment implements ShareDialogView.Listener {

	/**
	 * Argument key for text to pre-fill the message field.
	 */
	public static final String TEXT = "TEXT";
	private static final Logger logger = LoggerFactory.getLogger(TextMessageFragment.class);
	@Bind(R.id.timer_text)
	protected TextView timerText;

	@Bind(R.id.toolbar)
	protected Toolbar toolbar;

	/**
	 * Taken from the host in onUpdateExpireOptions and reused for the post request and for the
	 * completion notice to the host.
	 */
	private ExpireOptions expireOptions;

	/**
	 * Kept so showProgress can skip creating a second dialog while one is visible and
	 * dismissProgress can close it.
	 */
	private MaterialDialog progressDialog;

	/**
	 * Looked up by hand in onCreateView, because the binder only attaches a focus listener to this
	 * view and sets no field for it.
	 */
	private EditText textMessageEdit;
	private ShareDialogView shareDialogView;

	/**
	 * A null text leaves the TEXT key out, so the field starts empty; onCreateView also skips an
	 * empty string.
	 */
	public static TextMessageFragment newInstance(String text) {
		Bundle args = new Bundle();
		if (text != null) {
			args.putString(TEXT, text);
		}
		TextMessageFragment fragment = new TextMessageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public TextMessageFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragmen_composetext, container, false);

		// One share view per created view, with this fragment as the listener that receives
		// onShareTo.
		shareDialogView = new ShareDialogView(getActivity());
		shareDialogView.setListener(this);

		textMessageEdit = (EditText) view.findViewById(R.id.text_message_field);

		ButterKnife.bind(this, view);

		if (getArguments() != null) {
			if (!TextUtils.isEmpty(getArguments().getString(TEXT))) {
				textMessageEdit.setText(getArguments().getString(TEXT));
			}
		}

		// Casting here throws ClassCastException if the host is not an AppCompatActivity.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		activity.setSupportActionBar(toolbar);

		ActionBar actionBar = activity.getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(R.string.title_activity_create_kaboom_text);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Turns on the menu callbacks below; onPrepareOptionsMenu also schedules keyboard focus.
		setHasOptionsMenu(true);

		// Must run after bind, because it writes into timerText.
		onUpdateExpireOptions();

		return view;
	}

	@Override
	public void onShareTo(final Action action, final String shortlink) {
		KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "ClickButton",
				"Select Channel", action.name));

		showProgress();

		List<PhotoInstance> photoInstances = App.get().getPhotoListAdapter().getElements();
		// The title and photo list are read when the channel is chosen; later edits do not change
		// the request.
		final String kaboomTitle = textMessageEdit.getText().toString();

		boolean firstPost = SettingsManager.with(getContext()).isFirstPost();
		KaboomTracker.track(new Event(Keys.Screens.TEXT, "ClickButton", "SendText",
				firstPost ? "FirstPost" : null));

		Kaboom
				.getInstance()
				.sendPost(PostRequest.from(kaboomTitle, photoInstances, expireOptions),
						new Callback<PostResponse>() {
							@Override
							public void success(PostResponse postResponse, Response response) {
								// The shared photo list is cleared before the attachment check, so
								// it empties even if the fragment has left its activity.
								App
										.get()
										.getPhotoListAdapter()
										.clear();

								dismissProgress();
								// A fragment that left its activity has no screen to share from.
								if (getActivity() == null) {
									return;
								}

								// MORE and COPY go through ShareCenter with the raw shortlink. Any
								// other destination gets a plain-text ACTION_SEND aimed at
								// action.appId, carrying the full URL built from the shortlink.
								if (action.dest == ShareDialogView.Destination.MORE) {
									ShareCenter
											.with(getContext())
											.sharePost(postResponse.getShortlink());
								} else if (action.dest == ShareDialogView.Destination.COPY) {
									ShareCenter
											.with(getContext())
											.copyPost(postResponse.getShortlink());
								} else {
									String title = getString(R.string.title_activity_secret_message_send);
									Intent shareIntent = new Intent();
									shareIntent.setAction(Intent.ACTION_SEND);
									shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
									shareIntent.putExtra(Intent.EXTRA_TITLE, title);
									shareIntent.putExtra(Intent.EXTRA_TEXT, KaboomUrl.postFromShortlink(postResponse.getShortlink()));
									shareIntent.setType("text/plain");
									shareIntent.setPackage(action.appId);
									startActivity(shareIntent);
								}

								// The field is cleared after sharing starts, and the host receives
								// the same title and expiry options that were sent.
								textMessageEdit.setText("");

								((KaboomPostProvider) getActivity()).sendPostComplete(expireOptions,
										kaboomTitle);

							}

							@Override
							public void failure(RetrofitError error) {
								// The dialog is dismissed before the attachment check, so the
								// spinner never outlives a failed request.
								dismissProgress();
								logger.error("Failed sharing post: network error");
								if (getActivity() == null) {
									return;
								}
								Toast.makeText(getContext(),
										R.string.error_create_post,
										Toast.LENGTH_SHORT).show();
							}
						}
				);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		KaboomTracker.track(new Event(Keys.Screens.TEXT, "Screen",
				"Open", "Text"));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_text_message, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each time the menu is prepared, focus and the keyboard are requested again after the
		// delay in focus.
		focus();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Send starts sendPost, and the Up arrow hands cancellation to the host. Other items fall
		// through to the default handling.
		switch (item.getItemId()) {
			case R.id.action_send:
				sendPost();
				return true;
			case android.R.id.home:
				((KaboomPostProvider) getActivity()).onCancelPost();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		KaboomTracker.track(new Event(Keys.Screens.TEXT, "Screen",
				"Close", "Text"));
	}

	@OnClick(R.id.timer_text)
	protected void onTimerClick() {
		( (KaboomPostProvider) getActivity() ).onChooseExpireOptions();
	}

	@OnFocusChange(R.id.text_message_field)
	protected void onFocusChanged(View v, boolean hasFocus) {
		// The title is pushed to the host only on losing focus, and only when it is non-empty.
		// Clearing the field therefore never reports an empty title.
		if (!hasFocus) {
			String text = textMessageEdit.getText()
					.toString();

			if (!TextUtils.isEmpty(text))
				syncText();
		}
	}

	public void focus() {
		// The 300 ms delay lets the view settle before focus and the keyboard are requested; a
		// fragment detached by then does nothing.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				textMessageEdit.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(textMessageEdit, 0);
			}
		}, 300);
	}

	private void showProgress() {
		// A new indeterminate, non-cancelable dialog is built only when none is showing, so
		// repeated calls show one dialog.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new MaterialDialog.Builder(getContext())
					.title(R.string.title_dialog_send_post)
					.content(R.string.message_dialog_send_post)
					.progress(true, 0)
					.cancelable(false)
					.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void syncText() {
		String kaboomTitle = textMessageEdit.getText().toString();
		( (KaboomPostProvider) getActivity()).onKaboomTitleChanged(kaboomTitle);
	}

	/**
	 * Public so the host can refresh the label after a new expiry choice. If the host is neither
	 * of these activities, the previous expireOptions is kept, so some value must already be set.
	 */
	public void onUpdateExpireOptions() {
		Activity activity = getActivity();

		if (activity instanceof MainActivity) {
			expireOptions = ((MainActivity) activity).getExpireOptions();
		} else if (activity instanceof CreateKaboomActivity) {
			expireOptions = ((CreateKaboomActivity) activity).getExpireOptions();
		}

		// A view limit takes precedence: options with both a view limit and a time limit show only
		// the view text. If neither limit is set, or the unit matches no case, timerText keeps its
		// old text.
		if (expireOptions.hasViewLimit()) {
			timerText.setText(getString(R.string.limit_view, expireOptions.getViewLimit()));
		} else if (expireOptions.hasTimeLimit()) {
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
		// Logs whatever the label now shows, including the automatic call from onCreateView.
		KaboomTracker.track(new Event(Keys.Screens.TEXT, "ClickButton",
				"Expiration", timerText.getText().toString()));
	}

	private void sendPost() {
		List<PhotoInstance> photoInstances = App.get().getPhotoListAdapter().getElements();
		String kaboomTitle = textMessageEdit.getText().toString();

		// Sending is blocked only when there are no photos and no text. For example, zero photos
		// with "hi" passes and records the last post as text.
		if (photoInstances.isEmpty() && TextUtils.isEmpty(kaboomTitle)) {
			Toast.makeText(getContext(),
					R.string.notification_message_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			SettingsManager.with(getContext()).setLastKaboomIsText(photoInstances.isEmpty());
			// All photos must be uploaded before the post can be shared
			for (PhotoInstance photoInstance : photoInstances) {
				UploadTask uploadTask = photoInstance.getUploadTask();
				if (uploadTask.getStatus() != UploadTask.Status.SUCCESS) {
					Toast.makeText(getContext(),
							R.string.error_photo_uploading,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen",
					"Open", "Channels"));

			// The view is refreshed before the dialog shows, and it gets the dialog reference only
			// after show returns.
			shareDialogView.refresh();
			PopupDialog shareDialog = PopupDialog
					.with(getContext())
					.view(shareDialogView)
					.cancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							KaboomTracker.track(new Event(Keys.Screens.CHANNELS, "Screen",
									"Close", "Channels"));
						}
					});

			shareDialog.show();
			shareDialogView.setPopupDialog(shareDialog);
		}
	}
}
