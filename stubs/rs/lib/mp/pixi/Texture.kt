// Stand-in for the renderer's texture: art is not here, so any name loads as a blank placeholder.
package rs.lib.mp.pixi

class Texture(val name: String) {
    var isValid = true
}
