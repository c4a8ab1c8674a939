/*
 * Holds the customer attribute, if any, waiting to be created.
 */
package com.zalbetia.mxo.internal.designtime.customermetadata.dramevan.state

import elvelor.ElveLor

internal data class DrameVanState(val elveLorToCreate: ElveLor? = null)
