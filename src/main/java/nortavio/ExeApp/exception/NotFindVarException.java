/*
 * Checked exception that carries only a message string.
 */
package nortavio.ExeApp.exception;

public class NotFindVarException extends Exception {
	public NotFindVarException(String message) {
		super(message);
	}
}
