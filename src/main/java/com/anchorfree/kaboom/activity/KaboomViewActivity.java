/*
 * Shows one post, identified by a shortlink taken from the last path segment of a VIEW intent's
 * data, inside a fragment added under a fixed tag. When the fragment reports the loaded post
 * through postLoaded, the activity stores it and rebuilds the menu, so the share item's visibility
 * follows the post. A comment the user enters is sent to the server, and on success the fragment
 * is told to reload. While the activity is started, a receiver listens for push broadcasts about
 * the same shortlink and reloads the fragment, setting RESULT_CHANGED when the event is a delete.
 */
package com.anchorfree.kaboom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.request.CommentRequest;
import com.anchorfree.kaboom.core.pojo.response.BasicResponse;
import com.anchorfree.kaboom.fragment.KaboomViewFragment;
import com.anchorfree.kaboom.fragment.listeners.KaboomViewListener;
import com.anchorfree.kaboom.gcm.GCMHelper;
import com.anchorfree.kaboom.gcm.pojo.KaboomNotification;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.anchorfree.kaboom.util.KaboomUtils;
import com.anchorfree.kaboom.util.ShareCenter;
import com.anchorfree.kaboom.view.CommentEditListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KaboomViewActivity extends AppCompatActivity implements CommentEditListener, KaboomViewListener
{
	private static final Logger logger = LoggerFactory.getLogger(KaboomViewActivity.class);
	/**
	 * The tag is used both when the fragment is added and in every later lookup, so all of them
	 * must use the same value.
	 */
	public static final String TAG_KABOOM_VIEW_FRAGMENT = "kaboom_view_fragment";
	/**
	 * Result code returned to the caller when a delete broadcast arrives for the post on screen.
	 */
	public static final int RESULT_CHANGED = 111;

	private ViewReceiver receiver;
	/**
	 * Null when the launch intent is missing or its action is not VIEW; in that case onCreate
	 * finishes the activity.
	 */
	private String shortlink;

	private ShareActionProvider shareActionProvider;
	/**
	 * Null until the fragment calls postLoaded; the visibility of the share item is computed from
	 * it.
	 */
	private PostItem postItem;

	@Override
	protected void attachBaseContext(final Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Builds a VIEW intent whose data is the post URL from KaboomUrl; onCreate later reads the
	 * shortlink back as that URL's last path segment.
	 */
	public static Intent getViewIntent(final Context context, final String shortLink)
	{
		final String url = KaboomUrl.postFromShortlink(shortLink);

		final Intent intent = new Intent(context, KaboomViewActivity.class);
		intent.setData(Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);

		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaboom_view);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		shortlink = null;
		if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			shortlink = getIntent().getData().getLastPathSegment();
		}

		if (shortlink == null) {
			logger.error("Unable to parse shortlink: {}", getIntent().getData());
			finish();
		} else {
			// On recreation the fragment manager restores the existing fragment, so adding one
			// here would stack a second copy.
			if (savedInstanceState == null) {
				final KaboomViewFragment fragment = KaboomViewFragment.newInstance(shortlink);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, fragment, TAG_KABOOM_VIEW_FRAGMENT).commit();
			}

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.app_name);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// A new receiver is made on each start, and onStop unregisters that same instance, so the
		// two calls must stay paired.
		receiver = new ViewReceiver();
		GCMHelper.with(this)
				.registerReceiver(receiver);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GCMHelper.with(this)
				.unregisterReceiver(receiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_kaboom_view, menu);

		final MenuItem shareItem = menu.findItem(R.id.action_share);
		// postItem may still be null here, because the post usually loads after the menu is first
		// built.
		shareItem.setVisible(KaboomUtils.postIsMine(postItem));
		shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		// The share intent is built from the shortlink rather than from postItem, so it can be set
		// before the post loads.
		shareActionProvider.setShareIntent(ShareCenter.with(this).getSharePostIntent(shortlink));


		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		final MenuItem shareItem = menu.findItem(R.id.action_share);
		// Runs again after postLoaded calls invalidateOptionsMenu, which is how the share item
		// appears once the post is known.
		shareItem.setVisible(KaboomUtils.postIsMine(postItem));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_share) {
			// Sharing is left to the superclass; the share action provider attached in
			// onCreateOptionsMenu supplies the intent.
			return super.onOptionsItemSelected(item);
		} else if (id == android.R.id.home) {
			// Up navigation only finishes this activity; it does not start a parent screen.
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCommentEntered(final String comment)
	{
		final String shortlink = getIntent().getData().getLastPathSegment();
		KaboomTracker.track(new Event(Keys.Screens.MESSAGE, "Comment", "Send"));
		// The call is asynchronous. Only the success path triggers a reload; a failure is only
		// logged and tracked.
		Kaboom.getInstance().postComment(shortlink, new CommentRequest(comment), new Callback<BasicResponse>()
		{
			@Override
			public void success(BasicResponse basicResponse, Response response)
			{
				logger.info("Comment sent: {}", basicResponse);

				KaboomTracker.track(new Event(Keys.Screens.MESSAGE, "Comment", "Send", "Success"));
				// Runs in the callback, so the fragment is not found once the activity is gone.
				onPostCommentIfSuccess();
			}

			@Override
			public void failure(RetrofitError error)
			{
				logger.error("Error sending comment: {}", error);
				KaboomTracker.track(new Event(Keys.Screens.MESSAGE, "Comment", "Send", "Error"));
			}
		});
	}

	private void onPostCommentIfSuccess()
	{
		// The fragment is looked up by tag instead of being held in a field, so the current
		// instance is found even after recreation. A null result is skipped.
		KaboomViewFragment fragment = (KaboomViewFragment) getSupportFragmentManager().findFragmentByTag(TAG_KABOOM_VIEW_FRAGMENT);
		if (fragment != null) {
			fragment.reloadWithPostScroll();
		}
	}

	@Override
	public void postLoaded(final PostItem postItem)
	{
		// The post is stored for menu visibility, then the menu is invalidated so
		// onPrepareOptionsMenu runs again.
		this.postItem = postItem;
		invalidateOptionsMenu();
	}

	/**
	 * An inner class, so it can read shortlink and reach the enclosing activity's fragment
	 * manager.
	 */
	private class ViewReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Broadcasts without a shortlink extra are ignored.
			if (intent == null || TextUtils.isEmpty(intent.getStringExtra(GCMHelper.BROADCAST_GCM_SHORTLINK))) {
				return;
			}

			final String intentShortlink = intent.getStringExtra(GCMHelper.BROADCAST_GCM_SHORTLINK);

			// Only events for the post on screen are handled; events for other shortlinks are
			// dropped.
			if (shortlink.equals(intentShortlink)) {
				if (KaboomNotification.EVENT_DELETE.equals(intent.getStringExtra(GCMHelper.BROADCAST_EVENT))) {
					((KaboomViewFragment) getSupportFragmentManager().findFragmentByTag(TAG_KABOOM_VIEW_FRAGMENT)).reloadWholePost();
					// A delete event reloads the whole post and marks the result so the launching
					// screen knows something changed. Any other event does a plain reload.
					KaboomViewActivity.this.setResult(RESULT_CHANGED);
				}
				else {
					((KaboomViewFragment) getSupportFragmentManager().findFragmentByTag(TAG_KABOOM_VIEW_FRAGMENT)).reload();
				}
			}
		}
	}
}
