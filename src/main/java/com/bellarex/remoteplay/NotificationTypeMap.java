/*
 * Resolves numbers via NotificationType.forNumber: 0 through 5 map to constants (for example, 5
 * gives RAW), and other numbers give null.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public final class NotificationTypeMap implements Internal.EnumLiteMap<NotificationType> {

    NotificationTypeMap() {}

    @Override
    public NotificationType findValueByNumber(
            int number) {
        return NotificationType.forNumber(number);
    }
}
