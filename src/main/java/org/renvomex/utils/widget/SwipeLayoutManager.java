package org.renvomex.utils.widget;

public class SwipeLayoutManager {}
