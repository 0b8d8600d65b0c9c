/*
 * A mutable position for a request; every field starts at zero.
 */
package ads

class LocationRequest {
    var latitude = 0.0
    var longitude = 0.0
    var accuracy = 0f
}
