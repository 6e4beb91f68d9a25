package app.quiz.model;

/**
 * An image stored in the bank: its id (questions and the bank metadata refer to it), a name and
 * the encoded image bytes (PNG, GIF or JPEG).
 */
public class ImageInfo {
	private int id;
	private String name;
	private byte[] data;

	public ImageInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
