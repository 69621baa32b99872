/*
 * Part of the stand-ins, not of the outside framework: the one lookup of a stand-in's setting, shared by
 * the stand-ins that read one. A system property wins, then the environment variable, then the default;
 * a blank value counts as unset and a value is trimmed.
 */
package stubs;

public final class Settings {
    private Settings() {
    }

    public static String get(String property, String env, String defaultValue) {
        String value = System.getProperty(property);
        if (value == null || value.isBlank()) {
            value = System.getenv(env);
        }
        return value == null || value.isBlank() ? defaultValue : value.trim();
    }
}
