/*
 * Shows one post, fetched by shortlink, with its author, viewing status, text, photos and
 * comments. The user can copy a comment, open a photo, or pass a new comment to the hosting
 * activity. onViewCreated reads the shortlink, shows the loading state and calls reloadWholePost.
 * The Retrofit callbacks then either render through setPost or switch to the placeholder through
 * setFailure. setPost keeps the post in postItem, which the comment-only reloads reuse when they
 * swap in fresh comments, and it reports each render to the activity, which must implement
 * KaboomViewListener and CommentEditListener. A main-thread handler schedules a full reload at the
 * post's expire time.
 */
package com.anchorfree.kaboom.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.activity.PhotoViewActivity;
import com.anchorfree.kaboom.adapter.CommentsAdapter;
import com.anchorfree.kaboom.analytics.Event;
import com.anchorfree.kaboom.analytics.KaboomTracker;
import com.anchorfree.kaboom.analytics.Keys;
import com.anchorfree.kaboom.core.Kaboom;
import com.anchorfree.kaboom.core.pojo.Comment;
import com.anchorfree.kaboom.core.pojo.PhotoItem;
import com.anchorfree.kaboom.core.pojo.PostItem;
import com.anchorfree.kaboom.core.pojo.response.CommentsResponse;
import com.anchorfree.kaboom.core.pojo.response.PostItemResponse;
import com.anchorfree.kaboom.fragment.listeners.KaboomViewListener;
import com.anchorfree.kaboom.util.KaboomUtils;
import com.anchorfree.kaboom.view.CommentEdit;
import com.anchorfree.kaboom.view.CommentEditListener;
import com.anchorfree.kaboom.view.ExpandableHeightListView;
import com.anchorfree.kaboom.view.transform.AspectFillWidthTransformation;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class KaboomViewFragment extends Fragment implements CommentEditListener {

  private final static Logger logger = LoggerFactory.getLogger(KaboomViewFragment.class);

  /**
   * Filled by ButterKnife.bind in onCreateView, so none of these views is usable before that call.
   */
  @Bind(R.id.root_layout) protected NestedScrollView rootView;
  @Bind(R.id.progress) protected ProgressWheel progressWheel;
  @Bind(R.id.status_wrapper) protected LinearLayout statusWrapper;

  @Bind(R.id.avatar) protected ImageView avatarView;
  @Bind(R.id.name) protected TextView profileName;
  @Bind(R.id.status) protected TextView statusView;
  @Bind(R.id.timer) protected TextView timerView;
  @Bind(R.id.no_posts_placeholder) protected TextView placeholderView;
  @Bind(R.id.text) protected TextView textView;
  @Bind(R.id.many_photo_scroll) protected View imageArrayScroll;
  @Bind(R.id.one_photo_layout) protected LinearLayout singleImageLayout;
  @Bind(R.id.many_photo_layout) protected LinearLayout imageArrayLayout;
  @Bind(R.id.comment_edit) protected CommentEdit commentEdit;
  @Bind(R.id.comments_layout) protected View commentsLayout;
  @Bind(R.id.comments_list) protected ExpandableHeightListView commentsList;
  @Bind(R.id.comments_count) protected TextView commentsCountLabel;

  private CommentsAdapter commentsAdapter;
  /**
   * Last rendered post, set only by setPost. reload and reloadWithPostScroll change its comment
   * list in place, so they need an earlier successful load.
   */
  private PostItem postItem;
  /**
   * Taken from the arguments in onViewCreated and sent with every post and comments request.
   */
  private String shortlink;
  /**
   * Bound to the main looper so that the delayed reload and scroll runnables touch views on the UI
   * thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Rebuilt on each setPost with the current screen width. It is used only for the single-photo
   * layout.
   */
  private AspectFillWidthTransformation transformation;

  final AdapterView.OnItemLongClickListener copyListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // The cast relies on the adapter holding Comment items, which setPost supplies through
      // CommentsAdapter.
      Comment comment = (Comment) parent.getAdapter().getItem(position);
      ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(getString(R.string.comment), comment.getText());
      clipboard.setPrimaryClip(clip);
      Toast.makeText(getContext(), R.string.message_copied_to_clipboard, Toast.LENGTH_LONG).show();
      // Returning false reports the long click as not consumed.
      return false;
    }
  };

  private Callback<PostItemResponse> postItemResponseCallback = new Callback<PostItemResponse>() {
    @Override
    public void success(PostItemResponse postItemResponse, Response response) {
      // Answers that arrive after the fragment left its activity are dropped, as in setPost. A
      // successful response with no post replaces the whole screen with "oops" text plus the
      // server's explanation of the result.
      if (isDetached() || getActivity() == null) {
        return;
      }
      if (postItemResponse.getPost() == null) {
        rootView.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);
        commentEdit.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        placeholderView.setText(getString(R.string.oops) + "\n" + postItemResponse.getResultExplained(getContext()));
      } else {
        setPost(postItemResponse.getPost());
      }
    }

    @Override
    public void failure(RetrofitError error) {
      // The same detached guard as in success, so no toast or view change happens without an
      // activity.
      if (isDetached() || getActivity() == null) {
        return;
      }
      Toast.makeText(getContext(), R.string.error_load_post, Toast.LENGTH_LONG).show();
      setFailure();
    }
  };


  /**
   * Used by reload(). It replaces the held post's comments and renders again, without hiding the
   * keyboard or scrolling.
   */
  Callback<CommentsResponse> commentsNoPostScrollCallback = new Callback<CommentsResponse>() {
    @Override
    public void success(CommentsResponse commentsResponse, Response response) {
      postItem.setComments(commentsResponse.getComments());
      setPost(postItem);
    }

    @Override
    public void failure(RetrofitError error) {
      if (isDetached() || getActivity() == null) {
        return;
      }
      Toast.makeText(getContext(), R.string.error_load_post, Toast.LENGTH_LONG).show();
      setFailure();
    }
  };

  /**
   * Posted by setPost for the post's expire time and removed in onDestroy.
   */
  private Runnable timerReloadRunnable = new Runnable() {
    @Override
    public void run() {
      reloadWholePost();
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_kaboom_view, container, false);
    ButterKnife.bind(this, view);

    commentEdit.setListener(this);
    commentsList.setExpanded(true);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    logger.info("Width: = {}", width);
    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Expects the bundle that newInstance sets. A fragment made with the plain constructor has no
    // arguments, and this line would throw.
    shortlink = getArguments().getString("shortlink");
    commentsAdapter = new CommentsAdapter(getActivity());
    commentsList.setAdapter(commentsAdapter);
    commentsList.setOnItemLongClickListener(copyListener);

    // Only the spinner is visible until one of the callbacks replaces it with the post or the
    // error placeholder.
    setLoading();
    reloadWholePost();

    KaboomTracker.track(new Event(Keys.Screens.MESSAGE, "Screen", "Open", "OldKaboomMessage"));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    KaboomTracker.track(new Event(Keys.Screens.MESSAGE, "Screen", "Close", "OldKaboomMessage"));
  }

  /**
   * Fetches the whole post. It is also run by timerReloadRunnable when the post expires.
   */
  public void reloadWholePost() {
    Kaboom.getInstance().getPost(shortlink, postItemResponseCallback);
  }

  /**
   * Fetches only the comments, then hides the keyboard from the comment box and scrolls to the
   * bottom of the post.
   */
  public void reloadWithPostScroll() {
    Kaboom.getInstance().getComments(shortlink, new Callback<CommentsResponse>() {
      @Override
      public void success(CommentsResponse commentsResponse, Response response) {
        if (isDetached() || getActivity() == null) {
          return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        // The scroll is posted before setPost runs below, so by the time it fires 200 ms later the
        // new comments are already in the list and the bottom includes them.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            rootView.fullScroll(View.FOCUS_DOWN);
          }
        }, 200);

        postItem.setComments(commentsResponse.getComments());
        setPost(postItem);
      }

      @Override
      public void failure(RetrofitError error) {
        if (isDetached() || getActivity() == null) {
          return;
        }
        Toast.makeText(getContext(), R.string.error_load_post, Toast.LENGTH_LONG).show();
        setFailure();
      }
    });
  }

  /**
   * A comment-only refresh that leaves the keyboard and scroll position alone.
   */
  public void reload() {
    Kaboom.getInstance().getComments(shortlink, commentsNoPostScrollCallback);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Removes a pending expiry reload so it cannot fire a request after the fragment is destroyed.
    handler.removeCallbacks(timerReloadRunnable);
  }

  private void setPost(final PostItem postItem) {
    // Guards every caller, including comment callbacks that do not check for a detached fragment
    // themselves.
    if (isDetached() || getActivity() == null) {
      return;
    }
    this.postItem = postItem;
    rootView.setVisibility(View.VISIBLE);
    placeholderView.setVisibility(View.GONE);
    commentEdit.setVisibility(View.VISIBLE);
    progressWheel.setVisibility(View.GONE);

    ((KaboomViewListener) getActivity()).postLoaded(postItem);

    // With no comments the section is hidden, and the adapter keeps whatever list it had before.
    if (postItem.getComments().size() == 0) {
      commentsLayout.setVisibility(View.GONE);
    } else {
      commentsLayout.setVisibility(View.VISIBLE);
      commentsAdapter.setCommentList(postItem.getComments());
      commentsCountLabel.setText(getString(R.string.comments_count, postItem.getComments().size()));
    }

    // A missing author, or an avatar URL containing the placeholder path, shows the bundled
    // userpic instead of loading from the network. A present author must have a non-null avatar
    // string.
    if (postItem.getAuthor() == null || postItem.getAuthor().getAvatar().contains("/placeholder_avatar")) {
      avatarView.setImageResource(R.drawable.userpic);
    } else {
      Picasso.with(getContext()).load(postItem.getAuthor().getAvatar()).into(avatarView);
    }

    if (postItem.getExpireTime() == 0 && postItem.getViewCount() == 0) {
      timerView.setText(R.string.post_not_viewed);
    }

    // Times are measured against Kaboom.currentTimeMillis(). For example, an expire time 60000 ms
    // ahead schedules the reload in 60000 ms and formats the remaining time from 60000. An expire
    // time already past gives a negative delay, which the handler runs at once.
    if (postItem.getExpireTime() > 0) {
      // reload the post once it expires
      handler.postDelayed(timerReloadRunnable, postItem.getExpireTime() - Kaboom.currentTimeMillis());
      String remainingTimer = KaboomUtils.getTimeRemainingMajor(getContext(), postItem.getExpireTime() - Kaboom.currentTimeMillis());
      timerView.setText(getString(R.string.post_viewed_time, remainingTimer));
    } else {
      // Without an expire time, a viewed post shows remaining views against the limit, for example
      // 2 of 5 through post_viewed_count; an unviewed post shows post_not_viewed.
      String s = postItem.getViewCount() > 0 ? getString(R.string.post_viewed_count,
          postItem.getViewRemaining(),
          postItem.getViewLimit()) : getString(R.string.post_not_viewed);
      timerView.setText(s);
    }
    // The create time is epoch milliseconds, shown with both date and time in the device's locale
    // format.
    String timeString = DateUtils.formatDateTime(getContext(), postItem.getCreateTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
    statusView.setText(timeString);

    if (postItem.getAuthor() != null) {
      profileName.setText(postItem.getAuthor().getName());
    }
    textView.setText(postItem.getText());
    // Empty or null text hides the text view.
    if (TextUtils.isEmpty(postItem.getText())) textView.setVisibility(View.GONE);

    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    // A single photo is sized to the full screen width. Several photos use 150 dp squares instead;
    // for example, at density 3.0 that is 450 px.
    int requiredSize = size.x;
    transformation = new AspectFillWidthTransformation(size.x);

    LinearLayout layoutToUse = null;

    // No photos hide both layouts and leave layoutToUse null, so the loop below is skipped.
    if (postItem.getPhotos().size() == 0) {
      singleImageLayout.setVisibility(View.GONE);
      imageArrayScroll.setVisibility(View.GONE);
    } else if (postItem.getPhotos().size() == 1) {
      singleImageLayout.setVisibility(View.VISIBLE);
      imageArrayScroll.setVisibility(View.GONE);
      layoutToUse = singleImageLayout;
    } else {
      singleImageLayout.setVisibility(View.GONE);
      imageArrayScroll.setVisibility(View.VISIBLE);
      requiredSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
      layoutToUse = imageArrayLayout;
    }

    if (layoutToUse != null) {
      // Clears the images of an earlier render so that each reload does not add duplicates.
      layoutToUse.removeAllViews();
      for (PhotoItem photoItem : postItem.getPhotos()) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(requiredSize, requiredSize);
        // Each image gets a 5 dp right margin, which spaces thumbnails in the horizontal row.
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        imageView.setAdjustViewBounds(true);

        layoutToUse.addView(imageView, params);
        // The single photo is scaled to the screen width by the transformation. Thumbnails are
        // center-cropped to the square size, and onlyScaleDown keeps smaller images from being
        // enlarged.
        if (layoutToUse == singleImageLayout) {
          Picasso.with(getContext()).load(photoItem.getPath())
              .transform(transformation)
              .placeholder(R.drawable.placeholder_image)
              .into(imageView);
        } else {
          Picasso.with(getContext()).load(photoItem.getPath())
              .resize(requiredSize, requiredSize)
              .centerCrop()
              .placeholder(R.drawable.placeholder_image)
              .onlyScaleDown()
              .into(imageView);
        }
        imageView.setOnClickListener(imageClickListener);
        // The tag holds the photo's index for the click listener. indexOf returns the first equal
        // item, so equal photos share the first index.
        imageView.setTag(postItem.getPhotos().indexOf(photoItem));
      }
    }
  }

  /**
   * Replaces the post with the error placeholder. It is shared by every failure callback.
   */
  private void setFailure() {
    rootView.setVisibility(View.GONE);
    placeholderView.setVisibility(View.VISIBLE);
    commentEdit.setVisibility(View.GONE);
    progressWheel.setVisibility(View.GONE);
    placeholderView.setText(R.string.error_loading_kaboom);
  }

  private void setLoading() {
    rootView.setVisibility(View.GONE);
    placeholderView.setVisibility(View.GONE);
    commentEdit.setVisibility(View.GONE);
    progressWheel.setVisibility(View.VISIBLE);
  }


  /**
   * Stores the shortlink under the key that onViewCreated reads.
   */
  public static KaboomViewFragment newInstance(String shortlink) {
    Bundle args = new Bundle();
    args.putString("shortlink", shortlink);
    KaboomViewFragment fragment = new KaboomViewFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Forwards typed comments to the activity, which must implement CommentEditListener. Without an
   * activity the text is only logged and dropped.
   */
  @Override
  public void onCommentEntered(String text) {
    if (getActivity() == null) {
      logger.error("Fragment {} lost his activity",KaboomViewFragment.class.getName());
    } else {
      ((CommentEditListener) getActivity()).onCommentEntered(text);
    }
  }

  View.OnClickListener imageClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ImageView imageView = (ImageView) v;
      // The viewer opens only when the view holds a BitmapDrawable. Its bitmap is passed along
      // with the post and the index from the tag.
      if ((imageView.getDrawable() instanceof BitmapDrawable)) {
        KaboomTracker.track(new Event(Keys.Screens.MESSAGE, "ClickButton", "Photo"));
        // The tag is the Integer set in setPost, unboxed here.
        int photoItemPosition = (int) imageView.getTag();
        Intent intent = PhotoViewActivity.getIntent(getContext(), postItem, photoItemPosition, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
        startActivity(intent);
      }
    }
  };
}
