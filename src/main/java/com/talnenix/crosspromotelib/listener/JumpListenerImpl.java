/*
 * Empty JumpListener implementation; subclasses override onJumpDone as needed.
 */
package com.talnenix.crosspromotelib.listener;

public class JumpListenerImpl implements JumpListener {
    @Override
    public void onJumpDone(int jumpStatus, String lastUrl) {
    }
}
