package org.renvomex.wenote.contacts.fuwuhao;

public class fwhPinyinComparator {}
