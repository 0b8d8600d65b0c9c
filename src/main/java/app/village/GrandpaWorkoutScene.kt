/*
 * Drives a grandpa workout scene: setupScene picks one scripted animation queue from variant and
 * mode, and the helper methods push actions through play in the order they should run. The inner
 * actions drive Spine track 0 directly. The wheel action queues start, idle and finish clips,
 * while the two moonwalk actions slide the actor 70 units right from a captured waypoint and then
 * back, sharing the trackMoonwalk and waypoint fields. PoseNode is built lazily on the first
 * getNode call and picks the starting pose index and offset from variant, mode and armature bone
 * positions.
 */
package app.village

import action.AnimationAction
import action.SceneAction
import ixritix.SpineGaitActor
import choice.ParallelRoutine
import costume.Costume
import scene.SceneEvent
import geom.Vector2
import pose.PoseAction
import preset.PosePreset
import crashreport.ErrorReporter
import rs.core.MpLogger
import rs.lib.mp.spine.SpineTrackEntry
import script.SceneState
import motion.Direction
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

class GrandpaWorkoutScene(val mode: Int) : GrandpaBaseScene("grandpa_workout") {
    /**
     * Set in onStart of either moonwalk action and read by its onUpdate, so it must not be read
     * before a moonwalk action has started.
     */
    private lateinit var trackMoonwalk: SpineTrackEntry
   var variant: String?= null
   /**
    * Start point of the moonwalk, copied from wp by MoonwalkRightAction and reused by
    * MoonwalkLeftAction, so the right action has to start first.
    */
   private var waypoint = Vector2()

   /**
    * Built on the first getNode call, so PoseNode's init sees whatever variant and mode hold at
    * that moment.
    */
   private val lazyNode = lazy {
      PoseNode()
   }

   /**
    * Any name in this list is mapped to "rotation/0" by resolveWalkAnim instead of the base walk
    * resolution.
    */
   private val animations = arrayOf<String>(
      "fitness/wheel/wheel_idle",
      "fitness/wheel/wheel_start",
      "fitness/wheel/wheel_finish",

      "fitness/lotos_face_finish",
      "mini_scene/sweat",
      "fitness/headstand",
      "fitness/workout_1",
      "fitness/workout_2",
      "fitness/workout_3",
      "fitness/workout_4",

      "fitness/press_finish",
      "fitness/workout_plank_finish",
      "fitness/slopes",
      "fitness/sit_up1",
      "fitness/moon_walk",

      "fitness/press_start",
      "fitness/workout_plank_start",
      "fitness/breath_after_workout",

      "fitness/lotos_position_start",
      "fitness/lotos_position_idle",
      "fitness/lotos_position_finish",

      "fitness/lotos_face_start",
      "fitness/lotos_face_idle",
      "fitness/lotos_face_levetation/start",

      )

   override fun getNode(): SceneState {
      return lazyNode.value
   }

   override fun isAnimAllowed(baseAnim: String): Boolean {
      // Every listed lotos name is rejected here before the base rule is consulted; all other
      // names fall through to super.
      if (baseAnim in arrayOf("fitness/lotos_face_finish",
            "fitness/lotos_position_start",
            "fitness/lotos_position_idle",
            "fitness/lotos_position_finish" ,
            "fitness/lotos_face_start",
            "fitness/lotos_face_idle",
            "fitness/lotos_face_levetation/start",
            "fitness/lotos_face_levetation/default",
            "fitness/lotos_face_levetation/end",

            )) return false
      return super.isAnimAllowed(baseAnim)
   }

   override fun resolveWalkAnim(walkAnim: String, rev: Boolean): String {
      if (animations.contains(walkAnim)) return "rotation/0"
      return super.resolveWalkAnim(walkAnim, rev)
   }

   override fun updateCloth() {
      // The autumn variant overrides the costume style entirely; otherwise each of the three
      // styles maps to one cloth, with NAKED taking the grandpa's own naked cloth.
      val cloth = if (this.variant == "autumn") {
         "cloth/naked_flowers"
      } else {
         when (grandpaCondition.style) {
            Costume.Style.NAKED -> grandpa.nakedCloth
            Costume.Style.HEADBAND -> "cloth/sport"
            Costume.Style.WINTER_HAT -> "cloth/sport2"
         }
      }
      grandpa.setCloth(cloth)
   }

   override fun setupScene() {
      // Installed before any action is queued, so the wheel clips get their speeds from the first
      // frame.
      ixriTix.speedFun = { animName: String, phase: Float ->
         getWheelSpeed(animName, phase)
      }

      // The autumn path returns early and never reaches finishSetup; a mode other than 0, 1 or 2
      // queues nothing but still calls finishSetup.
      if (this.variant == "autumn") {
         playWheelIntro()
         return
      }

      when (this.mode) {
         0 -> playWorkoutSequence()
         1 -> playParallelRoutines()
         2 -> playLotosPose()
      }

      finishSetup()
   }

