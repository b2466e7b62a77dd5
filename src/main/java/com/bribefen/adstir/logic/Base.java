/*
 * Gives every logic subclass one protected Context field; nothing in this class sets it.
 */
package com.bribefen.adstir.logic;

import android.content.Context;

/**
 * Parent of the logic classes: each keeps the context it reads and writes its preferences through.
 */
public class Base {
	protected Context context;
}
