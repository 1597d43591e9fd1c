/*
 * Shows the signed-in user's own contacts as a list grouped by organisation, and opens a detail
 * screen for the tapped contact. Each onResume reloads the rows for app.USER from the local
 * LitePal table. It regroups them so that rows with the same orgName sit together and the first
 * row of each group is flagged, then refreshes the adapter, which shares the contactsSqlDatas
 * list. An empty header view takes list position 0, so item clicks subtract one to index that
 * list.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.ContactAdapter;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.utils.LogUtils;

public class ContactsActivity extends BaseActivity {

    private static final String TAG = "ContactsActivity";
    public static ContactsActivity instance = null;
    AppApplication app;

    ListView contactsListView;
    TextView backTextView;
    TextView titleTextView;
    LinearLayout headLayout;
    LinearLayout searchLayout;
    ContactAdapter contactAdapter;

    List<ContactsSqlData> contactsSqlDatas = new ArrayList<ContactsSqlData>();

    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts);
        // instance is set before super.onCreate because initUI and initHeader pass instance as the
        // Context for the adapter and the header layout.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {

        backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.contacts));
        contactsListView = (ListView) findViewById(R.id.contactsListView);

        // The adapter holds this same list object, so refreshData must clear and refill it in
        // place rather than replace it, and call notifyDataSetChanged afterwards.
        contactAdapter = new ContactAdapter(instance, contactsSqlDatas);
        contactsListView.setAdapter(contactAdapter);
        contactsListView.setOnItemClickListener(onItemClickListener);

        initHeader();
    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
    }

    /**
     * The empty header occupies position 0 of the ListView, which is why the item click handler
     * ignores position 0 and reads index position - 1.
     */
    private void initHeader() {
        headLayout = new LinearLayout(instance);
        contactsListView.addHeaderView(headLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        refreshData();
    }

    /**
     * Removing and re-putting a key moves it to the end of the LinkedHashMap's insertion order, so
     * groups come out ordered by their last row in the query. Example: A(orgX), B(orgY), C(orgX)
     * gives orgY:[B], orgX:[A,C], which flattens to B, A, C, with B and A flagged first.
     */
    private void refreshData() {
        contactsSqlDatas.clear();

        // Only rows of the current user with isBelongMe '1' are loaded, ordered by roleName, so
        // rows inside each group keep roleName order.
        List<ContactsSqlData> contactsSqlDatas1 = DataSupport.where(
                "USER=? and isBelongMe='1'", app.USER).order("roleName")
                .find(ContactsSqlData.class);
        LogUtils.logD(TAG, "联系人数量【" + contactsSqlDatas1.size() + "】");
        LinkedHashMap<String, List<ContactsSqlData>> map = new LinkedHashMap<String, List<ContactsSqlData>>();

        if (contactsSqlDatas1.size() > 0) {
            for (ContactsSqlData contactsSqlData : contactsSqlDatas1) {
                String orgName = contactsSqlData.getOrgName();
                List<ContactsSqlData> tmpcontactsSqlDatas;
                if (map.containsKey(orgName)) {
                    tmpcontactsSqlDatas = map.get(orgName);
                } else {
                    tmpcontactsSqlDatas = new ArrayList<ContactsSqlData>();
                }
                // A new group's list is still empty here, so its first row gets true and later
                // rows get false; setting both cases resets flags left over from an earlier load.
                if (tmpcontactsSqlDatas.size() == 0) {
                    contactsSqlData.setFirst(true);
                } else {
                    contactsSqlData.setFirst(false);
                }

                tmpcontactsSqlDatas.add(contactsSqlData);
                if (map.containsKey(orgName)) {
                    map.remove(orgName);
                }
                map.put(orgName, tmpcontactsSqlDatas);
            }
        }

        // 展开数据
        if (map.size() > 0) {
            for (String orgName : map.keySet()) {
                List<ContactsSqlData> tmpcontactsSqlDatas = map.get(orgName);
                if (tmpcontactsSqlDatas.size() > 0) {
                    for (ContactsSqlData contactsSqlData : tmpcontactsSqlDatas) {
                        contactsSqlDatas.add(contactsSqlData);
                    }
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    android.widget.AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Tapping the header (position 0) does nothing. isNeedShow is "0" for the signed-in
            // user's own entry, so the detail screen hides its send-message button for that entry.
            if (position > 0) {
                Intent intent = new Intent(instance,
                        ContactsDetailActivity.class);
                intent.putExtra("data",
                        contactsSqlDatas.get(position - 1).getUserName());
                if (contactsSqlDatas.get(position - 1).getUserName()
                        .equals(app.USER)) {
                    intent.putExtra("isNeedShow", "0");
                } else {
                    intent.putExtra("isNeedShow", "1");
                }
                startActivity(intent);
            }
        }

    };

}
