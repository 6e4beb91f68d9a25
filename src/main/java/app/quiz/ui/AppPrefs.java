package app.quiz.ui;

import app.common.AppConfig;

import java.util.prefs.Preferences;

/**
 * The one factory of the settings holder: the viewer and the editor share one preferences node.
 */
public class AppPrefs {
	public static AppConfig create() {
		return new AppConfig(Preferences.userRoot().node("app/quiz/viewer"));
	}
}
