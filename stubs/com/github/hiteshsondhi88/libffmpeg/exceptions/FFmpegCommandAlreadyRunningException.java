package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpeg library's exception: thrown by execute while another command runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {
}
