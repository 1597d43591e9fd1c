/*
 * Shows one contact's details, looked up by the userName passed as the "data" extra, and lets the
 * user open the head image or start a message to that contact. initValue relies on initUI having
 * found the views, because it sets sendMsgButton's visibility and calls refreshData. It first
 * renders whatever the local table already holds. If the network is up, a background thread
 * fetches fresh details, downloads the contact image when its file is not on disk, and posts
 * message 1 to handler so that refreshData redraws the views on the main thread.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.data.ContactsSqlData;
import nortavio.ExeApp.utils.CommonUtils;
import nortavio.ExeApp.utils.HelpMethodUtils;
import nortavio.ExeApp.utils.NetUtils;

public class ContactsDetailActivity extends BaseActivity {

    private static final String TAG = "ContactsDetailActivity";
    public static ContactsDetailActivity instance = null;
    AppApplication app;

    // UI样本
    TextView backTextView;
    TextView titleTextView;
    TextView telephoneTextView;
    TextView nameTextView;
    TextView emailTextView;
    TextView roleTextView;
    ImageView headImageView;
    Button sendMsgButton;
    // 参数
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contactsdetail);
        // Set before super.onCreate because initUI, initValue and the worker thread use instance
        // as the Context.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.contacts_detail);
        backTextView = (TextView) findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        telephoneTextView = (TextView) findViewById(R.id.telephoneTextView);
        emailTextView = (TextView) findViewById(R.id.emailTextView);
        headImageView = (ImageView) findViewById(R.id.headImageView);
        headImageView.setOnClickListener(onClickListener);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        sendMsgButton = (Button) findViewById(R.id.sendMsgButton);
        sendMsgButton.setOnClickListener(onClickListener);

        roleTextView = (TextView) findViewById(R.id.roleTextView);

    }

    @Override
    public void initValue() {
        app = (AppApplication) getApplication();
        userName = getIntent().getStringExtra("data");

        String isNeedShow = getIntent().getStringExtra("isNeedShow");
        String isBelongMe = getIntent().getStringExtra("isBelongMe");

        // The "isNeedShow" extra must be present, since equals is called on it directly;
        // ContactsActivity sends "0" for the user's own entry, which hides the button.
        if (isNeedShow.equals("1")) {
            sendMsgButton.setVisibility(View.VISIBLE);
        } else {
            sendMsgButton.setVisibility(View.GONE);
        }

        // Shows cached data straight away, so the screen is filled even if the network fetch is
        // skipped or fails.
        refreshData();
        List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
                "USER=? and userName=?", app.USER, userName).find(
                ContactsSqlData.class);
        // True when any local row exists for this user and userName, whatever its isBelongMe
        // column holds. It is copied into a final local because the anonymous Runnable can only
        // capture final locals.
        boolean tmpIsBelongMe = false;
        if (contactsSqlDatas.size() > 0) {
            tmpIsBelongMe = true;
            roleTextView.setText(contactsSqlDatas.get(0).getRoleName());
        }
        if (NetUtils.isConnect(instance)) {
            final boolean isBelongMe2 = tmpIsBelongMe;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getContactsDetail(isBelongMe2);
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread, so it never touches views and signals the main thread through
     * handler instead. Only a return of 1 counts as success; any other value sends no message, and
     * the screen keeps the cached data.
     */
    private void getContactsDetail(boolean isBelongMe) {
        int rtn = HelpMethodUtils.getContactsText(userName, isBelongMe,
                instance, app);
        if (rtn == 1) {
            List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
                    "USER=? and userName=?", app.USER, userName).find(
                    ContactsSqlData.class);
            if (contactsSqlDatas.size() != 0) {
                ContactsSqlData contactsSqlData = contactsSqlDatas.get(0);
                // The stored image value is reduced to a file name and placed in this contact's
                // resource path; the download runs only when no file exists at that path, so
                // repeat visits reuse the saved image.
                if (contactsSqlData.getImage() != null
                        && !TextUtils.isEmpty(contactsSqlData.getImage())) {
                    String src = CommonUtils.getSrcName(contactsSqlData
                            .getImage());
                    String path = CommonUtils.getContactsSrcPath(instance,
                            contactsSqlData.getUserName(), src);
                    if (new File(path).exists()) {
                        Log.d(TAG, "联系人编号【" + userName + "】资源名称【" + src
                                + "】已下载！");
                    } else {
                        // 资源下载
                        HelpMethodUtils.getSrc(instance,
                                "EXEAPP_ICHECK_GETCONTACTSRESOURCE",
                                path, "1", "CONTACTNAME", userName,
                                app);

                    }
                }
            }
            // Message 1 makes refreshData run on the main thread to show the fetched details and
            // any downloaded image.
            HelpMethodUtils.sendMessage(1, "", handler);
        }
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it; it is created with the
     * activity on the main thread, so handleMessage can update views safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The name falls back from name to nickName to userName, skipping blank values. Example: name
     * "  " and nickName "N1" displays "N1". When no row exists, telephone, email and name all show
     * the "none" string and the role text is left unchanged.
     */
    private void refreshData() {
        List<ContactsSqlData> contactsSqlDatas = DataSupport.where(
                "USER=? and userName=?", app.USER, userName).find(
                ContactsSqlData.class);
        if (contactsSqlDatas.size() > 0) {

            ContactsSqlData contactsSqlData = contactsSqlDatas.get(0);
            if (contactsSqlData.getImage() != null
                    && !TextUtils.isEmpty(contactsSqlData.getImage().trim())) {
                String path = CommonUtils.getContactsSrcPath(instance,
                        contactsSqlData.getUserName(),
                        CommonUtils.getSrcName(contactsSqlData.getImage()));
                // The image is shown only once its file exists on disk, which is why a second
                // refresh follows a successful download.
                if (new File(path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    headImageView.setImageBitmap(bitmap);
                }
            }
            if (contactsSqlData.getName() != null
                    && !TextUtils.isEmpty(contactsSqlData.getName().trim())) {
                nameTextView.setText(contactsSqlData.getName());
            } else {
                if (contactsSqlData.getNickName() != null
                        && !contactsSqlData.getNickName().trim().equals("")) {
                    nameTextView.setText(contactsSqlData.getNickName());
                } else {
                    nameTextView.setText(contactsSqlData.getUserName());
                }
            }

            if (contactsSqlData.getTelephone() != null
                    && !TextUtils
                    .isEmpty(contactsSqlData.getTelephone().trim())) {
                telephoneTextView.setText(contactsSqlData.getTelephone());
            } else {
                telephoneTextView.setText(getString(R.string.none));
            }

            if (contactsSqlData.getEmail() != null
                    && !TextUtils.isEmpty(contactsSqlData.getEmail().trim())) {
                emailTextView.setText(contactsSqlData.getEmail());
            } else {
                emailTextView.setText(getString(R.string.none));
            }
        } else {
            telephoneTextView.setText(getString(R.string.none));
            emailTextView.setText(getString(R.string.none));
            nameTextView.setText(getString(R.string.none));
        }

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
                case R.id.headImageView:
                    Intent headimgIntent = new Intent(instance,
                            HeadimgActivity.class);

                    // Opens the head-image screen for this contact with isNeedChange "0".
                    headimgIntent.putExtra("data", userName);
                    headimgIntent.putExtra("isNeedChange", "0");
                    startActivity(headimgIntent);
                    break;
                case R.id.sendMsgButton:
                    clickSendMsg();
                    break;
                default:
                    break;
            }
        }
    };

    private void clickSendMsg() {
        Intent intent = new Intent(instance, MessageActivity.class);
        // The sender is the name text as currently displayed, so it is whatever refreshData chose:
        // name, nickName, userName or the "none" string. finish closes this screen, so pressing
        // back from the message screen does not return here.
        intent.putExtra("sender", nameTextView.getText().toString());
        intent.putExtra("type", "0");
        intent.putExtra("id", userName);
        startActivity(intent);
        finish();
    }
}
