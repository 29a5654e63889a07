package com.yn.oblerex.activity.base.inter;

/**
 * Marker for classes that build Intents; it declares nothing.
 */
public interface IntentConst {
}
