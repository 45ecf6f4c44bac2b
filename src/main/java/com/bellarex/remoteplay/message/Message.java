/*
 * Marker interface with no methods, implemented by MessageBase.
 */
package com.bellarex.remoteplay.message;

interface Message
{
}
