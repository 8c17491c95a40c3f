package com.anchorfree.kaboom.activity.slides;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.MainActivity;
import com.anchorfree.kaboom.activity.NameEnterActivity;
import com.anchorfree.kaboom.util.SettingsManager;

import de.greenrobot.event.EventBus;

/**
 * First-start slides. Start records that the first start is over and opens the name screen; once a
 * name is set, the main screen follows.
 */
public class SlidesActivity extends AppCompatActivity {

    private static final int REQUEST_NAME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slides);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SlideOneFragment() : new SlideTwoFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(SlideTwoFragment.StartEvent event) {
        SettingsManager.with(this).setFirstStart(false);
        startActivityForResult(new Intent(this, NameEnterActivity.class), REQUEST_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NAME && resultCode == RESULT_OK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
