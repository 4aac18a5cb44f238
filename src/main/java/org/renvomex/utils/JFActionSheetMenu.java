package org.renvomex.utils;

public class JFActionSheetMenu { public interface OnActionSheetItemClickListener {} }
