package com.draneren.javelin;

/**
 * A file operation of the browser; FileBrowserActivity keeps the last one.
 */
public class FileTask {
}
