package org.renvomex.wenote;

/**
 * Permission name constants, each prefixed with the package org.renvomex.wenote.
 */
public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "org.renvomex.wenote.permission.C2D_MESSAGE";
        public static final String MESSAGE = "org.renvomex.wenote.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "org.renvomex.wenote.permission.MIPUSH_RECEIVE";

    }
}
