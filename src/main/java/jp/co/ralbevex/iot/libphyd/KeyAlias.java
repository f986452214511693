/*
 * Builds the key alias name for one UUID from a fixed prefix and the UUID, adding a "-master"
 * suffix when the master flag is set; the flag starts false.
 */
package jp.co.ralbevex.iot.libphyd;

class KeyAlias {
    private boolean master;
    private String uuid;

    KeyAlias(String uuid) {
        this.uuid = uuid;
        this.master = false;
    }

    String getName() {
        return this.master ? getMasterName() : getDefaultName();
    }

    String getMasterName() {
        return String.format("SONYPHYDSDK-%s-master", this.uuid);
    }

    String getDefaultName() {
        return String.format("SONYPHYDSDK-%s", this.uuid);
    }

    void setMaster(boolean master) {
        this.master = master;
    }
}
