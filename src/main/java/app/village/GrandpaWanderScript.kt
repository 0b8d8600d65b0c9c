/*
 * Picks grandpa's next activity whenever his wander timer fires. initScript may first hand control
 * to the horse, but only on a 5% roll while the horse's path script is waiting; once that horse
 * script ends uncancelled, a fresh GrandpaWanderScript is started on grandpa. Otherwise
 * chooseNextScript runs a fixed, ordered chain of independent random rolls gated by season,
 * weather, daylight and who is away, and the first roll that hits starts its activity and returns.
 * If nothing hits, it draws from the candidate pool or restarts the timer. The tryVisit helpers
 * share one pattern: check the current spot, build a wander location, claim the spot, run a
 * loader, then release the spot and clear the location.
 */
package app.village

import actions.SceneComponent
import horse.HorseActor
import horse.IdleScript
import horse.PathScript
import kotlin.random.Random
import landscape.SceneVisitor
import location.PlaceInfo
import place.Place
import location.LoaderScript
import scene.SceneEvent
import ufo.AbductionScript
import ufo.UfoActor
import village.Creature as Villager
import wander.RoadWanderLocation
import wander.WanderLandscapeLocation
import wander.WanderLocation

/**
 * Runs as grandpa's top-level timed script; the chosen activity is started as a child or
 * sub-script of it.
 */
class GrandpaWanderScript() : TimedScript("grandpa_wander") {
    /**
     * The cast throws if this script is attached to any actor that is not a GrandpaActor.
     */
    private val grandpa: GrandpaActor
        get() = this.actor() as GrandpaActor

    override fun initScript() {
        val horseScript = this.horse.script
        val pathScript = horseScript as? PathScript
        // This is false only when the horse's current script is a PathScript that is waiting. Any
        // other script, or none, counts as walking.
        val isWalking = pathScript == null || !pathScript.isWaiting()
        // The 5% roll happens first, but the branch can only be taken while the horse's path script
        // is waiting.
        if (Random.nextFloat() < 0.05f && !isWalking) {
            // The horse's current script is cancelled before the new path-plus-idle script replaces
            // it.
            this.horse.cancelScript()
            val pathScript = PathScript()
            val idleScript = IdleScript()
            // The idle script gets the horse as its actor and picks its animation before it is
            // nested in the new path script.
            idleScript.setActor(this.horse)
            idleScript.pickAnimation()
            pathScript.runSubScript(idleScript)
            // The callback fires when the horse's path script ends; a cancelled end, or a disposed
            // grandpa, starts nothing.
            this.horse.runScriptThen(pathScript) { e: SceneEvent ->
                if (!e.isCancelled && !this.grandpa.isDisposed()) {
                    // A new wander script instance is started rather than this one, and its timer
                    // is restarted only after runScript has attached it.
                    val script = GrandpaWanderScript()
                    this.grandpa.runScript(script)
                    script.restartTimer()
                }
            }
            // Returning here skips chooseNextScript, so grandpa makes no other choice during this
            // call.
            return
        }
        this.chooseNextScript()
    }

    /**
     * Builds a new array of fresh location instances on every call.
     */
    override fun createCandidates() = arrayOf<location.Location>(
        GrandpaWorkoutScene(0),
        GrandpaWorkoutScene(1),
        GrandpaWorkoutScene(2),
        PullUpsScreen(),
        GrandpaSpot(0),
        GrandpaSpot(3),
        GrandpaSpot(1),
        GrandpaSpot(2),
        GrandpaCoffeeScript(),
        GrandpaWellScript(),
        GrandpaMowScene(),
        GrandpaSwingScene(),
        GrandpaRoadScene(),
        GrandpaGymScene(),
        GrandpaMushrooms(),
        GrandpaShamanScene(),
        GrandpaStretch(0),
        GrandpaStretch(3),
        GrandpaSunbathe(),
        GrandpaTrampoline(),
        GrandpaBench(),
        GrandpaSwim(),
        GrandpaWinterFishingScene(),
        IceSkatingLocation(),
        GrandpaShamanScene(),
    )

