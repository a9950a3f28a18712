/*
 * Holds one command payload together with the service and characteristic UUIDs it is addressed to.
 * It is a serializable value with plain getters, setters and a readable string form.
 */
package com.qx.qgbox.usb.entitys;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public class ComBean implements Serializable {

    private static final long serialVersionUID = -982120237597845009L;

    /**
     * Every constructor and setter stores the given array reference as is, so later changes to the
     * caller's array show through here.
     */
    public byte[] bleCmd = null;
    public UUID serviceUuid = null;
    public UUID characterUuid = null;

    public ComBean() {

    }

    public ComBean(byte[] bleCmd) {
        this.bleCmd = bleCmd;
    }

    public ComBean(byte[] bleCmd, UUID serviceUuid, UUID characterUuid) {
        this.bleCmd = bleCmd;
        this.serviceUuid = serviceUuid;
        this.characterUuid = characterUuid;
    }

    public byte[] getBleCmd() {
        return bleCmd;
    }

    public void setBleCmd(byte[] bleCmd) {
        this.bleCmd = bleCmd;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public UUID getCharacterUuid() {
        return characterUuid;
    }

    public void setCharacterUuid(UUID characterUuid) {
        this.characterUuid = characterUuid;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the byte values in decimal and prints null when no command is
        // set.
        return "ComBean{" +
                "bleCmd=" + Arrays.toString(bleCmd) +
                ", serviceUuid=" + serviceUuid +
                ", characterUuid=" + characterUuid +
                '}';
    }
}
