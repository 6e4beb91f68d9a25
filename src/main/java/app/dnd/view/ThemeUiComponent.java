/*
 * Themed component that logs its current UI class, then installs ThemeUi.
 */
package app.dnd.view;

public class ThemeUiComponent extends ThemedComponent
{

	public ThemeUiComponent() {
		System.out.println(getUI().getClass());
		setUI(new ThemeUi());
	}

}
