package app.quiz.model;

/**
 * A difficulty level; questions refer to it by its id.
 */
public class Toughness {
	private int id;
	private String name;

	public Toughness() {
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
}
