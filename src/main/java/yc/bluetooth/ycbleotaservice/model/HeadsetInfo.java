/*
 * Mutable holder for a Bluetooth headset's details: its name, case name, address, left/right
 * assignment mode, which ear it is, a version number and that version's date. String fields start
 * as "-" and numeric fields as -1, a value that matches none of the named constants. Setters
 * accept any value without checks, and toString turns the two coded fields into labels for
 * display.
 */
package yc.bluetooth.ycbleotaservice.model;

//蓝牙耳机信息
public class HeadsetInfo {
    //耳机名称
    private String name = "-";
    //耳机盒子名称
    private String nameBox = "-";
    //耳机地址
    private String address = "-";
    //耳机： 1是否固定左右耳 0固定左右耳 1自动左右耳
    public static final long FIXED_HSP = 0;
    /**
     * FIXED_HSP and AUTO_HSP are the only codes toString names for isFixedHsp.
     */
    public static final long AUTO_HSP = 1;
    /**
     * Starts at -1, neither FIXED_HSP nor AUTO_HSP, so toString prints it as the bare number.
     */
    private long isFixedHsp = -1;
    //耳机： 2左右耳：0左耳 1右耳
    public static final long HSP_LEFT = 0;
    public static final long HSP_RIGHT = 1;
    /**
     * Starts at -1, neither HSP_LEFT nor HSP_RIGHT; the two fields share the values 0 and 1 but
     * are tested against their own constants.
     */
    private long hsp = -1;
    //当前耳机版本号
    private long svnVersion = -1;
    //当前耳机版本号日期
    private String svnVersionDate = "-";


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameBox() {
        return nameBox;
    }

    public void setNameBox(String nameBox) {
        this.nameBox = nameBox;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getIsFixedHsp() {
        return isFixedHsp;
    }

    public void setIsFixedHsp(long isFixedHsp) {
        this.isFixedHsp = isFixedHsp;
    }

    public long getHsp() {
        return hsp;
    }

    public void setHsp(long hsp) {
        this.hsp = hsp;
    }

    public long getSvnVersion() {
        return svnVersion;
    }

    public void setSvnVersion(long svnVersion) {
        this.svnVersion = svnVersion;
    }

    public String getSvnVersionDate() {
        return svnVersionDate;
    }

    public void setSvnVersionDate(String svnVersionDate) {
        this.svnVersionDate = svnVersionDate;
    }

    @Override
    public String toString() {
        // Maps each coded field to a label and falls back to the raw number otherwise; for example
        // hsp 1 prints the right-ear label, while hsp -1 prints -1.
        return "HeadsetInfo{" +
                "耳机名称 name ='" + name + '\'' +
                ",盒子名称 nameBox ='" + nameBox + '\'' +
                ", address ='" + address+ '\'' +
                ", isFixedHsp =" + (isFixedHsp == FIXED_HSP?"固定左右耳":isFixedHsp == AUTO_HSP?"自动分配左右耳":isFixedHsp)  +
                ", hsp =" + (hsp == HSP_LEFT?"左耳":hsp == HSP_RIGHT?"右耳":hsp)  +
                ", svnVersion =" + svnVersion +
                ", svnVersionDate ='" + svnVersionDate + '\'' +
                '}';
    }
}
