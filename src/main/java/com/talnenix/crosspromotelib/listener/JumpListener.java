/*
 * Callback receiving a jump status, SUCCESS or FAILURE, and a last URL.
 */
package com.talnenix.crosspromotelib.listener;

public interface JumpListener {
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;

    void onJumpDone(int jumpStatus, String lastUrl);
}
