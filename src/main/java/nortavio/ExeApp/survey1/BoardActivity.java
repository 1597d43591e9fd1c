/*
 * Lists the current user's notices of type '2', with the title showing their count, and marks them
 * all read each time it loads them. initValue sizes the images, registers a receiver for the
 * publicrefresh action and binds the adapter to noticeSqlDatas. refreshData refills that list in
 * place. The receiver calls refreshData again on each broadcast and is unregistered in onDestroy.
 */
package nortavio.ExeApp.survey1;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.SystemNoticeAdapter;
import nortavio.ExeApp.data.NoticeSqlData;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.LogUtils;
import nortavio.ExeApp.utils.ResolutionUtil;

/**公告面板
 *
 */
public class BoardActivity extends BaseActivity {
    private static final String TAG = "BoardActivity";
    public static BoardActivity instance = null;

    TextView titleTextView;
    TextView backTextView;
    AppApplication app;
    ListView notiListView;
    SystemNoticeAdapter systemNoticeAdapter;
    List<NoticeSqlData> noticeSqlDatas = new ArrayList<>();

    int imageWidth = 200;
    MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backTextView:
                    finish();
                    break;
            }
        }
    };

    /**
     * Splits the screen width, less a 70 dp margin, into two columns. For example, a 1080 px
     * screen with a 210 px margin gives (1080 - 210) / 2 = 435. It runs before the adapter is
     * built, and the adapter takes imageWidth as a plain int, so the default of 200 would stay if
     * this were skipped.
     */
    private void getImageSize(){
        int width = ResolutionUtil.getScreen(instance);
        int margin = DisplayUtil.dip2px(instance, 70.0F);
        int tmpWidth = width - margin;

        imageWidth = tmpWidth / 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_board);
        instance = this;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        titleTextView = (TextView)findViewById(R.id.titleTextView);

        backTextView = (TextView)findViewById(R.id.backTextView);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(onClickListener);

        notiListView = (ListView)findViewById(R.id.notiListView);
    }

    @Override
    public void initValue() {
        app = (AppApplication)getApplication();

        getImageSize();
        setBroadcastReceiver();

        systemNoticeAdapter = new SystemNoticeAdapter(instance, noticeSqlDatas, imageWidth, 1);
        notiListView.setAdapter(systemNoticeAdapter);

        refreshData();
    }

    private void setBroadcastReceiver(){
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("nortavio.ExeApp.survey1.publicrefresh");
        registerReceiver(myBroadcastReceiver, filter);
    }

    /**
     * Counts above 99 show as "(99+)", so 150 notices give that title and 7 give "(7)". The rows
     * are loaded before the isRead update, so the loaded objects keep their earlier isRead values
     * while the database has every notice marked read.
     */
    private void refreshData() {
        noticeSqlDatas.clear();

        List<NoticeSqlData> tmpDatas = DataSupport.where("USER=? and type='2'", app.USER).find(NoticeSqlData.class);
        if (tmpDatas.size() > 99){
            titleTextView.setText(getString(R.string.notice_board) + "(99+)");
        } else {
            titleTextView.setText(getString(R.string.notice_board) + "(" + tmpDatas.size() + ")");
        }
        if (tmpDatas.size() > 0){
            noticeSqlDatas.addAll(tmpDatas);
        }

        ContentValues values = new ContentValues();
        values.put("isRead", "1");
        DataSupport.updateAll(NoticeSqlData.class, values, "USER=? and type='2'", app.USER);

        systemNoticeAdapter.notifyDataSetChanged();
        if(noticeSqlDatas.size() > 0) {
            // getCount already reflects the refilled list after notifyDataSetChanged, so this
            // selects the last notice.
            notiListView.setSelection(notiListView.getCount() - 1);
        }

        // Announces the read-state change with the messagepoint action to any receiver registered
        // for it.
        Intent broadIntent = new Intent();
        broadIntent.setAction("nortavio.ExeApp.survey1.messagepoint");
        sendBroadcast(broadIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //一定要在OnDestroy方法中销毁Receiver
        if(myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * Only the publicrefresh action triggers a reload. A receiver registered with registerReceiver
     * and no handler gets onReceive on the main thread, so refreshData may update views here.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logD(TAG, "收到广播:"+intent.getAction());
            // 刷新
            if(intent.getAction().equals("nortavio.ExeApp.survey1.publicrefresh")){
                refreshData();
            }
        }
    }
}
