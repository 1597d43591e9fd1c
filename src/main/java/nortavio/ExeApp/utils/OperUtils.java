/*
 * Evaluates a small expression language over a map of named OperData variables. isLogic splits a
 * condition with getStringList into operands and "&"/"|" tokens, evaluates each operand with
 * isTrue, which dispatches on the comparison operator it contains, and folds results strictly left
 * to right with no precedence. Comparisons need the left side to be a variable in the map; numeric
 * (type 0) variables compare with an int from LogicUtils.resolveOperation, others by string value.
 * isRightVar and isReplace handle "name=other" assignments. Errors are thrown as
 * NotFindVarException with localized messages, which isTrue and isLogic turn into false.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.exception.NotFindVarException;
import nortavio.ExeApp.survey1.R;

public class OperUtils {

	private static final String TAG = "OperUtils";

	// 判断是否是正确的赋值
	public static boolean isRightVar(Context mContext, String intVar,
			Map<String, OperData> operMap) throws NotFindVarException {
		boolean flag = true;
		// Spaces are removed before splitting on "=", so "a = b" checks key "b"; a missing right
		// side throws, while an unknown variable only returns false.
		String[] var = intVar.replace(" ", "").split("=");
		String key2 = var.length > 1 ? var[1] : "";
		if (TextUtils.isEmpty(key2)) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_value_not_find),
					intVar, key2));
		}
		if (!operMap.containsKey(key2)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * @Description: 转赋值
	 */
	public static boolean isReplace(Context mContext, String intVar,
			Map<String, OperData> operMap) throws Exception {
		boolean flag = true;
		String[] var = intVar.replace(" ", "").split("=");
		String key1 = var[0];
		String key2 = var[1];
		if (TextUtils.isEmpty(key2)) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_value_not_find),
					intVar, key2));
		}
		// Unlike isRightVar, an unknown right-hand variable throws here.
		if (!operMap.containsKey(key2)) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find),
					intVar, key2));
		}
		// The left name is bound to the same OperData object as the right name, so changes to that
		// object are seen through both names.
		operMap.put(key1, operMap.get(key2));
		return flag;
	}

	/**
	 * @Description: 判断总逻辑
	 */
	public static boolean isLogic(Context mContext, String logic,
			Map<String, OperData> operMap) {
		boolean result = false;
		System.out.println(logic);
		try {
			ArrayList<String> arrayList = getStringList(logic.trim());
			// A single operand is evaluated alone; a list of exactly two tokens leaves result
			// false.
			if (arrayList.size() == 1) {
				return isTrue(mContext, arrayList.get(0), operMap);
			} else if (arrayList.size() > 2) {
				/**
				 * 从左到右依次计算，例如 result = s1 & s2 | c | d & e 或 result = s1 | s2 & c | d
				 * & e 以此类推
				 */
				for (int i = 0; i < arrayList.size(); i++) {
					if (i == 0) {
						String s1 = arrayList.get(i);
						String s2 = arrayList.get(i + 2);
						String s3 = arrayList.get(i + 1);
						boolean b1 = OperUtils.isTrue(mContext, s1, operMap);
						boolean b2 = OperUtils.isTrue(mContext, s2, operMap);
						if (s3.equals("&")) {
							if (b1 && b2) {
								result = true;
							} else {
								result = false;
							}
						} else if (s3.equals("|")) {
							if (b1 || b2) {
								result = true;
							} else {
								result = false;
							}
						}
						// Stops once the right operand just used is the last token.
						if ((i + 2) >= (arrayList.size() - 1)) {
							break;
						}
					} else {
						String s2 = arrayList.get(i + 3);
						String s3 = arrayList.get(i + 2);
						boolean b1 = result;
						boolean b2 = OperUtils.isTrue(mContext, s2, operMap);
						if (s3.equals("&")) {
							if (b1 && b2) {
								result = true;
							} else {
								result = false;
							}
						} else if (s3.equals("|")) {
							if (b1 || b2) {
								result = true;
							} else {
								result = false;
							}
						}
						if ((i + 3) >= (arrayList.size() - 1)) {
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * @Description: 按 & 和 | 拆分表达式
	 * @param str
	 */
	public static ArrayList<String> getStringList(String str) {
		// "&&" and "||" collapse to single characters first, so "a==1&&b!=2" gives ["a==1", "&",
		// "b!=2"]; operands keep their inner spaces.
		str = str.trim();
		str = str.replace("&&", "&");
		str = str.replace("||", "|");
		String tmp = "";
		ArrayList<String> arrayList = new ArrayList<String>();
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '&' || str.charAt(i) == '|') {
				// tmp is reset to the literal "", so this reference check skips an empty operand
				// at the start or between adjacent operators.
				if (tmp != "") {
					arrayList.add(tmp);
				}
				arrayList.add(str.charAt(i) + "");
				tmp = "";
			} else {
				tmp += str.charAt(i);
			}
		}
		if (tmp != "") {
			arrayList.add(tmp);
		}
		return arrayList;
	}

	/**
	 * 根据不同表达式结果判断
	 * 
	 * @return 返回是表达式结果
	 * @param logic 表达式
	 * @param operMap 变量
	 */
	public static boolean isTrue(Context mContext, String logic,
			Map<String, OperData> operMap) {
		try {
			// Order matters: ">=" is tested before ">" and "<=" before "<", because "a>=1" also
			// contains ">". Text with no operator gives false, and only NotFindVarException is
			// caught, so other runtime exceptions reach the caller.
			if (logic.indexOf("==") > -1) {
				return isEqual(mContext, logic, operMap);
			} else if (logic.indexOf("!=") > -1) {
				return isNotEqual(mContext, logic, operMap);
			} else if (logic.indexOf(">=") > -1) {
				return isGreaterEqual(mContext, logic, operMap);
			} else if (logic.indexOf(">") > -1) {
				return isGreater(mContext, logic, operMap);
			} else if (logic.indexOf("<=") > -1) {
				return isLessEqual(mContext, logic, operMap);
			} else if (logic.indexOf("<") > -1) {
				return isLess(mContext, logic, operMap);
			}
			return false;
		} catch (NotFindVarException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @Description: 是否等于
	 * @param mContext
	 * @param logic
	 * @param intMap
	 * @throws NotFindVarException
	 */
	public static boolean isEqual(Context mContext, String logic,
			Map<String, OperData> intMap) throws NotFindVarException {
		boolean flag = false;
		LogicUtils logicUtils = new LogicUtils();

		String[] expressions = logic.split("==");
		// "a==b==c" splits into three parts and, like an empty side, is reported as a grammar
		// error.
		if (expressions.length != 2) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (TextUtils.isEmpty(expressions[0].trim())
				|| TextUtils.isEmpty(expressions[1].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		// The left side must name a variable; the right side may be a literal, another variable or
		// an arithmetic expression.
		if (!intMap.containsKey(expressions[0].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find), logic,
					expressions[0].trim()));
		}
		OperData operDataKey = intMap.get(expressions[0].trim());
		// Square brackets mark a string literal: "name==[abc]" compares the variable's string
		// value with "abc" whatever its type.
		if (expressions[1].trim().indexOf("[") > -1
				|| expressions[1].trim().indexOf("]") > -1) {
			return operDataKey.getStringValue().equals(
					expressions[1].trim().replace("[", "").replace("]", ""));
		}
		// 如果数字
		if (operDataKey.getType() == 0) {
			int v = logicUtils.resolveOperation(mContext,
					expressions[1].trim(), intMap);
			flag = operDataKey.getIntValue() == v;
		}
		// 否则比较字符串值
		else {
			// Non-numeric variables compare only with another variable's string value, so an
			// unbracketed literal throws.
			if (!intMap.containsKey(expressions[1].trim())) {
				throw new NotFindVarException(String.format(
						mContext.getString(R.string.expression_var_not_find), logic,
						expressions[1].trim()));
			}
			flag = operDataKey.getStringValue().equals(
					intMap.get(expressions[1].trim()).getStringValue());
		}
		return flag;
	}

	/**
	 * @Description: 是否不等于
	 * @param mContext
	 * @param logic
	 * @param intMap
	 * @throws NotFindVarException
	 */
	public static boolean isNotEqual(Context mContext, String logic,
			Map<String, OperData> intMap) throws NotFindVarException {
		boolean flag = false;
		LogicUtils logicUtils = new LogicUtils();

		// Mirrors isEqual with the result negated, including the bracketed literal and variable
		// cases.
		String[] expressions = logic.split("!=");
		if (expressions.length != 2) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (TextUtils.isEmpty(expressions[0].trim())
				|| TextUtils.isEmpty(expressions[1].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (!intMap.containsKey(expressions[0].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find), logic,
					expressions[0].trim()));
		}
		OperData operDataKey = intMap.get(expressions[0].trim());
		if (expressions[1].trim().indexOf("[") > -1
				|| expressions[1].trim().indexOf("]") > -1) {
			return !operDataKey.getStringValue().equals(
					expressions[1].trim().replace("[", "").replace("]", ""));
		}
		// 如果数字
		if (operDataKey.getType() == 0) {
			int v = logicUtils.resolveOperation(mContext,
					expressions[1].trim(), intMap);
			flag = operDataKey.getIntValue() != v;
		}
		// 否则比较字符串值
		else {
			if (!intMap.containsKey(expressions[1].trim())) {
				throw new NotFindVarException(String.format(
						mContext.getString(R.string.expression_var_not_find), logic,
						expressions[1].trim()));
			}
			flag = intMap.get(expressions[1].trim()).getStringValue()
					.equals(intMap.get(expressions[0].trim()).getStringValue())
					? false : true;
		}
		return flag;
	}

	/**
	 * @Description: 是否大于等于
	 * @param mContext
	 * @param logic
	 * @param intMap
	 * @throws NotFindVarException
	 */
	public static boolean isGreaterEqual(Context mContext, String logic,
			Map<String, OperData> intMap) throws NotFindVarException {
		// flag starts true and is cleared only when the comparison fails.
		boolean flag = true;
		LogicUtils logicUtils = new LogicUtils();

		String[] expressions = logic.split(">=");
		if (expressions.length != 2) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (TextUtils.isEmpty(expressions[0].trim())
				|| TextUtils.isEmpty(expressions[1].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (!intMap.containsKey(expressions[0].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find), logic,
					expressions[0].trim()));
		}
		OperData operDataKey = intMap.get(expressions[0].trim());
		// 如果不是数字
		if (operDataKey.getType() != 0) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		int v = logicUtils.resolveOperation(mContext, expressions[1].trim(),
				intMap);
		// Left 5 and v 5 keeps true.
		if (operDataKey.getIntValue() < v) {
			flag = false;
		}
		return flag;
	}

	/**
	 * @Description: 是否大于
	 * @param mContext
	 * @param logic
	 * @param intMap
	 * @throws NotFindVarException
	 */
	public static boolean isGreater(Context mContext, String logic,
			Map<String, OperData> intMap) throws NotFindVarException {
		boolean flag = true;
		LogicUtils logicUtils = new LogicUtils();

		// When reached from isTrue, the text has no "==", "!=" or ">=", so a single ">" split is
		// expected.
		String[] expressions = logic.split(">");
		if (expressions.length != 2) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (TextUtils.isEmpty(expressions[0].trim())
				|| TextUtils.isEmpty(expressions[1].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (!intMap.containsKey(expressions[0].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find), logic,
					expressions[0].trim()));
		}
		OperData operDataKey = intMap.get(expressions[0].trim());
		// 如果不是数字
		if (operDataKey.getType() != 0) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		int v = logicUtils.resolveOperation(mContext, expressions[1].trim(),
				intMap);
		// Equal values, such as 5 and 5, give false.
		if (operDataKey.getIntValue() <= v) {
			flag = false;
		}
		return flag;
	}

	/**
	 * @Description: 是否小于等于
	 * @param mContext
	 * @param logic
	 * @param intMap
	 * @throws NotFindVarException
	 */
	public static boolean isLessEqual(Context mContext, String logic,
			Map<String, OperData> intMap) throws NotFindVarException {
		boolean flag = true;
		LogicUtils logicUtils = new LogicUtils();
		// When reached from isTrue, the text contains no ">".
		String[] expressions = logic.split("<=");
		if (expressions.length != 2) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (TextUtils.isEmpty(expressions[0].trim())
				|| TextUtils.isEmpty(expressions[1].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (!intMap.containsKey(expressions[0].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find), logic,
					expressions[0].trim()));
		}
		OperData operDataKey = intMap.get(expressions[0].trim());
		// 如果不是数字
		if (operDataKey.getType() != 0) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		int v = logicUtils.resolveOperation(mContext, expressions[1].trim(),
				intMap);
		// Left 5 and v 5 keeps true.
		if (operDataKey.getIntValue() > v) {
			flag = false;
		}
		return flag;
	}

	/**
	 * @Description: 是否小于
	 * @param mContext
	 * @param logic
	 * @param intMap
	 * @throws NotFindVarException
	 */
	public static boolean isLess(Context mContext, String logic,
			Map<String, OperData> intMap) throws NotFindVarException {

		boolean flag = true;
		LogicUtils logicUtils = new LogicUtils();
		String[] expressions = logic.split("<");
		if (expressions.length != 2) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (TextUtils.isEmpty(expressions[0].trim())
				|| TextUtils.isEmpty(expressions[1].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		if (!intMap.containsKey(expressions[0].trim())) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.expression_var_not_find), logic,
					expressions[0].trim()));
		}
		OperData operDataKey = intMap.get(expressions[0].trim());
		// 如果不是数字
		if (operDataKey.getType() != 0) {
			throw new NotFindVarException(String.format(
					mContext.getString(R.string.grammatical_errors), logic));
		}
		int v = logicUtils.resolveOperation(mContext, expressions[1].trim(),
				intMap);
		// Both sides are logged at debug level before comparing.
		LogUtils.logD(TAG, expressions[0].trim() + " = "
				+ operDataKey.getIntValue());
		LogUtils.logD(TAG, v + " = " + v);
		// Equal values, such as 5 and 5, give false.
		if (operDataKey.getIntValue() >= v) {
			flag = false;
		}
		return flag;
	}

}
