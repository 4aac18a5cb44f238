package org.renvomex.wenote.contacts;

public class PinyinComparator_Ex {}
