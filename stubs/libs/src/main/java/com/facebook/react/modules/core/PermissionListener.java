/*
 * Stand-in for com.facebook.react.modules.core.PermissionListener, shipped with the Jitsi Meet
 * SDK's React Native host (not served by any registry). Written from its callers in this project:
 * they only hand it on, and the stand-in conference host asks for no permission, so it has no
 * member.
 */
package com.facebook.react.modules.core;

public interface PermissionListener {
}
