package org.renvomex.utils;

public class EasyPermissions { public interface PermissionCallbacks {} }
