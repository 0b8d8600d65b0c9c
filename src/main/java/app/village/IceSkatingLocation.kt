/*
 * Runs grandpa's ice-skating scene through one lazily built spine controller. On start it dresses
 * him, chooses 8 to 10 skating steps, and either drops him into a mid-animation jump pose or moves
 * him to node 18 or loops before queuing the start animation. Each updateAnimation call then
 * queues one weighted-random move until step reaches stepCount. After that it queues the end
 * animation, a wait, a stop, a walk and idle. mode must be set before startActivity for the jump
 * path to apply.
 */
package app.village

import behavior.ScriptWait
import behavior.StopAction
import chance.WeightedRandom
import scene.SceneEvent
import location.SpineController
import motion.Direction
import scene.IdleAction
import scripts.GestureScript
import kotlin.random.Random
import kotlin.random.nextInt

class IceSkatingLocation() : GrandpaBaseScene("grandpa_ice_skating") {

    /**
     * Only "jump" changes startActivity; any other value, null included, takes the normal start.
     */
    private var mode: String? = null
    private var step = 0
    private var stepCount = 0
    /**
     * Built on the first getSpine call; startActivity starts it and onDispose disposes it.
     */
    private val spineController by lazy {
        createSpineController()
    }

    init {
        this.winterMode = true
    }

    private fun createSpineController(): SpineController {
        return SpineController(this.villageArena())
    }

    override fun isWinterLevel(): Boolean {
        // Counts as winter only when the environment is not blocked and season is exactly
        // "winter".
        return !this.getEnvironment().isBlocked() && this.season == "winter"
    }

    override fun canPlayBaseAnim(baseAnim: String): Boolean {
        return false
    }

    fun getSpine(): SpineController {
        return spineController
    }

    fun setMode(mode: String?) {
        this.mode = mode
    }

    private fun faceForward(e: SceneEvent) {
        this.getGrandpa().direction = Direction.LEFT
    }

    override fun updateAnimation() {
        // Example: with stepCount 9, calls one to nine each queue a random move, and the tenth
        // call queues the ending sequence.
        if (this.step >= this.stepCount) {
            // When grandpa's body is not grounded, a gesture plays before the ending about half
            // the time.
            if (!this.getGrandpaBody().isGrounded && Random.nextFloat() < 0.5f) {
                getGrandpaBody().playScript(GestureScript())
            }
            queueActivity(SpineController.Play(getSpine(), "skates/end"))
            queueActivity(ScriptWait(2))
            queueActivity(StopAction())
            queueActivity(this.createWalk())
            queueActivity(IdleAction())
            return
        }
        this.step++
        val skatingAnimation: String = WeightedRandom.pick(skatingAnimations)
        queueActivity(SpineController.Play(getSpine(), skatingAnimation))
    }

    override fun onDispose() {
        this.getSpine().dispose()
    }

    override fun startActivity() {
        this.getSpine().start()
        // The range is inclusive, so stepCount is 8, 9 or 10.
        this.stepCount = Random.nextInt(8..10)
        this.getGrandpa().setCloth("cloth/sport2")
        if (mode == "jump") {
            this.getSkeleton().reset()
            // The jump starts beside path node 18, offset by 80 on x and 50 on z.
            var nodePosition = this.getPathGraph().getNode(18).getPosition()
            root.setWorldX(nodePosition.x + 80)
            root.setWorldZ(nodePosition.y + 50)
            var skatingAnim = this.getSkeleton().playAnimation(0, "skates/lastochka", false)
            this.setSkateState(1)
            // Seeks the track to 220/30, about 7.33, so the animation resumes partway;
            // checkNotNull throws IllegalStateException if playAnimation returned null.
            checkNotNull(skatingAnim).setTrackTime(220 / 30.0f)
        } else {
            if (this.isSkatingStep(1)) {
                this.moveTo(18)
                this.setSkateState(2)
            } else {
                this.playLoop()
                queueActivity(ScriptWait(3))
                queueActivity(ScriptWait(18))
            }
            // On any scene event, grandpa is turned to face left.
            this.addSceneListener { e -> this.faceForward(e) }
            queueActivity(SpineController.Play(getSpine(), "skates/start"))
        }
    }

    companion object {
        private val skatingAnimations = arrayOf(
            "skates/skating",
            "skates/skating2",
            "skates/toe_loop",
            "skates/lastochka"
        )
    }
}
