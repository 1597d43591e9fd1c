/*
 * Draws, checks and reads back grid-shaped questionnaire blocks. createBlock turns one BlockData
 * template into Android views and a matching BlockViewData, and createCq and createMinBlock build
 * the same cell lists without views so a stored ResultCqData can be compared. The static listeners
 * handle taps on the drawn cells and write each change into both the view model and the result
 * entry at the same block and cell index. They read static state that createBlock sets, so
 * createBlock must run before any drawn cell is touched. Assignment evaluates "name=value"
 * statements into the OperData map, which also sizes variable rows, columns and block repeats.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.exception.NotFindVarException;
import nortavio.ExeApp.exception.NoteException;
import nortavio.ExeApp.qc.data.BlockData;
import nortavio.ExeApp.qc.data.BlockViewData;
import nortavio.ExeApp.qc.data.CellPositionData;
import nortavio.ExeApp.qc.data.CellViewData;
import nortavio.ExeApp.qc.data.CqData;
import nortavio.ExeApp.qc.data.CqViewData;
import nortavio.ExeApp.qc.data.EntryData;
import nortavio.ExeApp.qc.data.ResultBlockData;
import nortavio.ExeApp.qc.data.ResultCellData;
import nortavio.ExeApp.qc.data.ResultCqData;
import nortavio.ExeApp.survey1.ApplyDetailActivity;
import nortavio.ExeApp.survey1.ApplyFlowActivity;
import nortavio.ExeApp.survey1.LongTaskActivity;
import nortavio.ExeApp.survey1.R;
import nortavio.ExeApp.view.DatePop;

/**
 * Description：判断规则
 */
public class JudgeRules {
    /**
     * Log tag used by every LogUtils call in this class.
     */
    public static final String TAG = "JudgeRules";

    /**
     * Chooses which activity the listeners use: 0 is LongTaskActivity, 1 is ApplyFlowActivity and
     * 2 is ApplyDetailActivity, both for finding the stored answer in that activity's cqDatas and
     * for hosting pickers and the scanner. Every createBlock call overwrites it, so all blocks on
     * screen share the value from the most recent call.
     */
    private static int sourcetype = 0;

    /**
     * View ids that onClickListener switches on. A drawn radio, date, time, reset, check or scan
     * view must carry one of these exact ids (0 to 5) for its tap to reach the matching handler.
     */
    private final static int radioId = 0;
    private final static int dateId = 1;
    private final static int timeId = 2;
    private final static int clearId = 3;
    private final static int checkId = 4;
    private final static int scanId = 5;

    /**
     * Set by createBlock to the questionnaire being drawn. judgeAskMust and isAnswerChange use
     * their own parameter of the same name instead of this field.
     */
    static CqViewData cqViewData;// 问卷
    /**
     * Maps a questionnaire id to its view model. Every listener resolves a tapped cell through
     * this map: it takes the id from the view's CellPositionData tag, then indexes into the block
     * and cell lists with the tag's positions.
     */
    static LinkedHashMap<String, CqViewData> cqViewDatas;// 全局问卷字典
    /**
     * Anchor view passed to datePop.showPop when a date or time cell is tapped.
     */
    static TextView taskTitleTextView;

