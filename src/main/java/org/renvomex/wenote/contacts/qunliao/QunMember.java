/*
 * Three public String fields tying a userid to a qunid, with no logic.
 */
package org.renvomex.wenote.contacts.qunliao;

public class QunMember {
    public String qunid;
    public String userid;
    public String membertype;
}
