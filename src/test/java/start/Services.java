package start;

import android.app.Application;

/**
 * The stand-in services (stubs/, standin.StandInServer), started in this JVM on a free loopback port, with the
 * program's own bootstrap file pointing the program at them.
 */
final class Services {

    private Services() {
    }

    static void start(Application app) {
    }
}
