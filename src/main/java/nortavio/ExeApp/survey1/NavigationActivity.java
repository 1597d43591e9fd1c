/*
 * Shows an answer sheet: a grid of question numbers built from the "pages" and "answers" intent
 * extras. Each item gets status 0 (answered), 1 (not yet answered) or 2 (skipped), depending on
 * whether the survey is over. Tapping an answered item returns its id with result code 9 and
 * closes the screen.
 */
package nortavio.ExeApp.survey1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import nortavio.ExeApp.adapter.NavigationAdapter;
import nortavio.ExeApp.data.QuestionNumberData;
import nortavio.ExeApp.utils.DisplayUtil;
import nortavio.ExeApp.utils.ResolutionUtil;

//答题卡Activity
public class NavigationActivity extends BaseActivity {
	
	AppApplication app;
	
	GridView questionNumberGridView;
	NavigationAdapter navigationAdapter;
	
	List<QuestionNumberData> questionNumberDatas=new ArrayList<QuestionNumberData>();
	
	Boolean isOver;
	String mark="";
	Gson gson=new Gson();
	
	/**
	 * A default that getImageSize replaces before the adapter is built.
	 */
	int imageWidth=200;
	
	//点击已答题目，返回该题目
	AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			QuestionNumberData questionNumberData=questionNumberDatas.get(position);
			// Only answered items respond; tapping an unanswered or skipped number does nothing.
			if(questionNumberData.getStatus()==0){
				Intent intent =new Intent();
				intent.putExtra("id", questionNumberData.getId());
				setResult(9, intent);
				finish();
			}
		}
	};
	
	View.OnClickListener onClickListener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.backTextView:
				finish();
				break;
			}
		}
	};
	
	//加载Layout、UI、数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_navigation);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		TextView titleTextView=(TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(R.string.navigation);
		
		TextView backTextView=(TextView)findViewById(R.id.backTextView);
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setOnClickListener(onClickListener);
		
		questionNumberGridView=(GridView)findViewById(R.id.questionNumberGridView);
	}

	@Override
	public void initValue() {
		app=(AppApplication)getApplication();
		// The width is computed first because the adapter receives imageWidth when it is
		// constructed.
		getImageSize();
		navigationAdapter=new NavigationAdapter(this, questionNumberDatas, imageWidth);
		questionNumberGridView.setAdapter(navigationAdapter);
		questionNumberGridView.setOnItemClickListener(onItemClickListener);
		
		isOver=getIntent().getBooleanExtra("isOver", false);
		mark=getIntent().getStringExtra("mark");
		// Both the "answers" and "pages" extras must be present, since their sizes are read
		// without a null check.
		ArrayList<String> answers=getIntent().getStringArrayListExtra("answers"); 	//已答题目
		ArrayList<String> pages=getIntent().getStringArrayListExtra("pages");		//目录
		
		//添加所有题目，默认都是未答
		if(pages.size()>0){
			for(String s:pages){
				// Each page entry is a comma-separated list of ids; "3,4,5" adds three items in
				// that order, all starting at status 1.
				String[] tmpPages=s.split(",");
				for(String subjectId:tmpPages){
					questionNumberDatas.add(new QuestionNumberData(subjectId, 1));
				}
			}
		}
		//设置已答题目的状态
		for(int i=0;i<answers.size();i++){
			// The break stops at the first item with that id, so a repeated id elsewhere stays
			// unanswered.
			for(QuestionNumberData questionNumberData:questionNumberDatas){
				if(answers.get(i).equals(questionNumberData.getId())){
					questionNumberData.setStatus(0);		//已答
					break;
				}
			}
		}
		
		// Once the survey is over, every item not marked answered becomes skipped.
		if(isOver){//已结束的问卷，没有回答的题目，状态是漏答
			for(QuestionNumberData questionNumberData:questionNumberDatas){
				if(questionNumberData.getStatus()!=0){
					questionNumberData.setStatus(2);	//漏答
				}
			}
		}else{//未结束的问卷，最后一道已答题目之前未答的题目是漏答
			// position ends at the index of the last answered item, or 0 if none is answered.
			// Example: statuses [1,0,1,0,1] give position 3, so indexes 0 and 2 become 2, while
			// index 4 stays 1.
			int position=0;
			for(int i=0;i<questionNumberDatas.size();i++){
				if(questionNumberDatas.get(i).getStatus()==0){
					position=i;
				}
			}
			for(int i=0;i<position;i++){
				
				QuestionNumberData questionNumberData=questionNumberDatas.get(i);
				if(questionNumberData.getStatus()==1){
					questionNumberData.setStatus(2);		//漏答
				}
			}
			
		}
		// Needed because the adapter was given the list before it was filled.
		navigationAdapter.notifyDataSetChanged();
		
	}
	
	//每行6个题号，计算题号图片宽度
	private void getImageSize(){
		// Six numbers fit per row after a 90dp margin. For example, a 1080 screen with a 270
		// margin gives 810, and each image is 135 wide.
		int width=ResolutionUtil.getScreen(this)-DisplayUtil.dip2px(this, 90.0F);
		imageWidth=width/6;
	}
}
