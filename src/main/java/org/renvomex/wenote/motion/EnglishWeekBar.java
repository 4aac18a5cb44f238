package org.renvomex.wenote.motion;

public class EnglishWeekBar {}
