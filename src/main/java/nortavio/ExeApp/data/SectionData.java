/*
 * An empty class with no fields or methods.
 */
package nortavio.ExeApp.data;

public class SectionData {
}
