/*
 * Tracks the percent of the current phase under the object lock. A value of 100 or more wraps to
 * 0, and a negative value clamps to 0.
 */
package com.zalvavik.whitelabel.component.callback;

/**
 * Progress of a request in phases, each from 0 to 100 percent. Reaching 100 closes the phase
 * and starts the next one at 0.
 */
public class Progress {
    private int phaseProgress;
    private long rawPhaseTargetValue;
    private int hardcodedPartialTarget;

    public synchronized void setPhaseProgress(int percent) {
        // The excess is not carried over. At 90, incrementPhaseProgress(15) gives 105, which
        // becomes 0, not 5.
        if (percent >= 100) {
            phaseProgress = 0;
        } else {
            phaseProgress = Math.max(0, percent);
        }
    }

    public synchronized void incrementPhaseProgress(int percent) {
        setPhaseProgress(phaseProgress + percent);
    }

    public synchronized int getPhaseProgress() {
        return phaseProgress;
    }

    public void setRawPhaseTargetValue(long rawPhaseTargetValue) {
        this.rawPhaseTargetValue = rawPhaseTargetValue;
    }

    public void setHardcodedPartialTarget(int hardcodedPartialTarget) {
        this.hardcodedPartialTarget = hardcodedPartialTarget;
    }
}
