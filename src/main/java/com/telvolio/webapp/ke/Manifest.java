/*
 * Holds permission name strings as static constants in a nested permission class; neither class
 * keeps any state.
 */
package com.telvolio.webapp.ke;

public  final class Manifest {
    public  Manifest() {
    }

    public  static final class permission {
        public static final String JPUSH_MESSAGE = "com.telvolio.kbreqrp.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.telvolio.kbreqrp.permission.MIPUSH_RECEIVE";

        public permission() {
        }
    }
}
