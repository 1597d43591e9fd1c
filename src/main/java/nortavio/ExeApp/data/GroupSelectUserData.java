/*
 * A plain holder for one selectable user entry with an int type code, display name, username and
 * image text. It does not extend DataSupport, so it is never stored.
 */
package nortavio.ExeApp.data;

public class GroupSelectUserData {
	private int type;
	private String name;
	private String username;
	private String image;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
