package com.zalmevex.zksf.model.adapter;

/**
 * Declared as a field type by SchoolSearchActivity and ShouSuoActivity; nothing uses it.
 */
public class ShouSuoAdapter {
}
