package com.draneren.javelin;

/**
 * Receives the outcome of a file operation; FileBrowserActivity is one.
 */
public interface OperationListener {
}
