/*
 * Each grammar level gets its operands by calling the next tighter one: or, and, compare, sum,
 * product, then unary. All levels move the shared cursor pos through the space-stripped text, so
 * one instance must not evaluate two expressions at the same time. For a = 2, "a+2*3>7&1" gives
 * 2+6 = 8; 8 > 7 gives 1, and 1 & 1 gives 1.
 */
package nortavio.ExeApp.utils;

import android.content.Context;

import java.util.Map;

import nortavio.ExeApp.data.OperData;
import nortavio.ExeApp.exception.NotFindVarException;
import nortavio.ExeApp.survey1.R;

/**
 * Recursive-descent evaluator of integer expressions over the int variables of an OperData map:
 * literals, names, + - * / (integer division) with the usual precedence, unary minus,
 * parentheses, one comparison (< > <= >= == !=) and & | (or && ||); comparisons and logic give
 * 1 for true and 0 for false.
 */
public class LogicUtils {

	/**
	 * Two-character operators come first. Otherwise "<=" would match "<" and leave "=" for sum,
	 * which throws.
	 */
	private static final String[] COMPARE = { "<=", ">=", "==", "!=", "<", ">" };

	private Context context;
	private Map<String, OperData> vars;
	private String expr;
	private int pos;

	public int resolveOperation(Context context, String expr, Map<String, OperData> vars) throws NotFindVarException {
		this.context = context;
		this.vars = vars;
		// Only spaces are removed, so "a b" reads as the single name "ab".
		this.expr = expr.replace(" ", "");
		pos = 0;
		int v = or();
		// Text left over after a complete parse, such as the ")" of "1)", is a syntax error.
		if (pos < this.expr.length()) {
			throw syntaxError();
		}
		return v;
	}

	private int or() throws NotFindVarException {
		int v = and();
		// "||" is tried before "|". Both sides are always evaluated, so an unknown name on the
		// right throws even when the left is already non-zero.
		while (eat("||") || eat("|")) {
			int r = and();
			v = v != 0 || r != 0 ? 1 : 0;
		}
		return v;
	}

	private int and() throws NotFindVarException {
		int v = compare();
		while (eat("&&") || eat("&")) {
			int r = compare();
			v = v != 0 && r != 0 ? 1 : 0;
		}
		return v;
	}

	private int compare() throws NotFindVarException {
		int v = sum();
		// At most one comparison is read per level. In "1<2<3" the second "<" is left over, and
		// resolveOperation reports a syntax error.
		for (String op : COMPARE) {
			if (eat(op)) {
				int r = sum();
				boolean b;
				if (op.equals("<=")) {
					b = v <= r;
				} else if (op.equals(">=")) {
					b = v >= r;
				} else if (op.equals("==")) {
					b = v == r;
				} else if (op.equals("!=")) {
					b = v != r;
				} else if (op.equals("<")) {
					b = v < r;
				} else {
					b = v > r;
				}
				return b ? 1 : 0;
			}
		}
		return v;
	}

	private int sum() throws NotFindVarException {
		int v = product();
		while (true) {
			if (eat("+")) {
				v += product();
			} else if (eat("-")) {
				v -= product();
			} else {
				return v;
			}
		}
	}

	private int product() throws NotFindVarException {
		int v = unary();
		while (true) {
			if (eat("*")) {
				v *= unary();
			} else if (eat("/")) {
				int r = unary();
				// Division by zero is reported as a syntax error. Java division truncates toward
				// zero, so -7/2 is -3.
				if (r == 0) {
					throw syntaxError();
				}
				v /= r;
			} else {
				return v;
			}
		}
	}

	private int unary() throws NotFindVarException {
		if (eat("-")) {
			return -unary();
		}
		if (eat("+")) {
			return unary();
		}
		if (eat("(")) {
			int v = or();
			if (!eat(")")) {
				throw syntaxError();
			}
			return v;
		}
		int start = pos;
		while (pos < expr.length() && (Character.isLetterOrDigit(expr.charAt(pos)) || expr.charAt(pos) == '_')) {
			pos++;
		}
		if (start == pos) {
			throw syntaxError();
		}
		String name = expr.substring(start, pos);
		// A token that starts with a digit must be all digits. "2a", or a literal beyond the int
		// range, fails parseInt and becomes a syntax error.
		if (Character.isDigit(name.charAt(0))) {
			try {
				return Integer.parseInt(name);
			} catch (NumberFormatException e) {
				throw syntaxError();
			}
		}
		OperData data = vars.get(name);
		if (data == null) {
			throw new NotFindVarException(String.format(context.getString(R.string.expression_var_not_find), expr, name));
		}
		// Only variables of type 0 carry an int value here; any other type is rejected.
		if (data.getType() != 0) {
			throw new NotFindVarException(String.format(context.getString(R.string.var_is_string), name));
		}
		return data.getIntValue();
	}

	private boolean eat(String token) {
		if (expr.startsWith(token, pos)) {
			pos += token.length();
			return true;
		}
		return false;
	}

	private NotFindVarException syntaxError() {
		return new NotFindVarException(String.format(context.getString(R.string.grammatical_errors), expr));
	}
}
