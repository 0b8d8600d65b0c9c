/*
 * Holds the scene starters as lateinit lambdas that must be assigned before use, since reading an
 * unassigned one throws UninitializedPropertyAccessException. Each named start function just
 * forwards to one of them, so startVisit runs whatever startPattyCake was set to.
 */
package village

/**
 * The pair scenes a resident's day may start in the village (the debug table's, LevelActions'); the arena is given
 * them once that is set up.
 */
class VillageEvents {
    lateinit var throwSnowball: () -> Unit
    lateinit var startSnowAngels: () -> Unit
    lateinit var startPairSkate: () -> Unit
    lateinit var startSledRide: () -> Unit
    lateinit var startPattyCake: () -> Unit
    lateinit var startPhotoShoot: () -> Unit
    lateinit var startSwing: () -> Unit

    fun startVisit() = startPattyCake()

    fun startDaylightVisit() = startPhotoShoot()

    fun startStroll() = startSwing()

    fun startWinterGame() = throwSnowball()

    fun startSnowPlay() = startSnowAngels()

    fun startIcePlay() = startPairSkate()

    fun startWinterWalk() = startSledRide()
}
