package org.renvomex.wenote.meinfo.headicon;

public abstract class DefaultCallback {}
