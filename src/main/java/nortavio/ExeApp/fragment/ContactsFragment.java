/*
 * Lists the current user's contacts from the LitePal ContactsSqlData table under three tabs, each
 * tied to a level value: the higher tab to "2", the equal tab to "1" and the lower tab to "3".
 * onActivityCreated runs initUI, which binds the views and builds the adapter over the shared
 * contactsSqlDatas list, and then initValue, which fetches the application object whose USER field
 * every query filters on. onResume calls refresh, which reselects the tab remembered in tabMark.
 * Each tab handler resets all tab states, highlights its own tab, records tabMark and reloads the
 * list through refreshData.
 */
package nortavio.ExeApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.ContactAdapter;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.ContactsDetailActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.LogUtils;

public class ContactsFragment extends BaseFragment {
	TextView higherTaskTextView, equalTaskTextView, lowerTaskTextView;
	ListView contactsListView;
	LinearLayout equalLayout, higherLayout, lowerLayout;
	View higherView, equalView, lowerView;

	AppApplication app;
	ContactAdapter contactAdapter;
	/**
	 * The adapter is constructed with this list object, and refreshData clears and refills that
	 * same object before notifying the adapter.
	 */
	List<ContactsSqlData> contactsSqlDatas = new ArrayList<ContactsSqlData>();
	Gson gson = new Gson();

	/**
	 * Level of the selected tab; refresh treats any value other than "1" or "3" as the higher tab,
	 * so the default "2" opens on it.
	 */
	String tabMark = "2";

