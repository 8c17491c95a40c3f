/*
 * Supplies friend rows to a RecyclerView and answers section, fast-scroll bubble and search
 * queries over them. mAllFriends holds every friend passed to setFriends. mFilteredFriends is what
 * is actually shown, replaced by SearchFilter whenever a filter runs. Positions passed to getItem
 * and the indexer methods therefore index the filtered list. fillSections derives sorted first
 * letters from the full list.
 */
package com.anchorfree.kaboom.activity.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder>
        implements SectionIndexer, com.quavoza.RecyclerViewFastScroller.BubbleTextGetter, Filterable {
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private final LayoutInflater mLayoutInflater;
    private List<Friend> mAllFriends;
    private List<Friend> mFilteredFriends;

    /**
     * Maps each upper-cased first letter to the index of its first friend in mAllFriends, in the
     * order letters are first met.
     */
    private LinkedHashMap<String, Integer> mapIndex;
    private String[] sections;
    private ArrayList<String> mSectionList;

    private boolean mShowSections = true;

    private ContactSelector mContactSelector;

    private final Picasso mPicasso;

    public ContactsAdapter(Context pContext, ContactSelector pContactSelector) {

        mContactSelector = pContactSelector;
        mLayoutInflater = LayoutInflater.from(pContext);

        mAllFriends = new ArrayList<Friend>();
        mFilteredFriends = new ArrayList<Friend>();

        mPicasso = Picasso.with(pContext);
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.view_friend_item, parent, false);
        return new ContactsViewHolder(mPicasso, view);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {

        Friend lFriend = getItem(position);
        String sectionTitle = friendSection(lFriend);

        // The list is sorted, so a row opens its letter's section where the filtered row before it
        // has another letter.
        holder.bind(lFriend, mContactSelector, mShowSections, sectionTitle,
                position == 0 || !sectionTitle.equals(friendSection(getItem(position - 1))));
    }

    private Friend getItem(int pPosition) {
        return mFilteredFriends.get(pPosition);
    }

    @Override
    public int getItemCount() {
        return mFilteredFriends.size();
    }

    /**
     * Appends rather than replaces, so calling it twice keeps the earlier friends too. Rebuilds
     * the sections, then runs a null filter, which shows every friend.
     */
    public void setFriends(List<Friend> pFriends) {
        mAllFriends.addAll(pFriends);
        fillSections();
        getFilter().filter(null);
    }

    /**
     * Each call rebuilds mapIndex, mSectionList and sections from mAllFriends. For names "Bob",
     * "amy", "Ann" it gives mapIndex {B=0, A=1} and sections ["A", "B"]. The sorting is plain
     * String order, so letters sort as upper-case code points.
     */
    private void fillSections() {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int x = 0; x < mAllFriends.size(); x++) {
            String ch = mAllFriends.get(x).getUser().getName().substring(0, 1);
            ch = ch.toUpperCase(Locale.US);

            // keep only the first position of each letter
            if (!mapIndex.containsKey(ch)) {
                mapIndex.put(ch, x);
            }
        }

        Set<String> sectionLetters = mapIndex.keySet();

        // create a list from the set to sort
        mSectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(mSectionList);
        sections = new String[mSectionList.size()];

        mSectionList.toArray(sections);
    }


    /**
     * Rebuilds before returning, so the array reflects friends added since the last call.
     */
    @Override
    public String[] getSections() {
        fillSections();
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    /**
     * Returns 0 when there are no sections. Otherwise it looks up the row's letter in the sorted
     * section list.
     */
    @Override
    public int getSectionForPosition(int position) {
        return mSectionList.size() > 0 ? mSectionList.indexOf(friendSection(getItem(position))) : 0;
    }

    private String friendSection(Friend pFriend) {
        // Upper-cased with Locale.US, as in fillSections, so the letter matches its section.
        return pFriend.getUser().getName().substring(0, 1).toUpperCase(Locale.US);
    }


    @Override
    public String getTextToShowInBubble(int pos) {
        return friendSection(getItem(pos));
    }

    /**
     * Rebinds every row, so each ContactsViewHolder updates its section title visibility.
     */
    public void showSections(boolean pNewValue) {
        mShowSections = pNewValue;
        notifyDataSetChanged();
    }

    public void filter(String pNewText) {
        getFilter().filter(pNewText);
    }

    /**
     * Returns a fresh SearchFilter on each call; all of them read and write this adapter's lists.
     */
    @Override
    public Filter getFilter() {
        return new SearchFilter();
    }

    public void setContactSelector(ContactSelector pContactSelector) {
        this.mContactSelector = pContactSelector;
    }

    public boolean hasFriends() {
        return mAllFriends.size() > 0;
    }

    private class SearchFilter extends Filter {

        /**
         * Runs on the Filter's worker thread and only reads mAllFriends, building a new list
         * instead of touching mFilteredFriends.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Friend> lFriends = new ArrayList<>();
            // A null or empty query keeps every friend in the full list's order.
            if (TextUtils.isEmpty(constraint)) {
                lFriends.addAll(mAllFriends);
            } else {
                // Matches anywhere in the name, ignoring case with US rules: "an" matches both
                // "Ann" and "Jordan".
                String q = constraint.toString().toLowerCase(Locale.US);
                for (Friend lFriend : mAllFriends) {
                    if (lFriend.getUser().getName().toLowerCase(Locale.US).contains(q)) {
                        lFriends.add(lFriend);
                    }
                }
            }


            FilterResults lFilterResults = new FilterResults();

            lFilterResults.values = lFriends;
            lFilterResults.count = lFriends.size();

            return lFilterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the thread that started the filter and replaces the shown rows in place,
            // keeping the same list object.
            mFilteredFriends.clear();

            mFilteredFriends.addAll((List<Friend>) results.values);
            notifyDataSetChanged();
        }
    }
}
