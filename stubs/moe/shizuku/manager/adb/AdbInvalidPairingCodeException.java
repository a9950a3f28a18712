// Stand-in for the wireless-debugging library's exception (moe.shizuku.manager.adb), which the first
// commit imports but does not hold: thrown by AdbPairingClient.start when the daemon refuses the code.
package moe.shizuku.manager.adb;

public class AdbInvalidPairingCodeException extends Exception {

    public AdbInvalidPairingCodeException() {
        super("wrong pairing code");
    }
}
