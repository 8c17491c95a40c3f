/*
 * Shows a swipeable list of posts from PostsAdapter and switches between the list, a progress
 * wheel and a placeholder as the adapter reports load start, success and failure through
 * PostsLoaderListener callbacks. Views are bound in onCreateView, and the adapter and swipe
 * handling are built in onViewCreated, so every callback relies on that order. Tapping a row marks
 * the post read and opens it in KaboomViewActivity. Swiping reveals a delete button that removes
 * the post locally and then asks the server to remove it. A flag set on pause makes later resumes
 * reload the adapter.
 */
package com.anchorfree.kaboom.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.KaboomViewActivity;
import com.anchorfree.kaboom.adapter.PostsAdapter;
import com.anchorfree.kaboom.adapter.PostsLoaderListener;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.response.BasicResponse;
import com.anchorfree.kaboom.util.KaboomUrl;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedActivityFragment extends Fragment implements PostsLoaderListener, AdapterView.OnItemClickListener {

    private static final Logger logger = LoggerFactory.getLogger(FeedActivityFragment.class);

	@Bind(R.id.kabooms_list) protected SwipeListView listView;
	protected PostsAdapter postsAdapter;

	@Bind(R.id.placeholder) protected View placeholder;
	@Bind(R.id.placeholder_title) protected TextView placeholderTitle;
	@Bind(R.id.placeholder_desc) protected TextView placeholderText;
	@Bind(R.id.progress) protected ProgressWheel progressWheel;


    /**
     * Position of the row last swiped fully open, or -1 before any row has opened. It is used to
     * close that row when another starts to open.
     */
    private int lastOpenedItem = -1;

    /**
     * Stays false until the first pause, so the first resume does not reload on top of the load
     * started in onViewCreated.
     */
    private boolean reloadNeeded = false;

	public static FeedActivityFragment newInstance(){
		Bundle args = new Bundle();
		FeedActivityFragment fragment = new FeedActivityFragment();
		fragment.setArguments(args);
		return fragment;
	}


	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feed, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		postsAdapter = new PostsAdapter(getContext());
		postsAdapter.setListener(this);
		// The listener is set before loading so that start, finish and failure callbacks from this
		// load can reach the fragment.
		postsAdapter.loadAdapter();

		listView.setAdapter(postsAdapter);
		listView.setOnItemClickListener(this);
		// The front view can slide left until only the delete button's width of the back view
		// shows; see getSwipeOffset.
		listView.setOffsetLeft(getSwipeOffset());
		listView.setSwipeListViewListener(new BaseSwipeListViewListener(){
			@Override public void onClickBackView(int position) {
				logger.info("Click back");
				// The row is closed, then the post is read from the adapter by position before
				// removePostItem drops that position.
				listView.closeAnimate(position);

				PostItem postItem = (PostItem) postsAdapter.getItem(position);
				removePostItem(postItem, position);
			}

			@Override public void onClickFrontView(int position) {
				logger.info("Click front");
				listView.closeOpenedItems();
				// Reuses the normal tap path. The null view and zero id are not read by
				// onItemClick.
				onItemClick(listView, null, position, 0);
			}

			@Override public void onOpened(int position, boolean toRight) {
				lastOpenedItem = position;
			}

			@Override public void onStartOpen(int position, int action, boolean right) {
				// Closing the previously opened row keeps it from staying open while another row
				// slides.
				if(lastOpenedItem >= 0){
					listView.closeAnimate(lastOpenedItem);
				}
			}
		});
	}

    /**
     * Returns the screen width minus 90dp in pixels. For example, a 1080px-wide screen at density
     * 3.0 gives 1080 - 270 = 810.
     */
    private int getSwipeOffset() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        int offset = size.x;
        int deleteBtnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getActivity().getResources().getDisplayMetrics());

        return  offset - deleteBtnWidth;
    }

	@Override public void onAttach(Context context) {
		super.onAttach(context);
	}

    private void removePostItem(final PostItem item, int position) {
        // The row leaves the adapter before the server call, so the list changes at once whatever
        // the server replies. The callbacks only log and track the result.
        postsAdapter.removePostItem(position);
        KaboomTracker.track(new Event(Keys.Screens.KABOOMS, "ClickButton", "Delete"));
        Kaboom.getInstance().removePost(item, new Callback<BasicResponse>() {
            @Override
            public void success(BasicResponse basicResponse, Response response) {
                logger.info("Post {} removed {}", item.getShortlink(), response);
                KaboomTracker.track(new Event(Keys.Screens.KABOOMS, "ClickButton", "Delete", "Success"));
            }

            @Override
            public void failure(RetrofitError error) {
                logger.error("Failure to remove post {}", error);
                KaboomTracker.track(new Event(Keys.Screens.KABOOMS, "ClickButton", "Delete", "Error"));
            }
        });

        // Deleting the last row shows the empty placeholder through the same path as a load that
        // found nothing.
        if(postsAdapter.getCount() == 0){
            onPostsLoaded(0);
        }

    }

    /**
     * A count of zero or less hides the list and shows the "no posts yet" placeholder.
     */
    @Override public void onPostsLoaded(int count) {
		if(count > 0){
			listView.setVisibility(View.VISIBLE);
			progressWheel.setVisibility(View.GONE);
			placeholder.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			progressWheel.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
			// Skipped without an attached activity, as on the failure path.
			if(getActivity() != null && !isDetached()){
				setPlaceholderText(
					getString(R.string.no_kabooms_yet), getString(R.string.kabooms_arrive_later)
				);
			}
		}
	}

	private void setPlaceholderText(String title, String text) {
		placeholderTitle.setText(title);
		placeholderText.setText(text);
	}

	public void reload(){
		// Called from onResume after a pause.
		postsAdapter.reloadAdapterWithUnread();
	}

	@Override
	public void onResume() {
		super.onResume();
        logger.info("Reading feed, reload needed < {} >", reloadNeeded);
        // Because of the pause flag, only resumes after a pause reload.
        if(reloadNeeded) reload();
	}

    @Override
    public void onPause() {
        super.onPause();
        reloadNeeded = true;
    }

    @Override public void onLoadStarted() {
		// While loading, only the progress wheel is visible.
		listView.setVisibility(View.GONE);
		progressWheel.setVisibility(View.VISIBLE);
		placeholder.setVisibility(View.GONE);
	}

	@Override public void onLoadFailed() {
		listView.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		placeholder.setVisibility(View.VISIBLE);
        // getString needs an attached activity. After detach the placeholder keeps whatever text
        // it had.
        if(getActivity() != null && !isDetached()){
            setPlaceholderText(
                getString(R.string.oops), getString(R.string.network_problems_try_later)
            );
        }
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PostItem item = (PostItem)postsAdapter.getItem(position);
		// The post is marked read and the list is redrawn before the viewer is launched.
		item.setRead(true);
		postsAdapter.notifyDataSetChanged();

		Intent intent = new Intent(getContext(), KaboomViewActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		// The viewer gets the post twice: as a data URI built from the shortlink, and as a
		// "shortlink" extra.
		intent.setData(Uri.parse(KaboomUrl.postFromShortlink(item.getShortlink())));
		intent.putExtra("shortlink", item.getShortlink());

		startActivityForResult(intent, 112);
		KaboomTracker.track(new Event(Keys.Screens.KABOOMS, "ClickButton", "Select Message"));
	}
}