   private fun playWheelIntro() {
      // A count of 0 gives a wheel start followed directly by a wheel finish, with no idle loops.
      play(WheelSpinAction(0))
      play(AnimationAction("fitness/slopes"))
   }

   private fun getWheelSpeed(animName: String, phase: Float): Float {
      // Speeds by clip name: "wheel_finish" keeps 2.2 until phase 0.6 and then drops to 0, so
      // phase 0.5 gives 2.2 and 0.7 gives 0. Every other name returns NaN.
      return when (animName) {
         "fitness/wheel/wheel_start" -> 0.55f
         "fitness/wheel/wheel_idle" -> 2.2F
         "fitness/wheel/wheel_finish" -> if (phase < 0.6f) 2.2F else 0.0f
         else -> Float.NaN
      }
   }

   private fun playLotosPose() {
      val r = Random.nextFloat()
      // About half the runs take the lotos-position branch, and only while MpLogger.rd is false;
      // every other run takes the lotos-face branch.
      if (r < 0.5 && !MpLogger.rd) {
         play(AnimationAction("fitness/lotos_position_start"))
         // The upper bound is exclusive, so the idle loop plays 4 or 5 times.
         val iterations = random.nextInt(4, 6)
         repeat(iterations) {
            play(AnimationAction("fitness/lotos_position_idle", true))
         }
         play(AnimationAction("fitness/lotos_position_finish", true))
      } else {
         play(AnimationAction("fitness/lotos_face_start"))
         val iterations = random.nextInt(4, 6)
         repeat(iterations) {
            play(AnimationAction("fitness/lotos_face_idle", true))
         }

         // 80% of face runs add the levitation clips, with 1 or 2 default loops between start and
         // end; the rest play one more idle loop instead.
         if (Random.nextFloat() < 0.8f) {
            playAnim("fitness/lotos_face_levetation/start")
            val iterations = Random.nextInt(1, 3)
            repeat(iterations) {
               playAnim("fitness/lotos_face_levetation/default")
            }

            playAnim("fitness/lotos_face_levetation/end")
         }else {
            play(AnimationAction("fitness/lotos_face_idle", true))
         }


         play(AnimationAction("fitness/lotos_face_finish", true))
      }
   }

   private fun playParallelRoutines() {
      val delay = 0.1f
      // Seven routines, each paired with the same 0.1 delay, go into ParallelRoutine, and the
      // routine it builds is invoked at once; sweat (60% chance) and the breathing clip are queued
      // after that call returns.
      ParallelRoutine(
         delay to { playPressSequence() },
         delay to { playPlankSequence() },
         delay to { playSlopesSequence() },
         delay to { playWheelSpins() },
         delay to { playSitUp() },
         delay to { playMoonwalk() },
         delay to { playHeadstand() }
      )().invoke()

      if (Random.nextFloat() < 0.6f) {
         play(AnimationAction("mini_scene/sweat"))
      }
      play(AnimationAction("fitness/breath_after_workout", true))
   }

   private fun playHeadstand() {
      play(PoseAction(PosePreset.current))
      play(AnimationAction("fitness/headstand"))
   }

   private fun playPressSequence() {
      play(PoseAction(PosePreset.current))
      play(AnimationAction("fitness/press_start"))
      // Between 3 and 6 press loops, upper bound exclusive.
      val iterations = random.nextInt(3, 7)
      repeat(iterations) {
         play(AnimationAction("fitness/press_anmation", true))
      }
      play(AnimationAction("fitness/press_finish", true))
   }

   private fun playPlankSequence() {
      play(PoseAction(PosePreset.current))
      play(AnimationAction("fitness/workout_plank_start"))
      // Between 2 and 9 plank loops.
      val iterations = random.nextInt(2, 10)
      repeat(iterations) {
         play(AnimationAction("fitness/workout_plank_idle", true))
      }
      play(AnimationAction("fitness/workout_plank_finish", true))
   }

   private fun playSlopesSequence() {
      play(PoseAction(PosePreset.current))
      play(AnimationAction("fitness/slopes"))
   }

   private fun playWheelSpins() {
      // 1 or 2 wheel spins, and both directions use the same count.
      val count = Random.nextInt(1, 3)

      // The listener registered first switches the gait to INERTIA and the one registered after
      // the spins switches it to NO_INERTIA; both ignore the event they receive.
      addEventListener { applyInertia(it) }

      play(PoseAction(Direction.RIGHT))
      play(WheelSpinAction(count))
      play(PoseAction(Direction.LEFT))
      play(WheelSpinAction(count))

      addEventListener { applyNoInertia(it) }
   }

