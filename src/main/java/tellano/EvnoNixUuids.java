/*
 * Three fixed UUIDs, for a car service, one of its characteristics and a descriptor, kept as
 * shared constants.
 */
package tellano;

import java.util.UUID;

public class EvnoNixUuids {

    public static final UUID carServiceUuid = UUID.fromString("5405db60-38ba-11e4-8928-0002a5d5c51b");
    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID characteristicUuid = UUID.fromString("959ca0e0-38ba-11e4-bca3-0002a5d5c51b");
}
