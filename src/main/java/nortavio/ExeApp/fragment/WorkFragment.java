/*
 * Shows the current user's downloaded flow templates in a four-column grid and keeps the
 * pending-items marker on the "to solve" button current. onResume reloads the flow list and
 * re-queries pending applications. The pending query sets the shared app.flowIsShowPoint flag,
 * picks the button icon from it and asks the host MainActivity to refresh its own marker. Blank
 * placeholder entries pad the grid to a full row and are ignored on tap.
 */
package nortavio.ExeApp.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import nortavio.ExeApp.adapter.FlowAdapter;
import nortavio.ExeApp.data.ApplySqlData;
import nortavio.ExeApp.data.FlowSqlData;
import nortavio.ExeApp.survey1.AppApplication;
import nortavio.ExeApp.survey1.ApplyFlowActivity;
import nortavio.ExeApp.survey1.BeSolveActivity;
import nortavio.ExeApp.survey1.HasSendActivity;
import nortavio.ExeApp.survey1.MainActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.utils.LogUtils;

/**
 * 流程表单页面
 */
public class WorkFragment extends BaseFragment {
    private final String TAG="WorkFragment";
    TextView solveTaskTextView;
    TextView sendTaskTextView;
    GridView workGridView;
    FlowAdapter flowAdapter;
    AppApplication app;
    List<FlowSqlData> flowDatas=new ArrayList<>();
    Gson gson = new Gson();

    /**
     * Opens the pending-items screen or the sent-items screen, depending on which of the two text
     * buttons was tapped.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.solveTaskTextView:
                    startActivity(new Intent(getActivity(),BeSolveActivity.class));
                    break;
                case R.id.sendTaskTextView:
                    startActivity(new Intent(getActivity(),HasSendActivity.class));
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FlowSqlData flowSqlData=flowDatas.get(position);
            // Padding cells added by refreshFlowData have no template id, so tapping them does
            // nothing.
            if(flowSqlData.getTemplateID()==null){
                return;
            }
            LogUtils.logD(TAG,"点击流程项【"+flowSqlData.getTemplateID()+"】");
            Intent intent=new Intent(getActivity(),ApplyFlowActivity.class);
            intent.putExtra("data",flowSqlData);
            startActivity(intent);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initUI runs first because it creates the adapter and the views that refreshFlowData and
        // refreshBesolvePoint later use.
        initUI();
        initValue();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initUI() {
        solveTaskTextView= (TextView) getActivity().findViewById(R.id.solveTaskTextView);
        solveTaskTextView.setOnClickListener(onClickListener);
        sendTaskTextView= (TextView) getActivity().findViewById(R.id.sendTaskTextView);
        sendTaskTextView.setOnClickListener(onClickListener);
        workGridView= (GridView) getActivity().findViewById(R.id.workGridView);
        flowAdapter=new FlowAdapter (getActivity(),flowDatas);
        workGridView.setAdapter(flowAdapter);
        workGridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void initValue() {
        app= (AppApplication) getActivity().getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFlowData();
        refreshBesolvePoint();
    }

    /**
     * 刷新待解决流程的显示
     */
    public void refreshBesolvePoint(){
        //获取未解决的流程
        List<ApplySqlData> tmpApplySqlDatas=DataSupport.where("USER=? and isfirstme='0' and " +
                "type=?",app.USER,"0").order("templateID asc, processtime desc").find(ApplySqlData.class);
        if(tmpApplySqlDatas.size()>0){
            // Stored on the application so other screens can read the same flag; the icon choice
            // below reads it back.
            app.flowIsShowPoint="1";
        }else{
            app.flowIsShowPoint="0";
        }
        app.setAccount();
        Drawable top;
        if(app.flowIsShowPoint.equals("1")){
            top=getActivity().getResources().getDrawable(R.drawable.solve_point);
        }else{
            top=getActivity().getResources().getDrawable(R.drawable.solve);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so bounds are set to the
        // minimum size first.
        top.setBounds(0,0, top.getMinimumWidth(), top.getMinimumHeight());
        solveTaskTextView.setCompoundDrawables(null, top, null, null);
        // The host activity must be a MainActivity, or this cast throws.
        MainActivity instance = (MainActivity) getActivity();
        instance.refreshFlowPoint();
    }

    public void refresh(){
        refreshFlowData();
    }

    private void refreshFlowData(){
        flowDatas.clear();
        //获取我流程的项目展示
        List<FlowSqlData> flowSqlDatas=DataSupport.where("USER=? and isDown='1' and isBelongMe='1'",app.USER).order("addtime asc").find(FlowSqlData.class);
        if(flowSqlDatas.size()>0){
            for(FlowSqlData flowSqlData:flowSqlDatas){
                flowDatas.add(flowSqlData);
            }
            // Pads the list to a multiple of four with blank entries numbered from 1. For example,
            // 6 flows give 6%4 = 2, so ids 1 and 2 are added, making 8 cells. An empty result gets
            // no padding.
            if(flowSqlDatas.size()%4>0){
                for(int i=1;i<=4-flowSqlDatas.size()%4;i++){
                    FlowSqlData tmpData=new FlowSqlData();
                    tmpData.setId(i);
                    flowDatas.add(tmpData);
                }
            }
        }
        flowAdapter.notifyDataSetChanged();
    }
}