    // 按钮单击事件
    static View.OnClickListener onClickListener = new View.OnClickListener() {
        // Dispatches every click from drawn cells and from the reset button by view id alone. An
        // id that matches none of the six constants is ignored without any message.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case radioId:
                    clickRadio(v); // 单选
                    break;
                case dateId:
                    clickDate(v);// 日期
                    break;
                case timeId:
                    clickTime(v);// 时间
                    break;
                case clearId:
                    clearSort(v); // 重置排序
                    break;
                case checkId:
                    clickCheck(v); // 复选框选择事件
                    break;
                case scanId:
                    clickScan(v); // 扫码事件
                    break;
            }
        }
    };

    // 下拉菜单选择事件
    static AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The spinner itself (parent) carries the CellPositionData tag, so it is passed
            // instead of the row view that was chosen.
            spinnerSelect(parent);
        }

        // An empty selection is not handled, so the stored optionSelected keeps its last value.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Gives checkBoxSort cells their selection order. Those cells are RadioButtons, as the cast in
     * clearSort shows. Only the change to checked does anything here, so the unchecking that
     * clearSort performs never renumbers a cell.
     */
    static CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                CellPositionData cellPositionData = (CellPositionData) buttonView
                        .getTag();
                CqViewData cqData = cqViewDatas.get(cellPositionData.getId());
                BlockViewData blockData = cqData.getBlock().get(
                        cellPositionData.getBlockPosition());
                CellViewData cellViewData = blockData.getCellViewData().get(
                        cellPositionData.getCellPosition());
                // A cell that already holds an order keeps it, so checking it again does not move
                // it to the end of the order.
                if (!TextUtils.isEmpty(cellViewData.getCheckSortSelected())) {
                    return;
                }
                // Scans the sort cells in the same block for the highest order already given;
                // blank or non-numeric orders are skipped. Example: orders "1" and "3" plus one
                // blank cell give sort 3, so the new cell gets "4". A block with no orders yet
                // gives "1".
                int sort = 0;
                for (CellViewData celldata : blockData.getCellViewData()) {
                    if (celldata.getCellAttr().equals("checkBoxSort")) {
                        String sortSed = celldata.getCheckSortSelected();

                        if (!TextUtils.isEmpty(sortSed)) {
                            try {
                                int number = Integer.valueOf(sortSed);
                                if (number > sort) {
                                    sort = number;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                cellViewData.setCheckSortSelected((sort + 1) + "");
                LogUtils.logD(TAG,
                        "排序题位置:" + cellPositionData.getCellPosition()
                                + ",选中顺序:"
                                + cellViewData.getCheckSortSelected());
                // Copies the new order into the stored answer. The CqData with this id is looked
                // up in the activity chosen by sourcetype, and its result entry is addressed with
                // the same block and cell indexes as the view model, so the two lists must share
                // one ordering.
                CqData cData = null;
                if (sourcetype == 0) {
                    for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                        if (cqData2.getId().equals(cellPositionData.getId())) {
                            cData = cqData2;
                            break;
                        }
                    }
                } else if (sourcetype == 1) {
                    for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                        if (cqData2.getId().equals(cellPositionData.getId())) {
                            cData = cqData2;
                            break;
                        }
                    }
                } else if (sourcetype == 2) {
                    for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                        if (cqData2.getId().equals(cellPositionData.getId())) {
                            cData = cqData2;
                            break;
                        }
                    }
                }
                // If no CqData has this id, only the view model gets the order.
                if (cData != null) {
                    ResultBlockData resultBlockData = cData.getResultCqData()
                            .getBlock().get(
                                    cellPositionData.getBlockPosition());
                    ResultCellData resultCellData = resultBlockData.getEntry()
                            .get(cellPositionData.getCellPosition());
                    resultCellData.setCheckSortSelected(cellViewData
                            .getCheckSortSelected());
                }
            }
        }
    };

    /**
     * Logs each phase of a text edit and changes no questionnaire or result state.
     */
    static TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            LogUtils.logD(TAG, "onTextChanged, s:" + s + ",start:" + start
                    + ",before:" + before + ",count:" + count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            LogUtils.logD(TAG, "beforeTextChanged, s:" + s + ",start:" + start
                    + ",before:" + count + ",count:" + after);
        }

        @Override
        public void afterTextChanged(Editable edit) {
            LogUtils.logD(TAG, "afterTextChanged, edit:" + edit);
        }
    };

    /**
     * One picker shared by all date and time cells. clickDate and clickTime install their own
     * callback just before showing it, so the callback that runs is whichever was set last.
     */
    static DatePop datePop = new DatePop();


    // 日期单击事件
    static DatePop.OnTimeClickListener onDateClickListener = new DatePop.OnTimeClickListener() {

        // Called by datePop with the picked text and with the id and block and cell positions that
        // clickDate passed in, which are enough to find the cell again.
        @Override
        public void onTime(String Time, String id, int positionBlock,
                           int positionCell) {
            CqViewData cqData = cqViewDatas.get(id);
            BlockViewData blockData = cqData.getBlock().get(positionBlock);
            CellViewData cellViewData = blockData.getCellViewData().get(
                    positionCell);
            // The cell's view is a TextView, and judgeAskMust reads its text when checking a
            // required date.
            TextView textView = (TextView) cellViewData.getView();
            textView.setText(Time);
            // The picked text is also stored as textInputContent on the result entry.
            // isAnswerChange later compares that field with the TextView text.
            CqData cData = null;
            if (sourcetype == 0) {
                for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                    if (cqData2.getId().equals(id)) {
                        cData = cqData2;
                        break;
                    }
                }
            } else if (sourcetype == 1) {
                for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                    if (cqData2.getId().equals(id)) {
                        cData = cqData2;
                        break;
                    }
                }
            } else if (sourcetype == 2) {
                for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                    if (cqData2.getId().equals(id)) {
                        cData = cqData2;
                        break;
                    }
                }
            }
            if (cData != null) {
                ResultBlockData resultBlockData = cData.getResultCqData()
                        .getBlock().get(positionBlock);
                ResultCellData resultCellData = resultBlockData.getEntry().get(
                        positionCell);
                resultCellData.setTextInputContent(Time);
            }
        }

    };
    // 时间单击事件
    static DatePop.OnTimeClickListener onTimeClickListener = new DatePop.OnTimeClickListener() {

        // Does the same work as the date callback. Date and time answers both end up in
        // textInputContent and are told apart only by their cell attribute.
        @Override
        public void onTime(String Time, String id, int positionBlock,
                           int positionCell) {
            CqViewData cqData = cqViewDatas.get(id);
            BlockViewData blockData = cqData.getBlock().get(positionBlock);
            CellViewData cellViewData = blockData.getCellViewData().get(
                    positionCell);

            // Shows the picked time in the cell's TextView. judgeAskMust and isAnswerChange both
            // read this text.
            TextView textView = (TextView) cellViewData.getView();
            textView.setText(Time);
            CqData cData = null;
            if (sourcetype == 0) {
                for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                    if (cqData2.getId().equals(id)) {
                        cData = cqData2;
                        break;
                    }
                }
            } else if (sourcetype == 1) {
                for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                    if (cqData2.getId().equals(id)) {
                        cData = cqData2;
                        break;
                    }
                }
            } else if (sourcetype == 2) {
                for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                    if (cqData2.getId().equals(id)) {
                        cData = cqData2;
                        break;
                    }
                }
            }
            // Same lookup and write as the date case; the TextView is already updated even when no
            // CqData matches.
            if (cData != null) {
                ResultBlockData resultBlockData = cData.getResultCqData()
                        .getBlock().get(positionBlock);
                ResultCellData resultCellData = resultBlockData.getEntry().get(
                        positionCell);
                resultCellData.setTextInputContent(Time);
            }
        }

    };

    /**
     * 判断编程语句是否是goto语句
     *
     * @param result 语句
     * @return true:goto语句
     */
    public static boolean judgeGoto(String result) {
        boolean isGoto = false;
        // Looks for "goto" anywhere in the statement, even inside a longer word. Both "a=1;goto 3"
        // and "gotoX=2" return true.
        if (result.indexOf("goto") > -1) {
            isGoto = true;
        }
        return isGoto;
    }

    /**
     * 判读字符串是否数字
     *
     * @param str
     * @return true:数字
     */
    public static boolean isNumeric(String str) {
        // The whole string must consist of the digits 0 to 9. "12" passes, while "-1", "1.5" and a
        // variable name such as "n" fail. createBlock and createMinBlock use this to tell a fixed
        // row or column count from a variable name.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * 单选事件
     *
     * @param view
     */
    public static void clickRadio(View view) {
        // The tag gives the questionnaire id, block index and cell index. The block's choose value
        // decides which radios form one question: a row for "h", a column for "v", and otherwise
        // the whole block.
        CellPositionData cellPositionData = (CellPositionData) view.getTag();
        CqViewData cqData = cqViewDatas.get(cellPositionData.getId());

        BlockViewData blockData = cqData.getBlock().get(
                cellPositionData.getBlockPosition());
        String subjectId = cellPositionData.getId();
        // Finds the stored answer for the same questionnaire. Each radio change is written to both
        // the view model and the result entry at the same index.
        CqData cData = null;
        if (sourcetype == 0) {
            for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                if (cqData2.getId().equals(subjectId)) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 1) {
            for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                if (cqData2.getId().equals(subjectId)) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 2) {
            for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                if (cqData2.getId().equals(subjectId)) {
                    cData = cqData2;
                    break;
                }
            }
        }
        ResultBlockData resultBlockData;
        // Inside each group, every radio is first set to "2" with the unchecked image, then the
        // tapped one becomes "1". This leaves exactly one "1" per group, even when the tapped
        // radio was already selected.
        if (blockData.getChoose().equals("h")) { // 横向
            // Integer division gives the tapped cell's row. With 3 columns, cell 7 is in row 2, so
            // indexes 6, 7 and 8 are reset.
            int row = cellPositionData.getCellPosition() / blockData.getCol();
            for (int i = 0; i < blockData.getCol(); i++) {
                int index = row * blockData.getCol() + i;
                CellViewData cellViewData = blockData.getCellViewData().get(
                        index);
                // Cells in the row that are not radios, such as labels, keep their state.
                if (cellViewData.getCellAttr().trim().equals("radio")) {
                    ImageView imageView = (ImageView) cellViewData
                            .getRadioView();
                    imageView.setImageResource(R.drawable.sample_un_check);
                    cellViewData.setRadioSelected("2");
                    resultBlockData = cData.getResultCqData().getBlock()
                            .get(cellPositionData.getBlockPosition());
                    ResultCellData resultCellData = resultBlockData.getEntry()
                            .get(index);
                    resultCellData
                            .setRadioSelected(cellViewData.getRadioSelected());
                }
            }
            // 当前选中
            CellViewData cellViewData = blockData.getCellViewData().get(
                    cellPositionData.getCellPosition());
            // The tapped cell is set after the reset loop, so the loop cannot undo the new
            // selection.
            ImageView imageView = (ImageView) cellViewData.getRadioView();
            imageView.setImageResource(R.drawable.sample_check);
            cellViewData.setRadioSelected("1");
            resultBlockData = cData.getResultCqData().getBlock()
                    .get(cellPositionData.getBlockPosition());
            ResultCellData resultCellData = resultBlockData.getEntry().get(
                    cellPositionData.getCellPosition());
            resultCellData
                    .setRadioSelected(cellViewData.getRadioSelected());
        } else if (blockData.getChoose().equals("v")) {// 竖向
            // The remainder gives the tapped cell's column. With 3 columns, cell 7 gives c = 1, so
            // indexes 1, 4, 7 and onward, up to the block's row count, are reset.
            int c = cellPositionData.getCellPosition() % blockData.getCol();
            for (int i = 0; i < blockData.getRow(); i++) {
                int index = i * blockData.getCol() + c;
                CellViewData cellViewData = blockData.getCellViewData().get(
                        index);
                if (cellViewData.getCellAttr().equals("radio")) {
                    ImageView imageView = (ImageView) cellViewData
                            .getRadioView();
                    imageView.setImageResource(R.drawable.sample_un_check);
                    cellViewData.setRadioSelected("2");
                    resultBlockData = cData.getResultCqData().getBlock()
                            .get(cellPositionData.getBlockPosition());
                    ResultCellData resultCellData = resultBlockData.getEntry()
                            .get(index);
                    resultCellData
                            .setRadioSelected(cellViewData.getRadioSelected());
                }
            }
            // 当前选中
            CellViewData cellViewData = blockData.getCellViewData().get(
                    cellPositionData.getCellPosition());
            ImageView imageView = (ImageView) cellViewData.getRadioView();
            imageView.setImageResource(R.drawable.sample_check);
            cellViewData.setRadioSelected("1");
            resultBlockData = cData.getResultCqData().getBlock()
                    .get(cellPositionData.getBlockPosition());
            ResultCellData resultCellData = resultBlockData.getEntry().get(
                    cellPositionData.getCellPosition());
            resultCellData
                    .setRadioSelected(cellViewData.getRadioSelected());
        } else {
            // Any other choose value, including the "" that createBlock stores for fixed grids,
            // makes the whole block one question. Every radio in it is cleared before the tapped
            // one is set.
            LogUtils.logD(TAG,
                    "答题区单元格数量：" + blockData.getCellViewData().size());
            for (int i = 0; i < blockData.getCellViewData().size(); i++) {
                CellViewData cellViewData = blockData.getCellViewData().get(i);
                if (cellViewData.getCellAttr().equals("radio")) {
                    ImageView imageView = (ImageView) cellViewData
                            .getRadioView();
                    imageView.setImageResource(R.drawable.sample_un_check);
                    cellViewData.setRadioSelected("2");
                    resultBlockData = cData.getResultCqData().getBlock()
                            .get(cellPositionData.getBlockPosition());
                    ResultCellData resultCellData = resultBlockData.getEntry()
                            .get(i);
                    resultCellData
                            .setRadioSelected(cellViewData.getRadioSelected());
                }
            }
            // 当前选中
            CellViewData cellViewData = blockData.getCellViewData().get(
                    cellPositionData.getCellPosition());
            ImageView imageView = (ImageView) cellViewData.getRadioView();
            imageView.setImageResource(R.drawable.sample_check);
            cellViewData.setRadioSelected("1");
            resultBlockData = cData.getResultCqData().getBlock()
                    .get(cellPositionData.getBlockPosition());
            ResultCellData resultCellData = resultBlockData.getEntry().get(
                    cellPositionData.getCellPosition());
            resultCellData
                    .setRadioSelected(cellViewData.getRadioSelected());
        }
    }

    /**
     * 提问题问答验证
     *
     * @param cqViewData 显示时资源
     * @param context
     * @return true:问卷无异常
     */
    public static boolean judgeAskMust(CqViewData cqViewData, Context context) {
        // Checks the blocks in order and stops at the first failure. It then shows a toast naming
        // the questionnaire id and the 1-based block number and returns false. It returns true
        // only when every block passes.
        for (int k = 0; k < cqViewData.getBlock().size(); k++) {
            BlockViewData blockViewData = cqViewData.getBlock().get(k);
            // The first radio or check cell found decides the block's kind. A block that mixes
            // both kinds is validated only by whichever kind comes first.
            boolean isRadioPass = false; // 块中有单选题
            boolean isCheckBoxPass = false; // 块中有复选题
            for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                if (cellViewData.getCellAttr().equals("radio")) {
                    isRadioPass = true;
                    break;
                } else if (cellViewData.getCellAttr().equals("check")) {
                    isCheckBoxPass = true;
                    break;
                }
            }
            if (isRadioPass) {
                // For "h", each row that holds a radio needs one selected cell ("1") when
                // minQuestion is nonzero. Rows without radios (ish false) are skipped. Here
                // minQuestion only turns the rule on; its size is not used.
                if (blockViewData.getChoose().equals("h")) {// 横向
                    for (int i = 0; i < blockViewData.getRow(); i++) {
                        boolean isPass = false;
                        boolean ish = false;
                        for (int j = 0; j < blockViewData.getCol(); j++) {
                            int position = i * blockViewData.getCol() + j;
                            CellViewData cd = blockViewData.getCellViewData()
                                    .get(position);
                            if (cd.getCellAttr().equals("radio")) {
                                ish = true;
                                if (cd.getRadioSelected().equals("1")) {
                                    isPass = true;
                                    break;
                                }
                            }
                        }
                        if (ish
                                && blockViewData.getMinQuestion() != 0
                                && !isPass) {
                            String show = String.format(
                                    context.getString(R.string.radio_horizontal),
                                    cqViewData.getId(), k + 1);
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    }
                } else if (blockViewData.getChoose().equals("v")) { // 竖向
                    // Same rule for each column. The index i + j*col walks column i down the rows,
                    // so column 1 of a 3-column block visits 1, 4, 7 and onward.
                    for (int i = 0; i < blockViewData.getCol(); i++) {// 单列选中
                        boolean isPass = false;
                        boolean ish = false;
                        for (int j = 0; j < blockViewData.getRow(); j++) {
                            int position = i + j * blockViewData.getCol();
                            CellViewData cd = blockViewData.getCellViewData()
                                    .get(position);
                            if (cd.getCellAttr().equals("radio")) {
                                ish = true;
                                if (cd.getRadioSelected().equals("1")) {
                                    isPass = true;
                                    break;
                                }
                            }
                        }
                        if (ish
                                && blockViewData.getMinQuestion() != 0
                                && !isPass) {
                            String show = String.format(
                                    context.getString(R.string.radio_vertical),
                                    cqViewData.getId(), k + 1);
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    }
                } else {// 单个
                    // The whole block needs at least one selected radio when minQuestion is
                    // nonzero.
                    boolean isPass = false;
                    for (int i = 0; i < blockViewData.getCellViewData().size(); i++) {
                        CellViewData cellViewData = blockViewData.getCellViewData()
                                .get(i);
                        if (cellViewData.getCellAttr().equals("radio")
                                && cellViewData.getRadioSelected().equals("1")) {
                            isPass = true;
                            break;
                        }
                    }
                    // When minQuestion is 0, an unanswered radio block passes.
                    if (blockViewData.getMinQuestion() != 0 && !isPass) {
                        String show = String.format(
                                context.getString(R.string.radio_block),
                                cqViewData.getId(), k + 1);
                        Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                .show();
                        return false;
                    }
                }
            } else if (isCheckBoxPass) {
                // Check blocks count ticked boxes by reading the CheckBox views directly, row by
                // row for "h". A count below a nonzero minQuestion, or above a nonzero
                // maxQuestion, fails. Example: with min 1 and max 2, three ticks in a row give
                // more_horizontal and zero ticks give less_horizontal.
                if (blockViewData.getChoose().equals("h")) {// 横向
                    for (int i = 0; i < blockViewData.getRow(); i++) {
                        // Rows without any check cell are skipped entirely, so a label-only row
                        // never fails the min rule.
                        int c = 0; // 选择个数
                        boolean isChooose = false;
                        for (int j = 0; j < blockViewData.getCol(); j++) {
                            int position = i * blockViewData.getCol() + j;
                            CellViewData cd = blockViewData.getCellViewData()
                                    .get(position);
                            if (cd.getCellAttr().equals("check")) {
                                isChooose = true;
                                CheckBox checkBox = (CheckBox) cd.getView();
                                if (checkBox.isChecked()) {
                                    c++;
                                }
                            }
                        }
                        if (isChooose) {
                            if (blockViewData.getMinQuestion() != 0
                                    && c < blockViewData.getMinQuestion()) {
                                String show = String
                                        .format(context
                                                        .getString(R.string.less_horizontal),
                                                cqViewData.getId(), (k + 1),
                                                blockViewData.getMinQuestion());
                                Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                        .show();
                                return false;
                            } else if (blockViewData.getMaxQuestion() != 0
                                    && c > blockViewData.getMaxQuestion()) {
                                String show = String
                                        .format(context
                                                        .getString(R.string.more_horizontal),
                                                cqViewData.getId(), k + 1,
                                                blockViewData.getMaxQuestion());
                                Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                        .show();
                                return false;
                            }
                        }
                    }
                } else if (blockViewData.getChoose().equals("v")) {
                    // Same count rules per column for "v", using the column walk i + j*col.
                    for (int i = 0; i < blockViewData.getCol(); i++) {
                        int c = 0; // 选择个数
                        boolean isChooose = false;
                        for (int j = 0; j < blockViewData.getRow(); j++) {
                            int position = i + j * blockViewData.getCol();
                            CellViewData cd = blockViewData.getCellViewData()
                                    .get(position);
                            if (cd.getCellAttr().equals("check")) {
                                isChooose = true;
                                CheckBox checkBox = (CheckBox) cd.getView();
                                if (checkBox.isChecked()) {
                                    c++;
                                }
                            }
                        }
                        if (isChooose) {
                            if (blockViewData.getMinQuestion() != 0
                                    && c < blockViewData.getMinQuestion()) {
                                String show = String.format(
                                        context.getString(R.string.less_vertical),
                                        cqViewData.getId(), (k + 1),
                                        blockViewData.getMinQuestion());
                                Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                        .show();
                                return false;
                            } else if (blockViewData.getMaxQuestion() != 0
                                    && c > blockViewData.getMaxQuestion()) {
                                String show = String.format(
                                        context.getString(R.string.more_vertical),
                                        cqViewData.getId(), k + 1,
                                        blockViewData.getMaxQuestion());
                                Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                        .show();
                                return false;
                            }
                        }
                    }
                } else {
                    // 单个
                    int c = 0;
                    // Any other choose value counts ticks across the whole block and applies min
                    // and max to that total.
                    for (int i = 0; i < blockViewData.getCellViewData().size(); i++) {
                        CellViewData cd = blockViewData.getCellViewData()
                                .get(i);
                        if (cd.getCellAttr().equals("check")) {
                            CheckBox checkBox = (CheckBox) cd.getView();
                            if (checkBox.isChecked()) {
                                c++;
                            }
                        }
                    }
                    if (blockViewData.getMinQuestion() != 0
                            && c < blockViewData.getMinQuestion()) {
                        String show = String.format(
                                context.getString(R.string.less_block),
                                cqViewData.getId(), (k + 1),
                                blockViewData.getMinQuestion());
                        Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                .show();
                        return false;
                    } else {
                        if (blockViewData.getMaxQuestion() != 0
                                && c > blockViewData.getMaxQuestion()) {
                            String show = String.format(
                                    context.getString(R.string.more_block),
                                    cqViewData.getId(), k + 1,
                                    blockViewData.getMaxQuestion());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    }
                }
            }
            // After the choice rules, each cell's own rule applies. askMust "true" requires
            // non-blank text in editText, date, time and scan cells, and an editText must also
            // pass isRangeEditText. Other cell kinds have no per-cell rule here.
            for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                if (cellViewData.getAskMust().equals("true")) { // 必须答此题
                    if (cellViewData.getCellAttr().equals("editText")) {// 编辑框
                        EditText et = (EditText) cellViewData.getView();
                        String s = et.getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            String show = String.format(
                                    context.getString(R.string.answer_not_complete),
                                    cqViewData.getId());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        } else {
                            // A required editText is range-checked only after it has text, so an
                            // empty box gets answer_not_complete rather than a range message.
                            if (!isRangeEditText(context, cellViewData, s)) {
                                return false;
                            }
                        }
                    } else if (cellViewData.getCellAttr().equals("date")) { // 日期
                        TextView textView = (TextView) cellViewData.getView();
                        String s = textView.getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            String show = String.format(
                                    context.getString(R.string.answer_not_complete),
                                    cqViewData.getId());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    } else if (cellViewData.getCellAttr().equals("time")) { // 时间
                        TextView textView = (TextView) cellViewData.getView();
                        String s = textView.getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            String show = String.format(
                                    context.getString(R.string.answer_not_complete),
                                    cqViewData.getId());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    } else if (cellViewData.getCellAttr().equals("scan")) { // 扫码
                        TextView textView = (TextView) cellViewData.getView();
                        String s = textView.getText().toString().trim();
                        if (TextUtils.isEmpty(s)) {
                            String show = String.format(
                                    context.getString(R.string.answer_not_complete),
                                    cqViewData.getId());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    }
                } else { // 非必须答此题
                    // Optional editText cells are range-checked only when filled; a blank optional
                    // box passes.
                    if (cellViewData.getCellAttr().equals("editText")) {
                        EditText et = (EditText) cellViewData.getView();
                        String s = et.getText().toString().trim();
                        if (!TextUtils.isEmpty(s)) {
                            if (!isRangeEditText(context, cellViewData, s)) {
                                return false;
                            }
                        }
                    }
                }

            }
        }
        // Reached only when every block and every cell passed.
        return true;
    }

    /**
     * 区间编辑框判断
     *
     * @param context
     * @param cellViewData
     * @param s
     * @return true:要输入的内容通过范围验证
     */
    private static boolean isRangeEditText(Context context,
                                           CellViewData cellViewData, String s) {
        // When inputType is "number", min and max are parsed as int and compared with the entry.
        // With min "10", entering "7" fails with number_min; with max "100", entering "250" fails
        // with number_max. Both bounds are inclusive.
        if (cellViewData.getInputType().equals("number")) {
            if (!TextUtils.isEmpty(cellViewData.getMin())) {
                try {
                    // If a min is set and the entry cannot be parsed as an int, as with letters or
                    // "99999999999" beyond int range, the too_big toast is shown and the check
                    // fails.
                    int number = Integer.parseInt(s);
                    try {
                        int min = Integer.parseInt(cellViewData.getMin());
                        if (number < min) {
                            String show = String.format(
                                    context.getString(R.string.number_min), min);
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // 输入内容无法转换为整数
                    try {
                        Toast.makeText(context, R.string.too_big,
                                Toast.LENGTH_SHORT).show();
                        return false;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // Here the max is parsed before the entry. Any parse failure, of either value, is
            // logged and the max test is skipped.
            if (!TextUtils.isEmpty(cellViewData.getMax())) {
                try {
                    int max = Integer.parseInt(cellViewData.getMax());
                    int number = Integer.parseInt(s);
                    if (number > max) {
                        String show = String.format(
                                context.getString(R.string.number_max), max);
                        Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                .show();
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Other input types treat textInputLimit as a minimum length in characters. With a
            // limit of "5", "abc" fails with text_min. A limit that is not an integer is logged
            // and ignored.
            if (!TextUtils.isEmpty(cellViewData.getTextInputLimit())) {
                try {
                    int min = Integer.parseInt(cellViewData.getTextInputLimit());
                    if (s.length() < min) {
                        String show = String.format(
                                context.getString(R.string.text_min), min);
                        Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                .show();
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Resets the view side of one questionnaire. Radios go to unchecked "2", checkboxes are
     * unticked, edit, date and time text is cleared and spinners return to their first entry.
     * Nothing is written into result data here, and sort, scan and picture cells keep their state.
     */
    public static void clearCq(CqViewData cqViewData, Context context) {
        for (BlockViewData blockViewData : cqViewData.getBlock()) {
            for (CellViewData cellViewData : blockViewData.getCellViewData()) {
                if (cellViewData.getCellAttr().equals("radio")) {
                    ImageView ibView = (ImageView) cellViewData.getRadioView();
                    ibView.setImageResource(R.drawable.sample_un_check);
                    cellViewData.setRadioSelected("2"); // 2:单选未选中结果
                } else if (cellViewData.getCellAttr().equals("check")) {
                    CheckBox cb = (CheckBox) cellViewData.getView();
                    cb.setChecked(false);
                } else if (cellViewData.getCellAttr().equals("editText")) {// 编辑框
                    EditText et = (EditText) cellViewData.getView();
                    et.setText("");
                } else if (cellViewData.getCellAttr().equals("option")) { // 下拉菜单
                    Spinner spinner = (Spinner) cellViewData.getView();
                    spinner.setSelection(0);
                } else if (cellViewData.getCellAttr().equals("date")) { // 日期
                    TextView textView = (TextView) cellViewData.getView();
                    textView.setText("");
                } else if (cellViewData.getCellAttr().equals("time")) {
                    TextView textView = (TextView) cellViewData.getView();
                    textView.setText("");
                }
            }
        }
    }

    public static void createBlock(String qClass, String subjectId,
                                   Context context, LinearLayout linearLayout, CqViewData cqData,
                                   LinkedHashMap<String, CqViewData> cqDatas, TextView taskTitleTextView,
                                   List<BlockViewData> blocks, BlockData blockData,
                                   Map<String, OperData> intMap, int positionBlock,
                                   int repeat, int radioId, int dateId, int timeId, int clearId,
                                   int checkBoxId, int scanId, boolean isRadio, int sourcetype,
                                   String taskId) throws NoteException {

        // The listeners read these statics, so they always reflect the most recent createBlock
        // call. Taps on a cell resolve only if cqDatas holds this questionnaire under subjectId,
        // the id written into every cell tag.
        JudgeRules.cqViewData = cqData;
        JudgeRules.cqViewDatas = cqDatas;
        JudgeRules.sourcetype = sourcetype;
        // Table lines are drawn only when this value is null, "0" or blank. Any other value draws
        // the block without borders.
        String isNoBorder = cqData.getIsNoBorder();

        JudgeRules.taskTitleTextView = taskTitleTextView;
        LinearLayout llBlock; // 存放表格线
        // The new block is added to blocks at once. Listeners find it again with
        // getBlock().get(positionBlock) on the questionnaire in cqDatas, so positionBlock must be
        // this block's index in that list.
        BlockViewData blockViewData = new BlockViewData();
        blocks.add(blockViewData);
        // Becomes true when any checkBoxSort cell is drawn, which adds a reset button under the
        // table.
        boolean isNeedClear = false;// 是否需要重置按钮
        List<CellViewData> cells = new ArrayList<CellViewData>();
        blockViewData.setCellViewData(cells);
        // 添加行列标题
        TextView tvBlockTitle = new TextView(context);
        tvBlockTitle.setTextSize(16);
        // repeat -1 means the block is not repeated. Otherwise "%d" in the title becomes the
        // 1-based repeat number, so "Room %d" with repeat 2 shows "Room 3".
        if (repeat == -1) {
            tvBlockTitle.setText(blockData.getTitle());
        } else {

            String title = blockData.getTitle()
                    .replace("%d", (repeat + 1) + "");
            tvBlockTitle.setText(title);
        }
        // A null or blank title hides the heading view. blockViewData still stores the trimmed
        // text, which isAnswerChange compares with the stored title.
        if (blockData.getTitle() != null
                && !TextUtils.isEmpty(blockData.getTitle().trim())) { // 标题存在
            tvBlockTitle.setVisibility(View.VISIBLE);
        } else {
            tvBlockTitle.setVisibility(View.GONE);
        }

        // An unset or non-integer min or max becomes 0, which judgeAskMust treats as "no limit".
        if (TextUtils.isEmpty(blockData.getMinQuestion())) { // 未设置最少选多少个问题
            blockViewData.setMinQuestion(0);
        } else { // 设置了最少选多少问题
            try {
                blockViewData.setMinQuestion(Integer.valueOf(blockData
                        .getMinQuestion()));
            } catch (Exception e) {
                blockViewData.setMinQuestion(0);
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(blockData.getMaxQuestion())) { // 未设置最多选多少个问题
            blockViewData.setMaxQuestion(0);
        } else { // 设置了最多选多少问题
            try {
                blockViewData.setMaxQuestion(Integer.valueOf(blockData
                        .getMaxQuestion()));
            } catch (Exception e) {
                blockViewData.setMaxQuestion(0);
                e.printStackTrace();
            }

        }
        // The questionnaire's choose value is stored first, then replaced below by "h", "v" or ""
        // according to which of row and col is a variable.
        blockViewData.setChoose(blockData.getChoose()); // 直接从问卷里面设置值
        blockViewData.setTitle(tvBlockTitle.getText().toString().trim());
        tvBlockTitle
                .setTextColor(context.getResources().getColor(R.color.black));
        DrawView.setMargin(tvBlockTitle, 0, 36, 0, 18);
        linearLayout.addView(tvBlockTitle);

        llBlock = new LinearLayout(context);
        llBlock.setBackgroundResource(R.drawable.broad_white);
        llBlock.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(llBlock);


        // Column weights. An empty list gets a single weight of 1, and columns past the end of the
        // list reuse the last weight, so one weight can cover any column count.
        List<Integer> colWidth = blockData.getColWidth();
        if (colWidth.size() == 0) {
            colWidth.add(1);
        }

        String choose = ""; // 竖向:v 横向:h
        int row = 0;
        int row1 = 0;
        int col = 0;
        int col1 = 0;
        // A non-numeric row names an intMap variable that holds a repeat count. row is the
        // template's row count, and the last template row is repeated. Example: 6 entries with col
        // "3" give row 2; a variable of 4 gives row1 = 5, and displayed rows 2 to 4 copy template
        // row 1.
        if (!isNumeric(blockData.getRow())) {// 横向
            choose = "h";
            row = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getCol());
            // A missing variable only shows a toast. row1 and col1 stay 0, so the loop below draws
            // no rows and the block has no cells.
            if (intMap.get(blockData.getRow()) == null) { // 不存在
                String show = String.format(
                        context.getString(R.string.create_row),
                        blockData.getRow());
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
            } else {
                row1 = row + intMap.get(blockData.getRow()).getIntValue() - 1;
                col = Integer.valueOf(blockData.getCol());
                col1 = col;
            }
        } else if (!isNumeric(blockData.getCol())) { // 竖向
            // Mirror case for a variable column. 4 entries with row "2" give col 2; a variable of
            // 3 gives col1 = 4, and displayed columns 2 and 3 copy the last template column.
            choose = "v";
            col = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getRow());
            if (intMap.get(blockData.getCol()) == null) { // 不存在
                String show = String.format(
                        context.getString(R.string.create_col),
                        blockData.getCol());
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
            } else {
                col1 = col + intMap.get(blockData.getCol()).getIntValue() - 1;
                row = Integer.valueOf(blockData.getRow());
                row1 = row;
            }
        } else {
            // Both sizes are numeric, so the grid is drawn exactly as declared.
            row = Integer.valueOf(blockData.getRow());
            col = Integer.valueOf(blockData.getCol());
            row1 = row;
            col1 = col;
        }
        // The view model stores the expanded size, so validation, radio grouping and cell
        // references work on the drawn grid rather than the template.
        blockViewData.setRow(row1);
        blockViewData.setCol(col1);
        blockViewData.setChoose(choose);
        // 画第一栏表格线
        for (int i = 0; i < row1; i++) { // 行
            // With borders on, a line goes above the first row, and the line after each row closes
            // it.
            if (i == 0 && (isNoBorder == null || isNoBorder.equals("0") || isNoBorder.equals("")) ) {
                DrawView.drawHorizontalLine(context, llBlock);
            }
            // One horizontal LinearLayout per displayed row holds that row's cells.
            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            llBlock.addView(linearLayout2);

            if (isNoBorder == null || isNoBorder.equals("0") || isNoBorder.equals("")) {
                DrawView.drawHorizontalLine(context, llBlock);
            }
            // The screen width minus 50dp is shared out by weight. With 1000px, weights [1,2] and
            // three columns, total is 1+2+2 = 5 and oldWidth is 200, so a picture in the last
            // column gets 400px. screenW / total is integer division, so leftover pixels are
            // dropped.
            int screenW = ResolutionUtil.getScreen(context)
                    - DisplayUtil.dip2px(context, 50);
            int total = 0;
            for (int j = 0; j < col1; j++) {
                if (j < colWidth.size()) {
                    total = total + colWidth.get(j);
                } else {
                    total = total + colWidth.get(colWidth.size() - 1);
                }
            }

            float oldWidth = screenW / total; // 每个权重宽度
            for (int j = 0; j < col1; j++) {// 列 画竖线
                if (isNoBorder == null || isNoBorder.equals("0") || isNoBorder.equals("")) {
                    DrawView.drawVerticalLine(context, linearLayout2);
                }
                float weight = 0;
                if (j < colWidth.size()) {
                    weight = colWidth.get(j);
                } else {
                    weight = colWidth.get(colWidth.size() - 1);
                }
                // Maps the displayed cell to its template entry. For "h", rows past the template
                // reuse row row-1. For "v", columns past the template use (i+1)*col-1, the last
                // template cell of row i. Fixed grids take the else branch with j always below
                // col, so position is i*col+j.
                int position = 0;
                if (choose.equals("h")) {
                    if (i < row) {
                        position = i * col + j;
                    } else {
                        position = (row - 1) * col + j;
                    }
                } else { // 竖向
                    if (j < col) {
                        position = i * col + j;
                    } else {
                        position = (i + 1) * col - 1;
                    }
                }
                // A template that does not fill the declared grid stops the build with
                // NoteException after a toast; whatever was already added to linearLayout stays
                // there.
                if (position >= blockData.getEntry().size()) {
                    Toast.makeText(context, R.string.create_table,
                            Toast.LENGTH_SHORT).show();
                    throw new NoteException("表格创建失败，请检查问卷");
                }
                EntryData entryData = blockData.getEntry().get(position);

                // In a text cell, "%d" becomes the 0-based row index in "h" blocks and the 0-based
                // column index otherwise. Repeated rows or columns can therefore number
                // themselves.
                if (entryData.getCellAttr().trim().equals("text")) {
                    String textContent;
                    if (choose.equals("h")) {
                        textContent = entryData.getTextContent().replace("%d",
                                i + "");
                    } else {
                        textContent = entryData.getTextContent().replace("%d",
                                j + "");
                    }
                    DrawView.drawTextView(context, linearLayout2, textContent,
                            weight, entryData, isNoBorder);
                    // Text cells keep no view; only their resolved text is stored.
                    CellViewData cv = new CellViewData(null, entryData, "",
                            textContent, "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("editText")) {
                    // 文本追加
                    CellPositionData tag = new CellPositionData();
                    // Each interactive cell's tag holds the questionnaire id, the block index and
                    // i*col1+j, its index in the expanded grid. This equals its index in cells
                    // only while every cell matches one of these branches, because an unmatched
                    // attribute adds nothing to cells.
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);
                    View view = DrawView.DrawEditText(context, linearLayout2,
                            weight, entryData, isRadio, cqViewDatas, tag, sourcetype, isNoBorder);
                    CellViewData cellViewData = new CellViewData(view,
                            entryData.getCellAttr(), entryData.getAskMust(),
                            "", "", entryData.getMin(), entryData.getMax(),
                            entryData.getInputType(),
                            entryData.getTextInputLimit());
                    cells.add(cellViewData);
                } else if (entryData.getCellAttr().equals("scan")) {
                    // 扫码
                    CellPositionData tag = new CellPositionData();
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);
                    // Scan cells get the shared onClickListener with scanId, so a tap ends in
                    // clickScan.
                    View view = DrawView.DrawScanner(context, linearLayout2,
                            weight, entryData, isRadio, cqViewDatas, tag, sourcetype, isNoBorder,
                            onClickListener, scanId);
                    CellViewData cellViewData = new CellViewData(view,
                            entryData.getCellAttr(), entryData.getAskMust(),
                            "", "", entryData.getMin(), entryData.getMax(),
                            entryData.getInputType(),
                            entryData.getTextInputLimit());
                    cells.add(cellViewData);
                } else if (entryData.getCellAttr().equals("radio")) {// 单选框
                    CellPositionData tag = new CellPositionData();
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);

                    // drawRadioButton returns the finished CellViewData instead of a view.
                    // clickRadio later reaches the image through getRadioView.
                    CellViewData cellViewData = DrawView.drawRadioButton(
                            context, linearLayout2, weight, onClickListener,
                            tag, radioId, entryData, isRadio, isNoBorder);
                    cells.add(cellViewData);
                } else if (entryData.getCellAttr().equals("option")) {// 下拉菜单
                    CellPositionData tag = new CellPositionData();
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);

                    // Spinners report through onItemSelectedListener, which calls spinnerSelect.
                    View view = DrawView.drawSpinner(context, linearLayout2,
                            weight, entryData, isRadio, tag,
                            onItemSelectedListener, isNoBorder);
                    CellViewData cv = new CellViewData(view, entryData,
                            entryData.getAskMust(), "", "",
                            entryData.getOption());
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("check")) { // 复选框
                    CellPositionData tag = new CellPositionData();
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);

                    // Checkboxes use the shared click listener with checkBoxId. A tap reaches
                    // clickCheck only when that id equals the checkId constant 4.
                    View view = DrawView.drawCheckBox(context, linearLayout2,
                            weight, entryData, isRadio, onClickListener, tag,
                            checkBoxId, isNoBorder);
                    CellViewData cv = new CellViewData(view, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if ((entryData.getCellAttr()).equals("date")) { // 日期
                    CellPositionData tag = new CellPositionData();
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);
                    // Date and time cells are drawn by the same drawDateView call and differ only
                    // by id: dateId leads to clickDate and timeId to clickTime.
                    View view = DrawView.drawDateView(context, linearLayout2,
                            "", weight, onClickListener, tag, dateId, isRadio,
                            entryData, isNoBorder);
                    CellViewData cv = new CellViewData(view, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("time")) { // 时间
                    CellPositionData tag = new CellPositionData();
                    tag.setBlockPosition(positionBlock);
                    tag.setCellPosition(i * col1 + j);
                    tag.setId(subjectId);
                    View view = DrawView.drawDateView(context, linearLayout2,
                            "", weight, onClickListener, tag, timeId, isRadio,
                            entryData, isNoBorder);
                    CellViewData cv = new CellViewData(view, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);

                } else if (entryData.getCellAttr().equals("pic")) { // 图片
                    // Pixel width for the image: the per-weight width times this column's weight,
                    // for example 200 × 2 = 400.
                    int imageViewWidth = (int) (oldWidth * weight);
                    View view = DrawView.drawImageView(imageViewWidth,
                            qClass, context, linearLayout2, weight,
                            entryData.getTextContent(), sourcetype, taskId,
                            entryData, isNoBorder);

                    CellViewData cv = new CellViewData(view, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("checkBoxSort")) { // 排序选框
                    // Any sort cell adds a reset button after the table. These cells report
                    // through onCheckedChangeListener rather than the click dispatcher.
                    isNeedClear = true;
                    CellPositionData tags = new CellPositionData();
                    tags.setBlockPosition(positionBlock);
                    tags.setCellPosition(i * col1 + j);
                    tags.setId(subjectId);
                    View view = DrawView.drawCheckBoxSort(context,
                            linearLayout2, weight, tags, isRadio,
                            onCheckedChangeListener, entryData, isNoBorder);
                    CellViewData cv = new CellViewData(view, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                }
            }
            // Closes the row with a right-hand border line when borders are on.
            if (isNoBorder == null || isNoBorder.equals("0") || isNoBorder.equals("")) {
                DrawView.drawVerticalLine(context, linearLayout2);
            }
        }
        // 画重置按钮
        if (isNeedClear && isRadio) {
            // The reset button appears only when the block has sort cells and isRadio is true, and
            // it is added below the table.
            Button button = new Button(context);
            button.setText(R.string.clear);
            button.setOnClickListener(onClickListener);
            // Packs the block index and questionnaire id as "positionBlock$subjectId", for example
            // "2$A1". clearSort splits this on '$'.
            button.setTag(positionBlock + "$" + subjectId);
            button.setId(clearId);
            button.setBackgroundResource(R.drawable.xml_bt_blue1);
            button.setTextColor(context.getResources().getColor(R.color.white));

            LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setGravity(Gravity.RIGHT);
            linearLayout2.setPadding(5, 5, 5, 5);
            linearLayout2.addView(button);
            linearLayout.addView(linearLayout2);

        }
    }


    /**
     * Returns true as soon as the drawn answers differ from the stored ResultCqData. It returns
     * false only when the media lists, the block layout and every compared cell value match. Any
     * exception during the comparison also counts as a change.
     */
    public static boolean isAnswerChange(List<String> listPics, ResultCqData resultCqData,
                                         CqViewData cqViewData) {
        boolean isChange = false;
        try {
            StringBuffer pic = new StringBuffer();
            StringBuffer video = new StringBuffer();
            StringBuffer record = new StringBuffer();
            // Media paths are sorted by the substring they contain: ".jpg" into pictures, ".mp4"
            // into video and ".mp3" into record; others are dropped. Example:
            // ["a.jpg","b.mp4","c.jpg"] gives "a.jpg,c.jpg", "b.mp4" and an empty record list.
            for (String s : listPics) {
                if (s.indexOf(".jpg") > -1) {
                    pic.append(s).append(",");
                } else if (s.indexOf(".mp4") > -1) {
                    video.append(s).append(",");
                } else if (s.indexOf(".mp3") > -1) {
                    record.append(s).append(",");
                }
            }
            String pics = pic.toString();
            String videos = video.toString();
            String records = record.toString();
            // Removes the comma that follows the last path.
            if (pics.length() > 0) {
                pics = pics.substring(0, pics.length() - 1);
            }
            if (videos.length() > 0) {
                videos = videos.substring(0, videos.length() - 1);
            }
            if (records.length() > 0) {
                records = records.substring(0, records.length() - 1);
            }
            LogUtils.logD(TAG, resultCqData.getPic());
            LogUtils.logD(TAG, pics);
            // The lists are compared as exact strings, so the same files in a different order
            // count as a change.
            if (!resultCqData.getPic().equals(pics)
                    || !resultCqData.getVideo().equals(videos)
                    || !resultCqData.getRecord().equals(records)) {
                LogUtils.logD(TAG, "资源数据不对");
                return true;
            }
            // Both the block-count label and the number of blocks must match; repeated
            // questionnaires change both.
            if (!resultCqData.getBlockCount().equals(
                    cqViewData.getBlockCount())
                    || resultCqData.getBlock().size() != cqViewData.getBlock().size()) {// 块数是否一致
                LogUtils.logD(TAG, "答题块数据不对");
                return true;
            }
            for (int i = 0; i < cqViewData.getBlock().size(); i++) {
                BlockViewData blockViewData = cqViewData.getBlock().get(i);
                ResultBlockData resultBlockData = resultCqData.getBlock().get(
                        i);
                // Title, row and column are compared as strings against the view model's expanded
                // values, so a block drawn with 5 rows must be stored as "5".
                if (!resultBlockData.getTitle().equals(
                        blockViewData.getTitle())) { // 标题判断
                    return true;
                }
                if (!resultBlockData.getRow().equals(
                        blockViewData.getRow() + "")) { // 行判断
                    return true;
                }
                if (!resultBlockData.getCol().equals(
                        blockViewData.getCol() + "")) { // 列判断
                    return true;
                }
                // A different cell count ends the comparison before any index is used.
                if (blockViewData.getCellViewData().size() != resultBlockData
                        .getEntry().size()) {
                    return true;
                }

                for (int j = 0; j < blockViewData.getCellViewData().size(); j++) {
                    CellViewData cellViewData = blockViewData.getCellViewData()
                            .get(j);
                    ResultCellData resultCellData = resultBlockData.getEntry()
                            .get(j);
                    // Only editText, radio, option, check, date and time cells are compared. Text,
                    // picture, scan and sort cells never count as a change here.
                    if (cellViewData.getCellAttr().equals("editText")) {
                        EditText editText = (EditText) cellViewData.getView();
                        String s = editText.getText().toString().trim();

                        if (!resultCellData.getTextInputContent().equals(s)) {
                            return true;
                        }
                    } else if (cellViewData.getCellAttr().equals("radio")) {
                        System.out.println("resultCellData.getRadioSelected() = " + resultCellData.getRadioSelected());
                        System.out.println("cellViewData.getRadioSelected() = " + cellViewData.getRadioSelected());
                        // Radio state is compared as the stored "1" or "2" string.
                        if (!resultCellData.getRadioSelected().equals(
                                cellViewData.getRadioSelected())) {
                            return true;
                        }
                    } else if (cellViewData.getCellAttr().equals("option")) {
                        // The spinner position is turned into the same 1-based string that
                        // spinnerSelect stores, so the first entry must be stored as "1".
                        Spinner spinner = (Spinner) cellViewData.getView();

                        if (!resultCellData.getOptionSelected().equals(
                                (spinner.getSelectedItemPosition() + 1) + "")) {
                            return true;
                        }

                    } else if (cellViewData.getCellAttr().equals("check")) {
                        // A ticked box must be stored as "1" and an unticked one as "2".
                        CheckBox cb = (CheckBox) cellViewData.getView();
                        String select;
                        if (cb.isChecked()) {
                            select = "1";
                        } else {
                            select = "2";
                        }
                        if (!resultCellData.getCheckSelected().equals(select)) {
                            return true;
                        }
                    } else if (cellViewData.getCellAttr().equals("date")) { // 日期
                        // Date and time text is compared after trimming, just as the callbacks
                        // stored it.
                        TextView textView = (TextView) cellViewData.getView();
                        if (!resultCellData.getTextInputContent().equals(
                                textView.getText().toString().trim())) {
                            return true;
                        }
                    } else if (cellViewData.getCellAttr().equals("time")) { // 时间
                        TextView textView = (TextView) cellViewData.getView();
                        if (!resultCellData.getTextInputContent().equals(
                                textView.getText().toString().trim())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logD(TAG, "异常");
            e.printStackTrace();
            isChange = true;
        }
        return isChange;

    }

    /**
     * Runs one assignment statement and returns true on error after a toast. Spaces are removed
     * first, then the statement is split on "=". "a==b" gives three parts, and "x=" gives one
     * because split drops trailing empty parts; both report grammatical_errors.
     */
    public static boolean Assignment(Context context,
                                     Map<String, OperData> intMap, CqViewData cqViewData,
                                     String programe, boolean isJump, ResultCqData resultCqData) {
        boolean isError = false;
        try {
            String arr[] = programe.replace(" ", "").split("=");
            if (arr.length != 2) { // 赋值是=右边只有一项
                String show = String.format(
                        context.getString(R.string.grammatical_errors),
                        programe);
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                isError = true;
            } else if (TextUtils.isEmpty(arr[0].trim())) { // 变量为空
                String show = String.format(context.getString(R.string.var_null),
                        programe);
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                isError = true;
            } else if (TextUtils.isEmpty(arr[1].trim())) { // 中间值为空
                String show = String.format(context.getString(R.string.value_null),
                        programe);
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                isError = true;
            } else if (arr[1].trim().indexOf(".") > -1) { // 控件赋值
                if (isJump) { // 答案区赋值
                    isError = getSampleData(context, intMap, resultCqData, arr);
                } else { // 提问题赋值
                    isError = getViewData(context, intMap, cqViewData, arr);
                }
            } else {// 变量
                // Otherwise the right side is a variable or an expression, and
                // OperUtils.isRightVar decides which. true means a plain copy through
                // OperUtils.isReplace. false means LogicUtils works the right side out to an int,
                // stored under the left name as type 0.
                boolean isReplace = true;
                try {
                    LogUtils.logD(TAG, "替换");
                    // A NotFindVarException here shows its message and returns true at once.
                    isReplace = OperUtils.isRightVar(context, programe, intMap);
                } catch (NotFindVarException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }
                if (isReplace) { // 普通的参数复制
                    LogUtils.logD(TAG, "isRightVar true");
                    OperUtils.isReplace(context, programe, intMap);
                } else { // 计算赋值
                    LogUtils.logD(TAG, "计算复制");
                    LogicUtils logicUtils = new LogicUtils();
                    int number = logicUtils.resolveOperation(context,
                            arr[1].trim(), intMap);
                    OperData operData = new OperData();
                    operData.setType(0);
                    operData.setIntValue(number);
                    intMap.put(arr[0].trim(), operData);
                }
            }
        } catch (NotFindVarException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            isError = true;
        } catch (Exception e) {
            // Any other exception, such as a malformed cell reference failing to parse in the
            // helpers, is reported as grammatical_errors.
            e.printStackTrace();
            String show = String.format(
                    context.getString(R.string.grammatical_errors), programe);
            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
            isError = true;
        }
        return isError;
    }

    /**
     * Reads a cell of the drawn questionnaire into intMap under the left-hand name. It returns
     * true on error.
     */
    private static boolean getViewData(Context context, Map<String, OperData> intMap, CqViewData cqViewData, String[] arr) {
        // The reference is "<block>,<row>.<col>". The first character of the block and row parts
        // is dropped and the rest parsed as 1-based numbers, so "B2,R3.4" gives 2, 3 and 4.
        // Missing parts or non-numbers throw, and Assignment reports that as a grammar error.
        String values[] = arr[1].split(",");
        String blockName = values[0].trim(); // 块
        int blockIndex = Integer.valueOf(blockName.substring(1, blockName.length()));
        String cellNames[] = values[1].trim().split("\\.");
        String rowName = cellNames[0].trim(); // 行
        int rowIndex = Integer.valueOf(rowName.substring(1, rowName.length()));
        int colIndex = Integer.valueOf(cellNames[1].trim()); // 列

        // Each index is checked against the view model's expanded block, row and column counts. A
        // failure shows a toast with the variable name and the bad index and returns true.
        boolean isError = false;
        // 读取问卷数据展示

        if (blockIndex <= cqViewData.getBlock().size() && blockIndex >= 1) {
            if (rowIndex <= cqViewData.getBlock().get(blockIndex - 1).getRow() && rowIndex >= 1) {
                if (colIndex <= cqViewData.getBlock().get(blockIndex - 1).getCol() && colIndex >= 1) {
                    BlockViewData blockViewData = cqViewData.getBlock().get(
                            blockIndex - 1);
                    // Row-major index: row 3, column 4 of a 5-column block gives (3-1)*5 + 4-1 =
                    // 13.
                    int getPosition = (rowIndex - 1) * blockViewData.getCol() + colIndex - 1;
                    CellViewData cellViewData = blockViewData.getCellViewData()
                            .get(getPosition);
                    // The stored type depends on the cell. A numeric editText becomes type 0
                    // (non-number text fails), any other editText becomes type 1 string, and a
                    // radio stores "1" or "2" as an int. A check stores 1 ticked or 2 not, a
                    // spinner its 1-based position, and a sort cell its order. An empty order
                    // fails to parse.
                    if (cellViewData.getCellAttr().equals("editText")) {
                        if (cellViewData.getInputType().equals("number")) {
                            String s = ((EditText) cellViewData.getView())
                                    .getText().toString().trim();
                            try {
                                OperData operData = new OperData();
                                operData.setType(0);
                                operData.setIntValue(Integer.valueOf(s));
                                intMap.put(arr[0].trim(), operData);
                            } catch (Exception e) {
                                String show = String
                                        .format(context
                                                        .getString(R.string.assignment_not_number),
                                                arr[0].trim());
                                Toast.makeText(context, show,
                                        Toast.LENGTH_SHORT).show();
                                isError = true;
                            }
                        } else {
                            String s = ((EditText) cellViewData.getView())
                                    .getText().toString().trim();
                            OperData operData = new OperData();
                            operData.setType(1);
                            operData.setStringValue(s);
                            intMap.put(arr[0].trim(), operData);
                        }
                    } else if (cellViewData.getCellAttr().equals("radio")) {
                        String s = cellViewData.getRadioSelected();
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(s));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String
                                    .format(context
                                                    .getString(R.string.assignment_not_number),
                                            arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            isError = true;
                        }
                    } else if (cellViewData.getCellAttr().equals("check")) { // 复选框
                        CheckBox checkBox = (CheckBox) cellViewData.getView();
                        int s = checkBox.isChecked() ? 1 : 2;
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(s));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String
                                    .format(context
                                                    .getString(R.string.assignment_not_number),
                                            arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            isError = true;
                        }
                    } else if (cellViewData.getCellAttr().equals("option")) {
                        Spinner spinner = (Spinner) cellViewData.getView();
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(spinner
                                    .getSelectedItemPosition() + 1);
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String
                                    .format(context
                                                    .getString(R.string.assignment_not_number),
                                            arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            isError = true;
                        }
                    } else if (cellViewData.getCellAttr().equals("checkBoxSort")) {
                        String s = cellViewData.getCheckSortSelected();
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(s));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String
                                    .format(context
                                                    .getString(R.string.assignment_not_number),
                                            arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                    .show();
                            isError = true;
                        }
                    } else {
                        // Cell kinds with no value to read, such as text, picture, date or time,
                        // give assignment_not_type.
                        String show = String
                                .format(context
                                                .getString(R.string.assignment_not_type),
                                        arr[0].trim(),
                                        cellViewData.getCellAttr());
                        Toast.makeText(context, show, Toast.LENGTH_SHORT)
                                .show();
                        isError = true;
                    }
                } else {
                    String show = String
                            .format(context
                                            .getString(R.string.assignment_not_find_col),
                                    arr[0].trim(), blockIndex, colIndex);
                    Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                    isError = true;
                }
            } else {
                String show = String.format(context
                        .getString(R.string.assignment_not_find_row), arr[0]
                        .trim(), blockIndex, rowIndex);
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                isError = true;
            }

        } else {
            String show = String.format(context
                    .getString(R.string.assignment_not_find_block), arr[0]
                    .trim(), blockIndex);
            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
            isError = true;
        }
        return isError;
    }


    /**
     * Uses the same reference syntax and type mapping as getViewData, but reads ResultCqData. Its
     * row and col strings are parsed here, a spinner uses the stored optionSelected and a checkbox
     * the stored "1" or "2". Returns true on error.
     */
    public static boolean getSampleData(Context context, Map<String, OperData> intMap,
                                        ResultCqData resultCqData, String[] arr) {

        String values[] = arr[1].split(","); // 获取样本值
        String blockName = values[0].trim(); // 块
        boolean isError = false;
        int blockIndex = Integer.valueOf(blockName.substring(1, blockName.length()));
        String cellNames[] = values[1].trim().split("\\.");
        String rowName = cellNames[0].trim(); // 行
        int rowIndex = Integer.valueOf(rowName.substring(1, rowName.length()));
        int colIndex = Integer.valueOf(cellNames[1].trim()); // 列

        // Bounds use the stored row and column counts of the result block, not the drawn view
        // model.
        if (blockIndex <= resultCqData.getBlock().size() && blockIndex >= 1) {
            if (rowIndex <= Integer.valueOf(resultCqData.getBlock().get(blockIndex - 1).getRow()) && rowIndex >= 1) {
                if (colIndex <= Integer.valueOf(resultCqData.getBlock().get(blockIndex - 1).getCol()) && colIndex >= 1) {
                    ResultBlockData resultBlockData = resultCqData.getBlock().get(blockIndex - 1);
                    // Same row-major index as getViewData: row 3, column 4 with col "5" gives 13.
                    int getPosition = (rowIndex - 1) * Integer.valueOf(resultBlockData.getCol()) + colIndex - 1;
                    ResultCellData resultCellData = resultBlockData.getEntry().get(getPosition);

                    if (resultCellData.getCellAttr().equals("editText")) {
                        if (resultCellData.getInputType().equals("number")) {
                            String s = resultCellData.getTextInputContent().trim();
                            try {
                                OperData operData = new OperData();
                                operData.setType(0);
                                operData.setIntValue(Integer.valueOf(s));
                                intMap.put(arr[0].trim(), operData);
                            } catch (Exception e) {
                                String show = String.format(context.getString(R.string.assignment_not_number), arr[0].trim());
                                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                                isError = true;
                            }
                        } else {
                            String s = resultCellData.getTextInputContent().trim();
                            OperData operData = new OperData();
                            operData.setType(1);
                            operData.setStringValue(s);
                            intMap.put(arr[0].trim(), operData);
                        }
                    } else if (resultCellData.getCellAttr().equals("radio")) {
                        String s = resultCellData.getRadioSelected();
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(s));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String
                                    .format(context.getString(R.string.assignment_not_number), arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                            isError = true;
                        }
                    } else if (resultCellData.getCellAttr().equals("check")) { // 复选框
                        String s = resultCellData.getCheckSelected();
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(s));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String.format(context.getString(R.string.assignment_not_number), arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                            isError = true;
                        }
                    } else if (resultCellData.getCellAttr().equals("option")) {
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(resultCellData.getOptionSelected()));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String.format(context.getString(R.string.assignment_not_number), arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                            isError = true;
                        }
                    } else if (resultCellData.getCellAttr().equals("checkBoxSort")) {
                        String s = resultCellData.getCheckSortSelected();
                        try {
                            OperData operData = new OperData();
                            operData.setType(0);
                            operData.setIntValue(Integer.valueOf(s));
                            intMap.put(arr[0].trim(), operData);
                        } catch (Exception e) {
                            String show = String.format(context.getString(R.string.assignment_not_number), arr[0].trim());
                            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                            isError = true;
                        }
                    } else {
                        String show = String.format(context.getString(R.string.assignment_not_type), arr[0].trim(), resultCellData.getCellAttr());
                        Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                        isError = true;
                    }
                } else {
                    // Out-of-range indexes return true without a toast, unlike getViewData.
                    isError = true;
                }
            } else {
                isError = true;
            }
        } else {
            isError = true;
        }
        return isError;
    }

    /**
     * 渲染复制问卷时的块标签数是否正确
     *
     * @param context
     * @param blockCount 渲染中:块标签
     * @param intMap     参数集
     * @return true:有问题
     */
    public static boolean isBlockCountCheck(Context context, String blockCount,
                                            Map<String, OperData> intMap) {
        // Returns true (error) when blockCount is not a key in intMap or names a string (type 1)
        // value. Only an integer variable can size repeated blocks.
        boolean isError = false;
        if (!intMap.containsKey(blockCount)) {
            String show = String
                    .format(context.getString(R.string.var_not_find),
                            blockCount);
            Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
            isError = true;
        } else {
            if (intMap.get(blockCount).getType() == 1) {
                String show = String.format(
                        context.getString(R.string.var_is_string), blockCount);
                Toast.makeText(context, show, Toast.LENGTH_SHORT).show();
                isError = true;
            }
        }
        return isError;
    }


    /**
     * Returns false only for a fixed block: numeric, nonzero row and col whose product equals the
     * entry count, such as 2 × 3 with 6 entries. A variable size, a zero or a mismatch shows a
     * toast and returns true. createCq treats that as fatal inside repeated questionnaires.
     */
    public static boolean isVariableBlock(Context context, BlockData blockData) {
        boolean isError = true;
        if (isNumeric(blockData.getRow()) && isNumeric(blockData.getCol())) { // 非变量块
            int tempRow = Integer.valueOf(blockData.getRow());
            int tempCol = Integer.valueOf(blockData.getCol());
            if (tempRow == 0) {
                Toast.makeText(context, R.string.row_is_zero, Toast.LENGTH_SHORT)
                        .show();
            } else if (tempCol == 0) {
                Toast.makeText(context, R.string.col_is_zero, Toast.LENGTH_SHORT)
                        .show();
            } else if (tempRow * tempCol != blockData.getEntry().size()) { // 判断行列数是否网格单元数一致
                Toast.makeText(context, R.string.row_col_error,
                        Toast.LENGTH_SHORT).show();

            } else {
                isError = false;
            }
        } else {
            Toast.makeText(context, R.string.var_block_var_row,
                    Toast.LENGTH_SHORT).show();
        }
        return isError;
    }

    /**
     * 复制问卷
     *
     * @param context
     * @param cqDataSrc  问卷资源
     * @param resultData 结果集
     * @param intMap
     * @return true:正常
     */
    public static boolean isIntegrity(CqViewData cqDataDest, Context context, CqData cqDataSrc,
                                      ResultCqData resultData, Map<String, OperData> intMap) {
        // Fills cqDataDest from cqDataSrc and reports whether resultData fits it; true means
        // consistent.
        return createCq(cqDataDest, context, cqDataSrc, resultData, intMap);
    }

    /**
     * 渲染问卷的所有问题
     *
     * @param context
     * @param cqDataSrc  问卷原数据
     * @param resultData 结果集
     * @param intMap     参数集
     * @return true:正常
     */
    private static boolean createCq(CqViewData cqDataDest, Context context, CqData cqDataSrc,
                                    ResultCqData resultData, Map<String, OperData> intMap) {

        // Copies identity and media-request flags; isCompareCqAndSample later reads the getPic,
        // getRecord and getVideo flags.
        cqDataDest.setId(cqDataSrc.getId());
        cqDataDest.setTitle(cqDataSrc.getTitle());
        cqDataDest.setGroupId(cqDataSrc.getGroupId());
        List<BlockViewData> blocks = new ArrayList<BlockViewData>();
        cqDataDest.setBlock(blocks);
        cqDataDest.setGetGps(cqDataSrc.getGetGps());
        cqDataDest.setGetPic(cqDataSrc.getGetPic());
        cqDataDest.setGetVideo(cqDataSrc.getGetVideo());
        cqDataDest.setGetRecord(cqDataSrc.getGetRecord());
        boolean isError = true;
        String blockCount = cqDataSrc.getBlockCount();// 多级块标签
        BlockData blockData;
        // A blockCount other than blank or "1" names an integer variable, and the source block
        // list is repeated that many times. 3 repeats of 2 source blocks give 6 blocks. Inside
        // repeats every block must have a fixed size.
        if (!TextUtils.isEmpty(blockCount) && !blockCount.equals("1")) {// 变量
            if (!isBlockCountCheck(context, blockCount, intMap)) {
                // The label stored is the count itself, for example "3". A count of 0 or less
                // builds no blocks.
                int count = intMap.get(blockCount).getIntValue(); // 块数
                cqDataDest.setBlockCount(count + "");
                for (int k = 0; k < count; k++) {
                    for (int i = 0; i < cqDataSrc.getBlock().size(); i++) {
                        blockData = cqDataSrc.getBlock().get(i);
                        if (isVariableBlock(context, blockData)) {
                            return false;
                        }
                        // createMinBlock returns false when a variable row or column is missing.
                        // That false is returned at once, leaving the blocks built so far in
                        // cqDataDest.
                        isError = createMinBlock(blocks, blockData, intMap);
                        if (!isError) {
                            return isError;
                        }
                    }
                }
            } else {
                // An unknown or string block-count variable makes the whole result false.
                return false;
            }
        } else {
            // A single pass builds each source block once. Variable rows and columns are allowed
            // here because they resolve through intMap.
            for (int i = 0; i < cqDataSrc.getBlock().size(); i++) {
                blockData = cqDataSrc.getBlock().get(i);
                isError = createMinBlock(blocks, blockData, intMap);
                if (!isError) {
                    return isError;
                }

            }
            cqDataDest.setBlockCount("1");
        }

        // When every block was built, the outcome rests on whether resultData matches the new
        // structure.
        isError = isCompareCqAndSample(cqDataDest, resultData);

        return isError;
    }

    /**
     * 判断克隆问题与答案
     *
     * @param cqDataDest
     * @param resultData
     * @return true:一致
     */
    public static boolean isCompareCqAndSample(CqViewData cqDataDest,
                                               ResultCqData resultData) {
        // isError starts false and is returned for every mismatch. It becomes true only after all
        // checks pass, so true means consistent.
        boolean isError = false;
        // 判断资源是否真实存在
        String[] arr;
        // For each media kind the questionnaire requests ("true"), the stored list must be
        // non-empty and every named path must exist on disk. Empty items between commas are
        // skipped.
        if (cqDataDest.getGetPic().equals("true")) {
            if (TextUtils.isEmpty(resultData.getPic())) {
                return isError;
            }
            arr = resultData.getPic().split(",");
            for (int i = 0; i < arr.length; i++) {
                if (!TextUtils.isEmpty(arr[i])) {
                    File file = new File(arr[i]);
                    if (!file.exists()) {
                        return isError;
                    }
                }
            }
        }
        // Same file test for audio records.
        if (cqDataDest.getGetRecord().equals("true")) {
            if (TextUtils.isEmpty(resultData.getRecord())) {
                return isError;
            }
            arr = resultData.getRecord().split(",");
            for (int i = 0; i < arr.length; i++) {
                if (!TextUtils.isEmpty(arr[i])) {
                    File file = new File(arr[i]);
                    if (!file.exists()) {
                        return isError;
                    }
                }
            }
        }
        // Same file test for video.
        if (cqDataDest.getGetVideo().equals("true")) {
            if (TextUtils.isEmpty(resultData.getVideo())) {
                return isError;
            }
            arr = resultData.getVideo().split(",");
            for (int i = 0; i < arr.length; i++) {
                if (!TextUtils.isEmpty(arr[i])) {
                    File file = new File(arr[i]);
                    if (!file.exists()) {
                        return isError;
                    }
                }
            }
        }
        if (cqDataDest.getGetGps().equals("true")) {

        }
        // 总块数验证
        if (!cqDataDest.getBlockCount().equals(resultData.getBlockCount())) {
            // A block-count label that differs, such as "3" against "2", fails before any block is
            // compared.
            return isError;
        }
        // 对应块展示验证
        for (int i = 0; i < cqDataDest.getBlock().size(); i++) {
            // Blocks are paired by index, and each pair must hold the same number of cells.
            BlockViewData cBlock = cqDataDest.getBlock().get(i);
            ResultBlockData rBlock = resultData.getBlock().get(i);
            if (cBlock.getCellViewData().size() != rBlock.getEntry().size()) {
                return isError;
            }
            int count = cBlock.getCellViewData().size();
            for (int j = 0; j < count; j++) {
                CellViewData cData = cBlock.getCellViewData().get(j);// 问卷数据
                ResultCellData rcData = rBlock.getEntry().get(j);// 结果数据
                if (!TextUtils.isEmpty(cData.getAskMust())
                        && cData.getAskMust().equals("true")) {// 必选
                    TextUtils.isEmpty(rcData.getTextInputContent());
                }
            }
        }
        // Reached only when media, block count and every block's cell count agree.
        isError = true;
        return isError;
    }

    /**
     * 渲染一个小块问卷
     *
     * @param blocks    小块渲染集合
     * @param blockData 一组块数据
     * @param intMap    参数集
     * @return true:正常
     */
    public static boolean createMinBlock(List<BlockViewData> blocks,
                                         BlockData blockData, Map<String, OperData> intMap) {
        // Builds one block's view model with null views, using the same min/max defaults and row
        // and column expansion as createBlock. For the same intMap its cell indexes match a drawn
        // block. Returns false only when a variable row or column is missing from intMap.
        BlockViewData blockViewData = new BlockViewData();
        blocks.add(blockViewData);
        List<CellViewData> cells = new ArrayList<CellViewData>();
        blockViewData.setCellViewData(cells);
        if (TextUtils.isEmpty(blockData.getMinQuestion())) { // 未设置最少选多少个问题
            blockViewData.setMinQuestion(0);
        } else { // 设置了最少选多少问题
            try {
                blockViewData.setMinQuestion(Integer.valueOf(blockData
                        .getMinQuestion()));
            } catch (Exception e) {
                blockViewData.setMinQuestion(0);
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(blockData.getMaxQuestion())) { // 未设置最多选多少个问题
            blockViewData.setMaxQuestion(0);
        } else { // 设置了最多选多少问题
            try {
                blockViewData.setMaxQuestion(Integer.valueOf(blockData
                        .getMaxQuestion()));
            } catch (Exception e) {
                blockViewData.setMaxQuestion(0);
                e.printStackTrace();
            }
        }
        // Unlike createBlock, choose keeps the questionnaire's value here. The "h" or "v" worked
        // out below only selects template positions.
        blockViewData.setChoose(blockData.getChoose()); // 直接从问卷里面设置值

        // Same weight default as createBlock, though no widths are computed here.
        List<Integer> colWidth = blockData.getColWidth();
        if (colWidth.size() == 0) {
            colWidth.add(1);
        }

        String choose = ""; // 竖向:v 横向:h
        int row = 0;
        int row1 = 0;
        int col = 0;
        int col1 = 0;
        if (!isNumeric(blockData.getRow())) {// 横向
            choose = "h";
            row = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getCol());
            // A missing row variable makes the block fail; the empty BlockViewData stays in
            // blocks.
            if (intMap.get(blockData.getRow()) == null) { // 不存在
                return false;
            } else {
                row1 = row + intMap.get(blockData.getRow()).getIntValue() - 1;
                col = Integer.valueOf(blockData.getCol());
                col1 = col;
            }
        } else if (!isNumeric(blockData.getCol())) { // 竖向
            choose = "v";
            col = blockData.getEntry().size()
                    / Integer.valueOf(blockData.getRow());
            if (intMap.get(blockData.getCol()) == null) { // 不存在
                return false;
            } else {
                col1 = col + intMap.get(blockData.getCol()).getIntValue() - 1;
                row = Integer.valueOf(blockData.getRow());
                row1 = row;
            }
        } else {
            row = Integer.valueOf(blockData.getRow());
            col = Integer.valueOf(blockData.getCol());
            row1 = row;
            col1 = col;
        }
        // Stores the expanded size, matching what createBlock would store for the same intMap.
        blockViewData.setRow(row1);
        blockViewData.setCol(col1);
        for (int i = 0; i < row1; i++) { // 行
            for (int j = 0; j < col1; j++) {// 列
                // Same position mapping as createBlock. For "h", extra rows reuse template row
                // row-1; for "v", extra columns reuse index (i+1)*col-1. Unlike createBlock, there
                // is no check that the position is inside the entry list.
                int position = 0;
                if (choose.equals("h")) {
                    if (i < row) {
                        position = i * col + j;
                    } else {
                        position = (row - 1) * col + j;
                    }
                } else { // 竖向
                    if (j < col) {
                        position = i * col + j;
                    } else {
                        position = (i + 1) * col - 1;
                    }
                }
                EntryData entryData = blockData.getEntry().get(position);
                // Cell kinds and constructors match createBlock, so the cell attribute, askMust
                // and input fields used in comparisons agree. An unmatched attribute adds nothing
                // to cells.
                if (entryData.getCellAttr().equals("text")) {
                    CellViewData cv = new CellViewData(null, entryData, "", "",
                            "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("editText")) {
                    CellViewData cv = new CellViewData(null,
                            entryData.getCellAttr(), entryData.getAskMust(),
                            "", "", entryData.getMin(), entryData.getMax(),
                            entryData.getInputType(),
                            entryData.getTextInputLimit());
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("radio")) {
                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("option")) {
                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "",
                            entryData.getOption());
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("check")) { // 复选框
                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if ((entryData.getCellAttr()).equals("date")) { // 日期
                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("time")) { // 时间

                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);

                } else if (entryData.getCellAttr().equals("pic")) { // 图片
                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                } else if (entryData.getCellAttr().equals("checkBoxSort")) { // 排序选框
                    CellViewData cv = new CellViewData(null, entryData,
                            entryData.getAskMust(), "", "");
                    cells.add(cv);
                }
            }
        }

        return true;
    }

    /**
     * Installs the date callback on the shared picker, then opens it over the activity chosen by
     * sourcetype. The tag's id and positions are passed so onDateClickListener can find the cell
     * again. The last argument is 1 here and 4 in clickTime.
     */
    private static void clickDate(View view) {
        datePop.setOnTimeClickListener(onDateClickListener);
        CellPositionData tag = (CellPositionData) view.getTag();
        if (sourcetype == 0) {

            datePop.showPop(LongTaskActivity.instance, taskTitleTextView, tag
                    .getId(), tag.getBlockPosition(), tag.getCellPosition(), 1);
        } else if (sourcetype == 1) {
            datePop.showPop(ApplyFlowActivity.instance, taskTitleTextView, tag
                    .getId(), tag.getBlockPosition(), tag.getCellPosition(), 1);
        } else if (sourcetype == 2) {
            datePop.showPop(ApplyDetailActivity.instance, taskTitleTextView,
                    tag.getId(), tag.getBlockPosition(), tag.getCellPosition(),
                    1);
        }
    }

    /**
     * Same as clickDate, but installs the time callback, which writes into the same
     * textInputContent field.
     */
    private static void clickTime(View view) {

        datePop.setOnTimeClickListener(onTimeClickListener);
        CellPositionData tag = (CellPositionData) view.getTag();
        if (sourcetype == 0) {

            datePop.showPop(LongTaskActivity.instance, taskTitleTextView, tag
                    .getId(), tag.getBlockPosition(), tag.getCellPosition(), 4);
        } else if (sourcetype == 1) {
            datePop.showPop(ApplyFlowActivity.instance, taskTitleTextView, tag
                    .getId(), tag.getBlockPosition(), tag.getCellPosition(), 4);
        } else if (sourcetype == 2) {
            datePop.showPop(ApplyDetailActivity.instance, taskTitleTextView,
                    tag.getId(), tag.getBlockPosition(), tag.getCellPosition(),
                    4);
        }

    }

    /**
     * Runs on click after the CheckBox has toggled itself, so isChecked is already the new state.
     * It recolours the box and stores "1" or "2" in the result entry. The view model keeps no
     * copy, so judgeAskMust and isAnswerChange read the CheckBox directly.
     */
    private static void clickCheck(View view) {
        CellPositionData tag = (CellPositionData) view.getTag();
        CqViewData cqData = cqViewDatas.get(tag.getId());
        CellViewData cellViewData = cqData.getBlock()
                .get(tag.getBlockPosition()).getCellViewData().get(
                        tag.getCellPosition());
        CheckBox checkBox = (CheckBox) cellViewData.getView();
        // Source types 0, 1 and 2 each pick an activity that serves as both context and answer
        // source.
        boolean isChecked = checkBox.isChecked();
        // context is assigned for sourcetype 0, 1 and 2.
        Context context = null;
        CqData cData = null;
        if (sourcetype == 0) {
            context = LongTaskActivity.instance;
            for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                if (cqData2.getId().equals(tag.getId())) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 1) {
            context = ApplyFlowActivity.instance;
            for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                if (cqData2.getId().equals(tag.getId())) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 2) {
            context = ApplyDetailActivity.instance;
            for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                if (cqData2.getId().equals(tag.getId())) {
                    cData = cqData2;
                    break;
                }
            }
        }

        // A ticked box gets the checkbox_main drawable and an unticked one checkbox_gray.
        if (isChecked) {
            checkBox.setButtonDrawable(context.getResources().getDrawable(
                    R.drawable.checkbox_main));
        } else {
            checkBox.setButtonDrawable(context.getResources().getDrawable(
                    R.drawable.checkbox_gray));
        }
        // The result entry gets "1" for ticked and "2" for not, the values getSampleData parses
        // and isAnswerChange compares.
        if (cData != null) {
            ResultBlockData resultBlockData = cData.getResultCqData()
                    .getBlock().get(tag.getBlockPosition());
            ResultCellData resultCellData = resultBlockData.getEntry().get(
                    tag.getCellPosition());
            if (isChecked) {
                resultCellData.setCheckSelected("1");
            } else {
                resultCellData.setCheckSelected("2");
            }
            LogUtils.logD(TAG, "复选框位置:" + tag.getCellPosition() + ", 选择结果："
                    + resultCellData.getCheckSelected());
        }
    }

    /**
     * Stores the selected position plus one, so the first item is "1". getViewData and
     * isAnswerChange use the same 1-based rule.
     */
    private static void spinnerSelect(View view) {
        CellPositionData tag = (CellPositionData) view.getTag();
        CqViewData cqData = cqViewDatas.get(tag.getId());
        CellViewData cellViewData = cqData.getBlock()
                .get(tag.getBlockPosition()).getCellViewData().get(
                        tag.getCellPosition());
        // The spinner is read back through the view model, so the cell index in the tag must point
        // at a spinner cell.
        Spinner spinner = (Spinner) cellViewData.getView();
        CqData cData = null;
        if (sourcetype == 0) {
            for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                if (cqData2.getId().equals(tag.getId())) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 1) {
            for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                if (cqData2.getId().equals(tag.getId())) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 2) {
            for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                if (cqData2.getId().equals(tag.getId())) {
                    cData = cqData2;
                    break;
                }
            }
        }

        if (cData != null) {
            ResultBlockData resultBlockData = cData.getResultCqData()
                    .getBlock().get(tag.getBlockPosition());
            ResultCellData resultCellData = resultBlockData.getEntry().get(
                    tag.getCellPosition());
            resultCellData.setOptionSelected((spinner
                    .getSelectedItemPosition() + 1)
                    + "");
            LogUtils.logD(TAG, "下拉框位置:" + tag.getCellPosition() + ", 选择结果："
                    + resultCellData.getOptionSelected());
        }
    }

    /**
     * Handles the reset button. It splits the "positionBlock$subjectId" tag and clears the order
     * of every sort cell in that block, in the view model, the RadioButton and the result entry.
     */
    private static void clearSort(View view) {
        String tag = (String) view.getTag();
        // '$' is a regex metacharacter, so it is escaped for split. "2$A1" gives block 2 and id
        // "A1".
        int positionBlock = Integer.parseInt(tag.split("\\$")[0]);
        String subjectId = tag.split("\\$")[1];
        CqViewData cqData = cqViewDatas.get(subjectId);
        BlockViewData blockData = cqData.getBlock().get(positionBlock);
        CqData cData = null;
        if (sourcetype == 0) {
            for (CqData cqData2 : LongTaskActivity.instance.cqDatas) {
                if (cqData2.getId().equals(subjectId)) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 1) {
            for (CqData cqData2 : ApplyFlowActivity.instance.cqDatas) {
                if (cqData2.getId().equals(subjectId)) {
                    cData = cqData2;
                    break;
                }
            }
        } else if (sourcetype == 2) {
            for (CqData cqData2 : ApplyDetailActivity.instance.cqDatas) {
                if (cqData2.getId().equals(subjectId)) {
                    cData = cqData2;
                    break;
                }
            }
        }
        for (int i = 0; i < blockData.getCellViewData().size(); i++) {
            CellViewData cv = blockData.getCellViewData().get(i);
            if (cv.getCellAttr().equals("checkBoxSort")) { // 排序选项
                cv.setCheckSortSelected("");
                // Unchecking fires onCheckedChangeListener with false, which it ignores, so no
                // order is given out again during the reset. The next check starts again from "1".
                RadioButton rb = (RadioButton) cv.getView();
                rb.setChecked(false);
                if (cData != null) {
                    ResultBlockData resultBlockData = cData.getResultCqData()
                            .getBlock().get(positionBlock);
                    ResultCellData resultCellData = resultBlockData.getEntry()
                            .get(i);
                    resultCellData.setCheckSortSelected("");
                }
            }
        }
    }

    /**
     * Opens the barcode scanner for sourcetype 0 or 1 with request code 10. Other sourcetype
     * values do nothing.
     */
    private static void clickScan(View view) {
        CellPositionData cellPositionData = (CellPositionData) view.getTag();
        if (sourcetype == 0) {
            Intent openCameraIntent = new Intent(LongTaskActivity.instance,
                    CaptureActivity.class);
            // Records the tapped cell in the activity's static scanCellPositionData before
            // launching.
            LongTaskActivity.scanCellPositionData = cellPositionData;
            LongTaskActivity.instance.startActivityForResult(openCameraIntent,
                    10);
        } else if (sourcetype == 1) {
            Intent openCameraIntent = new Intent(ApplyFlowActivity.instance,
                    CaptureActivity.class);
            ApplyFlowActivity.scanCellPositionData = cellPositionData;
            ApplyFlowActivity.instance.startActivityForResult(openCameraIntent,
                    10);
        }
    }

}
