/*
 * Asks the user for a display name and sends the trimmed text to ProfileManager, then finishes
 * with RESULT_OK when the name-changed callback arrives. The confirm button is enabled and fully
 * opaque only while the trimmed name is non-empty, and this is checked again on every text change.
 * A loading flag blocks repeat submissions until onError clears it. Confirming, or tapping outside
 * the field, hides the keyboard.
 */
package com.anchorfree.kaboom.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.ProfileChangedListener;
import com.anchorfree.kaboom.core.ProfileManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NameEnterActivity extends AppCompatActivity implements ProfileChangedListener
{
	private static final Logger logger = LoggerFactory.getLogger(NameEnterActivity.class);

	@Bind(R.id.edit_name)
	protected EditText nameEdit;

	@Bind(R.id.confirm)
	protected View mConfirm;

	@Bind(R.id.root)
	protected View rootView;

	/**
	 * Set when a request starts and cleared only in onError, because success finishes the
	 * activity.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_enter);
		ButterKnife.bind(this);

		KaboomTracker.track(new Event(Keys.Screens.SET_NAME, "Screen", "Open", "SetName"));

		nameEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
				updateConfirm();
			}

			@Override
			public void afterTextChanged(final Editable s)
			{

			}
		});

		nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				logger.info("Editor action {} with id {}", event, actionId);
				// Done, Go or the Enter key confirm only when the trimmed name is non-empty;
				// otherwise the method returns false and the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (getTrimmedName().length() > 0) {
						onConfirm();
						return true;
					}
				}

				return false;
			}
		});


		// Sets the starting state: an empty field gives a disabled button at alpha 0.3.
		updateConfirm();
		nameEdit.clearFocus();
	}

	private void updateConfirm()
	{
		final boolean enabled = getTrimmedName().length() > 0;
		mConfirm.setEnabled(enabled);
		// For example, input of "  " trims to "", so the length is 0 and the button is disabled
		// and faded to 0.3.
		mConfirm.setAlpha(enabled ? 1 : 0.3f);
	}

	@OnClick(R.id.confirm)
	public void onConfirm()
	{
		// Ignores a second tap or Enter while the update is still pending.
		if (loading) {
			return;
		}

		loading = true;

		hideKeyboard();

		KaboomTracker.track(new Event(Keys.Screens.SET_NAME, "ClickButton", "Confirm", null));

		// The activity passes itself as the listener, so the result comes back through
		// onNameChanged or onError.
		ProfileManager.with(this)
				.updateProfileName(getTrimmedName(), this);
	}

	/**
	 * Required by the listener interface; photo uploads are not handled on this screen.
	 */
	@Override
	public void onPhotoUploaded(final Bitmap photoBitmap)
	{
	}

	@Override
	public void onNameChanged(final String newName)
	{
		KaboomTracker.track(new Event(Keys.Screens.SET_NAME, "Screen", "Close", "SetName"));

		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onError(final Throwable error)
	{
		logger.error(error.getMessage(), error);
		// The flag is reset so the user can try again after the toast.
		loading = false;
		Toast.makeText(NameEnterActivity.this, R.string.error_unable_to_reach_server, Toast.LENGTH_SHORT).show();
	}

	@OnClick(R.id.root)
	protected void onLayoutClick(final View source)
	{
		hideKeyboard();
	}

	private void hideKeyboard()
	{
		// Focus moves to the root view so the field loses it; the keyboard is then hidden using
		// the field's window token.
		nameEdit.clearFocus();
		rootView.requestFocus();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

	@NonNull
	private String getTrimmedName()
	{
		// Trimming makes whitespace-only input count as empty wherever the name is checked or
		// sent.
		return nameEdit.getText().toString().trim();
	}
}
