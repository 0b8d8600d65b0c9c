// Stand-in for the landscape's nest: the host that holds the landscape view, with its play switch (kept as a value).
package yo.lib.mp.gl.landscape.core

class LandscapeNest {
    var play = true
}
