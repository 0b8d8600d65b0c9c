// Stand-in for the renderer's actor: a container that shows one content object; nothing is drawn.
package rs.lib.mp.gl.actor;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class Actor extends DisplayObjectContainer {
    private final DisplayObject content;

    public Actor(DisplayObject content) {
        this.content = content;
        addChild(content);
    }

    public DisplayObject getContent() {
        return content;
    }

    @Override
    public void dispose() {
        content.dispose();
        super.dispose();
    }
}
