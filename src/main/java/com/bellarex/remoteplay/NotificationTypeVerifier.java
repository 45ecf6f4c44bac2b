/*
 * Shared instance; isInRange is true for 0 through 5, the numbers NotificationType.forNumber
 * knows, and false for any other number, such as 6.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class NotificationTypeVerifier implements Internal.EnumVerifier {
    private NotificationTypeVerifier() {}

    static final NotificationTypeVerifier
            INSTANCE = new NotificationTypeVerifier();

    @Override
    public boolean isInRange(int number) {
        return NotificationType.forNumber(number) != null;
    }
}
