/*
 * Two public fields whose defaults mean "no page"; in the factory, creator stays null whenever res
 * is false.
 */
package com.galtedex.partner;

/**
 * Answer of ICreatorFactory: res tells whether a partner page could be named, creator builds its
 * intent.
 */
public class PResult {
	public boolean res = false;
	public ICreator creator = null;
}