   private fun applyInertia(e: SceneEvent) {
      this.gait.setInertia(SpineGaitActor.InertiaMode.INERTIA)
   }

   private fun applyNoInertia(e: SceneEvent) {
      this.gait.setInertia(SpineGaitActor.InertiaMode.NO_INERTIA)
   }

   private fun playSitUp() {
      play(PoseAction(PosePreset.current))
      play(AnimationAction("fitness/sit_up1"))
   }

   private fun playMoonwalk() {
      // Faces left before sliding; the right action records the waypoint that the left action then
      // walks back to.
      play(PoseAction(Direction.LEFT))
      play(MoonwalkRightAction())
      play(MoonwalkLeftAction())
   }

   private fun playWorkoutSequence() {
      // The four workouts run in random order; sweat may follow any but the first one
      (0..3).shuffled().forEachIndexed { i, workout ->
         when (workout) {
            0 -> {
               play(PoseAction(PosePreset.current))
               play(AnimationAction("fitness/workout_1"))
            }
            1 -> {
               play(PoseAction(PosePreset.current))
               play(AnimationAction("fitness/workout_2"))
            }
            2 -> {
               play(PoseAction(PosePreset.current))
               play(AnimationAction("fitness/workout_3"))
            }
            3 -> {
               play(PoseAction(PosePreset.current))
               play(AnimationAction("fitness/workout_4"))
            }
         }
         // The first workout never gets sweat; each later one gets it when nextFloat exceeds 0.4,
         // a 60% chance.
         if (i >= 1 && random.nextFloat() > 0.4f) {
            play(AnimationAction("mini_scene/sweat"))
         }
      }
      play(AnimationAction("fitness/breath_after_workout", true))
   }

   inner class MoonwalkLeftAction : SceneAction() {
      private val animName = "moonwalkL"

      override val name: String
         get() = this.animName

      override fun onStart() {
         // The run fails at once if wp.x is NaN, rather than moving the actor to NaN.
         if (this@GrandpaWorkoutScene.wp.x.isNaN()) {
            throw IllegalStateException("wp.x is NaN, L")
         }
         // The moonwalk track is kept for onUpdate, and "rotation/0" is queued behind it; when
         // that queued entry completes, the action ends in left mode. A null track entry throws.
         this@GrandpaWorkoutScene.trackMoonwalk = this@GrandpaWorkoutScene.animationState.setAnimation(0, "fitness/moon_walk", false, true)
            ?: throw IllegalStateException("Required value was null.")
         this@GrandpaWorkoutScene.animationState.setAnimation(0, "rotation/0", false, true)?.runOnComplete { onMoonwalkEnd() }
            ?: throw IllegalStateException("Required value was null.")
      }

      private fun onMoonwalkEnd() {
         this@GrandpaWorkoutScene.setAnimationMode(Direction.LEFT)
         this.finish()
      }

      override fun onUpdate(dt: Float) {
         val track = this@GrandpaWorkoutScene.trackMoonwalk
         val a = this@GrandpaWorkoutScene.waypoint
         val b = a + Vector2(70.0f, 0.0f)
         // tx is the elapsed fraction of the moonwalk track, clamped to 0..1. With trackTime 0.5
         // and 1.5 remaining, tx is 0.25; if the waypoint x is 100, b.x is 170 and lerpX is 170 -
         // 70 * 0.25 = 152.5.
         val tx = max(0.0f, min(1.0f, (track.trackTime / (track.trackTime + track.trackRemainingTime))))

         // Walks back from b to the waypoint a
         val lerpX = b.x + (a.x - b.x) * tx

         // A NaN position is reported with the inputs that produced it, and the actor keeps its
         // last x for this frame.
         if (lerpX.isNaN()) {
            ErrorReporter.put("trackRemainingTime", track.trackRemainingTime)
            ErrorReporter.put("a.x", a.x)
            ErrorReporter.put("b.x", b.x)
            ErrorReporter.put("t", tx)
            ErrorReporter.put("getTrackTime()", track.trackTime)
            ErrorReporter.putString("anim.name", track.animationName)
            ErrorReporter.capture(IllegalStateException("GrandpaWorkout, left, x is NaN"))
            return
         }

         actor.setWorldX(lerpX)
      }
   }

