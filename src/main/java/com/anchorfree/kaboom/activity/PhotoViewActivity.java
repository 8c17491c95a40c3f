/*
 * A full-screen pager over a post's photos that opens at a chosen position. The post travels in
 * the intent as JSON and is parsed back in onCreate. An already decoded bitmap is passed through a
 * static field instead, set by getIntent and cleared in onDestroy. Opening and closing the screen
 * are tracked in onStart and onStop.
 */
package com.anchorfree.kaboom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.adapter.PhotoPagerAdapter;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.google.gson.Gson;

public class PhotoViewActivity extends AppCompatActivity
{
	/**
	 * Static, so it is shared by every instance; it carries the bitmap from getIntent to onCreate
	 * outside the intent.
	 */
	private static Bitmap preloadedBitmap;

	private PostItem post;
	private int photoPosition;

	@Bind(R.id.view_pager)
	protected ViewPager viewPager;
	private PhotoPagerAdapter adapter;

	@Bind(R.id.back_button)
	protected View backButton;

	/**
	 * Use this to build the launch intent: it stores the bitmap and writes the "post" and
	 * "photo_item" extras that onCreate reads.
	 */
	public static Intent getIntent(final Context context, final PostItem post, final int position, final Bitmap preloadedBitmap)
	{
		PhotoViewActivity.preloadedBitmap = preloadedBitmap;

		final Gson gson = new Gson();
		// Serialized with Gson so the whole PostItem fits in a single string extra.
		final String postString = gson.toJson(post);

		final Intent intent = new Intent(context, PhotoViewActivity.class);
		intent.putExtra("post", postString);
		intent.putExtra("photo_item", position);

		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		ButterKnife.bind(this);

		final Intent launchIntent = getIntent();
		final Gson gson = new Gson();
		post = gson.fromJson(launchIntent.getStringExtra("post"), PostItem.class);
		// Falls back to the first photo, position 0, when the extra is missing.
		photoPosition = launchIntent.getIntExtra("photo_item", 0);

		adapter = new PhotoPagerAdapter(post.getPhotos(), preloadedBitmap, photoPosition, this);

		viewPager.setAdapter(adapter);
		// Called after setAdapter, because the pager needs its pages before it can move to an
		// item.
		viewPager.setCurrentItem(photoPosition);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		KaboomTracker.track(new Event(Keys.Screens.PREVIEW_PHOTO, "Screen", "Open", "PreviewPhoto"));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		KaboomTracker.track(new Event(Keys.Screens.PREVIEW_PHOTO, "Screen", "Close", "PreviewPhoto"));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the static field so it no longer holds the bitmap once this screen is destroyed.
		preloadedBitmap = null;
	}

	@OnClick(R.id.back_button)
	protected void onBackButton(final View source)
	{
		KaboomTracker.track(new Event(Keys.Screens.PREVIEW_PHOTO, "ClickButton", "Cancel"));
		finish();
	}
}
