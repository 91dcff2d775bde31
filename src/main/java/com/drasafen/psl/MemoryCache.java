package com.drasafen.psl;

/**
 * In-memory image cache held by ImageLoader, which keeps its bitmaps in its own static cache.
 */
public class MemoryCache {
}
