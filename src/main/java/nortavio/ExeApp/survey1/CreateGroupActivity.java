/*
 * Screen for creating a group, either public (groupType "0") or private, from a typed name and a
 * set of chosen contacts. Picked users come back from AddUserActivity into memberList, and
 * refreshData turns them into grid tiles by looking them up in the local contacts table, always
 * ending with an "add" tile. On confirm, a private group is written only to the local database,
 * while a public group is first created on the server on a background thread. That thread then
 * adds the members on the server, stores the rows locally and reports back through the handler,
 * which shows the error text, starts login or closes the screen.
 */
package nortavio.ExeApp.survey1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.GroupTempUserAdapter;
import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.data.GroupMemberSqlData;
import nortavio.ExeApp.data.GroupSqlData;
import nortavio.ExeApp.data.GroupTempUserData;
import nortavio.ExeApp.data.ResultStatusData;
import nortavio.ExeApp.utils.CheckUtils;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.MD5Utils;
import nortavio.ExeApp.utils.NetThread;
import nortavio.ExeApp.utils.NetUtils;
import nortavio.ExeApp.utils.ResolutionUtil;
import nortavio.ExeApp.utils.TimeUtils;
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

public class CreateGroupActivity extends BaseActivity
{
    private static final String TAG = "CreateGroupActivity";
    /**
     * Static handle to the latest instance, used as the Context for toasts, dialogs, size lookups
     * and handler callbacks.
     */
    public static CreateGroupActivity instance = null;
    AppApplication app;
    TextView titleTextView, backTextView;
    EditText groupNameEditText;
    Button sureButton;
    GridView userGridView;
    GroupTempUserAdapter groupTempUserAdapter;
    List<GroupTempUserData> groupTempUserDatas = new ArrayList<GroupTempUserData>();
    Gson gson = new Gson();
    /**
     * Pixel width of each grid tile; the default is replaced in getImageSize before the adapter is
     * built.
     */
    int imageWidth = 200;
    /**
     * Request code for AddUserActivity, matched again in onActivityResult.
     */
    private final int ADDMEMBER = 1;
    String groupType = "";
    /**
     * Selected members keyed by user name; only entries whose value is "1" are kept, and the map
     * is sent back to AddUserActivity so the previous selection can be restored.
     */
    HashMap<String, String> memberList = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_creategroup);
        // instance is set before super.onCreate because later setup, such as getImageSize, passes
        // it as the Context.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI()
    {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.creategroup);
        backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);
        groupNameEditText = (EditText) findViewById(R.id.groupNameEditText);
        sureButton = (Button) findViewById(R.id.sureButton);
        sureButton.setOnClickListener(onClickListener);
        userGridView = (GridView) findViewById(R.id.userGridView);
        userGridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue()
    {
        app = (AppApplication) getApplication();
        getImageSize();
        groupTempUserAdapter = new GroupTempUserAdapter(CreateGroupActivity.this, groupTempUserDatas, imageWidth);
        userGridView.setAdapter(groupTempUserAdapter);
        String sourceType = getIntent().getStringExtra("sourceType");
        // groupType must be present in the launching Intent; a null value would fail at the equals
        // call below.
        groupType = getIntent().getStringExtra("groupType");
        if (groupType.equals("0"))
            titleTextView.setText(R.string.public_group);
        else
            titleTextView.setText(R.string.private_group);
        LogUtils.logD(TAG, "sourceType【" + sourceType + "】groupType【" + groupType + "】");
        refreshData();
    }

    /**
     * Rebuilds the tile list from memberList: one TYPE 0 tile per selected user found among the
     * current user's own contacts (isBelongMe '1'), then a single TYPE 1 tile that opens the
     * member picker.
     */
    private void refreshData()
    {
        groupTempUserDatas.clear();
        if (memberList != null && memberList.size() > 0)
        {
            String userMark = "";
            String placeholders = "";
            // where clause, current user, then one argument per selected member
            String[] conditions = new String[memberList.size() + 2];
            int conditionIndex = 2;
            Iterator<String> memberIterator = memberList.keySet().iterator();
            while (memberIterator.hasNext())
            {
                String userName = memberIterator.next();
                if (userMark.equals(""))
                {
                    // userMark only builds a quoted list for the log line; the query itself binds
                    // names through the ? placeholders.
                    userMark += "'" + userName + "'";
                    placeholders += "?";
                }
                else
                {
                    userMark += ",'" + userName + "'";
                    placeholders += ",?";
                }
                conditions[conditionIndex++] = userName;
            }
            LogUtils.logD(TAG, "需要查询的用户【" + userMark + "】");
            // The clause is filled in after the loop because the number of placeholders is only
            // known once every member has been visited.
            conditions[0] = new StringBuilder().append("USER=? and ").append("userName IN (").append(placeholders).append(") and ").append("isBelongMe='1'").toString();
            conditions[1] = app.USER;
            List<ContactsSqlData> contactsSqlDatas = DataSupport.where(conditions).find(ContactsSqlData.class);
            if (contactsSqlDatas.size() > 0)
            {
                for (ContactsSqlData contactsSqlData : contactsSqlDatas)
                {
                    GroupTempUserData groupTempUserData = new GroupTempUserData();
                    groupTempUserData.setTYPE(0);
                    groupTempUserData.setName(contactsSqlData.getName());
                    groupTempUserData.setImage(contactsSqlData.getImage());
                    groupTempUserData.setUsername(contactsSqlData.getUserName());
                    groupTempUserDatas.add(groupTempUserData);
                }
            }
        }
        // The add tile is appended last, so it stays at the end of the grid even when no members
        // are selected.
        GroupTempUserData groupTempUserData = new GroupTempUserData();
        groupTempUserData.setTYPE(1);
        groupTempUserDatas.add(groupTempUserData);
        groupTempUserAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.logD(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case ADDMEMBER:
                // Result code 1 is the only one handled; any other result leaves the current
                // selection unchanged.
                if (resultCode == 1)
                {
                    // The old selection is cleared first so that users deselected in the picker
                    // disappear from the grid.
                    memberList.clear();
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> tmpList = (HashMap<String, String>) data.getExtras().get("userList");
                    for (String key : tmpList.keySet())
                    {
                        if (tmpList.get(key).equals("1"))
                        {
                            memberList.put(key, tmpList.get(key));
                        }
                    }
                    refreshData();
                }
                break;
        }
    }

    /**
     * Deletes every group and group-member row stored for the current user.
     */
    @SuppressWarnings("unused")
    private void clearData()
    {
        DataSupport.deleteAll(GroupSqlData.class, "USER=?", app.USER);
        DataSupport.deleteAll(GroupMemberSqlData.class, "USER=?", app.USER);
    }

    /**
     * A blank name only shows a toast. A public group goes through the server on a worker thread,
     * and the screen stays open until message 3 arrives. A private group is saved at once on the
     * UI thread.
     */
    private void clickSure()
    {
        final String groupName = groupNameEditText.getText().toString();
        if (groupName != null && !groupName.equals(""))
        {
            Toast.makeText(instance, getString(R.string.saving), Toast.LENGTH_SHORT).show();
            // The current time in milliseconds is used as the group ID, both on the server and in
            // the local rows.
            final String groupId = String.valueOf(System.currentTimeMillis());
            if (groupType.equals("0"))
            {
                // public groups are created on the server first, then stored locally
                final Runnable submitRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // createGroup returns 1 on success, 0 when the server asks for a new
                        // login, and 2 on any other failure.
                        int rtn = createGroup(groupId, groupName);
                        LogUtils.logD(TAG, "调用创建群接口返回结果【" + rtn + "】");
                        String message;
                        if (rtn == 1)
                        {
                            saveGroupData(groupId, groupType);
                            if (groupTempUserDatas.size() > 0)
                            {
                                // Builds a comma-separated list of quoted user names, for example
                                // "a","b", which addGroupMember wraps into a JSON array.
                                String userNames = "";
                                for (GroupTempUserData groupTempUserData : groupTempUserDatas)
                                {
                                    if (groupTempUserData.getTYPE() == 0)
                                    {
                                        if (userNames.equals(""))
                                        {
                                            userNames += "\"" + groupTempUserData.getUsername() + "\"";
                                        }
                                        else
                                        {
                                            userNames += ",\"" + groupTempUserData.getUsername() + "\"";
                                        }
                                    }
                                }
                                if (!userNames.equals(""))
                                {
                                    rtn = addGroupMember(groupId, userNames);
                                    LogUtils.logD(TAG, "调用添加群成员接口返回结果【" + rtn + "】");
                                    // A login request (0) posts message 2. A failure (2) skips the
                                    // local member rows, but the creator row is still saved and
                                    // the screen still closes below.
                                    if (rtn == 0)
                                    {
                                        sendMessage(2, "");
                                    }
                                    else if (rtn == 1)
                                    {
                                        for (GroupTempUserData groupTempUserData : groupTempUserDatas)
                                        {
                                            if (groupTempUserData.getTYPE() == 0)
                                            {
                                                saveGroupMemberData(groupId, groupTempUserData.getUsername());
                                            }
                                        }
                                    }
                                }
                            }
                            // The creator is always stored as a member of a group that was
                            // created, whatever happened with the other members.
                            saveGroupMemberData(groupId, app.USER);
                            message = getString(R.string.savedata_success);
                            sendMessage(1, message);
                            // Message 3 is posted after message 1, so the success toast is queued
                            // before the screen closes.
                            sendMessage(3, "");
                        }
                        else if (rtn == 0)
                        {
                            sendMessage(2, "");
                        }
                        else
                        {
                            message = String.format(getString(R.string.sample_text_upload_fail), groupName);
                            sendMessage(1, message);
                        }
                    }
                };
                // A status of 1 submits straight away, a status of 2 first asks for confirmation
                // in a dialog, and any other status only reports that there is no connection.
                int netStatus = NetUtils.getNetStatus(instance);
                if (netStatus == 1)
                {
                    new Thread(submitRunnable).start();
                }
                else if (netStatus == 2)
                {
                    String str = getString(R.string.not_wifi_continue_submit);
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setTitle(R.string.note);
                    builder.setMessage(str);
                    // The confirm action is attached as the negative button and starts the same
                    // runnable.
                    builder.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            new Thread(submitRunnable).start();
                        }
                    });
                    builder.create().show();
                }
                else
                {
                    Toast.makeText(instance, getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
                }
            }
            else if (groupTempUserDatas.size() > 0)
            {
                boolean flag = saveGroupData(groupId, groupType);
                if (flag)
                {
                    // The creator row is written before the selected members' rows.
                    saveGroupMemberData(groupId, app.USER);
                    for (GroupTempUserData groupTempUserData : groupTempUserDatas)
                    {
                        if (groupTempUserData.getTYPE() == 0)
                        {
                            saveGroupMemberData(groupId, groupTempUserData.getUsername());
                        }
                    }
                    Toast.makeText(instance, getString(R.string.savedata_success), Toast.LENGTH_SHORT).show();
                    finish();
                    // Returning here skips the failure toast below.
                    return;
                }
                Toast.makeText(instance, getString(R.string.savedata_fail), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(instance, getString(R.string.creategroup_groupname_not_null), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the group ID and name as JSON. gson.toJson quotes and escapes each string, so a name
     * with quotes still gives valid JSON. A null result or a non-200 response gives 2. A 200
     * response that needs login gives 0, and otherwise checkRetCode decides between 1 and 2.
     */
    private int createGroup(String groupId, String groupName)
    {
        int rtnStatus = 0;
        int TOKEN = app.getTOKEN();
        // A fresh token and auth value are computed for each request from the app's stored check,
        // user and password.
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
        String httpUrl = Urls.CREATEGROUP(app.USER, "" + TOKEN, app.CHECK, AUTH);
        String postData = String.format("{\"GROUPID\":%s, \"GROUPNAME\":%s}", gson.toJson(groupId), gson.toJson(groupName));
        LogUtils.logD(TAG, "body【" + postData + "】");
        ResultStatusData resultStatusData = NetThread.submitPostData(httpUrl, postData);
        if (resultStatusData != null && resultStatusData.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            if (!resultStatusData.isNeedLogin())
            {
                boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
                if (!isCheck)
                {
                    rtnStatus = 2;
                }
                else
                {
                    rtnStatus = 1;
                }
            }
        }
        else
        {
            rtnStatus = 2;
        }
        return rtnStatus;
    }

    /**
     * Uses the same request and status scheme as createGroup, with the group ID in the URL and the
     * already-quoted names inserted unchanged into the DATA array.
     */
    private int addGroupMember(String groupId, String userNames)
    {
        int rtnStatus = 0;
        int TOKEN = app.getTOKEN();
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
        String httpUrl = Urls.ADDGROUPMEMBER(app.USER, "" + TOKEN, app.CHECK, AUTH, groupId);
        String postData = String.format("{\"DATA\":[%s]}", userNames);
        LogUtils.logD(TAG, "body【" + postData + "】");
        ResultStatusData resultStatusData = NetThread.submitPostData(httpUrl, postData);
        if (resultStatusData != null && resultStatusData.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            if (!resultStatusData.isNeedLogin())
            {
                boolean isCheck = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
                if (!isCheck)
                {
                    rtnStatus = 2;
                }
                else
                {
                    rtnStatus = 1;
                }
            }
        }
        else
        {
            rtnStatus = 2;
        }
        return rtnStatus;
    }

    /**
     * Saves the group row with the current name field, the creator as both adder and owning USER,
     * and the current time. Returns whether the save succeeded.
     */
    private boolean saveGroupData(final String groupId, String groupType)
    {
        LogUtils.logD(TAG, "调用创建群信息本地数据方法！");
        GroupSqlData groupSqlData = new GroupSqlData();
        groupSqlData.setGroupId(groupId);
        groupSqlData.setGroupName(groupNameEditText.getText().toString());
        groupSqlData.setGroupType(groupType);
        groupSqlData.setAddUser(app.USER);
        groupSqlData.setAddtime(TimeUtils.getNowTime());
        groupSqlData.setUSER(app.USER);
        boolean flag = groupSqlData.save();
        LogUtils.logD(TAG, "群编号【" + groupId + "】数据保存结果【" + flag + "】");
        return flag;
    }

    /**
     * Saves one member row, scoped to the current user through USER.
     */
    private boolean saveGroupMemberData(final String groupId, String userName)
    {
        GroupMemberSqlData groupMemberSqlData = new GroupMemberSqlData();
        groupMemberSqlData.setGroupId(groupId);
        groupMemberSqlData.setMember(userName);
        groupMemberSqlData.setUSER(app.USER);
        boolean flag = groupMemberSqlData.save();
        LogUtils.logD(TAG, "群编号【" + groupId + "】用户名【" + userName + "】数据保存结果【" + flag + "】");
        return flag;
    }

    /**
     * Splits the screen width, minus 125 dp of margins, into four tiles. For example, on a 1080 px
     * screen where 125 dp is 375 px: (1080 - 375) / 4 = 176 px.
     */
    private void getImageSize()
    {
        int screenWidth = ResolutionUtil.getScreen(instance);
        int contentWidth = screenWidth - DisplayUtil.dip2px(instance, 125.0F);
        imageWidth = contentWidth / 4;
    }

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.sureButton:
                    clickSure();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The add tile opens the picker with the current selection. Any other tile opens that
            // user's contact details.
            if (groupTempUserDatas.get(position).getTYPE() == 1)
            {
                Intent selectIntent = new Intent(CreateGroupActivity.this, AddUserActivity.class);
                selectIntent.putExtra("groupType", groupType);
                selectIntent.putExtra("userList", memberList);
                startActivityForResult(selectIntent, ADDMEMBER);
            }
            else
            {
                Intent intent = new Intent(CreateGroupActivity.instance, ContactsDetailActivity.class);
                intent.putExtra("data", groupTempUserDatas.get(position).getUsername());
                // The string "0" is passed as isNeedShow to ContactsDetailActivity.
                intent.putExtra("isNeedShow", "0");
                startActivity(intent);
            }
        }
    };

    /**
     * Runs on the main thread, so the worker runnable sends UI work here through sendMessage: 1
     * shows msg.obj as error text, 2 starts login, 3 closes the screen.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    ToastErrorUtils.Show(CreateGroupActivity.instance, msg.obj.toString());
                    break;
                case 2:
                    HelpMethodUtils.login(CreateGroupActivity.instance);
                    break;
                case 3:
                    finish();
                    break;
            }
        }
    };

    /**
     * A new Message is created for each call, and obj is sent unchanged; case 1 calls toString on
     * it, so it must not be null.
     */
    private void sendMessage(int what, Object obj)
    {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }
}
