/*
 * Lets a long task ask whether its owner still wants it to run.
 */
package com.solvitor.modules.instagramModule.data;

public interface StillDoingThangsThreadCallback {
    public boolean stillDoingThangs();
}
