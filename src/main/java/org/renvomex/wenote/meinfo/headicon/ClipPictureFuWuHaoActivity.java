package org.renvomex.wenote.meinfo.headicon;

public class ClipPictureFuWuHaoActivity extends android.app.Activity {}
