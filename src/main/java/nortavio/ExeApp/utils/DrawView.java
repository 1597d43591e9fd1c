/*
 * Builds the Android widgets for the cells of a form grid. Most methods create a view, style it
 * from the EntryData string flags, give it a weighted share of the row, add it to the given parent
 * LinearLayout, and return it or a wrapper around it. Every style flag is off when null, empty or
 * "0". Wherever they apply, alignment, font size, color palette and a red stress override run in
 * the same order. Radio, checkbox, spinner, date and scanner cells carry their CellPositionData as
 * a tag, often with a caller-given id, so one shared listener from the caller can tell cells
 * apart. Text fields instead save each change themselves: they find the matching questionnaire in
 * the static instance of the screen named by sourcetype and write into its result data.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import nortavio.ExeApp.adapter.MyArrayAdapter;
import nortavio.ExeApp.qc.data.CellPositionData;
import nortavio.ExeApp.qc.data.CellViewData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.CqViewData;
import nortavio.ExeApp.qc.data.EntryData;
import nortavio.ExeApp.qc.data.ResultBlockData;
import nortavio.ExeApp.qc.data.ResultCellData;
import nortavio.ExeApp.survey1.ApplyDetailActivity;
import nortavio.ExeApp.survey1.ApplyFlowActivity;
import nortavio.ExeApp.survey1.LongTaskActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.survey1.ShowTaskDetailActivity;
import nortavio.ExeApp.survey1.ZoomImageActivity;

/**
 * Has only static methods and no fields, so the only state shared between calls is the static
 * activity instances the text watchers read. Like all Android view calls, these belong on the main
 * thread.
 */
public class DrawView {

    /**
     * Replaces the view's layout params with new wrap-content LinearLayout params that carry the
     * margins, so any width, height or weight set on the view earlier is discarded. These params
     * take effect only when the parent is a LinearLayout.
     */
    public static void setMargin(View view1, int left, int top, int right, int bottom){
    	 LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
         lp.setMargins(left, top, right, bottom);
         view1.setLayoutParams(lp);
    }

    /**
     * Adds a separator 2 pixels wide that fills the parent's height, for dividing cells in a
     * horizontal row. The width is in raw pixels, not dp, so it looks thinner on dense screens.
     */
    public static void drawVerticalLine(Context context,LinearLayout linear){
    	View view = new View(context);
	  	 LayoutParams para1 = new LayoutParams(2, LayoutParams.MATCH_PARENT);
	  	 view.setLayoutParams(para1);
	  	 view.setBackgroundColor(context.getResources().getColor(R.color.gray_press));
	  	 linear.addView(view);
    }

    /**
     * Horizontal counterpart: a strip 2 pixels high that fills the parent's width, for placing
     * between rows in a vertical layout.
     */
    public static void drawHorizontalLine(Context context,LinearLayout linear){
    	View view = new View(context);
	  	 LayoutParams para1 = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
	  	 view.setLayoutParams(para1);
	  	 view.setBackgroundColor(context.getResources().getColor(R.color.gray_press));
	  	 linear.addView(view);
    }

