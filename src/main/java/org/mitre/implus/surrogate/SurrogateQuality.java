package org.mitre.implus.surrogate;

import org.mitre.implus.Metadata;

/**
 * Named statements about how good a surrogate is (e.g. "completeness" = "low").
 */
public class SurrogateQuality extends Metadata<String> {
	private static final long serialVersionUID = 1L;
}
