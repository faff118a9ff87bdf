package com.ibm.tscc.rtss.spif;

/**
 * A runtime service registered in the OSGi platform.
 */
public interface IRuntimeService {
}
