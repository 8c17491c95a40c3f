/*
 * Shows a splash layout and tracks its opening. After a fixed two-second delay it tracks the close
 * and finishes itself.
 */
package com.anchorfree.kaboom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity
{
	/**
	 * Splash screen length
	 */
	private final static long SPLASH_DELAY = TimeUnit.SECONDS.toMillis(2);

	/**
	 * Starts the splash from any context and passes no extras.
	 */
	public static void start(final Context pContext)
	{
		final Intent intent = new Intent(pContext, SplashActivity.class);
		pContext.startActivity(intent);
	}

	/**
	 * Tracks the open event, then posts dismissSplash to this thread's looper so it runs
	 * SPLASH_DELAY later, which is 2000 ms.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		KaboomTracker.track(new Event(Keys.Screens.SPLASH, "Screen", "Open", "Splash Screen"));

		// Dismiss the splash after the delay
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				dismissSplash();
			}
		}, SPLASH_DELAY);
	}

	/**
	 * Public, so it can be called before the delay ends; each call tracks a close event and then
	 * finishes.
	 */
	public void dismissSplash()
	{
		KaboomTracker.track(new Event(Keys.Screens.SPLASH, "Screen", "Close", "Splash Screen"));
		finish();
	}
}
