package com.anchorfree.kaboom.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.core.pojo.response.FriendsResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The friends from the server. In pick mode a tap selects or deselects a friend and done returns
 * the selection; otherwise the list is only browsed and searched.
 */
public class ContactsActivity extends AppCompatActivity {

    private static final String EXTRA_PICK = "pick";
    private static final String EXTRA_MULTIPLE = "multiple";
    private static final String EXTRA_FRIENDS = "friends";

    private boolean pickMode;
    private ContactSelector contactSelector;
    private ContactsActivityFragment fragment;

    public static Intent getIntent(Context context, boolean pick, boolean multiple) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra(EXTRA_PICK, pick);
        intent.putExtra(EXTRA_MULTIPLE, multiple);
        return intent;
    }

    public static List<Friend> getSelectedFriends(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra(EXTRA_FRIENDS), new TypeToken<List<Friend>>() {
        }.getType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pickMode = getIntent().getBooleanExtra(EXTRA_PICK, false);
        contactSelector = new ContactSelector(getIntent().getBooleanExtra(EXTRA_MULTIPLE, false)
                ? ContactSelector.MODE.MULTIPLE : ContactSelector.MODE.SINGLE);
        fragment = ContactsActivityFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        Kaboom.getInstance().getFriends(new Callback<FriendsResponse>() {
            @Override
            public void success(FriendsResponse friendsResponse, Response response) {
                if (pickMode) {
                    fragment.setContactSelector(contactSelector);
                }
                fragment.friendsLoaded(friendsResponse.getFriends());
            }

            @Override
            public void failure(RetrofitError error) {
                fragment.friendFailed();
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

    public void onEventMainThread(EventContactClick event) {
        if (pickMode) {
            contactSelector.select(event.getFriend());
            fragment.notifyChange();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts, menu);
        menu.findItem(R.id.action_done).setVisible(pickMode);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                fragment.filter(newText);
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                fragment.switchToSearch();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                fragment.switchToRegular();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent result = new Intent();
            result.putExtra(EXTRA_FRIENDS, new Gson().toJson(contactSelector.getFriends()));
            setResult(RESULT_OK, result);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
