/*
 * Test location that builds a hidden firewood landscape actor and attaches it once loaded; on
 * start it sets up the bench and then the camera.
 */
package app.village

import scene.LandscapeComponent

class GrandpaTestLocation : BaseGrandpaLocation("grandpa_test") {
    private var myLoopCount = 1

    override fun updateAnimation() {
    }

    override fun createChildren() {
        super.createChildren()

        val firewoodActor = LandscapeComponent(this.villageArena())
        firewoodActor.isVisible = false
        firewoodActor.name = "firewood"
        firewoodActor.folder = "grandpa"
        firewoodActor.skinFolder = "grandpa"
        firewoodActor.skeletons = arrayOf("firewood.skel")
        firewoodActor.animation = "animation"
        firewoodActor.scale = 1.0f

        // Attachment waits for whenReady so the actor joins the scene only after loading; it still
        // stays hidden, since isVisible was set to false.
        firewoodActor.whenReady {
            attachActor(firewoodActor)
        }
    }

    private fun attachActor(actor: LandscapeComponent) {
        if (!arena.isReady) {
            arena.sceneRoot.addChild(actor)
        }
    }

    override fun onUpdate(dt: Long) {
        super.onUpdate(dt)
    }

    override fun startActivity() {
        // setupBench runs before placeCamera, which positions root and queues the camera walks.
        this.setupBench()
        this.placeCamera()
    }
}
