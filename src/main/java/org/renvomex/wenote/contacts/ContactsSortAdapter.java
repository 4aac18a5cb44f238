package org.renvomex.wenote.contacts;

public class ContactsSortAdapter {}
