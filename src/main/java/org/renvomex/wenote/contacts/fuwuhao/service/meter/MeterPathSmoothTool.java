package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import org.renvomex.wenote.motion.PathSmoothTool;

/** Smooths a metered trip's track: the same smoothing as the workouts' tracks. */
public class MeterPathSmoothTool extends PathSmoothTool {
}
