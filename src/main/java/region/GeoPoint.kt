/*
 * A latitude and longitude pair, built from the locations data.
 */
package region

class GeoPoint(val latitude: Double, val longitude: Double)
