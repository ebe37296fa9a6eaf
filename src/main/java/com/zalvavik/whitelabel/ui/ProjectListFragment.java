package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.APIConnector;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.util.List;

public class ProjectListFragment extends GTListFragment {
	/**
	 * Returns an empty bundle for the selected item.
	 * 
	 * @param item - the bundle item selected by the user.
	 * @return an empty bundle.
	 */
	public static Bundle generateItemDisplayBundle(MultiMap item) {
		// The item is ignored; the bundle is always empty.
		return new Bundle();
	}
	/**
	 * What data items will this fragment retrieve.
	 * 
	 * @return array of data items.
	 * 
	 * @see android.app.Fragment
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 */
	protected String[] getDataProjectionArray() {
		return getStringArray(R.array.projection_get_bundle_list);
	}
	/**
	 * What text to show when there are no items in the list after loading.
	 * 
	 * @return string to show.
	 * 
	 * @see android.app.Fragment
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 */
	protected String getDefaultEmptyText() {
		// The search-results label lives in the parent of this fragment's view, not inside it. If
		// that label is present and not GONE, a search is showing, and the search-specific empty
		// text is used.
		View rootView = (View) this.getView().getParent();
		if(rootView != null && rootView.findViewById(R.id.txtSearchQuery) != null 
				&& rootView.findViewById(R.id.txtSearchQuery).getVisibility() != View.GONE)
			return this.getString(R.string.txt_empty_search_projects);
		return this.getString(R.string.txt_empty_bundles);
	}
	/**
	 * Default text to display when loading data.
	 * 
	 * @return string to show.
	 * 
	 * @see android.app.Fragment
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 */
	protected String getDefaultLoadingText() {
		return this.getString(R.string.txt_loading);
	}
	/**
	 * The limit on how many items will be shown in this list.
	 * 
	 * @return number of items to show.
	 * 
	 * @see android.app.Fragment
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 */
	protected int getDefaultItemLimit() {
		return this.getResources().getInteger(R.integer.setting_itemlimit_bundles);
	}
	/**
	 * Get the projects/bundles to show.
	 * One of the first methods to run when this fragment is first loaded.
	 * 
	 * @return a boolean denoting if the data retrieval is successful.
	 * 
	 * @see android.app.Fragment
	 * @see com.zalvavik.whitelabel.api.API
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 */
	@Override
	protected boolean getData() {
		boolean rv = super.getData();
		if (!rv) {
			return false;
		}
		// Hides the previous search label before a new request, so it only reappears when keywords
		// are set.
		this.resetQueryView();
		if (this.listParent != null && this.listParent.getScopeType() != null) {
			// This branch requires listParent to be a ProjectListActivity, since it is cast to
			// read the keywords.
			api.getBundleList(this.listParent.getScopeType(),
					this.listParent.getScopeId(),
					((ProjectListActivity)listParent).getKeywords());
		} else {
			// Without a scoped parent, the host activity decides the request. A
			// ProjectListActivity lists by its type, a MainActivity in a master app lists the
			// master's bundles, and anything else lists all bundles. With no activity attached
			// nothing is requested, yet true is still returned.
			FragmentActivity parentActivity = getActivity();
			if (parentActivity != null) {
				if (parentActivity instanceof ProjectListActivity) {
					api.getAllBundlesList(((ProjectListActivity)parentActivity).getType());
				} else if (parentActivity instanceof MainActivity && App.isMaster()) {
					api.getBundleList(
							APIConnector.ListScope.MASTER,
							String.valueOf(App.getMasterId()),
							null);
				} else {
					api.getAllBundlesList();
				}
			}
		}
		// displayQuery clears the keywords after showing them, so the label appears once per
		// search.
		if(listParent instanceof ProjectListActivity && (((ProjectListActivity)listParent).getKeywords() != null)) {
			displayQuery(((ProjectListActivity)listParent).getKeywords());
		}
		return true;
	}
	/**
	 * The list adapter this fragment uses to display the retrieved bundle data.
	 * 
	 * @param data - the data to show in the list.
	 * @return a list adapter for the bundle list screen.
	 * 
	 * @see android.app.Fragment
	 * @see com.zalvavik.whitelabel.api.API
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 * @see com.zalvavik.whitelabel.ui.adapter.ProjectAdapter
	 */
	@Override
	protected GTListAdapter getNewAdapter(List<MultiMap> data) {
		// The user scope uses the row layout. Every other scope, including a null scope type or no
		// list parent, uses the square layout.
		APIConnector.ListScope scopeType = listParent != null ? listParent.getScopeType() : null;
		if(scopeType != APIConnector.ListScope.USER)
			return new ProjectAdapter(parent,
				R.layout.project_list_square_item, data, getDataProjectionArray(), scopeType);
		else return new ProjectAdapter(parent,
		R.layout.project_list_item, data, getDataProjectionArray(), scopeType);
	}
	/**
	 * This what will happen on clicking an item.
	 * Here it will go to the TopicListActivity passing some parameters to the next screen.
	 * 
	 * @param item - the selected bundle.
	 */

	@Override
	protected void onListItemSelected(MultiMap item) {
        String id = item.getString(ProjectAdapter.ID);

        boolean isPrivate = item.getBoolean(ProjectAdapter.PRIVATE);

        // Disable sharing if bundle is private.
        App.setSharingEnabled(App.isSharingEnabled()&& !isPrivate);
        App.setIsInPrivateBundle(isPrivate);
        // The bundle id must parse as an int.
        App.setBundleId(Integer.parseInt(id));

        Bundle bundle = TopicListActivity.generateParameterBundle(
                APIConnector.ListScope.BUNDLE, id);
        gotoActivity(TopicListActivity.class, bundle);
    }

	/**
	 * Shows the text box denoting that user was able to successfully execute a keyword search.
	 * Method parameter needs to the keywords the user had executed in the search.
	 * 
	 * @param query - string containing the keywords user used to perform the search.
	 *
	 * @see android.view.View
	 * @see com.zalvavik.whitelabel.api.API
	 * @see com.zalvavik.whitelabel.gtbase.GTListFragment
	 * @see com.zalvavik.whitelabel.ui.ProjectListFragment
	 */
	private void displayQuery(String query) {
		View rootView = (View) this.getView().getParent();
		if(rootView == null) {
			return;
		}
		TextView resultsTextView = rootView.findViewById(R.id.txtSearchQuery);
		if(resultsTextView != null){
			ComponentUtil.setVisibility(resultsTextView, View.VISIBLE);
			// txt_search_results must take one format argument, the query.
			ComponentUtil.setText(resultsTextView, 
					String.format(this.getString(R.string.txt_search_results), query));
			((ProjectListActivity)listParent).setKeywords(null);
		}
	}
	private void resetQueryView() {
		View rootView = (View) this.getView().getParent();
		if(rootView == null) {
			return;
		}
		View resultsTextView = rootView.findViewById(R.id.txtSearchQuery);
		ComponentUtil.setVisibility(resultsTextView, View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
