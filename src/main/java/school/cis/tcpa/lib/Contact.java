package school.cis.tcpa.lib;

public class Contact {
	private String id;
	private String name;
	private boolean check;

	public Contact(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