    // Weighted random choice of the next activity; when nothing applies the timer waits for another try.
    private fun chooseNextScript() {
        val grandpa = this.grandpa
        // A busy or sleeping grandpa picks nothing; the timer is started so the choice is tried
        // again later.
        if (grandpa.activity().isBusy() || grandpa.sleeping().get()) {
            this.startTimer()
            return
        }

        // The pose is reset before any branch is tried, including the gift branch.
        this.body().resetPose()
        val visitor = this.findNearbyVisitor()
        if (visitor != null) {
            // A pending gift wins over every random roll, but only if its visitor can start now;
            // otherwise the rolls below still run.
            if (visitor.canStart()) {
                this.runSubScript(LoaderScript(visitor))
                return
            }
        }

        val isWinter = this.season() == "winter"
        var chance = 0.02f
        // The special script is considered only on a clear, dry day outside winter; in winter,
        // under cloud or in rain, the else branch is used instead.
        if (!isWinter && !this.dayContext().weather.sky.isCloudy() && !this.rain().isFalling()) {
            if (this.stage().context.settings().isDebugMode()) {
                chance = 0.099999994f
            }
            // nextFloat is in [0, 1), so a chance of 0.02 hits about 2 times in 100 calls.
            if (Random.nextFloat() < chance) {
                this.startChild(GrandpaSpecialScript())
                return
            }
        } else {
            // Each roll below is independent, and a hit returns, so later options are reached only
            // after every earlier one misses. With an empty yard, startVisit therefore fires on
            // about 0.95 × 0.05 = 4.75% of calls.
            if (!this.villager.isAway()) {
                if (Random.nextFloat() < 0.05f && this.village().yard().occupant() == null) {
                    this.startChild(GrandpaAppleTreeScene())
                    return
                }
                if (Random.nextFloat() < 0.05f) {
                    this.village().events().startVisit()
                    return
                }

                if (Random.nextFloat() < 0.05f && this.dayContext().isDaytime() && !this.rain().isFalling() && this.village().yard().occupant() == null) {
                    this.village().events().startDaylightVisit()
                    return
                }

                if (Random.nextFloat() < 0.05f) {
                    this.village().events().startStroll()
                    return
                }

                if (Random.nextFloat() < 0.05f && this.dayContext().isDaytime() && !this.rain().isFalling()) {
                    this.runSubScript(GrandpaTalkScript(1))
                    return
                }

                // This winter block sits inside the else branch, so it runs only when the villager
                // is home.
                if (this.season() == "winter") {
                    // When the villager is running a TimedScript, skiing is picked half the time;
                    // otherwise one time in ten.
                    val skiChance = if (villager.currentScript is TimedScript) 0.5f else 0.1f
                    if (Random.nextFloat() < skiChance) {
                        this.runSubScript(GrandpaSkiScript())
                        return
                    }

                    // The second talk needs the winter prop to be visible, as well as daylight and
                    // no rain.
                    if (Random.nextFloat() < 0.1f && this.village().winterProp().ixriTix().isVisible && this.dayContext().isDaytime() && !this.rain().isFalling()) {
                        this.runSubScript(GrandpaTalkScript(2))
                        return
                    }

                    if (Random.nextFloat() < 0.1f) {
                        this.village().events().startWinterGame()
                        return
                    }

                    if (Random.nextFloat() < 0.1f) {
                        this.village().events().startSnowPlay()
                        return
                    }

                    if (Random.nextFloat() < 0.1f) {
                        this.village().events().startIcePlay()
                        return
                    }

                    if (Random.nextFloat() < 0.1f) {
                        this.village().events().startWinterWalk()
                        return
                    }

                    if (Random.nextFloat() < 0.1f) {
                        this.runSubScript(GrandpaSledPullScript(this.villager))
                        return
                    }
                }

            }

            // Unlike the villager block, this roll depends only on the neighbour being home; it
            // uses the neighbour as the sled passenger instead of the villager.
            if (this.season() == "winter" && !this.neighbor().isAway()) {
                if (Random.nextFloat() < 0.1f) {
                    this.runSubScript(GrandpaSledPullScript(this.neighbor()))
                    return
                }
            }

            if (Random.nextFloat() < 0.05f && this.grandpa.hasFavoriteScript()) {
                this.startChild(this.grandpa.createFavoriteScript())
                return
            }

            if (Random.nextFloat() < 0.05f && !this.neighbor().isAway()) {
                this.startChild(GrandpaWalkScript())
                return
            }

            if (Random.nextFloat() < 0.05f && this.dayContext().isDaytime() && !this.rain().isFalling()) {
                this.runSubScript(GrandpaTalkScript(0))
                return
            }

            // The roll is checked first, so the helper runs only on a 2% hit; if the helper then
            // returns false, the chain moves on.
            if (Random.nextFloat() < 0.02f && this.tryVisitBackyard()) {
                return
            }

            if (Random.nextFloat() < 0.02f && this.tryVisitAboveRoad()) {
                return
            }

            if (Random.nextFloat() < 0.02f && this.tryVisitBench()) {
                return
            }

            // This is the fallback once every earlier roll has missed; a null draw restarts the
            // timer.
            val randomScript = this.drawCandidate()
            if (randomScript != null) {
                rs.core.p("Next script randomised for ${this.actor().name} id=${randomScript.id()}")
                // The candidate's actor is set to the body before prepare runs, and both happen
                // before it is started as a child.
                randomScript.setActor(this.body())
                randomScript.prepare()
                this.startChild(randomScript)
                return
            } else this.startTimer()
        }
    }

    private fun findNearbyVisitor(): SceneVisitor? {
        // Gifts are looked up by the actor's name, and any gift found is wrapped in a GiftPlacer.
        val gift = this.village().gifts().findFor(this.actor().name)
        if (gift != null) {
            return GrandpaUnwrapGiftScene.GiftPlacer(this.grandpa, gift)
        }

        return null
    }

