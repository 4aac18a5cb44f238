package org.renvomex.wenote.meinfo.headicon;

public class ClipPictureRenZhengActivity extends android.app.Activity {}
