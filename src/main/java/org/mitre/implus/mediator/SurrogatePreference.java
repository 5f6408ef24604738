package org.mitre.implus.mediator;

/**
 * This is the base class for surrogate preferences. It is created by the 
 * mediator and given information about the developed surrogates.
 * The implementer overrides to develop preferencing.
 *
 */
public abstract class SurrogatePreference extends ObjectPreference {

}
