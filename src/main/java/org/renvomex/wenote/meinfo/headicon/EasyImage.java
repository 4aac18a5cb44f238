package org.renvomex.wenote.meinfo.headicon;

public class EasyImage { public enum ImageSource {CAMERA} }
