/*
 * Inflates a bubble, a handle and an alphabet list into a horizontal layout and links them to a
 * target list given to setRecyclerView. When the target scrolls, the handle moves by the scroll
 * fraction. A touch left of the handle's right edge scrolls the target to the matching row and
 * moves the handle. If the adapter supplies bubble text, it also shows that text above the handle.
 * Tapping a letter highlights it and puts that letter's row at the top of the target. The alphabet
 * list is state shared by setUpAlphabet, the inner adapter and letter selection.
 */
package com.quavoza;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavoza.models.AlphabetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fast scroller beside a list: a handle to drag, with a bubble that shows the text of the row
 * reached when the list's adapter is a BubbleTextGetter, and an alphabet whose letters jump to
 * their rows.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private final TextView bubble;
    private final View handle;
    private final RecyclerView alphabetView;
    private RecyclerView recyclerView;
    /**
     * Starts empty, so the letter adapter shows no rows until setUpAlphabet gives it a list. The
     * list is kept by reference, not copied.
     */
    private List<AlphabetItem> alphabet = new ArrayList<>();

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.fast_scroller, this, true);
        bubble = (TextView) findViewById(R.id.fastscroller_bubble);
        handle = findViewById(R.id.fastscroller_handle);
        alphabetView = (RecyclerView) findViewById(R.id.alphabet);
        alphabetView.setLayoutManager(new LinearLayoutManager(context));
        alphabetView.setAdapter(new AlphabetAdapter());
        bubble.setVisibility(INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Offset over the scrollable range gives 0 at the top and 1 at the bottom; offset
                // 300 of range 1200 puts the handle a quarter of the way down. A list that fits on
                // screen has range 0, and the handle stays where it is.
                int offset = view.computeVerticalScrollOffset();
                int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
                if (range > 0) {
                    setHandlePosition((float) offset / range);
                }
            }
        });
    }

    public void setUpAlphabet(List<AlphabetItem> alphabetItems) {
        alphabet = alphabetItems;
        // The letter list must be redrawn here, because the adapter reads the field directly.
        alphabetView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only once a target with an adapter is set, and only left of the
        // handle's right edge; all other touches go to the layout.
        if (recyclerView == null || recyclerView.getAdapter() == null || event.getX() > handle.getRight()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The touch height is clamped to a fraction between 0 and 1 of this view's height, so
            // dragging past either end stops at the first or last row.
            float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            int count = recyclerView.getAdapter().getItemCount();
            // With 50 rows, a fraction of 0.5 gives row 25, and 1.0 would give 50, so the cap
            // holds it at 49. An empty adapter gives -1, which skips the scroll and the bubble but
            // still moves the handle.
            int position = Math.min(count - 1, (int) (proportion * count));
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
                if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
                    bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
                    bubble.setVisibility(VISIBLE);
                }
            }
            setHandlePosition(proportion);
            return true;
        }
        // Any other action, such as lifting the finger, hides the bubble.
        bubble.setVisibility(INVISIBLE);
        return super.onTouchEvent(event);
    }

    private void setHandlePosition(float proportion) {
        // The handle moves only over this view's height minus its own, so at 1.0 its bottom meets
        // the view's bottom. The bubble sits right above it, clamped at the top.
        handle.setY(proportion * (getHeight() - handle.getHeight()));
        bubble.setY(Math.max(0, handle.getY() - bubble.getHeight()));
    }

    /**
     * Marks only the chosen letter as active, redraws the letters, and scrolls the target so that
     * letter's row is at the top. This needs a target with a LinearLayoutManager to be set first.
     */
    private void selectLetter(int index) {
        for (int i = 0; i < alphabet.size(); i++) {
            alphabet.get(i).isActive = i == index;
        }
        alphabetView.getAdapter().notifyDataSetChanged();
        ((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset(alphabet.get(index).position, 0);
    }

    private class AlphabetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alphabet_layout, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            AlphabetItem item = alphabet.get(position);
            TextView word = (TextView) holder.itemView.findViewById(R.id.tv_word);
            word.setText(item.word);
            // The active letter takes the accent colour and all the others the dark colour.
            word.setTextColor(getResources().getColor(item.isActive ? R.color.accent_color : R.color.dark_color));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read when the click happens, not when the row is
                    // bound, so a row that has moved still selects the right letter.
                    selectLetter(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return alphabet.size();
        }
    }
}
