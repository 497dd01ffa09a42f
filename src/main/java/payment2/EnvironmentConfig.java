/*
 * Holds the process-wide payment environment, which starts as ONLINE and is not reassigned in this
 * class, so isSandbox returns false.
 */
package payment2;

/**
 * Environment Config
 */
public class EnvironmentConfig {

    private static Environment2 currentEnvironment = Environment2.ONLINE;

    public static boolean isSandbox() {
        return EnvironmentConfig.currentEnvironment == Environment2.SANDBOX;
    }

    public enum Environment2 {
        /**
         * 线上环境
         */
        ONLINE,
        /**
         * 沙箱环境
         */
        SANDBOX
    }
}
