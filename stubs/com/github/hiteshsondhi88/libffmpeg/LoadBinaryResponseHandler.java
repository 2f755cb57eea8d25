package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the FFmpeg library's handler of loadBinary's result.
 */
public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
