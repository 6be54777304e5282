/* Stand-in for the telvovex log SDK, which can't be had here: the role data passed to roleInfoChanged. */
package com.telvovex.sdk.export.entity;

public class KSUserRoleEntity {
}
