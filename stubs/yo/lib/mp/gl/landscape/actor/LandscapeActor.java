// Stand-in for the landscape renderer's actor: a display object placed in the landscape's world (x, y, z),
// projected to the screen by the landscape view's projector once it is on stage; nothing is drawn.
package yo.lib.mp.gl.landscape.actor;

import geom.Bounds;
import geom.Vector2;
import java.util.ArrayList;
import java.util.Comparator;
import landscapeview.LandscapeView;
import landscapeview.Projector;
import physics.PhysicsManager;
import physics.World;
import rs.lib.mp.gl.actor.Actor;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import yo.lib.mp.gl.landscape.core.LandscapeContext;

public class LandscapeActor extends Actor {
    protected final LandscapeView landscapeView;
    private final Bounds bounds = new Bounds();
    private Bounds hitRect = bounds;
    private final ArrayList<DisplayObject> dobsDrawnByMyself = new ArrayList<>();
    private boolean interactive;
    private boolean toDisposeOnExit = true;
    private boolean projected = true;
    private boolean flipX;
    private boolean zOrderUpdateEnabled;
    private boolean playState = true;
    private int direction = 2;
    private float worldX;
    private float worldY;
    private float worldZ;
    private float zScale = 1f;

    public LandscapeActor(LandscapeView landscapeView, DisplayObject content) {
        super(content);
        this.landscapeView = landscapeView;
    }

    public LandscapeView getLandscapeView() {
        return landscapeView;
    }

    public LandscapeView getLandscape() {
        return landscapeView;
    }

    public LandscapeContext getContext() {
        return landscapeView.getContext();
    }

    public Bounds getBounds() {
        return bounds;
    }

    public Bounds getHitRect() {
        return hitRect;
    }

    public void setHitRect(Bounds value) {
        hitRect = value;
        doAfterHitRectChange();
    }

    protected void doAfterHitRectChange() {
    }

    public ArrayList<DisplayObject> getDobsDrawnByMyself() {
        return dobsDrawnByMyself;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean value) {
        interactive = value;
    }

    public boolean getToDisposeOnExit() {
        return toDisposeOnExit;
    }

    public void setToDisposeOnExit(boolean value) {
        toDisposeOnExit = value;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public void setFlipX(boolean value) {
        flipX = value;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int value) {
        direction = value;
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float value) {
        worldX = value;
        project();
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float value) {
        worldY = value;
        project();
    }

    public float getWorldZ() {
        return worldZ;
    }

    /** With z-order updates enabled, the parent keeps its actors ordered far to near. */
    public void setWorldZ(float value) {
        worldZ = value;
        project();
        if (zOrderUpdateEnabled && getParent() != null) {
            getParent().sortChildren(Comparator.comparingDouble(it -> it instanceof LandscapeActor ? -((LandscapeActor) it).worldZ : 0.0));
        }
    }

    public Vector2 getWorldPositionXY() {
        return new Vector2(worldX, worldY);
    }

    public boolean isZOrderUpdateEnabled() {
        return zOrderUpdateEnabled;
    }

    public void setZOrderUpdateEnabled(boolean value) {
        zOrderUpdateEnabled = value;
    }

    public float getZScale() {
        return zScale;
    }

    public void setZScale(float value) {
        zScale = value;
    }

    public boolean isProjected() {
        return projected;
    }

    public void setProjected(boolean value) {
        projected = value;
        project();
    }

    /** The landscape view's projector, once the actor is under the view's root. */
    public Projector getProjector() {
        DisplayObject node = this;
        while (node != null) {
            if (node == landscapeView.getRoot()) return landscapeView.getProjector();
            node = node.getParent();
        }
        return null;
    }

    public Projector requireProjector() {
        Projector projector = getProjector();
        if (projector == null) throw new IllegalStateException("actor " + getName() + " is not in the landscape");
        return projector;
    }

    /** The actor's scale on the screen: its own, times the projection's at its depth. */
    public float getScreenScale() {
        Projector projector = projected ? getProjector() : null;
        if (projector == null) return getScale();
        return getScale() * projector.scaleAt(worldZ) * projector.getTransform().getScale();
    }

    private void project() {
        Projector projector = projected ? getProjector() : null;
        if (projector == null) return;
        setX(worldX * projector.scaleAt(worldZ) * projector.getTransform().getScale());
        setY(projector.toScreenY(projector.project(worldY, worldZ)));
    }

    @Override
    public void setParent(DisplayObjectContainer value) {
        super.setParent(value);
        project();
    }

    public boolean isPlayState() {
        return playState;
    }

    public void setPlay(boolean value) {
        if (playState == value) return;
        playState = value;
        doPlayStateChange(value);
    }

    protected void doPlayStateChange(boolean play) {
    }

    /** Hands the actor's colour transform on to its content. */
    public void applyColorTransform() {
        if (getColorTransform() != null) getContent().setColorTransform(getColorTransform());
    }

    @Override
    public void dispose() {
        removeShape();
        super.dispose();
    }

    private float rotation;
    private int coordinateSpace;
    private final ArrayList<Long> bodies = new ArrayList<>();
    private final ArrayList<Long> joints = new ArrayList<>();

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float value) {
        rotation = value;
    }

    public int getCoordinateSpace() {
        return coordinateSpace;
    }

    public void setCoordinateSpace(int value) {
        coordinateSpace = value;
    }

    /** The ids of the actor's bodies in the physics world. */
    public long[] getPhysicsBody() {
        return bodies.stream().mapToLong(Long::longValue).toArray();
    }

    /** Gives the actor a convex body of its content's shape. */
    public void addConvexShape(float density, float friction, float restitution, float damping, float centerX, float centerY) {
        bodies.add(PhysicsManager.getEngine().getWorld().addBody(getWorldX(), getWorldY(), density));
    }

    public long addRopeShape(float length, float thickness, Vector2 anchor, float stiffness, boolean fixStart) {
        return addRopeShape(length, thickness, anchor, stiffness, fixStart, false);
    }

    /** Gives the actor a rope of bodies joined end to end; returns the id of its joint chain. */
    public long addRopeShape(float length, float thickness, Vector2 anchor, float stiffness, boolean fixStart, boolean fixEnd) {
        World world = PhysicsManager.getEngine().getWorld();
        bodies.add(world.addBody(getWorldX() + anchor.getX(), getWorldY() + anchor.getY(), thickness));
        long joint = world.addJoint(length);
        joints.add(joint);
        return joint;
    }

    public long addJointBall(LandscapeActor other, int body, int otherBody, Vector2 anchor, Vector2 otherAnchor) {
        long joint = PhysicsManager.getEngine().getWorld().addJoint(0f);
        joints.add(joint);
        return joint;
    }

    public void applyTorque(float torque) {
        for (long body : bodies) PhysicsManager.getEngine().getWorld().applyTorque(body, torque);
    }

    public void removeShape() {
        World world = PhysicsManager.getEngine().getWorld();
        for (long body : bodies) world.remove(body);
        for (long joint : joints) world.remove(joint);
        bodies.clear();
        joints.clear();
    }
}
