package host;

import java.security.Permission;

/**
 * The app's process ending, as the host sees it. On a phone System.exit ends the app's process
 * only (the language page exits right after asking for MainActivity, which then starts in a fresh
 * process; the home screen exits when it is destroyed); under Robolectric the app shares the JVM
 * with the host, so while {@link #install()} holds, System.exit throws this at its call instead,
 * for the host to catch and treat as the end of the app's process.
 */
public class ProcessExit extends SecurityException {

    public final int status;

    private ProcessExit(int status) {
        super("the app's process ended: System.exit(" + status + ")");
        this.status = status;
    }

    /** From now on System.exit throws a ProcessExit; all else stays allowed. */
    @SuppressWarnings("removal")
    public static void install() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessExit(status);
            }
        });
    }

    /** System.exit ends the JVM again (the test runner needs it at the end). */
    @SuppressWarnings("removal")
    public static void uninstall() {
        System.setSecurityManager(null);
    }
}