	   /**
	    * Renders a read-only cell. Each style field of the entry is treated as off when null,
	    * empty or "0". The checks run in a fixed order so that the stress color can override the
	    * palette color. The TextView is returned so the caller can keep or update it.
	    */
	   public static View drawTextView(Context context,LinearLayout linear,String text,float weight,EntryData qcEntry,
			   String isNoBorder){
  		 TextView textView = new TextView(context);
  		 // Alignment: "1" centers the text, and any other value that is set right-aligns it. When
  		 // off, the default left gravity stays. For example, "2" and "right" both give
  		 // Gravity.RIGHT.
  		 if (null!=qcEntry.getTextAlign() && !qcEntry.getTextAlign().equals("")
  				 && !qcEntry.getTextAlign().equals("0")) {
				if (qcEntry.getTextAlign().equals("1")) {
					textView.setGravity(Gravity.CENTER);
				}else {
					textView.setGravity(Gravity.RIGHT);
				}
		 }
  		 //是否加粗
  		if (null!=qcEntry.getIsBolder() && !qcEntry.getIsBolder().equals("")
  				&& !qcEntry.getIsBolder().equals("0")) {
  			//加粗
  			textView.getPaint().setFakeBoldText(true);
		}
  		//是否下划线
	  	if (null!=qcEntry.getIsUnderline() && !qcEntry.getIsUnderline().equals("")
	  			&& !qcEntry.getIsUnderline().equals("0")) {
	  		//加下划线
			textView.getPaint().setUnderlineText(true);
		}
	  	//字体大小
	  	if (null!=qcEntry.getFontWeight() && !qcEntry.getFontWeight().equals("")
	  			&& !qcEntry.getFontWeight().equals("0")) {
	  		// Font size in sp: "1" gives 14, any other set value gives 18, and off falls to the
	  		// default of 16 in the else branch. For example, "2" gives 18.
	  		if (qcEntry.getFontWeight().equals("1")) {
	  			textView.setTextSize(14);
			}else {
				textView.setTextSize(18);
			}
	  		
		}else {
			textView.setTextSize(16);
		}
  		 // A width of 0 plus a weight makes the horizontal parent split its width by weight. Two
  		 // cells with weights 1 and 2 get one third and two thirds of the row.
  		 LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
  		 if (null!=qcEntry.getColorType() && !qcEntry.getColorType().equals("")
				&& !qcEntry.getColorType().equals("0")) {
			//设置文字颜色,字体颜色,边框颜色
			if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
				DisplayUtil.dip2px(context, 0.7f);
			}
			// Only "1", "2" and "3" pick a palette. Any other value, such as "4", sets neither
			// text nor background color, so the TextView keeps its theme defaults.
			if (qcEntry.getColorType().equals("1")) {
		  		 textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
		  		 textView.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (qcEntry.getColorType().equals("2")) {
				 textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
		  		 textView.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (qcEntry.getColorType().equals("3")) {
				 textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
		  		 textView.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}
		}else {
			// With no color type the text gets the plain dark press color and no background is
			// set.
			textView.setTextColor(context.getResources().getColor(R.color.black_press));
		}
  		 //如果是压力单元
  		if (null!=qcEntry.getIsStress() && qcEntry.getIsStress().equals("1")) {
  			textView.setTextColor(context.getResources().getColor(R.color.red));
		}
		textView.setText(text);
  		// Padding is in pixels, 10 left and right and 20 top and bottom, the same as the other
  		// cell widgets so row contents line up.
  		textView.setPadding(10, 20, 10, 20); 
  		textView.setLayoutParams(para);
  		linear.addView(textView);
  		return textView;
    }

	   /**
	    * 增加TextView
	    * @param context
	    * @param linear
	    * @param text
	    * @param padding    内边距
	    * @param leftImage
	    * @param rightImage
	    * @param topImage
	    * @param bottomImage
	    * @return
	    */
    public static View drawTextView(Context context,LinearLayout linear,String text,
    	    int padding,Drawable leftImage,Drawable rightImage,Drawable topImage,Drawable bottomImage,
    		int gravity){
	    		// Builds a free-standing label rather than a grid cell: fixed 14sp black text on a
	    		// white borderless background, sized to its content.
	    		TextView textVew = new TextView(context);
	    		textVew.setText(text);
	    		textVew.setTextSize(14);
	    		textVew.setPadding(padding, padding, padding, padding);
	    		// The parameters arrive as left, right, top, bottom, but setCompoundDrawables
	    		// takes left, top, right, bottom, hence the reordering. This call uses each
	    		// drawable's own bounds, so a drawable whose bounds were never set draws nothing.
	    		// A null slot leaves that side empty.
	    		textVew.setCompoundDrawables(leftImage, topImage, rightImage, bottomImage);
	    		textVew.setBackground(context.getResources().getDrawable(R.drawable.xml_bg_white_noborder));
	    		textVew.setTextColor(context.getResources().getColor(R.color.black));
	    		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    		// This gravity places the view inside the parent LinearLayout; it does not align
	    		// the text inside the view.
	    		param.gravity = gravity;
	    		textVew.setLayoutParams(param);
	    		linear.addView(textVew);
	    		return textVew;
    }

    /**
     * 绘制文本编辑框
     * @param context
     * @param linear
     * @param weight
     * @param questionData
     * @param isEnable
     * @param cqViewDatas
     * @param cvd
     * @param sourcetype 0是执行页面，1是转派页面   2是申请单页面   3是任务页面
     * @return
     */
    public static View DrawEditText(Context context, LinearLayout linear,float weight,
    		EntryData questionData,boolean isEnable,
  		   LinkedHashMap<String, CqViewData> cqViewDatas,
  		   final CellPositionData cvd,final int sourcetype,String isNoBorder){
    	// Editable cell. Styling mirrors drawTextView, but the field also writes each text change
    	// back into the answer data of the screen picked by sourcetype.
    	final EditText editText = new EditText(context);
    	if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
   				 && !questionData.getTextAlign().equals("0")) {
    					if (questionData.getTextAlign().equals("1")) {
    						editText.setGravity(Gravity.CENTER);
    					}else {
    						editText.setGravity(Gravity.RIGHT);
    					}
    	}
   		 //是否加粗
   		if (null!=questionData.getIsBolder() && !questionData.getIsBolder().equals("")
   				&& !questionData.getIsBolder().equals("0")) {
   			//加粗
   			editText.getPaint().setFakeBoldText(true);
    	}
   		//是否下划线
    	if (null!=questionData.getIsUnderline() && !questionData.getIsUnderline().equals("")
    			&& !questionData.getIsUnderline().equals("0")) {
	  		//加下划线
    		editText.getPaint().setUnderlineText(true);
    	}
    	//字体大小
    	if (null!=questionData.getFontWeight() && !questionData.getFontWeight().equals("")
    			&& !questionData.getFontWeight().equals("0")) {
    		if (questionData.getFontWeight().equals("1")) {
    			editText.setTextSize(14);
    		}else {
    			editText.setTextSize(18);
    		}
    	}else {
    		editText.setTextSize(16);
    	}
    	LayoutParams params = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
    	 if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
				&& !questionData.getColorType().equals("0")) {
			//设置文字颜色,字体颜色,边框颜色
    		 if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
    			 DisplayUtil.dip2px(context, 0.7f);
			}
			if (questionData.getColorType().equals("1")) {
		  		 editText.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
		  		 editText.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (questionData.getColorType().equals("2")) {
				editText.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
				editText.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (questionData.getColorType().equals("3")) {
				editText.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
				editText.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}
		}else {
			// With no color type, the EditText's default underline background is removed so
			// uncolored input cells look like plain text. Colored cells get a solid background
			// instead.
			editText.setBackgroundDrawable(null);
			editText.setTextColor(context.getResources().getColor(R.color.black_press));
		}
    	 //如果是压力单元
  		if (null!=questionData.getIsStress() && questionData.getIsStress().equals("1")) {
  			editText.setTextColor(context.getResources().getColor(R.color.red));
		}
    	//编辑状态显示编辑提示
    	if (isEnable && null!=isNoBorder && !isNoBorder.equals("0") && !isNoBorder.equals("")) {
	    	SpannableString ss = new SpannableString(context.getResources().getString(R.string.input_texthint));
	        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16,true);
	        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.setHint(new SpannedString(ss));
		}
		editText.setLayoutParams(params);
		editText.setEnabled(isEnable);
		editText.setPadding(10, 20, 10, 20);
 		// "number" gives the numeric keyboard with digits only. "decimal" uses the same class,
 		// which by itself takes no decimal point, so a key listener limited to digits and '.' is
 		// added.
 		if (questionData.getInputType().equals("number")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(questionData.getInputType().equals("decimal")){
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		}else {
			// For other input types the max value is read as a maximum line count. An empty value
			// skips this step. A non-integer such as "abc" throws NumberFormatException, which is
			// caught and printed, and the field keeps its default line limit.
			if (!TextUtils.isEmpty(questionData.getMax())) {
				try {
					int number = Integer.parseInt(questionData.getMax());
					editText.setMaxLines(number);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		// The watcher fires on every change, including setText calls made after it is attached. It
		// stores the whole current text, not just the changed part.
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Finds the questionnaire whose id equals the cell's id by a linear scan of the
				// cqDatas list on the static instance of the screen for this sourcetype. Values 0,
				// 1, 2 and 3 map to four activities, and any other value finds nothing. That
				// activity's instance field must be set when typing happens.
				CqData cqData = null;
   				if (sourcetype==0) {
   					for (CqData cq : LongTaskActivity.instance.cqDatas) {
   						if (cq.getId().equals(cvd.getId())) {
   							cqData = cq;
   							break;
   						}
   					}
   				}else if (sourcetype==1) {
   					//转派界面集合
   					for (CqData cq : ApplyFlowActivity.instance.cqDatas) {
   						if (cq.getId().equals(cvd.getId())) {
   							cqData = cq;
   							break;
   						}
   					}
   				}else if (sourcetype==2) {		//申请单界面
   					for (CqData cq : ApplyDetailActivity.instance.cqDatas) {
   						if (cq.getId().equals(cvd.getId())) {
   							cqData = cq;
   							break;
   						}
   					}
   				}else if (sourcetype==3) {		//任务界面
   					for (CqData cq : ShowTaskDetailActivity.instance.cqDatas) {
   						if (cq.getId().equals(cvd.getId())) {
   							cqData = cq;
   							break;
   						}
   					}
   				}
  				// If no match was found, the text is not saved. Otherwise the result tree is
  				// walked by block position and then cell position, and the full text replaces the
  				// stored input content. For example, block 2 and cell 0 update the first entry of
  				// the third block.
  				if (cqData!=null) {
		  		   ResultBlockData rbd = cqData.getResultCqData().getBlock().get(cvd.getBlockPosition());
		  		   ResultCellData resultCellData = rbd.getEntry().get(cvd.getCellPosition());
		  		   resultCellData.setTextInputContent(s.toString());
  				}
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		linear.addView(editText);
		return editText;
    }

    //对应ScannerView
    public static View DrawScanner(Context context, LinearLayout linear,float weight,
    								EntryData questionData,boolean isEnable,
    		   LinkedHashMap<String, CqViewData> cqViewDatas,
    		   final CellPositionData cvd,final int sourcetype, String isNoBorder,OnClickListener onClickListener,int scanId){
    	//现定义一个layout,把editText和Scanner放入
    	final LinearLayout linearLayout= new LinearLayout(context);
    	// Scanner cell: a horizontal container holds the text field and, when editable, a scan
    	// icon to its right. The container carries the cell position as its tag, so code that
    	// starts from the container can find the cell.
    	linearLayout.setEnabled(isEnable);
    	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setTag(cvd);

    	// The container takes the weighted share of the row. The EditText inside also gets a
    	// weight, so it fills whatever space the icon leaves.
    	LayoutParams linearParam = new LayoutParams(0, LayoutParams.MATCH_PARENT, weight);
    	final EditText editText = new EditText(context);
    	editText.setPadding(10, 20, 10, 20);
		if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
   				 && !questionData.getTextAlign().equals("0")) {
					if (questionData.getTextAlign().equals("1")) {
						editText.setGravity(Gravity.CENTER);
					}else {
						editText.setGravity(Gravity.RIGHT);
					}
				}
   		 //是否加粗
   		if (null!=questionData.getIsBolder() && !questionData.getIsBolder().equals("")
   				&& !questionData.getIsBolder().equals("0")) {
   			//加粗
   			editText.getPaint().setFakeBoldText(true);
    	}
   		//是否下划线
    	if (null!=questionData.getIsUnderline() && !questionData.getIsUnderline().equals("")
    			&& !questionData.getIsUnderline().equals("0")) {
	  		//加下划线
    		editText.getPaint().setUnderlineText(true);
    	}
    	//字体大小
    	if (null!=questionData.getFontWeight() && !questionData.getFontWeight().equals("")
    			&& !questionData.getFontWeight().equals("0")) {
    		if (questionData.getFontWeight().equals("1")) {
    			editText.setTextSize(14);
    		}else {
    			editText.setTextSize(18);
    		}
    	}else {
    		editText.setTextSize(16);
    	}
    	if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
    			&& !questionData.getColorType().equals("0")) {
    		//设置文字颜色,字体颜色,边框颜色
    		if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
    			DisplayUtil.dip2px(context, 0.7f);
    		}
    		if (questionData.getColorType().equals("1")) {
    			editText.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
    			// Unlike DrawEditText, the palette background goes on the container, so the icon
    			// and the field share one background color.
    			linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
    		}else if (questionData.getColorType().equals("2")) {
    			editText.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
    			linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
    		}else if (questionData.getColorType().equals("3")) {
    			editText.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
    			linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
    		}
    	}else {
    		editText.setTextColor(context.getResources().getColor(R.color.black_press));
    	}
    	linearLayout.setLayoutParams(linearParam);
    	// The field's own background is cleared here in every case, after the color step, so the
    	// container background shows through in both colored and uncolored cells.
    	editText.setBackgroundDrawable(null);
    	//如果是压力单元
  		if (null!=questionData.getIsStress() && questionData.getIsStress().equals("1")) {
  			editText.setTextColor(context.getResources().getColor(R.color.red));
		}
    	//显示编辑提示
    	if (null!=isNoBorder && !isNoBorder.equals("0") && !isNoBorder.equals("")) {
    		SpannableString ss = new SpannableString(context.getResources().getString(R.string.input_texthint));
    		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16,true);
			ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.setHint(new SpannedString(ss));
		}
    	// The field wraps its height, and the container's CENTER_VERTICAL gravity centers it and
    	// the icon within the cell's height.
    	LayoutParams para = new LayoutParams(0,LayoutParams.WRAP_CONTENT, weight);
		editText.setLayoutParams(para);
		editText.setEnabled(isEnable);
 		if (questionData.getInputType().equals("number")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(questionData.getInputType().equals("decimal")){
			//浮点型还需要设置一个只能输入数字和小数点的监听
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
		}else {
			if (!TextUtils.isEmpty(questionData.getMax())) {
				try {
					int number = Integer.parseInt(questionData.getMax());
					editText.setMaxLines(number);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// Same write-back as DrawEditText, but only sourcetype 0 and 1 are looked up. For 2, 3 or
		// any other value, cqData stays null and typed text is not stored.
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				CqData cqData = null;
   				if (sourcetype==0) {
   					for (CqData cq : LongTaskActivity.instance.cqDatas) {
   						if (cq.getId().equals(cvd.getId())) {
   							cqData = cq;
   							break;
   						}
   					}
   				}else if (sourcetype==1) {
   					//转派界面集合
   					for (CqData cq : ApplyFlowActivity.instance.cqDatas) {
   						if (cq.getId().equals(cvd.getId())) {
   							cqData = cq;
   							break;
   						}
   					}
   				}
  				if (cqData!=null) {
		  		   ResultBlockData rbd = cqData.getResultCqData().getBlock().get(cvd.getBlockPosition());
		  		   ResultCellData resultCellData = rbd.getEntry().get(cvd.getCellPosition());
		  		   resultCellData.setTextInputContent(s.toString());
  				}
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		linearLayout.addView(editText);

    	//editText右面放ImageView
    	ImageView imageScanner = new ImageView(context);
    	imageScanner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The id and tag let one shared click listener tell scan icons apart and recover which
		// cell position a click belongs to.
		imageScanner.setId(scanId);
		imageScanner.setTag(cvd);
		imageScanner.setImageResource(R.drawable.scanner);
    	imageScanner.setPadding(10, 10, 15, 10);
		// The icon is added and wired only when editable, so a disabled cell shows just the text
		// field and offers nothing to tap.
		if(isEnable) {
			imageScanner.setOnClickListener(onClickListener);
			linearLayout.addView(imageScanner);
		}
		linear.addView(linearLayout);
		// Returns the EditText rather than the container. Text set on it later still passes
		// through the watcher above and into the result data.
		return (View)editText;
    }
	   /**
    	* 增加单选按钮
    	* 文本单选框
    	* @param context
    	* @param linear
    	* @param weight
    	* @param onClickListener
    	* @param cellPositionData
    	* @param radioinum
    	* @param questionData
    	* @param isEnable
    	* @param isNoBorder
    	*/
    public static CellViewData drawRadioButton(Context context,LinearLayout linear,float weight,
    		OnClickListener onClickListener,CellPositionData cellPositionData,int radioinum,
    		EntryData questionData,boolean isEnable,String isNoBorder){
		//把选项放一个LinearLayout里面
    	LinearLayout linearLayout = new LinearLayout(context);
    	// Radio option cell: the row container, not the icon, is the clickable unit. Its id is the
    	// caller-supplied index and its tag is the cell position, and the shared listener can read
    	// both.
    	linearLayout.setId(radioinum);
		linearLayout.setEnabled(isEnable);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
				&& !questionData.getTextAlign().equals("0")) {
				  // Here alignment moves the icon and the label together inside the row.
				  if (questionData.getTextAlign().equals("1")) {
					  linearLayout.setGravity(Gravity.CENTER);
				  }else {
					  linearLayout.setGravity(Gravity.RIGHT);
				  }
		}
		LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
		if (isEnable) {
			// The click listener is attached only when enabled, so a disabled option row does not
			// react to taps.
			linearLayout.setOnClickListener(onClickListener);
		}
		linearLayout.setTag(cellPositionData);
		linearLayout.setPadding(10, 20, 10, 20);
		ImageView imageView = new ImageView(context);
		// The icon starts unchecked and nothing here changes it. The returned CellViewData holds
		// this same ImageView, so the state can be redrawn later.
		imageView.setImageResource(R.drawable.sample_un_check);
		imageView.setPadding(0, 0, 5, 0);
		TextView textView = new TextView(context);
		textView.setText(questionData.getRadioContent());

		//是否加粗
		if (null!=questionData.getIsBolder() && !questionData.getIsBolder().equals("")
				&& !questionData.getIsBolder().equals("0")) {
			//加粗
			textView.getPaint().setFakeBoldText(true);
		}

		if (null!=questionData.getIsUnderline() && !questionData.getIsUnderline().equals("")
				&& !questionData.getIsUnderline().equals("0")) {
			//加下划线
			textView.getPaint().setUnderlineText(true);
		}
		//字体大小
		if (null!=questionData.getFontWeight() && !questionData.getFontWeight().equals("")
				&& !questionData.getFontWeight().equals("0")) {
			if (questionData.getFontWeight().equals("1")) {
				textView.setTextSize(14);
			}else {
				textView.setTextSize(18);
			}
		}else {
			textView.setTextSize(16);
		}
		if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
				&& !questionData.getColorType().equals("0")) {
			//设置文字颜色,字体颜色,边框颜色
			if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
				DisplayUtil.dip2px(context, 0.7f);
			}
			if (questionData.getColorType().equals("1")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (questionData.getColorType().equals("2")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (questionData.getColorType().equals("3")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}

		}else {
			textView.setTextColor(context.getResources().getColor(R.color.black_press));
		}
		if (null!=questionData.getIsStress() && questionData.getIsStress().equals("1")) {
			textView.setTextColor(context.getResources().getColor(R.color.red));
		}
		linearLayout.addView(imageView);
		linearLayout.addView(textView);
		linearLayout.setLayoutParams(para);
		linear.addView(linearLayout);
		// Bundles the container, the entry, its askMust value, an empty string, the literal "2"
		// and the icon. The caller can then reach both the clickable row and the icon from one
		// object.
		CellViewData cqViewData = new CellViewData(linearLayout, questionData, questionData.getAskMust(), "", "2", imageView);
		return cqViewData;
    }

    /**
     * 绘制多选框
     * @param context
     * @param linear
     * @param weight
     * @param questionData
     * @param isEnable
     * @param onclickListener
     * @param cellPositionData
     * @param radiocheckBoxnum
     * @param isNoBorder
     * @return
     */
    public static View drawCheckBox(Context context,LinearLayout linear,float weight,
    		EntryData questionData,boolean isEnable ,OnClickListener onclickListener,CellPositionData cellPositionData,
    		int radiocheckBoxnum,String isNoBorder){
    	//把CheckBox放一个LinearLayout里面
    	LinearLayout linearLayout = new LinearLayout(context);
		// Checkbox cell: the CheckBox sits in a padded container that carries alignment and
		// background color, while the box itself holds the id, tag and listener.
		linearLayout.setPadding(10, 20, 10, 20);
    	LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
    if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
					 && !questionData.getTextAlign().equals("0")) {
				  if (questionData.getTextAlign().equals("1")) {
					  linearLayout.setGravity(Gravity.CENTER);
				  }else {
					  linearLayout.setGravity(Gravity.RIGHT);
				  }
		}
		CheckBox checkBox = new CheckBox(context);
		checkBox.setEnabled(isEnable);
		checkBox.setText(questionData.getCheckContent());
		checkBox.setId(radiocheckBoxnum);
		// The listener is attached even when disabled, but a disabled CheckBox does not react to
		// taps, so no user click arrives.
		checkBox.setOnClickListener(onclickListener);
		checkBox.setTag(cellPositionData);
		// Replaces the platform check mark with the app's own drawable.
		checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_gray));

