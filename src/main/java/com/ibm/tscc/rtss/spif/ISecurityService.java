package com.ibm.tscc.rtss.spif;

/**
 * A security service registered in the OSGi platform.
 */
public interface ISecurityService {
}
