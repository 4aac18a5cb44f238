package org.renvomex.utils;

public class createQRImage {}