		//是否加粗
		if (null!=questionData.getIsBolder() && !questionData.getIsBolder().equals("")
				&& !questionData.getIsBolder().equals("0")) {
			//加粗
			checkBox.getPaint().setFakeBoldText(true);
		}

		if (null!=questionData.getIsUnderline() && !questionData.getIsUnderline().equals("")
				&& !questionData.getIsUnderline().equals("0")) {
			//加下划线
			checkBox.getPaint().setUnderlineText(true);
		}
		//字体大小
		if (null!=questionData.getFontWeight() && !questionData.getFontWeight().equals("")
				&& !questionData.getFontWeight().equals("0")) {
			if (questionData.getFontWeight().equals("1")) {
				checkBox.setTextSize(14);
			}else {
				checkBox.setTextSize(18);
			}
		}else {
			checkBox.setTextSize(16);
		}

		if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
				&& !questionData.getColorType().equals("0")) {
			//设置文字颜色,字体颜色,边框颜色
			if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
				DisplayUtil.dip2px(context, 0.7f);
			}
			if (questionData.getColorType().equals("1")) {
				checkBox.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (questionData.getColorType().equals("2")) {
				checkBox.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (questionData.getColorType().equals("3")) {
				checkBox.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}

		}else {
			checkBox.setTextColor(context.getResources().getColor(R.color.black_press));
		}

		if (null!=questionData.getIsStress() && questionData.getIsStress().equals("1")) {
			checkBox.setTextColor(context.getResources().getColor(R.color.red));
		}
		// The container takes the weighted width share and wraps its height to the CheckBox.
		linearLayout.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT, weight));
		linearLayout.addView(checkBox);
		linear.addView(linearLayout);
		return checkBox;
    }

    /**
     * 给答案进行排序的多选框
     * @param context
     * @param linear
     * @param weight
     * @param cellPositionData
     * @param isEnable
     * @param onCheckedChangeListener
     * @param questionData
     * @param isNoBorder
     * @return
     */
    public static View drawCheckBoxSort(Context context,LinearLayout linear,float weight,
    		CellPositionData cellPositionData,boolean isEnable,OnCheckedChangeListener onCheckedChangeListener,
    		EntryData questionData,String isNoBorder){
    	//RadioButton
    	LinearLayout linearLayout = new LinearLayout(context);
		// Radio button cell used for ordering answers. Only alignment and background are styled;
		// there is no text, so the bold, underline, size and stress flags do not apply.
		LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
    	if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
								 && !questionData.getTextAlign().equals("0")) {
			  if (questionData.getTextAlign().equals("1")) {
				  linearLayout.setGravity(Gravity.CENTER);
			  }else {
				  linearLayout.setGravity(Gravity.RIGHT);
			  }
		}
    	if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
				&& !questionData.getColorType().equals("0")) {
				//设置文字颜色,字体颜色,边框颜色
				if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
					DisplayUtil.dip2px(context, 0.7f);
				}
				if (questionData.getColorType().equals("1")) {
			  		 linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
				}else if (questionData.getColorType().equals("2")) {
					linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
				}else if (questionData.getColorType().equals("3")) {
					linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
				}
		}
    	RadioButton button = new RadioButton(context);
		button.setEnabled(isEnable);
		button.setTag(cellPositionData);
		linearLayout.addView(button);
		// Reports checked-state changes rather than clicks, and the listener receives the button
		// whose tag is the cell position. Calls to setChecked from code also reach this listener.
		button.setOnCheckedChangeListener(onCheckedChangeListener);
		linearLayout.setLayoutParams(para);
		linear.addView(linearLayout);
		return button;
    }
    /**
     * 绘制图片
     * @param context
     * @param linear
     * @param weight
     * @param imageName
     * @param sourcetype
     * @param questionData
     * @param isNoBorder
     * @return
     */
    public static View drawImageView(final int width,final String qcId,final Context context,LinearLayout linear,
    		float weight,String imageName,final int sourcetype,String taskId,EntryData questionData,
    		String isNoBorder){
		// Image cell: the ImageView is added to a weighted container before any image is known, so
		// the cell keeps its place in the row even when no file loads.
		final ImageView imageview  = new ImageView(context);
		LinearLayout linearLayOut = new LinearLayout(context);
		LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
		if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
				&& !questionData.getTextAlign().equals("0")) {
				if (questionData.getTextAlign().equals("1")) {
					linearLayOut.setGravity(Gravity.CENTER);
				}else {
					linearLayOut.setGravity(Gravity.RIGHT);
				}
		}
		if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
				&& !questionData.getColorType().equals("0")) {
			//设置文字颜色,字体颜色,边框颜色
			if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
				DisplayUtil.dip2px(context, 0.7f);
			}
			if (questionData.getColorType().equals("1")) {
		  		 linearLayOut.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (questionData.getColorType().equals("2")) {
				linearLayOut.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (questionData.getColorType().equals("3")) {
				linearLayOut.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}
		}
		
		linearLayOut.setLayoutParams(para);
		linearLayOut.addView(imageview);
		// The path depends on sourcetype: 0 uses the task source path, 1 and 2 use the flow source
		// path, and any other value leaves the path empty so no image is shown. A missing file
		// also leaves the view blank.
		if (!TextUtils.isEmpty(imageName)) {
			String path = "";
			if (sourcetype==0) {
				path = CommonUtils.getTaskQCSrcPath(context, taskId, qcId, imageName);
			}else if (sourcetype==1) {
				path = CommonUtils.getFlowQCSrcPath(context, taskId, qcId, imageName);
			}else if (sourcetype==2) {
				path = CommonUtils.getFlowQCSrcPath(context, taskId, qcId, imageName);
			}
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				final String src=path;
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				// Scales the height to keep the aspect ratio at the given width. Width is cast to
				// float before dividing, which avoids integer division. For example, width 500 and
				// a 1000×800 bitmap give 500/1000×800 = 400 px, where integer math would give 0.
				float h = (float) width/bitmap.getWidth()*bitmap.getHeight();
				imageview.setImageBitmap(bitmap);
				imageview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int)h));
				imageview.setPadding(10, 10, 10, 10);
				// Tapping opens ZoomImageActivity with the file path as the "path" extra. The path
				// is copied into the final local src because the anonymous listener cannot capture
				// the reassigned path variable.
				imageview.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(context,ZoomImageActivity.class);
						intent.putExtra("path", src);
						context.startActivity(intent);
					}
				});
			}
		}
		linear.addView(linearLayOut);
		return imageview;
    }
    /**
     * 绘制下拉框
     * @param context
     * @param linear
     * @param weight
     * @param questionData
     * @param isEnable
     * @param cellPositionData
     * @param onItemSelectedListener
     * @return
     */
    public static View drawSpinner(Context context,LinearLayout linear,float weight,
    		EntryData questionData,boolean isEnable,CellPositionData cellPositionData,
    		OnItemSelectedListener onItemSelectedListener,String isNoBorder){
        //先把选项名展示出来
    	LinearLayout linearLayout = new LinearLayout(context);
    	// Dropdown cell: a label with the option name followed by a Spinner, both in a weighted
    	// horizontal container. Alignment and colors go to the container and the label.
    	LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
    	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    	if (null!=questionData.getTextAlign() && !questionData.getTextAlign().equals("")
				&& !questionData.getTextAlign().equals("0")) {
				if (questionData.getTextAlign().equals("1")) {
					linearLayout.setGravity(Gravity.CENTER);
				}else {
					linearLayout.setGravity(Gravity.RIGHT);
				}
		}
		TextView textView = new TextView(context);
		textView.setEnabled(isEnable);
		//是否加粗
		if (null!=questionData.getIsBolder() && !questionData.getIsBolder().equals("")
				&& !questionData.getIsBolder().equals("0")) {
			//加粗
			textView.getPaint().setFakeBoldText(true);
		}
		if (null!=questionData.getIsUnderline() && !questionData.getIsUnderline().equals("")
				&& !questionData.getIsUnderline().equals("0")) {
			//加下划线
			textView.getPaint().setUnderlineText(true);
		}
		// The label's size is also kept in size_tv and passed to the adapter so the dropdown items
		// match it: "1" gives 14, other set values give 18, and off gives 16.
		int size_tv=16;
		//字体大小
		if (null!=questionData.getFontWeight() && !questionData.getFontWeight().equals("")
				&& !questionData.getFontWeight().equals("0")) {
			if (questionData.getFontWeight().equals("1")) {
				textView.setTextSize(14); size_tv=14;
			}else {
				textView.setTextSize(18); size_tv=18;
			}
		}else {
			textView.setTextSize(16);
		}
		if (null!=questionData.getColorType() && !questionData.getColorType().equals("")
				&& !questionData.getColorType().equals("0")) {
				//设置文字颜色,字体颜色,边框颜色
			if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
				DisplayUtil.dip2px(context, 0.7f);
			}
			if (questionData.getColorType().equals("1")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
		  		 linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (questionData.getColorType().equals("2")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (questionData.getColorType().equals("3")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
				linearLayout.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}
		}else {
			textView.setTextColor(context.getResources().getColor(R.color.black_press));
		}
		if (null!=questionData.getIsStress() && questionData.getIsStress().equals("1")) {
  			textView.setTextColor(context.getResources().getColor(R.color.red));
		}
	
		// A null or empty option name leaves the label blank, but the label is still added, so the
		// spinner's position in the row does not shift.
		if (TextUtils.isEmpty(questionData.getOptionName())) {
			textView.setText("");
		}else {
			textView.setText(questionData.getOptionName());
		}
		linearLayout.addView(textView);
		List<String> datas=new ArrayList<String>();
		// A null option list becomes an empty one, so the spinner shows no items instead of
		// failing on the copy below.
		if (questionData.getOption()==null){
			datas=new ArrayList<String>();
		}else {
			datas=questionData.getOption();
		}
		//String数据源
		List<String> data_list =new ArrayList<String>();
		// data_list is a separate copy, so trimming it never changes the entry's own option list.
		data_list.addAll(datas);
		// optionNum limits how many leading options are shown. With 5 options, "3" keeps the first
		// three, while "5" or "8" keep all five because num is not below size. A non-integer is
		// caught and printed, and the full list is kept. A negative value passes num<size and
		// clears the list without adding anything.
		if (!TextUtils.isEmpty(questionData.getOptionNum())) {
			try {
				int num=Integer.valueOf(questionData.getOptionNum());
				int size=datas.size();
				if (num<size) {
					data_list.clear();
					for (int i = 0; i < num; i++) {
						data_list.add(datas.get(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final Spinner spinner = new Spinner(context);
		// The Spinner also gets the weight, so it shares the container width with the label.
		LayoutParams parasp = new LayoutParams(0,LayoutParams.WRAP_CONTENT, weight);
		spinner.setLayoutParams(parasp);
		//适配器
		MyArrayAdapter arr_adapter= new MyArrayAdapter(context, data_list,size_tv);
		spinner.setAdapter(arr_adapter);
		spinner.setEnabled(isEnable);
		// The listener is set after the adapter. Once laid out with a non-empty list, the Spinner
		// reports its initial selection of item 0 as well as later user choices.
		spinner.setOnItemSelectedListener(onItemSelectedListener);
		// The tag is the cell position, so the shared selection listener can tell which cell
		// changed.
		spinner.setTag(cellPositionData);
	    linearLayout.setLayoutParams(para);
		linearLayout.addView(spinner);
		linear.addView(linearLayout);
		return spinner;
    }
    /**
     * 绘制下拉框
     * @param context
     * @param linearLayout
     * @param isEnabled
     * @param options
     * @param tag
     * @param onItemSelectedListener
     * @param tvSize
     * @return
     */
    public static View drawSpinner(Context context,LinearLayout linearLayout,
    		boolean isEnabled,List<String> options,String tag,OnItemSelectedListener onItemSelectedListener,
    		final int tvSize){
    	// Standalone dropdown outside the cell grid: full width, the given options and item text
    	// size, and a plain string tag instead of a cell position.
    	Spinner spinnerTime = new Spinner(context);
    	spinnerTime.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		 MyArrayAdapter arrayAdapterTime = new MyArrayAdapter(context, options,tvSize);
		 spinnerTime.setAdapter(arrayAdapterTime);
		 spinnerTime.setEnabled(isEnabled);
		 spinnerTime.setOnItemSelectedListener(onItemSelectedListener);
		 spinnerTime.setTag(tag);
		 linearLayout.addView(spinnerTime);
		return spinnerTime;
    }
    
    /**
     * 显示时间
     * @param context
     * @param linear
     * @param text
     * @param weight
     * @param cellPositionData
     * @param dateId
     * @param isEnable
     * @param entry
     * @param isNoBorder
     * @return
     */
     public static View drawDateView(Context context, LinearLayout linear,String text,float weight, 
    		 OnClickListener onClickListener, final CellPositionData cellPositionData,
  		   int dateId,boolean isEnable,EntryData entry,String isNoBorder){
    	 // Date cell: styled like drawTextView, but tagged with the cell position and the caller's
    	 // id so that a shared click listener can identify it.
    	 TextView textView = new TextView(context);
   		 LayoutParams para = new LayoutParams(0,LayoutParams.MATCH_PARENT, weight);
   		if (null!=entry.getTextAlign() && !entry.getTextAlign().equals("")
 				 && !entry.getTextAlign().equals("0")) {
				if (entry.getTextAlign().equals("1")) {
					textView.setGravity(Gravity.CENTER);
				}else {
					textView.setGravity(Gravity.RIGHT);
				}
		}
   		//是否加粗
  		if (null!=entry.getIsBolder() && !entry.getIsBolder().equals("")
  				&& !entry.getIsBolder().equals("0")) {
  			//加粗
  			textView.getPaint().setFakeBoldText(true);
		}
  		//是否下划线
	  	if (null!=entry.getIsUnderline() && !entry.getIsUnderline().equals("")
	  			&& !entry.getIsUnderline().equals("0")) {
	  		//加下划线
			textView.getPaint().setUnderlineText(true);
		}
	  	//字体大小
	  	if (null!=entry.getFontWeight() && !entry.getFontWeight().equals("")
	  			&& !entry.getFontWeight().equals("0")) {
	  		if (entry.getFontWeight().equals("1")) {
	  			textView.setTextSize(14);
			}else {
				textView.setTextSize(18);
			}
	  		
		}else {
			textView.setTextSize(16);
		}
   		if (null!=entry.getColorType() && !entry.getColorType().equals("")
				&& !entry.getColorType().equals("0")) {
			//设置文字颜色,字体颜色,边框颜色
   			if (null==isNoBorder || isNoBorder.equals("0") || isNoBorder.equals("")) {
   				DisplayUtil.dip2px(context, 0.7f);
			}
			if (entry.getColorType().equals("1")) {
		  		 textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_1));
		  		 textView.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_1));
			}else if (entry.getColorType().equals("2")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_2));
				textView.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_2));
			}else if (entry.getColorType().equals("3")) {
				textView.setTextColor(context.getResources().getColor(R.color.celltextcolor_3));
				textView.setBackgroundColor(context.getResources().getColor(R.color.cellbgcolor_3));
			}
		}else {
			textView.setTextColor(context.getResources().getColor(R.color.black_press));
		}
		 //如果是压力单元
  		if (null!=entry.getIsStress() && entry.getIsStress().equals("1")) {
  			textView.setTextColor(context.getResources().getColor(R.color.red));
		}
		textView.setText(text);
  		textView.setPadding(10, 20, 10, 20); 
  		textView.setLayoutParams(para);
  		textView.setEnabled(isEnable);
  		// The listener is attached only when enabled, so a disabled date cell ignores taps while
  		// still showing its text.
  		if (isEnable) {
  			textView.setOnClickListener(onClickListener);
		}
  		
  		textView.setTag(cellPositionData);
  		textView.setId(dateId);
  		linear.addView(textView);
  		return textView;
}
}
