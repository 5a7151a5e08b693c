package com.draneren.javelin;

/**
 * The reader features JavelinApp keeps for the open document.
 */
public class FeatureSet {
}
