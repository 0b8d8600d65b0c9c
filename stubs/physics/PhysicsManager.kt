// Stand-in for the physics engine: bodies, joints, torques, wind and joint length factors are kept as values;
// nothing is simulated.
package physics

object PhysicsManager {
    private val engine = Engine()

    @JvmStatic
    fun getEngine() = engine
}

class Engine {
    private val world = World()

    fun getWorld() = world
}

class PhysicsScene(private val handle: Long) {
    fun getHandle() = handle
}

class Body(var x: Float, var y: Float, val mass: Float) {
    var torque = 0f
}

class Joint(val length: Float) {
    var lengthFactor = 1f
}

class World {
    private var nextId = 1L
    val scene = PhysicsScene(nextId++)
    val bodies = HashMap<Long, Body>()
    val joints = HashMap<Long, Joint>()
    val wind = HashMap<Long, Pair<Float, Float>>()

    fun addBody(x: Float, y: Float, mass: Float) = nextId++.also { bodies[it] = Body(x, y, mass) }

    fun addJoint(length: Float) = nextId++.also { joints[it] = Joint(length) }

    fun remove(id: Long) {
        bodies.remove(id)
        joints.remove(id)
    }

    fun setWind(scene: Long, x: Float, y: Float) {
        wind[scene] = x to y
    }

    fun setBodyPosition(id: Long, x: Float, y: Float) {
        bodies[id]?.let {
            it.x = x
            it.y = y
        }
    }

    fun applyTorque(id: Long, torque: Float) {
        bodies[id]?.torque = torque
    }

    fun setJointLengthFactor(id: Long, factor: Float) {
        joints[id]?.lengthFactor = factor
    }
}
