/*
 * The product id is the OSGi platform's application id, so the two always agree.
 */
package com.ibm.tscc.rtss.productinfo;

import com.ibm.tscc.rtss.osgi.OSGiPlatform;

/**
 * Information about the product.
 */
public class ProductInfo {

	/**
	 * @return the product's id
	 */
	public static String getProductId() {
		return OSGiPlatform.APPLICATION_ID;
	}
}
