/*
 * An id and name pair with the same columns as the test table DBHelper creates. It cannot change
 * once built.
 */
package nortavio.ExeApp.entity;

public class Test {
	private int id;
	private String name;

	public Test(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
