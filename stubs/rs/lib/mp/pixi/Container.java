// Stand-in for the renderer's plain container.
package rs.lib.mp.pixi;

public class Container extends DisplayObjectContainer {
}
