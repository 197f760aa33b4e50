/*
 * Declares an empty class with no fields and no methods.
 */
package com.galvizo.instalador.ws.transport;

public class GeoWS {
}
