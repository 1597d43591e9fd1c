/*
 * Checked exception that carries only a message string.
 */
package nortavio.ExeApp.exception;

public class NoteException extends Exception {
	public NoteException(String message) {
		super(message);
	}
}
