package com.draneren.javelin;

/**
 * One annotation of the open document, as JavelinApp keeps them.
 */
public class AnnotationItem {
}