   inner class MoonwalkRightAction : SceneAction() {
      private val animName = "moonwalkR"

      override val name: String
         get() = this.animName

      override fun onStart() {
         if (this@GrandpaWorkoutScene.wp.x.isNaN()) {
            throw IllegalStateException("wp.x is NaN, R")
         }
         // The waypoint is captured here so that the later left action reuses the same start
         // point.
         this@GrandpaWorkoutScene.waypoint = this@GrandpaWorkoutScene.wp
         this@GrandpaWorkoutScene.trackMoonwalk = this@GrandpaWorkoutScene.animationState.playOnce(0, "fitness/moon_walk", false)
            ?: throw IllegalStateException("Required value was null.")
         this@GrandpaWorkoutScene.animationState.setAnimation(0, "rotation/0", false, true)?.runOnComplete { onMoonwalkEnd() }
            ?: throw IllegalStateException("Required value was null.")
         // Zeroes the x and z components of the gait rotation before the slide, as the wheel
         // action does.
         val rotation = this@GrandpaWorkoutScene.gait.rotation
         val zero = Vector2(0.0f)
         rotation.x = zero.x
         rotation.z = zero.y
      }

      private fun onMoonwalkEnd() {
         this@GrandpaWorkoutScene.setAnimationMode(Direction.RIGHT)
         this.finish()
      }

      override fun onUpdate(dt: Float) {
         val track = this@GrandpaWorkoutScene.trackMoonwalk
         val a = this@GrandpaWorkoutScene.waypoint
         val b = a + Vector2(70.0f, 0.0f)
         val tx = max(0.0f, min(1.0f, (track.trackTime / (track.trackTime + track.trackRemainingTime))))

         // Moves from a toward b: with waypoint x 100 and tx 0.25, lerpX is 100 + 70 * 0.25 =
         // 117.5.
         val lerpX = a.x + (b.x - a.x) * tx
         if (lerpX.isNaN()) {
            ErrorReporter.put("trackRemainingTime", track.trackRemainingTime)
            ErrorReporter.put("a.x", a.x)
            ErrorReporter.put("b.x", b.x)
            ErrorReporter.put("t", tx)
            ErrorReporter.put("getTrackTime()", track.trackTime)
            ErrorReporter.putString("anim.name", track.animationName)
            ErrorReporter.capture(IllegalStateException("GrandpaWorkout, x is NaN"))
            return
         }

         actor.setWorldX(lerpX)
      }
   }

   private inner class PoseNode : SceneState() {
      init {
         // This coin flip is separate from the branch that playLotosPose picks, so the pose index
         // and the lotos clips are chosen independently.
         val lotos = (this@GrandpaWorkoutScene.mode == 2 && this@GrandpaWorkoutScene.random.nextInt(2) == 0)

         val index = if (this@GrandpaWorkoutScene.variant == "autumn") {
            // The autumn variant uses pose 0, shifted down by a quarter of the y gap between bones
            // 0 and 2.
            val y = (this@GrandpaWorkoutScene.armature.getBone(0).position.y - this@GrandpaWorkoutScene.armature.getBone(2).position.y) * 0.25f
            setY(y)
            0
         } else if (lotos) {
            8
         } else {
            if (this@GrandpaWorkoutScene.random.nextInt(2) == 0) {
               9
            } else {
               // r falls in 0.2 until just under 0.5. With a bone 9 minus bone 5 offset of (40,
               // 20) and r 0.3, the node moves by (12, 6) and uses pose 5.
               val r = 0.2f + this@GrandpaWorkoutScene.random.nextFloat() * 0.3f
               val b = this@GrandpaWorkoutScene.armature.getBone(9).position
               val c = this@GrandpaWorkoutScene.armature.getBone(5).position
               val d = b.minus(c).multiply(r)
               setX(d.x)
               setY(d.y)
               5
            }
         }

         setPoseIndex(index)
         setLayer(1)
      }

      /**
       * Reports the enclosing scene as the owner of this node.
       */
      override val owner: SceneEvent get() {
         return this@GrandpaWorkoutScene
      }
   }

   inner class WheelSpinAction(private val wheelCount: Int) : SceneAction() {
      /**
       * The name carries the spin count, e.g. "wheel(2)".
       */
      private val label = "wheel($wheelCount)"

      override val name: String
         get() = this.label

      override fun onStart() {
         // Forces inertia on and zeroes the x and z rotation components before the clips are
         // queued.
         this@GrandpaWorkoutScene.gait.setInertia(SpineGaitActor.InertiaMode.INERTIA)
         val rotation = this@GrandpaWorkoutScene.gait.rotation
         val zero = Vector2(0.0f)
         rotation.x = zero.x
         rotation.z = zero.y


         this@GrandpaWorkoutScene.animationState.playOnce(0, "fitness/wheel/wheel_start", false)

         // The absolute value is used, so a negative count loops the same number of times as the
         // positive one: a count of 2 queues start, idle, idle, finish on track 0.
         val iterations = abs(this.wheelCount)
         for (i in 1..iterations) {
            this@GrandpaWorkoutScene.animationState.setAnimation(0, "fitness/wheel/wheel_idle", false, true)
         }

         this@GrandpaWorkoutScene.animationState.setAnimation(0, "fitness/wheel/wheel_finish", false, true)
      }

      override fun onUpdate(dt: Float) {
         // Advances track 0 by this frame's dt.
         updateTrack(0, dt)
      }
   }
}
