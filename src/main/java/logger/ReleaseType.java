package logger;

import android.content.Context;

import com.evernote.Evernote;

import app.config.AppConfig;

/**
 * Kind of build this is, read from the build type of the release properties.
 */
public enum ReleaseType {
    DEV("development"),
    CI("continuous_integration"),
    AUTOMATION("automation"),
    BETA("prerelease"),
    PUBLIC("public");

    /**
     * Read once, when this class is first used. The properties give "public" when no type is set.
     */
    public static final ReleaseType CURRENT = fromContext(Evernote.getAppContext());

    private final String mBuildType;

    ReleaseType(String buildType) {
        mBuildType = buildType;
    }

    public String getBuildType() {
        return mBuildType;
    }

    /**
     * Builds for development, continuous integration and automation.
     */
    public boolean isInternalBuild() {
        return this == DEV || this == CI || this == AUTOMATION;
    }

    public static ReleaseType fromBuildType(String buildType) {
        for (ReleaseType type : values()) {
            if (type.mBuildType.equals(buildType)) {
                return type;
            }
        }
        return PUBLIC;
    }

    private static ReleaseType fromContext(Context context) {
        if (context == null) {
            return PUBLIC;
        }
        return fromBuildType(AppConfig.getInstance(context).getReleaseProperty(AppConfig.ReleaseProperty.BUILD_TYPE));
    }
}
