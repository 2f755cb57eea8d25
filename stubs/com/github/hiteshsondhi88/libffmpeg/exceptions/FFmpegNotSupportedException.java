package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the FFmpeg library's exception, declared by loadBinary as the library declares it.
 */
public class FFmpegNotSupportedException extends Exception {
}
