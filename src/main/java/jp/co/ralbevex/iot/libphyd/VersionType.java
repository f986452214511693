package jp.co.ralbevex.iot.libphyd;

/**
 * Keys of Config.getVersions: the versions of the SDK, of the drive detector parameters and of the
 * risk model, in the order that the native side gives them.
 */
public enum VersionType {
    SDK,
    DRIVE_DETECTOR,
    RISK_FACTOR
}
