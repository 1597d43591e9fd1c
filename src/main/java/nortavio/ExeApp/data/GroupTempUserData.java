/*
 * Same shape as GroupSelectUserData, but the code field is named TYPE, so its accessors are
 * getTYPE and setTYPE. It is not a LitePal row.
 */
package nortavio.ExeApp.data;

public class GroupTempUserData {
	private int TYPE;
	private String name;
	private String username;
	private String image;

	public int getTYPE() {
		return TYPE;
	}

	public void setTYPE(int TYPE) {
		this.TYPE = TYPE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