    private fun tryVisitBench(): Boolean {
        // The visit goes ahead at ABOVE_ROAD or TREE always, at BENCH on an 80% roll and at
        // BACKYARD on a 10% roll; any other spot returns false. Thanks to short-circuiting, a roll
        // is made only when the spot matches.
        if (this.placeInfo.currentSpot() != Place.PlaceSpot.ABOVE_ROAD && this.placeInfo.currentSpot() != Place.PlaceSpot.TREE
            && (this.placeInfo.currentSpot() != Place.PlaceSpot.BENCH || !(Random.nextFloat() < 0.8f))
            && (this.placeInfo.currentSpot() != Place.PlaceSpot.BACKYARD || !(Random.nextFloat() < 0.1f))
        ) {
            return false
        }
        // The location is set up and stored on grandpa before the free-spot check.
        val landscapeLocation = WanderLandscapeLocation(this.grandpa, this.placeInfo)
        landscapeLocation.setup()
        this.grandpa.setWanderLocation(landscapeLocation)
        if (this.placeInfo.isSpotFree(landscapeLocation.spot())) {
            // The spot is claimed before the loader runs, and the end callback releases it and
            // clears the location whatever event ends the child.
            this.grandpa.claimSpot(landscapeLocation.spot())
            this.runChildThen(LoaderScript(landscapeLocation.Done())) { e: SceneEvent ->
                this.grandpa.releaseSpot()
                this.grandpa.setWanderLocation(null)
            }
            return true
        }

        return false
    }

    private fun tryVisitBackyard(): Boolean {
        // The visit goes ahead at ABOVE_ROAD always, at TREE on an 80% roll and at BACKYARD on a
        // 10% roll; any other spot returns false.
        if (this.placeInfo.currentSpot() != Place.PlaceSpot.ABOVE_ROAD
            && (this.placeInfo.currentSpot() != Place.PlaceSpot.TREE || !(Random.nextFloat() < 0.8f))
            && (this.placeInfo.currentSpot() != Place.PlaceSpot.BACKYARD || !(Random.nextFloat() < 0.1f))
        ) {
            return false
        }
        val location = WanderLocation(this.grandpa, this.placeInfo)
        location.setup()
        this.grandpa.setWanderLocation(location)
        if (this.placeInfo.isSpotFree(location.spot())) {
            this.grandpa.claimSpot(location.spot())
            // Only this helper activates its location before the loader runs.
            location.activate()
            this.runChildThen(LoaderScript(location.Done())) { e: SceneEvent ->
                this.grandpa.releaseSpot()
                this.grandpa.setWanderLocation(null)
            }
            return true
        }

        return false
    }

    private fun tryVisitAboveRoad(): Boolean {
        // The road visit is tried only when grandpa stands at ABOVE_ROAD.
        if (this.placeInfo.currentSpot() != Place.PlaceSpot.ABOVE_ROAD) {
            return false
        }
        val location = RoadWanderLocation(this.grandpa, this.placeInfo)
        location.setup()
        this.grandpa.setWanderLocation(location)
        if (this.placeInfo.isSpotFree(location.spot())) {
            this.grandpa.claimSpot(location.spot())
            this.runChildThen(LoaderScript(location.Done())) { e: SceneEvent ->
                this.grandpa.releaseSpot()
                this.grandpa.setWanderLocation(null)
            }
            return true
        }

        return false
    }

    /**
     * The properties below look up their objects through village() on every access and cache
     * nothing.
     */
    private val villager: Villager
        get() = this.village().villager()

    private val placeInfo: PlaceInfo
        get() = this.village().placeInfo()

    private val horse: HorseActor
        get() = this.village().horse()

    val ufo: UfoActor
        get() = this.village().ufo()

    fun startAbductionScene() {
        // The UFO's target is appended as a scene component before the abduction sub-script runs.
        this.append(SceneComponent(this.ufo.target()))
        val abductionScript = AbductionScript("ufoGrandpaAbduction")
        abductionScript.setAnimationName("ufo/default")
        this.runSubScript(abductionScript)
        // Once the scene finishes, grandpa's animation is reset so he does not stay in the
        // abduction pose.
        this.addFinishCallback { e: SceneEvent ->
            this.grandpa.resetAnimation()
        }

        // The two reactions are queued in order after the abduction, and the loader is added last.
        this.playReaction("mini_scene/scratch_head")
        this.playReaction("reaction/nevermind")
        this.addLoader()
    }

    override fun checkAbduction() {
        // The chance is the UFO's abduction rate times 0.1, so a rate of 0.5 gives 5%; grandpa
        // must also be in view and the UFO free of any mission.
        if (Random.nextFloat() < this.ufo.abductionRate() * 0.1f && this.village().isInView(this.grandpa) && !this.ufo.isOnMission()) {
            // The mission is begun before the scene is built.
            this.ufo.beginMission("ufoGrandpaAbduction")
            this.startAbductionScene()
            return
        }

        // When no abduction happens, an away grandpa gets a loader; otherwise the timer is
        // restarted.
        if (this.grandpa.isAway()) {
            this.addLoader()
            return
        }

        this.restartTimer()
    }
}
