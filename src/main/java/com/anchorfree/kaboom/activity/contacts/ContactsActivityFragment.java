/*
 * Shows the user's friends as an alphabetically sectioned, fast-scrollable list with a loading
 * spinner and a text placeholder. onCreateView wraps a ContactsAdapter in a
 * SimpleSectionedRecyclerViewAdapter and attaches the fast scroller. onViewCreated then shows the
 * spinner until the host calls friendsLoaded or friendFailed. friendsLoaded sorts the friends,
 * hands them to the adapter and builds alphabet entries. It applies section headers 300 ms later
 * on the main looper. filter, switchToSearch and switchToRegular toggle between a searchable flat
 * list and the sectioned view.
 */
package com.anchorfree.kaboom.activity.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anchorfree.kaboom.R;
import com.anchorfree.kaboom.adapter.SimpleSectionedRecyclerViewAdapter;
import com.anchorfree.kaboom.core.pojo.Friend;
import com.anchorfree.kaboom.view.decoration.DividerItemDecoration;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.quavoza.models.AlphabetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ContactsActivityFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.recyclerView)
    protected RecyclerView contactsRecycler;

    @Bind(R.id.fast_scroller)
    protected com.quavoza.RecyclerViewFastScroller viewFastScroller;

    @Bind(R.id.progress)
    protected ProgressWheel progressWheel;

    @Bind(R.id.placeholder)
    protected View placeholder;

    @Bind(R.id.placeholder_title)
    protected TextView placeholderTitle;

    @Bind(R.id.placeholder_desc)
    protected TextView placeholderDesc;

    private ContactSelector contactSelector;

    private ContactsAdapter adapter;
    /**
     * Wraps adapter and inserts header rows before the positions given to setSections, so its row
     * indexes run ahead of adapter's by the number of headers above.
     */
    private SimpleSectionedRecyclerViewAdapter contactsSectionAdapter;

    /**
     * Sets an empty arguments Bundle; nothing is read from it here.
     */
    public static ContactsActivityFragment newInstance() {
        Bundle args = new Bundle();
        ContactsActivityFragment fragment = new ContactsActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        ButterKnife.bind(this, view);

        // Starts in MULTIPLE mode; setContactSelector can replace this selector later, and it
        // passes the new one to the adapter.
        contactSelector = new ContactSelector(ContactSelector.MODE.MULTIPLE);
        adapter = new ContactsAdapter(getContext(), contactSelector);

        contactsSectionAdapter = new SimpleSectionedRecyclerViewAdapter(getContext(), R.layout.item_contact_index, R.id.section_title, adapter);
        contactsRecycler.setAdapter(contactsSectionAdapter);

        // The scroller reads the recycler's adapter, which is already set on the line above.
        viewFastScroller.setRecyclerView(contactsRecycler);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsRecycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.contacts_item_divider));

        // Only the alphabet strip's background is made transparent; the rest of the scroller keeps
        // its own styling.
        View alphabetView = viewFastScroller.findViewById(R.id.alphabet);
        alphabetView.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading();
    }

    private void showLoading() {
        progressWheel.setVisibility(View.VISIBLE);
        placeholder.setVisibility(View.GONE);
    }

    /**
     * Assumes the host activity implements Listener; the cast throws ClassCastException otherwise.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        ((Listener) getActivity()).onFriendSelected((Friend) parent.getItemAtPosition(position));
    }

    public void friendFailed() {
        progressWheel.setVisibility(View.GONE);
        placeholder.setVisibility(View.VISIBLE);
        setPlaceholderText(getString(R.string.oops), getString(R.string.network_problems_try_later));
    }

    /**
     * Expects a non-null list of friends whose user names are all non-empty, since each name's
     * first character is read with substring(0, 1). The list is sorted in place.
     */
    public void friendsLoaded(List<Friend> pFriends) {

        progressWheel.setVisibility(View.GONE);
        placeholder.setVisibility(View.GONE);

        // An empty list shows the no-friends placeholder and hides the fast scroller but still
        // runs on, so the adapter and alphabet receive empty data.
        if (pFriends.size() == 0) {
            contactsRecycler.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
            setPlaceholderText(getString(R.string.no_kaboomers_yet), getString(R.string.youll_see_friends));
            hideFastScroll();
        }

        // Orders names that start with a letter before all others. Within each group the order is
        // alphabetical, ignoring case: for example "bob", "Alice", "2pac" become "Alice", "bob",
        // "2pac".
        Collections.sort(pFriends, new Comparator<Friend>() {
            Pattern isAlpha = Pattern.compile("[\\p{Alpha}]");

            @Override
            public int compare(Friend lhs, Friend rhs) {

                // Stays 1 only when lhs starts with a non-letter and rhs with a letter, which puts
                // lhs after rhs.
                int lResult = 1;

                String lIdx = lhs.getUser().getName().substring(0, 1);
                String rIdx = rhs.getUser().getName().substring(0, 1);

                if (isAlpha.matcher(lIdx).matches() && isAlpha.matcher(rIdx).matches()) {
                    lResult = lhs.getUser().getName().compareToIgnoreCase(rhs.getUser().getName());
                } else if (isAlpha.matcher(lIdx).matches()) {
                    lResult = -1;
                } else if (!isAlpha.matcher(rIdx).matches()) {
                    lResult = lhs.getUser().getName().compareToIgnoreCase(rhs.getUser().getName());
                }

                return lResult;
            }
        });

        // Each new first letter adds one Section and one AlphabetItem. Names whose first character
        // is not a letter all share the "#" section.
        final List<AlphabetItem> alphabetItems = new ArrayList<>(pFriends.size());
        List<String> indexes = new ArrayList<>();
        final List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>(pFriends.size());

        Pattern isAlpha = Pattern.compile("[\\p{Alpha}]");

        for (int i = 0; i < pFriends.size(); i++) {

            String index = pFriends.get(i).getUser().getName().substring(0, 1).toUpperCase(Locale.US);

            if (!isAlpha.matcher(index).matches()) {
                index = "#";
            }

            if (!indexes.contains(index)) {
                indexes.add(index);
                // The position counts the header rows already added, to match the sectioned
                // adapter's rows. For A1, A2, B1: A maps to 0 + 0 = 0, and B maps to 1 + 2 = 3
                // (header A, A1, A2, header B).
                alphabetItems.add(new AlphabetItem(sections.size() + i, index, false));
                sections.add(new SimpleSectionedRecyclerViewAdapter.Section(i, index));
            }
        }

        // The adapter appends these friends to any it already holds and publishes them through its
        // Filter, which completes asynchronously.
        adapter.setFriends(pFriends);

        viewFastScroller.setUpAlphabet(alphabetItems);

        // Headers are set on the main thread 300 ms after setFriends, rather than at once. The
        // sections list is final so the Runnable can capture it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                contactsSectionAdapter.setSections(sections.toArray(new SimpleSectionedRecyclerViewAdapter.Section[sections.size()]));
                adapter.showSections(true);
            }
        }, 300);
    }

    private void setPlaceholderText(String title, String text) {
        placeholderTitle.setText(title);
        placeholderDesc.setText(text);
    }

    /**
     * Header rows are removed before filtering because the section positions were computed for the
     * full list and would not match the filtered rows.
     */
    public void filter(String pNewText) {
        contactsSectionAdapter.setSections(new SimpleSectionedRecyclerViewAdapter.Section[0]);
        adapter.filter(pNewText);
    }

    /**
     * Hides the adapter's per-row letters and the fast scroller; switchToRegular restores both.
     */
    public void switchToSearch() {
        adapter.showSections(false);
        hideFastScroll();
    }

    private void hideFastScroll() {
        viewFastScroller.setVisibility(View.GONE);
    }

    public void switchToRegular() {
        adapter.showSections(true);
        showFastScroll();
    }

    private void showFastScroll() {
        viewFastScroller.setVisibility(View.VISIBLE);
    }

    public void setContactSelector(ContactSelector pContactSelector) {
        this.contactSelector = pContactSelector;
        adapter.setContactSelector(pContactSelector);
    }

    public void notifyChange() {
        adapter.notifyDataSetChanged();
    }

    /**
     * adapter is null until onCreateView runs, so this returns false before the view exists.
     */
    public boolean hasFriends() {
        return adapter != null && adapter.hasFriends();
    }

    public interface Listener {
        void onFriendSelected(Friend pFriend);
    }
}
