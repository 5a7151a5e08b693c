package com.draneren.javelin;

/**
 * The items a ComboList holds.
 */
public class ItemModel {
}
