/*
 * Shows the members of one group in a grid and lets the user add members or leave the group.
 * Member usernames live in a local LitePal table scoped to the logged-in user and the group id.
 * refreshData rebuilds memberList and the grid list from that table, fills in contact details, and
 * appends an add cell at the end. For a group whose type is "0", the member list is first fetched
 * from the server, and additions and exits go through server calls on worker threads; for other
 * types, additions and exits only touch local data. Worker threads never touch views themselves:
 * they post numbered messages to handler, which shows toasts, redirects to login, closes pages or
 * refreshes on the main thread.
 */
package nortavio.ExeApp.survey1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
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
import nortavio.ExeApp.utils.ToastErrorUtils;
import nortavio.ExeApp.utils.Urls;

/**
 * 类描述：群成员页面
 */
public class GroupMemberActivity extends BaseActivity {
    private static final String TAG = "GroupMemberActivity";
    /**
     * Set in onCreate and used as the Context for toasts, dialogs, network checks and helper
     * calls. The handler also passes it to the toast and login helpers, so it has to be set before
     * any message is handled.
     */
    public static GroupMemberActivity instance = null;
    //AppApplication的全局变量
    AppApplication app;
    TextView titleTextView, backTextView;
    Button exitButton;
    GridView userGridView;
    GroupTempUserAdapter groupTempUserAdapter;
    /**
     * Backing list shared by reference with the adapter. refreshData clears and refills this same
     * object and then notifies the adapter, so assigning a new list here would leave the grid on
     * stale data. TYPE 0 entries are members, and the single TYPE 1 entry is the trailing add
     * cell.
     */
    List<GroupTempUserData> groupTempUserDatas = new ArrayList<>();
    /**
     * Read from the local group table in initValue. The value "0" selects the server-backed path
     * for loading, adding and exiting; any other value keeps everything local.
     */
    String groupType;
    //Json解析对象
    Gson gson = new Gson();
    // 群id
    String groupId;
    /**
     * Pixel width of each avatar. getImageSize replaces it in initValue before the adapter is
     * built, so the default of 200 only applies if that order changes.
     */
    int imageWidth = 200;
    // 选中的群成员
    HashMap<String, String> memberList = new HashMap<>();
    // 添加成员的请求码
    private final int ADDMEMBER = 1;

