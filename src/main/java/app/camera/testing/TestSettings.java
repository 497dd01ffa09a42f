package app.camera.testing;

/**
 * Camera settings of a test camera: they hold the filter that hides continuous focus modes and
 * can make the camera crash on use (see {@link CrashProxyCamera}).
 */
public interface TestSettings {

    ContinuousFocusFilter getFilter();
}
