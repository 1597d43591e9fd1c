/*
 * Builds one square number cell per QuestionNumberData for a grid, sizing every cell to imageWidth
 * and styling it from the entry's status. Cells are read by position from the caller's list, so
 * changing a status there and calling notifyDataSetChanged restyles that cell.
 */
package nortavio.ExeApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nortavio.ExeApp.data.QuestionNumberData;
import nortavio.ExeApp.survey1.R;

/**
 * Answer card cells: the question number in a square whose look follows its status
 * (0 answered, 1 unanswered, 2 missed).
 */
public class NavigationAdapter extends BaseAdapter {

	private final Context context;
	private final List<QuestionNumberData> questionNumberDatas;
	/**
	 * Side length in pixels, used for both the width and the height of each cell.
	 */
	private final int imageWidth;

	public NavigationAdapter(Context context, List<QuestionNumberData> questionNumberDatas, int imageWidth) {
		this.context = context;
		this.questionNumberDatas = questionNumberDatas;
		this.imageWidth = imageWidth;
	}

	@Override
	public int getCount() {
		return questionNumberDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return questionNumberDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled cell; the lookup below runs on both paths.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_question_number, parent, false);
		}
		TextView numberTextView = (TextView) convertView.findViewById(R.id.numberTextView);
		ViewGroup.LayoutParams params = numberTextView.getLayoutParams();
		// Width and height get the same value, so cells stay square whatever the layout file says.
		params.width = imageWidth;
		params.height = imageWidth;
		numberTextView.setLayoutParams(params);

		QuestionNumberData data = questionNumberDatas.get(position);
		// getId is a String, so this sets the text itself rather than looking up a resource id.
		numberTextView.setText(data.getId());
		int status = data.getStatus();
		// Each branch sets both background and text colour, because a recycled cell still carries
		// the previous question's look. Any status other than 0 or 2, not only 1, gets the
		// unanswered style; for example, status 5 shows as unanswered.
		if (status == 0) {
			numberTextView.setBackgroundResource(R.drawable.answer_ok);
			numberTextView.setTextColor(context.getResources().getColor(R.color.white));
		} else if (status == 2) {
			numberTextView.setBackgroundResource(R.drawable.answer_not);
			numberTextView.setTextColor(context.getResources().getColor(R.color.answer_break));
		} else {
			numberTextView.setBackgroundResource(R.drawable.answer_no);
			numberTextView.setTextColor(context.getResources().getColor(R.color.answer_no));
		}
		return convertView;
	}
}
