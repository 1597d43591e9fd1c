/*
 * Shows the current account's conversation rows from LitePal in a ListView and routes each tap to
 * the matching screen. onCreateView inflates the layout; onActivityCreated then finds widgets
 * through the host Activity and builds the adapter, and every onResume reloads the rows.
 * newNoticeSqlDatas is the shared state: refresh clears and refills it, and the item listener
 * reads the tapped row from it by position. Contact and group names for chat titles come from
 * ContactsSqlData and GroupSqlData rows of the same USER.
 */
package nortavio.ExeApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.NoticeAdapter;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.NewNoticeSqlData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.BoardActivity;
import nortavio.ExeApp.survey1.CreateGroupActivity;
import nortavio.ExeApp.survey1.MessageActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.SelectGroupActivity;
import nortavio.ExeApp.survey1.SystemNoticeActivity;

/**
 * 消息页面
 * Message inbox: the latest message of each conversation of the current user, newest first.
 * Rows of type "0" (friend) and "1" (group) open the chat, "2" the notice board and "3" the
 * system notices. The bar above creates a public or private group or starts a group chat.
 */
public class NoticeFragment extends BaseFragment {

	private static final String TAG = "NoticeFragment";
	ListView notiListView;
	NoticeAdapter noticeAdapter;
	AppApplication app;
	/**
	 * The one list handed to NoticeAdapter. refresh refills this same instance instead of
	 * replacing it, so the adapter call and the item listener keep working on one list.
	 */
	List<NewNoticeSqlData> newNoticeSqlDatas = new ArrayList<NewNoticeSqlData>();

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both group buttons go to createGroup, differing only by groupType "0" or "1".
			case R.id.publicGroupTextView:
				createGroup("0");
				break;
			case R.id.privateGroupTextView:
				createGroup("1");
				break;
			case R.id.sendTextView:
				startActivity(new Intent(getActivity(), SelectGroupActivity.class));
				break;
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes straight into newNoticeSqlDatas, which refresh keeps in step with
			// what the adapter was given.
			NewNoticeSqlData data = newNoticeSqlDatas.get(position);
			String type = data.getType();
			if (type.equals("0")) {
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				// The chat title is the contact's display name, or the raw id when no contact row
				// matches.
				intent.putExtra("sender", getContactName(data.getTypeId()));
				intent.putExtra("type", "0");
				intent.putExtra("id", data.getTypeId());
				startActivity(intent);
			} else if (type.equals("1")) {
				// Same mapping as SelectGroupActivity: public groups ("0") chat as type "1", others as "2".
				// A group not stored here is a public one the user was added to; type "1" fetches it.
				String sender = data.getTypeId();
				String chatType = "1";
				List<GroupSqlData> groupSqlDatas = DataSupport.where("USER=? and groupId=?",
						app.USER, data.getTypeId()).find(GroupSqlData.class);
				// Only the first matching group is used. For example, a stored group with
				// groupType "1" opens with its groupName and chat type "2".
				if (groupSqlDatas.size() > 0) {
					sender = groupSqlDatas.get(0).getGroupName();
					if (!"0".equals(groupSqlDatas.get(0).getGroupType())) {
						chatType = "2";
					}
				}
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				intent.putExtra("sender", sender);
				intent.putExtra("type", chatType);
				intent.putExtra("id", data.getTypeId());
				startActivity(intent);
			} else if (type.equals("2")) {
				startActivity(new Intent(getActivity(), BoardActivity.class));
			} else if (type.equals("3")) {
				startActivity(new Intent(getActivity(), SystemNoticeActivity.class));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notice, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run first, because initValue calls setAdapter on the notiListView that
		// initUI looks up.
		initUI();
		initValue();
	}

	@Override
	public void initUI() {
		// Widgets are found through getActivity(), so these ids must be unique in the Activity's
		// whole view tree.
		notiListView = (ListView) getActivity().findViewById(R.id.notiListView);
		notiListView.setOnItemClickListener(onItemClickListener);
		getActivity().findViewById(R.id.publicGroupTextView).setOnClickListener(onClickListener);
		getActivity().findViewById(R.id.privateGroupTextView).setOnClickListener(onClickListener);
		getActivity().findViewById(R.id.sendTextView).setOnClickListener(onClickListener);
	}

	@Override
	public void initValue() {
		// app is set here together with the adapter, so refresh's adapter check also means app is
		// ready.
		app = (AppApplication) getActivity().getApplication();
		noticeAdapter = new NoticeAdapter(getActivity(), newNoticeSqlDatas);
		notiListView.setAdapter(noticeAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up rows stored while another screen was in front.
		refresh();
	}

	/**
	 * Reloads the conversations from the database.
	 */
	public void refresh() {
		// Before initValue has run there is no adapter and app is still null, so an early call
		// does nothing.
		if (noticeAdapter == null) {
			return;
		}
		newNoticeSqlDatas.clear();
		// Rows are filtered on the current account, and sendTime is sorted as text, newest first
		// only if all stored times share one sortable format.
		newNoticeSqlDatas.addAll(DataSupport.where("USER=?", app.USER).order("sendTime desc")
				.find(NewNoticeSqlData.class));
		// Notifying after the refill makes the adapter redraw from the refilled list.
		noticeAdapter.notifyDataSetChanged();
	}

	private void createGroup(String groupType) {
		Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
		intent.putExtra("groupType", groupType);
		// TAG goes along as sourceType, so CreateGroupActivity receives the name of the screen
		// that started it.
		intent.putExtra("sourceType", TAG);
		startActivity(intent);
	}

	/** Display name of a contact: name, then nickname, then the user name itself. */
	private String getContactName(String userName) {
		// Only the first matching contact counts. TextUtils.isEmpty treats null and "" alike, so
		// an empty name falls through to nickName.
		List<ContactsSqlData> contactsSqlDatas = DataSupport.where("USER=? and userName=?",
				app.USER, userName).find(ContactsSqlData.class);
		if (contactsSqlDatas.size() > 0) {
			ContactsSqlData contact = contactsSqlDatas.get(0);
			if (!TextUtils.isEmpty(contact.getName())) {
				return contact.getName();
			}
			if (!TextUtils.isEmpty(contact.getNickName())) {
				return contact.getNickName();
			}
		}
		return userName;
	}
}