    /**
     * 描述：发送消息
     */
    private void sendMessage(int what, Object object) {
        // Builds a fresh Message on each call so callers on worker threads can hand a result over.
        // handler was created while the activity was being constructed on the main thread, so
        // handleMessage runs there.
        Message message = new Message();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

    /**
     * 描述：Handler事件处理
     * 说明：
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 1 shows msg.obj as an error toast, 2 sends the user to login, 3
            // closes this page and any open message page, and 4 rebuilds the grid from the local
            // table.
            switch (msg.what) {
                case 1:
                    //提示信息
                    ToastErrorUtils.Show(instance, msg.obj.toString());
                    break;
                case 2:
                    //校验登录接口是否需要登录，如果需要登录，则跳转到登录页面
                    HelpMethodUtils.login(instance);
                    break;
                case 3:
                    // 关闭此页面及消息页面
                    finish();
                    // MessageActivity.instance is null when no message page is open, so it is
                    // checked before finish is called on it.
                    if (MessageActivity.instance != null) {
                        MessageActivity.instance.finish();
                    }
                    break;
                case 4:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupmember);
        // setContentView and the instance assignment come before super.onCreate, so any setup the
        // base class runs during that call can already find views and use instance as a Context.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * 描述：初始化UI控件
     * 说明：
     */
    @Override
    public void initUI() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.member_message);
        backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);
        exitButton = (Button) findViewById(R.id.exitButton);
        exitButton.setOnClickListener(onClickListener);
        userGridView = (GridView) findViewById(R.id.userGridView);
        // Grid taps go to onItemClickListener, which tells member cells from the add cell by TYPE.
        userGridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 描述：初始化控件的值
     * 说明：
     */
    @Override
    public void initValue() {
        app = (AppApplication) getApplication();

        // 获取图片大小
        getImageSize();

        // 群组id
        groupId = getIntent().getStringExtra("groupId");

        // 获取群消息类型
        List<GroupSqlData> groupSqlDatas = DataSupport.where("USER=? and groupId=?", app.USER, groupId).find(GroupSqlData.class);
        // Only the first matching group row is read, and the lookup is scoped to the logged-in
        // user, like every table read in this class.
        if (groupSqlDatas.size() > 0) {
            groupType = groupSqlDatas.get(0).getGroupType();
        }

        // 设置广播接收器
        setBroadcastReceiver();

        // The adapter receives groupTempUserDatas itself and the width computed above, so it has
        // to be built after getImageSize and before anything notifies it.
        groupTempUserAdapter = new GroupTempUserAdapter(GroupMemberActivity.this, groupTempUserDatas, imageWidth);
        userGridView.setAdapter(groupTempUserAdapter);

        // Type "0" groups pull the server list first, which ends in a refresh posted through the
        // handler; other types show the local table straight away.
        if (groupType.equals("0")) {
            getGroupMemberData();
        } else {
            refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid when the user comes back from the picker or the detail page. It relies
        // on the adapter having been created in initValue before the first resume.
        groupTempUserAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setBroadcastReceiver, so the receiver stops with the
        // page.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * 描述：获取公司存储的群成员信息
     */
    private void getGroupMemberData() {
        // When offline, the page falls back to whatever the local table already holds.
        if (NetUtils.isConnect(instance)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 1、 刷新群成员信息 -1
                    if (getGroupMemberList() == 0) {
                        // A result of 0 means the server asked for a new login, and code 2
                        // redirects. Code 4 is still posted below, so the cached members appear
                        // either way.
                        HelpMethodUtils.sendMessage(2, "", handler);
                    }

                    // 2、 刷新数据
                    HelpMethodUtils.sendMessage(4, "", handler);
                }
            }).start();
        } else {
            // 直接刷新数据
            HelpMethodUtils.sendMessage(4, "", handler);
        }
    }

    /**
     * 描述：获取群组成员列表
     */
    private int getGroupMemberList() {
        // Result codes: 0 means a login is needed, 1 means the list was read (even an empty one),
        // and 2 covers every other failure, including a non-200 response, a rejected retCode or a
        // JSON error.
        int rtn = 2;

        int TOKEN = app.getTOKEN();
        // The token is read once, so AUTH and the URL below carry the same value.
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
        // 调用获取群组成员列表接口
        String requrl = Urls.GETGROUPMEMBERLIST(app.USER, "" + TOKEN, app.CHECK, AUTH, groupId);

        // 获取返回数据
        ResultStatusData resultStatusData = NetThread.GetData(requrl);
        if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
            // 判读是否需要登录
            if (resultStatusData.isNeedLogin()) {
                rtn = 0;
            } else {
                // 获取返回数据
                boolean flag = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
                if (flag) {
                    //解析Json数据
                    try {
                        // The data is an object whose MEMBERLIST array holds one object per
                        // member. getString throws when any of the four fields is missing; that
                        // jumps to the catch with rtn still 2, but rows saved for earlier entries
                        // stay in the table.
                        JSONObject array = new JSONObject(resultStatusData.getData());
                        JSONArray memberListArray = array.getJSONArray("MEMBERLIST");
                        if (memberListArray.length() > 0) {
                            // 1、 获取当前群组的所有成员信息
                            List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport.where("USER=? and groupId=?", app.USER, groupId).find(GroupMemberSqlData.class);

                            // Merge step: only usernames absent from the cached rows are inserted,
                            // and local rows for people missing from MEMBERLIST are left in place.
                            // Rows inserted in this loop are not added to groupMemberSqlDatas, so
                            // a username repeated in the response is saved twice; refreshData
                            // still shows it once.
                            for (int i = 0; i < memberListArray.length(); i++) {
                                //【USERID】用户编号
                                String USERID = memberListArray.getJSONObject(i).getString("USERID");
                                //【USERNAME】用户名
                                String userName = memberListArray.getJSONObject(i).getString("USERNAME");
                                //【NAME】用户真实姓名
                                String NAME = memberListArray.getJSONObject(i).getString("NAME");
                                //【NICKNAME】用户昵称
                                String NICKNAME = memberListArray.getJSONObject(i).getString("NICKNAME");

                                // 2、如果群组成员不存在，则插入群成员信息
                                boolean isIn = false;
                                if (groupMemberSqlDatas.size() > 0) {
                                    for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
                                        // Members are matched and stored by USERNAME.
                                        if (groupMemberSqlData.getMember().equals(userName)) {
                                            isIn = true;
                                            break;
                                        }
                                    }
                                }

                                if (!isIn) {
                                    // -1、 插入群组成员信息数据
                                    GroupMemberSqlData groupMemberSqlData = new GroupMemberSqlData();
                                    groupMemberSqlData.setUSER(app.USER);
                                    groupMemberSqlData.setGroupId(groupId);
                                    groupMemberSqlData.setMember(userName);
                                    groupMemberSqlData.save();
                                }
                            }
                        }
                        // Reached only when parsing has finished, so an empty MEMBERLIST still
                        // counts as success.
                        rtn = 1;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * 添加群成员回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logD(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // 添加群成员回调
        if (requestCode == ADDMEMBER && resultCode == ADDMEMBER) {
            Bundle bundle = data.getExtras();
            // The returned map replaces memberList. Values of "1" are treated as new picks and "2"
            // as members already saved, which is the marking refreshData gives existing rows.
            memberList = (HashMap<String, String>) bundle.get("userList");

            // tmpMemberList is the same map object, not a copy, so any change made through
            // memberList shows through it too.
            HashMap<String, String> tmpMemberList = memberList;

            // 不是固定群，添加的群成员只保存到本地
            if (!groupType.equals("0")) {
                // 将添加的群成员数据保存到本地
                for (Iterator iter = memberList.keySet().iterator(); iter.hasNext(); ) {
                    String key = (String) iter.next();
                    // For example, {a=2, b=1} saves only b and then marks it "2". Changing the
                    // value of an existing key during keySet iteration is not a structural change,
                    // so the iterator stays valid.
                    if (memberList.get(key).equals("1")) {
                        // 将群成员信息数据保存到本地
                        saveGroupMemberData(groupId, key);

                        // 更改状态为已保存
                        memberList.put(key, "2");
                    }
                }

                // 刷新页面
                refreshData();
                // Returning here keeps local-only groups away from the server upload below.
                return;
            }

            // 上传数据到服务器
            saveMemberData(tmpMemberList);
        }
    }

    /**
     * 描述：将选择的群成员发送到服务器并保存本地
     */
    private void saveMemberData(final HashMap<String, String> tmpMemberList) {
        int netStatus = NetUtils.getNetStatus(instance);
        // As in clickExit, 1 is Wi-Fi and 2 is mobile data. Unlike exiting, adding goes ahead on
        // mobile data without asking.
        if (netStatus == 1 || netStatus == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 1、 添加成员到服务器
                    if (tmpMemberList.size() > 0) {
                        // Joins every key marked "1" into quoted, comma-separated form. For picks
                        // a=1, b=2, c=1 it becomes "a","c", in HashMap iteration order. If nothing
                        // is marked "1", no request is sent.
                        String userList = "";
                        for (Iterator iter = tmpMemberList.keySet().iterator(); iter.hasNext(); ) {
                            String key = (String) iter.next();
                            if (tmpMemberList.get(key).equals("1")) {
                                if (userList.equals("")) {
                                    userList = userList + "\"" + key + "\"";
                                } else {
                                    userList = userList + ",\"" + key + "\"";
                                }
                            }
                        }

                        if (!userList.equals("")) {
                            // 调用添加群成员接口
                            int rtn = addGroupMember(groupId, userList);
                            LogUtils.logD(TAG, "调用添加群成员接口返回结果【" + rtn + "】");

                            // Local rows are written only after the server accepts the whole
                            // batch. Any other result, including 0 for a login request, shows the
                            // failure toast and saves nothing.
                            if (rtn == 1) {
                                // 获取添加的群组成用户信息,用于添加本地保存群成员数据
                                for (Iterator iter = tmpMemberList.keySet().iterator(); iter.hasNext(); ) {
                                    String key = (String) iter.next();
                                    if (tmpMemberList.get(key).equals("1")) {
                                        // 将群成员信息数据保存到本地
                                        saveGroupMemberData(groupId, key);
                                    }
                                }

                                // 刷新页面
                                HelpMethodUtils.sendMessage(4, "refresh", handler);
                            } else {
                                String msg = getString(R.string.user_add_is_fail);
                                HelpMethodUtils.sendMessage(1, msg, handler);
                            }
                        }
                    }
                }
            }).start();
        } else {
            Toast.makeText(instance, getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 描述：保存群成员信息
     *
     * @param groupId  群id
     * @param userName 群成员id
     */
    private boolean saveGroupMemberData(String groupId, String userName) {
        // 保存当前添加群成怨信息到数据库
        GroupMemberSqlData groupMemberSqlData = new GroupMemberSqlData();
        groupMemberSqlData.setGroupId(groupId);
        groupMemberSqlData.setMember(userName);
        groupMemberSqlData.setUSER(app.USER);
        // Inserts a row without checking for duplicates; refreshData is what collapses repeated
        // usernames. The callers here do not act on the returned flag beyond the log line.
        boolean isSave = groupMemberSqlData.save();

        LogUtils.logD(TAG, "群编号【" + groupId + "】用户名【" + userName + "】数据保存结果【" + isSave + "】");

        return isSave;
    }

    /**
     * 描述：添加群成员
     *
     * @param userList 群成员json数组
     *                 返回结果：0为需要登录，1为成功，2为失败
     */
    private int addGroupMember(String groupId, String userList) {
        // Uses the same 0/1/2 scheme as getGroupMemberList, but success only needs an accepted
        // retCode; the response data is not read.
        int rtn = 2;

        int TOKEN = app.getTOKEN();
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
        String url = Urls.ADDGROUPMEMBER(app.USER, "" + TOKEN, app.CHECK, AUTH, groupId);

        // userList arrives already quoted and comma-joined, so wrapping it gives a JSON array, for
        // example {"DATA":["a","c"]}.
        String body = String.format("{\"DATA\":[%s]}", userList);
        LogUtils.logD(TAG, "http请求【" + url + "】body【" + body + "】");

        // 获取返回数据
        ResultStatusData resultStatusData = NetThread.submitPostData(url, body);
        if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
            // 判读是否需要登录
            if (resultStatusData.isNeedLogin()) {
                rtn = 0;
            } else {
                boolean flag = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
                if (flag) {
                    rtn = 1;
                }
            }
        }
        return rtn;
    }

    /**
     * 描述：刷新页面数据
     * 说明：
     */
    private void refreshData() {
        // memberList is rebuilt from scratch, so any "1" marks left from a pick are replaced by
        // "2" for every stored member.
        memberList.clear();

        // 1、查询该群名称信息
        List<GroupMemberSqlData> groupMemberSqlDatas = DataSupport.where("USER=? and groupId=?", app.USER, groupId).find(GroupMemberSqlData.class);

        if (groupMemberSqlDatas.size() > 0) {
            for (GroupMemberSqlData groupMemberSqlData : groupMemberSqlDatas) {
                // containsKey collapses duplicate rows for the same username into one entry.
                if (!memberList.containsKey(groupMemberSqlData.getMember())) {
                    memberList.put(groupMemberSqlData.getMember(), "2");
                }
            }
        }

        groupTempUserDatas.clear();
        // 群成员
        if (memberList != null && memberList.size() > 0) {
            // 数据库查询所有联系人用户数据
            List<ContactsSqlData> dbContactsData = DataSupport.where("USER=?", app.USER).find(ContactsSqlData.class);

            // 显示成员信息
            for (Iterator iter = memberList.keySet().iterator(); iter.hasNext(); ) {
                // Each member gets one cell. A contact with the same username supplies the display
                // name and image; otherwise only the username is set. Grid order follows HashMap
                // iteration, not table order.
                String key = (String) iter.next();
                GroupTempUserData groupTempUserData = new GroupTempUserData();

                boolean isIn = false;
                if (dbContactsData.size() > 0) {
                    for (ContactsSqlData contactsSqlData : dbContactsData) {
                        if (key.equals(contactsSqlData.getUserName())) {
                            isIn = true;
                            groupTempUserData.setTYPE(0);
                            groupTempUserData.setName(contactsSqlData.getName());
                            groupTempUserData.setImage(contactsSqlData.getImage());
                            groupTempUserData.setUsername(contactsSqlData.getUserName());
                            groupTempUserDatas.add(groupTempUserData);
                            break;
                        }
                    }
                }

                if (!isIn) {
                    groupTempUserData.setTYPE(0);
                    groupTempUserData.setUsername(key);
                    groupTempUserDatas.add(groupTempUserData);
                }
            }
        }

        // 添加群成员
        GroupTempUserData groupTempUserData = new GroupTempUserData();
        // The add cell is appended even when the group has no members, so the grid always ends
        // with it.
        groupTempUserData.setTYPE(1);
        groupTempUserDatas.add(groupTempUserData);

        // This touches the adapter, so the method must run on the main thread; worker threads
        // reach it through handler code 4.
        groupTempUserAdapter.notifyDataSetChanged();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.exitButton: // 退出群
                    AlertDialog.Builder ad = new AlertDialog.Builder(GroupMemberActivity.this);
                    ad.setMessage(getString(R.string.alert_sure_exit_group_chat));
                    ad.setNeutralButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Type "0" groups must leave on the server before local data is
                            // cleared. Other types clear the local chat data and close at once
                            // through code 3.
                            if (groupType.equals("0")) {
                                clickExit();
                            } else {
                                // 清除群聊内容
                                HelpMethodUtils.clearGroupData(groupId, app.USER);

                                // 关闭该页面
                                sendMessage(3, "");
                            }
                        }
                    });
                    ad.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    });
                    ad.show();
                    break;
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };

    /**
     * 描述：点击退出群
     */
    private void clickExit() {
        // 判断是否连接网络
        int netStatus = NetUtils.getNetStatus(instance);

        // 已连接wifi网络
        if (netStatus == 1) {
            // On Wi-Fi the exit request starts at once on a worker thread. Every outcome goes back
            // through the handler, since this thread cannot touch views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 1、退出群接口
                    int rtn = exitGroup();
                    LogUtils.logD(TAG, "退出群接口群编号【" + groupId + "】返回结果【" + rtn + "】");

                    // 2、判断结果
                    if (rtn == 1) {
                        // 3、清除群聊天数据
                        HelpMethodUtils.clearGroupData(groupId, app.USER);

                        // 4、关闭当前聊天窗口
                        sendMessage(3, "");
                    } else if (rtn == 0) { // 需要重新登录
                        sendMessage(2, "");
                    } else {
                        sendMessage(1, getString(R.string.exit_group_fail));
                    }
                }
            }).start();
        }
        // 已连接移动数据
        else if (netStatus == 2) {
            // On mobile data, the same exit sequence runs only after the user confirms in this
            // dialog.
            String text = getString(R.string.not_wifi_continue_submit);
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setTitle(R.string.note);
            builder.setMessage(text);
            builder.setNegativeButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 1、退出群接口
                            int rtn = exitGroup();

                            // 2、判断结果
                            if (rtn == 1) {
                                // 3、清除群聊天数据
                                HelpMethodUtils.clearGroupData(groupId, app.USER);

                                // 4、关闭当前聊天窗口
                                sendMessage(3, "");
                            } else if (rtn == 0) { // 需要重新登录
                                sendMessage(2, "");
                            } else {
                                sendMessage(1, getString(R.string.exit_group_fail));
                            }
                        }
                    }).start();
                }
            });
            builder.create().show();
        }
        // 未连接网络
        else {
            Toast.makeText(instance, getString(R.string.net_disconnect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 描述：退出群接口
     */
    private int exitGroup() {
        // 0 means a login is needed, 1 means the server accepted the exit, and 2 covers anything
        // else. app.USER fills both the caller argument and a further argument of the EXITGROUP
        // URL.
        int rtn = 2;

        LogUtils.logD(TAG, "调用退出群接口");

        int TOKEN = app.getTOKEN();
        String AUTH = MD5Utils.getAUTH(app.CHECK, app.USER, TOKEN, app.pwd);
        String url = Urls.EXITGROUP(app.USER, "" + TOKEN, app.CHECK, AUTH, app.USER, groupId);

        LogUtils.logD(TAG, "http请求【" + url + "】");

        // 获取返回数据
        ResultStatusData resultStatusData = NetThread.GetData(url);
        if (resultStatusData != null && resultStatusData.getResponseCode() == 200) {
            // 判读是否需要登录
            if (resultStatusData.isNeedLogin()) {
                rtn = 0;
            } else {
                boolean flag = CheckUtils.checkRetCode(app, instance, resultStatusData.getRetCode());
                if (flag) {
                    rtn = 1;
                }
            }
        }

        return rtn;
    }

    // 群成员用户头像大小
    private void getImageSize() {
        // Subtracts 125dp of fixed space from the screen width and splits the rest into four
        // columns. For example, a 1080px screen where 125dp comes to 375px gives (1080 - 375) / 4
        // = 176 after integer division.
        int screenWidth = ResolutionUtil.getScreen(instance) - DisplayUtil.dip2px(instance, 125); // headImage
        imageWidth = screenWidth / 4;
    }

    /**
     * 设置接收广播
     */
    private void setBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // onReceive checks the same action string again.
        intentFilter.addAction("nortavio.ExeApp.survey1.exitgroupmessage");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * 实现广播接收器
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logD(TAG, "收到广播:" + intent.getAction());
            // The groupIds extra lists groups being exited. The page closes only when its own
            // group is among them, compared with the outer field because the loop variable shadows
            // it.
            if (intent.getAction().equals("nortavio.ExeApp.survey1.exitgroupmessage")) {
                @SuppressWarnings("unchecked")
                ArrayList<String> groupIds = (ArrayList<String>) intent.getExtras().get("groupIds");
                if (groupIds != null && groupIds.size() > 0) {
                    for (String groupId : groupIds) {
                        if (groupId.equals(GroupMemberActivity.this.groupId)) {
                            // 退出群聊
                            finish();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 信息通知的广播
     */
    MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    /*
     * 群成员列表点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The TYPE 1 cell opens the picker with groupType and the current memberList, whose
            // values are all "2" after a refresh. The pick comes back to onActivityResult under
            // ADDMEMBER.
            if (groupTempUserDatas.get(position).getTYPE() == 1) {
                // 添加群成员
                Intent addIntent = new Intent(instance, AddUserActivity.class);
                addIntent.putExtra("groupType", groupType);
                addIntent.putExtra("userList", memberList);
                startActivityForResult(addIntent, ADDMEMBER);
            } else {
                // 打开用户详情
                Intent userIntnet = new Intent(instance, ContactsDetailActivity.class);
                // Member cells open the contact detail page keyed by username, with isNeedShow set
                // to "0".
                userIntnet.putExtra("data", groupTempUserDatas.get(position).getUsername());
                userIntnet.putExtra("isNeedShow", "0");
                startActivity(userIntnet);
            }
        }
    };
}
