package org.renvomex.wenote.meinfo.headicon;

public class ClipPictureHttpActivity extends android.app.Activity {}