	public final String TAG = "ContactsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initUI();
		initValue();
		super.onActivityCreated(savedInstanceState);
	}

	public void initUI() {
		higherTaskTextView = (TextView) getActivity().findViewById(
				R.id.higherTaskTextView);
		equalTaskTextView = (TextView) getActivity().findViewById(
				R.id.equalTaskTextView);
		lowerTaskTextView = (TextView) getActivity().findViewById(
				R.id.lowerTaskTextView);
		contactsListView = (ListView) getActivity().findViewById(
				R.id.contactsListView);
		contactAdapter = new ContactAdapter(getActivity(), contactsSqlDatas);
		contactsListView.setAdapter(contactAdapter);
		contactsListView.setOnItemClickListener(onItemClickListener);

		higherLayout = (LinearLayout) getActivity().findViewById(
				R.id.higherLayout);
		higherLayout.setOnClickListener(onClickListener);
		equalLayout = (LinearLayout) getActivity().findViewById(
				R.id.equalLayout);
		equalLayout.setOnClickListener(onClickListener);
		lowerLayout = (LinearLayout) getActivity().findViewById(
				R.id.lowerLayout);
		lowerLayout.setOnClickListener(onClickListener);

		higherView = getActivity().findViewById(R.id.higherView);
		equalView = getActivity().findViewById(R.id.equalView);
		lowerView = getActivity().findViewById(R.id.lowerView);
	}

	public void initValue() {
		app = (AppApplication) getActivity().getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
		// By this point onActivityCreated has already run, so the views and app are set. Each
		// resume re-reads the database while keeping the previously selected tab.
		refresh();
	}

	public void refresh() {
		if (tabMark.equals("1")) {
			ClickEqual();
		} else if (tabMark.equals("3")) {
			ClickLower();
		} else {
			ClickHigher();
		}
	}

	private void refreshData(String type) {
		// Emptied first so the list ends up holding only the rows of the requested level.
		contactsSqlDatas.clear();

		List<ContactsSqlData> contactsSqlDatas1;
		// For the equal level, the extra userName != USER condition leaves out the current user's
		// own record; both queries keep only rows with isBelongMe='1'.
		if (type.equals("1")) {
			contactsSqlDatas1 = DataSupport.where(
					"USER=? and level=? and userName != ? and isBelongMe='1'",
					app.USER, type, app.USER).find(ContactsSqlData.class);
		} else {
			contactsSqlDatas1 = DataSupport.where(
					"USER=? and level=? and isBelongMe='1'", app.USER, type)
					.find(ContactsSqlData.class);
		}

		LogUtils.logD(TAG, "级别【" + type + "】联系人数量【"
				+ contactsSqlDatas1.size() + "】");

		// Group contacts by role; the first contact of each role is flagged
		Map<String, List<ContactsSqlData>> map = new HashMap<String, List<ContactsSqlData>>();
		if (contactsSqlDatas1.size() > 0) {
			for (ContactsSqlData contactsSqlData : contactsSqlDatas1) {
				String roleName = contactsSqlData.getRoleName();
				List<ContactsSqlData> tmpcontactsSqlDatas;
				if (map.containsKey(roleName)) {
					tmpcontactsSqlDatas = map.get(roleName);
				} else {
					tmpcontactsSqlDatas = new ArrayList<ContactsSqlData>();
				}
				// A role's list is empty only when its first contact arrives, so exactly one row
				// per role gets first = true; for example, roles A, B, A give true, true, false.
				if (tmpcontactsSqlDatas.size() == 0) {
					contactsSqlData.setFirst(true);
				} else {
					contactsSqlData.setFirst(false);
				}

				tmpcontactsSqlDatas.add(contactsSqlData);
				if (map.containsKey(roleName)) {
					map.remove(roleName);
				}
				map.put(roleName, tmpcontactsSqlDatas);
			}
		}
		
		if(map.size()>0)
		{
			// HashMap key order is unspecified, so the role groups can come out in any order. Each
			// group's rows stay together in query order, with its flagged row at the front.
			for (String roleName : map.keySet()) {
				List<ContactsSqlData> tmpcontactsSqlDatas = map.get(roleName);
				if (tmpcontactsSqlDatas.size() > 0) {
					for (ContactsSqlData contactsSqlData : tmpcontactsSqlDatas) {
						contactsSqlDatas.add(contactsSqlData);
					}
				}
			}
		}

		// Must follow the refill so the ListView redraws from the updated list.
		contactAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is looked up in the same list the adapter was built over. That
			// contact's userName is sent as the "data" extra.
			Intent intent = new Intent(getActivity(),
					ContactsDetailActivity.class);
			intent.putExtra("data", contactsSqlDatas.get(position)
					.getUserName());
			intent.putExtra("isNeedShow", "1");
			startActivity(intent);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.higherLayout:
				ClickHigher();
				break;
			case R.id.equalLayout:
				ClickEqual();
				break;
			case R.id.lowerLayout:
				ClickLower();
				break;
			}
		}
	};

	/**
	 * SetEnable clears every tab first, so only this tab's label and indicator end up disabled and
	 * selected. tabMark is stored before reloading so a later refresh reopens this tab.
	 */
	private void ClickHigher() {
		SetEnable();
		higherTaskTextView.setEnabled(false);
		higherTaskTextView.setSelected(true);
		higherView.setEnabled(false);
		higherView.setSelected(true);
		tabMark = "2";
		refreshData("2");
	}

	/**
	 * Same steps as ClickHigher, for level "1".
	 */
	private void ClickEqual() {
		SetEnable();
		equalTaskTextView.setEnabled(false);
		equalTaskTextView.setSelected(true);
		equalView.setEnabled(false);
		equalView.setSelected(true);
		tabMark = "1";
		refreshData("1");
	}

	/**
	 * Same steps as ClickHigher, for level "3".
	 */
	private void ClickLower() {
		SetEnable();
		lowerTaskTextView.setEnabled(false);
		lowerTaskTextView.setSelected(true);
		lowerView.setEnabled(false);
		lowerView.setSelected(true);
		tabMark = "3";
		refreshData("3");
	}

	/**
	 * Returns all six tab labels and indicators to enabled and unselected; each tab handler calls
	 * it before marking its own tab.
	 */
	private void SetEnable() {
		higherTaskTextView.setEnabled(true);
		higherTaskTextView.setSelected(false);
		equalTaskTextView.setEnabled(true);
		equalTaskTextView.setSelected(false);
		lowerTaskTextView.setEnabled(true);
		lowerTaskTextView.setSelected(false);

		higherView.setEnabled(true);
		higherView.setSelected(false);
		equalView.setEnabled(true);
		equalView.setSelected(false);
		lowerView.setEnabled(true);
		lowerView.setSelected(false);
	}
}
