/*
 * Tags for download states; ActiveState and PendingState return ACTIVE and PENDING.
 */
package app.download.downloadmanager.state;

public enum EnumState {
    ACTIVE,
    COMPLETE,
    INACTIVE,
    PENDING,
    ERROR

}
