/*
 * Shows a list of rows in place of a single record. displayData takes the rows under the key_list
 * key and builds a new adapter on each answer. The text view shows the loading text, the empty
 * text, or nothing. An optional header is inflated into ltListHeader when the layout has it, or
 * added to the list. The header loads through headerApi, whose DataHandler is marked header, so
 * deliver sends its answers to displayHeaderData. Taps on rows go to onListItemSelected, which by
 * default asks the GTListActivity host.
 */
package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.ui.exception.NegligentParentException;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that lists the rows of its data (under the key_list key) through its adapter, with
 * a loading and an empty text. A list may have a header (getHeaderLayoutId), above the list
 * where the layout has a header container (ltListHeader), that shows data of its own, loaded
 * through headerApi.
 */
public abstract class GTListFragment extends GTDataFragment {
    protected GTListActivity listParent;
    protected API headerApi;
    protected int lvBuffer;
    private ListView listView;
    private TextView emptyView;
    private GTListAdapter listAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listParent stays null on a host that is not a list screen. Taps then go nowhere.
        listParent = activity instanceof GTListActivity ? (GTListActivity) activity : null;
        String[] headerProjection = getHeaderDataProjectionArray();
        // headerApi is built for every list, even without a header. The projection defaults to an
        // empty array so the API gets no null.
        headerApi = new API(new DataHandler(this, true), headerProjection == null ? new String[0] : headerProjection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.list_fragment, inflater, container);
    }

    /**
     * Inflates the layout, which holds the list (lvList) and its empty text (txtEmpty), and the
     * header when there is one.
     */
    protected View createListView(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(layoutResId, container, false);
        listView = root.findViewById(R.id.lvList);
        emptyView = root.findViewById(R.id.txtEmpty);
        ViewGroup headerContainer = root.findViewById(R.id.ltListHeader);
        // The header goes into ltListHeader when the layout has that container, above the list.
        // Otherwise it goes inside the list as its first row.
        if (getHeaderLayoutId() != 0 && headerContainer != null) {
            headerContainer.addView(inflater.inflate(getHeaderLayoutId(), headerContainer, false));
        } else if (getHeaderLayoutId() != 0) {
            // Added as not selectable, so tapping the header raises no row selection.
            listView.addHeaderView(inflater.inflate(getHeaderLayoutId(), listView, false), null, false);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Read through the adapter view so a list header shifts positions correctly. The
                // header item is not a MultiMap and is skipped.
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof MultiMap) {
                    onListItemSelected((MultiMap) item);
                }
            }
        });
        showText(getDefaultLoadingText());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restored before super.onActivityCreated. If the restore sets data, the super call sees
        // it and skips getData.
        if (savedInstanceState != null) {
            restoreFromSavedState(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
        // Lets a header show something before its own answer arrives.
        MultiMap initial = getHeaderListInitialData();
        if (initial != null) {
            displayHeaderData(initial);
        }
    }

    @Override
    protected boolean getData() {
        if (!super.getData()) {
            return false;
        }
        // While rows are already shown, a refresh keeps them on screen and shows no loading text.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            showText(getDefaultLoadingText());
        }
        return true;
    }

    @Override
    public void displayData(MultiMap data) {
        super.displayData(data);
        // The list's key comes from a string resource. A missing key gives an empty list, not an
        // error.
        List<MultiMap> items = data.getList(getString(R.string.key_list));
        if (items == null) {
            items = new ArrayList<>();
        }
        if (listAdapter != null) {
            // The old adapter is told to unsubscribe before it is dropped, so it stops reacting to
            // events.
            listAdapter.unsubscribeFromEvents();
        }
        listAdapter = getNewAdapter(items);
        if (listAdapter != null) {
            // a list that loses its last row (a removed bookmark, say) shows its empty text
            final GTListAdapter adapter = listAdapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (isAdded()) {
                        // isAdded guards getString, which throws on a detached fragment.
                        showText(adapter.getCount() == 0 ? getDefaultEmptyText() : null);
                    }
                }
            });
        }
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
        // Example: an answer with 0 rows shows the empty text and calls onEmptyListRetrieved. With
        // 3 rows, the text is hidden.
        showText(items.isEmpty() ? getDefaultEmptyText() : null);
        if (items.isEmpty()) {
            onEmptyListRetrieved();
        }
    }

    @Override
    protected void deliver(MultiMap result, boolean header) {
        // header is the flag of the DataHandler that received the answer. Only headerApi's handler
        // sets it.
        if (header) {
            displayHeaderData(result);
        } else {
            displayData(result);
        }
    }

    private void showText(String text) {
        if (emptyView != null) {
            emptyView.setText(text);
            // null hides the text view rather than showing an empty one.
            emptyView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    protected GTListAdapter getNewAdapter(List<MultiMap> items) {
        // With the default null, the list view is given no adapter and shows no rows.
        return null;
    }

    /**
     * A row was tapped; by default the list's screen decides.
     */
    protected void onListItemSelected(MultiMap item) {
        if (listParent != null) {
            try {
                listParent.onListItemSelected(item);
            } catch (NegligentParentException e) {
                // the screen leaves the row alone
            }
        }
    }

    protected void onEmptyListRetrieved() {
    }

    protected String getDefaultEmptyText() {
        return getString(R.string.txt_empty_list);
    }

    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_default);
    }

    /**
     * Forgets the loaded rows, so that the next getData starts afresh; touches no view.
     */
    public void resetFlags() {
        // The old adapter stays on the list view until the next answer replaces it. No unsubscribe
        // is called here.
        data = null;
        listAdapter = null;
    }

    protected boolean restoreFromSavedState(Bundle savedState) {
        return false;
    }

    public boolean isListItem(Object viewTag) {
        // Example: with 5 items, tags 0 to 4 are rows and 5 or -1 are not. getCount includes any
        // header views added to the list.
        return viewTag instanceof Integer && listView != null && (Integer) viewTag >= 0
                && (Integer) viewTag < listView.getCount();
    }

    public ListView getListView() {
        return listView;
    }

    public GTListAdapter getTypedListAdapter() {
        return listAdapter;
    }

    @Override
    public void onClick(View v) {
    }

    // ---- the list's header

    public int getHeaderLayoutId() {
        // 0 means no header, and createListView then adds none.
        return 0;
    }

    public int getHeaderLayoutElementId() {
        return 0;
    }

    public String[] getHeaderDataProjectionArray() {
        return null;
    }

    public MultiMap getHeaderListInitialData() {
        return null;
    }

    public void displayHeaderData(MultiMap headerData) {
    }
}
