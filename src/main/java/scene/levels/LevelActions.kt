/*
 * Maps short option strings to village scenes and starts each one by loading the actors it needs,
 * resetting them and giving each a script. runNamedAction is the only public dispatcher: it calls
 * the private start helpers or builds scripts inline, and it returns true for every option it
 * lists. The two-actor helpers share one order of steps. They load the actors in nested load
 * callbacks and reset both. They create an interaction object and register its name and the
 * interaction on the leading actor. Then they start one InteractionScript per part, each carrying
 * the caller's flags. Actors, factories and lanes are all read through getters on the shared
 * VillageArena, and several imports give one class more than one alias, such as village.Critter
 * for bugs, bunnies, dragonflies and mice.
 */
package scene.levels

import ufo.UfoActor as Ufo
import aliens.UfoAlienScript
import effects.FlightScript as UfoFlightScript
import birds.Bird
import birds.BirdFactory
import village.CrossingScript as BirdFlightScript
import village.Critter as Bug
import village.CrossingScript as BugCrawlScript
import village.CreatureFactory as BugFactory
import village.Critter as Bunny
import village.CreatureFactory as BunnyFactory
import village.CrossingScript as BunnyHopScript
import cat.CatActor as Cat
import cats.CatBootsScenario
import cats.CatButterflyScript
import cats.CatRoofScenario
import cats.CatSwingScenario
import walk.TestScript as CatTestScript
import walk.UnderSnowScript as CatUnderSnowScript
import cats.CatWalkScript
import chance.WeightedRandom
import cows.Cow
import cows.CowSkateScript
import walk.TestScript as CowTestScript
import walk.WanderScript as CowWalkScript
import dogs.Dog
import dogs.DogDigScript
import walk.TestScript as DogTestScript
import walk.UnderSnowScript as DogUnderSnowScript
import walk.WanderScript as DogWalkScript
import village.Critter as Dragonfly
import village.CreatureFactory as DragonflyFactory
import village.CrossingScript as DragonflyFlightScript
import dragons.Dragon
import effects.FlightScript as DragonFlightScript
import motion.Direction
import app.village.GrandpaActor as Grandpa
import app.village.GrandpaAppleTreeScene as GrandpaAppleTreeScript
import grandfather.GrandpaArtistScript
import grandfather.GrandpaAxeScript
import app.village.GrandpaWellScript as GrandpaBucketScript
import app.village.GrandpaCoffeeScript as GrandpaCupScript
import grandfather.GrandpaDuckScript
import app.village.IceSkatingLocation as GrandpaFigureSkateScript
import grandfather.GrandpaFishingScript
import app.village.GrandpaFootball as GrandpaFootballScript
import app.village.GrandpaWinterFishingScene as GrandpaIceFishingScript
import app.village.GrandpaKiteScene as GrandpaKiteScript
import app.village.GrandpaMushrooms as GrandpaMushroomScript
import grandfather.GrandpaPigChaseScript
import app.village.PullUpsScreen as GrandpaPullupsScript
import app.village.GrandpaMowScene as GrandpaScytheScript
import app.village.GrandpaBench as GrandpaSitScript
import app.village.GrandpaSkiScript
import app.village.SledRideSequence as GrandpaSledRideScript
import app.village.GrandpaSledPullScript as GrandpaSledScript
import grandfather.GrandpaSnowmanScript
import grandfather.GrandpaSpadeScript
import app.village.GrandpaSunbathe as GrandpaSunbatheScript
import app.village.GrandpaSwim as GrandpaSwimScript
import app.village.GrandpaShamanScene as GrandpaTambourineScript
import app.village.GrandpaTestLocation as GrandpaTestScript
import grandfather.GrandpaTurnsScript
import grandfather.GrandpaUfoScript
import app.village.GrandpaWorkoutScene as GrandpaWorkoutScript
import grandma.GrandmaActor as Grandma
import grandmother.GrandmaCupScript
import grandmother.GrandmaFigureSkateScript
import grandmother.GrandmaMonaScript
import grandmother.GrandmaPresentScenario
import grandmother.GrandmaSkateSequenceScript
import grandmother.GrandmaSkiScript
import grandmother.GrandmaSwimScript
import grandmother.GrandmaTestScript
import grandmother.GrandmaWateringScript
import grandmother.GrandmaYogaScript
import horse.HorseActor as Horse
import horses.HorseCartScript
import walk.TestScript as HorseTestScript
import walk.WanderScript as HorseWalkScript
import human.InteractionScript
import insects.Insect
import insects.InsectFactory
import village.CrossingScript as InsectFlightScript
import interaction.DogSausageInteraction
import interaction.DogStickInteraction
import interaction.DogSugarInteraction
import interaction.GrandmaCatInteraction
import interaction.PairSkatingInteraction
import interaction.PattyCakeInteraction
import interaction.PhotoInteraction
import interaction.SnowAngelsInteraction
import interaction.SnowballInteraction
import interaction.SwingInteraction
import kennel.KennelScript
import kotlin.random.Random
import lanes.Lane
import lanes.LaneSet
import village.Critter as Mouse
import mice.MouseFactory
import mice.MouseRunScript
import motion.GaitScript
import motion.Pose
import motion.ScenarioScript
import newyear.Moroz
import newyear.MorozWalkScript
import newyear.Present
import newyear.PresentRegistry
import newyear.Moroz as Santa
import newyear.MorozWalkScript as SantaWalkScript
import pig.scripts.Pig
import pigs.PigCoffeeScript
import pig.scripts.PigWatchingFootballScript as PigFootballScenario
import pig.scripts.PigSputnikScript as PigRocketScript
import pigs.PigTestScript
import playground.Playground
import rs.core.MpLogger
import rs.core.p
import rs.lib.mp.pixi.Container
import storks.StorkArrivalScript
import storks.StorkChickScript
import storks.StorkFamily
import storks.StorkFlightScript
import tractors.Tractor
import tractors.TractorDriveScript
import village.Creature
import village.CreatureScript
import walk.AnimalPartScript
import walk.WalkToScript
import yaga.scene.YagaActor as BabaYaga
import yaga.scene.YagaFlyThrough as BabaYagaFlightScript
import yaga.scene.WitchActor as Witch
import yaga.scene.WitchFlyThrough as WitchFlightScript

/**
 * Starts the village scenes and actor test scripts by name.
 */
class LevelActions(private val arena: VillageArena) {

    /**
     * Starts grandpa's stick game with the dog. Both actors are loaded, reset and tied to one
     * DogStickInteraction, and bit 0 of flags decides whether the dog enters the stage and fetches
     * or waits off to the side. Grandpa's part is created only after interaction.begin().
     */
    private fun startDogPlay(flags: UInt) {
        grandpa.load {
            dog.load {
                grandpa.reset()
                dog.reset()
                // The layer is kept in a local because the wait branch below applies it to the dog
                // a second time.
                val layerId = Lane.Id.ABOVE_ROAD
                dog.setLayerId(layerId)
                val interaction = DogStickInteraction(grandpa, dog)
                interaction.prepare()
                // When MpLogger.rd is set the game is cut to a single round; otherwise the round
                // count is whatever prepare() left.
                if (MpLogger.rd) {
                    interaction.setRounds(1)
                }
                // Grandpa gets the "play_dog_stick" activity before the interaction, and the dog
                // gets the same name only in the fetch branch.
                grandpa.setActivity("play_dog_stick")
                grandpa.setInteraction(interaction)
                // The dog first faces against the interaction's direction; the wait branch below
                // sets it to face along it instead.
                dog.direction = Direction.opposite(interaction.direction())
                // Bit 0 of the flags: the dog enters the stage first
                if ((flags and 1u) != 0u) {
                    dog.setActivity("play_dog_stick")
                    dog.enterStage()
                    // The fetch script receives the flags, the interaction, this LevelActions and
                    // the activity name shared with grandpa.
                    dog.runScript(DogStickFetchScript(flags, interaction, this, "play_dog_stick"))
                } else {
                    // Wait branch: the dog faces along the interaction and stands 200 units ahead
                    // of the start point. With startX 100 and a direction sign of -1, worldX = 100
                    // - 200 = -100.
                    dog.setLayerId(layerId)
                    dog.direction = interaction.direction()
                    dog.worldX = interaction.startX() + Direction.sign(interaction.direction()) * 200.0f
                    dog.runScript(DogStickWaitScript("play_dog_stick"))
                }
                // begin() is called only after the dog's script has been started and before
                // grandpa's part is wrapped in its script.
                interaction.begin()
                val script = InteractionScript(interaction.GrandpaPart())
                script.setFlags(flags)
                // The trailing lambda given to runScript clears grandpa's activity; nothing else
                // in this method clears it.
                grandpa.runScript(script) { grandpa.clearActivity() }
            }
        }
    }

    /**
     * Starts the sugar scene, built like startDogPlay but on DogSugarInteraction and without
     * begin() or a round limit. Grandpa and the dog use the activity string "dog_eats_sausage",
     * the same one startSausage uses.
     */
    private fun startSugarPlay(flags: UInt) {
        grandpa.load {
            dog.load {
                grandpa.reset()
                dog.reset()
                dog.setLayerId(Lane.Id.ABOVE_ROAD)
                val interaction = DogSugarInteraction(grandpa, dog)
                interaction.prepare()
                // The activity is set on grandpa before the interaction is attached to him, as in
                // every grandpa-led helper here.
                grandpa.setActivity("dog_eats_sausage")
                grandpa.setInteraction(interaction)
                dog.direction = Direction.opposite(interaction.direction())
                // With bit 0 set (runNamedAction passes 1u for "sugar"), the dog enters the stage,
                // takes the activity and runs the feeding script.
                if ((flags and 1u) != 0u) {
                    dog.enterStage()
                    dog.setActivity("dog_eats_sausage")
                    dog.runScript(DogSugarScript(interaction, flags, this, "dog_eats_sausage"))
                } else {
                    // With bit 0 clear the dog gets no activity and no stage entry; it only runs
                    // the wait script.
                    dog.runScript(DogSugarWaitScript("dog_eats_sausage"))
                }
                val script = InteractionScript(interaction.GrandpaPart())
                script.setFlags(flags)
                grandpa.runScript(script) { grandpa.clearActivity() }
            }
        }
    }

    /**
     * Puts one present for owner into the actor registry. The registry is cleared first, so the
     * present added here is the only entry left after the call. The present starts at worldX 0 on
     * ABOVE_ROAD, facing left, in the WAITING_FOR_UNWRAP state.
     */
    private fun spawnPresent(owner: Creature) {
        actorRegistry.clear()
        val present = Present(arena)
        present.setState(Present.State.WAITING_FOR_UNWRAP)
        present.worldX = 0.0f
        present.setLayerId(Lane.Id.ABOVE_ROAD)
        present.direction = Direction.LEFT
        // The slot is the owner's slot in the registry. If slotOf reports -1, the check below
        // falls back to slot 0.
        present.setSlot(actorRegistry.slotOf(owner))
        if (present.slot() == -1) {
            present.setSlot(0)
        }
        // Visibility and the "idle" animation are applied inside the load callback, to the loaded
        // object passed as it.
        present.load {
            it.isVisible = true
            it.playAnimation("idle")
        }
        // The present is added to the registry in the same call, right after its load is
        // requested.
        actorRegistry.add(present)
    }

    /**
     * Grandpa's solo football scene: the flags go straight into GrandpaFootballScript, and perform
     * starts it.
     */
    private fun startGrandpaFootball(flags: UInt) {
        val script = GrandpaFootballScript()
        script.setFlags(flags)
        grandpa.perform(script)
    }

    /**
     * The pig's football scene. After load and reset, a FootballPigSetup for the pig is handed to
     * PigFootballScript together with this LevelActions and the flags.
     */
    private fun startFootball(flags: UInt) {
        pig.load {
            pig.reset()
            // The setup type is nested in the PigFootballScenario alias, while the script is a
            // separate PigFootballScript.
            val setup = PigFootballScenario.FootballPigSetup(pig)
            pig.runScript(PigFootballScript(this, setup, flags))
        }
    }

    /**
     * Spawns a new Bird of the given species name from birdFactory. Inside the load callback the
     * bird enters the stage, joins sceneLayer, is set up and starts a crossing script.
     */
    private fun startBirdFlight(name: String) {
        Bird(birdFactory, name).load { bird ->
            bird as Bird
            bird.enterStage()
            sceneLayer.addChild(bird)
            bird.setup()
            bird.runScript(BirdFlightScript())
            // Only birds that report flock membership are handed to the factory's track.
            if (bird.isFlockMember()) {
                birdFactory.track(bird)
            }
        }
    }

    /**
     * Nothing is loaded here. The cat is reset and plays a boots scenario whose body starts in a
     * random direction.
     */
    private fun startCatBoots(flags: UInt) {
        cat.reset()
        val script = ScenarioScript(CatBootsScenario.Body(Direction.random()))
        script.setFlags(flags)
        cat.play(script)
    }

    /**
     * The cat chases a butterfly. runNamedAction takes this path for "butterfly" only when
     * actorName is "cat".
     */
    private fun startCatButterfly() {
        cat.load {
            cat.reset()
            cat.enterStage()
            cat.setLayerId(Lane.Id.BELOW_ROAD)
            cat.direction = Direction.random()
            // The cat is staged on BELOW_ROAD at depth 0, facing a random way.
            cat.setDepth(0.0f)
            cat.runScript(CatButterflyScript())
        }
    }

    /**
     * Two-cat scene: both cats are loaded and reset, but only the first one gets a script, whose
     * fight mode is switched on through setupFight.
     */
    private fun startCatFight(flags: UInt) {
        cat.load {
            secondCat.load {
                cat.reset()
                secondCat.reset()
                cat.enterStage()
                // With MpLogger.rd the cat starts on the BENCH layer at worldX 0; otherwise it
                // starts on ABOVE_ROAD at worldX 400. In both cases it faces right.
                cat.setLayerId(if (MpLogger.rd) Lane.Id.BENCH else Lane.Id.ABOVE_ROAD)
                cat.direction = Direction.RIGHT
                if (MpLogger.rd) {
                    cat.worldX = 0.0f
                } else {
                    cat.worldX = 400.0f
                }
                val script = CatWalkScript(cat)
                script.setupFight()
                cat.runScript(script)
            }
        }
    }

    /**
     * Loads grandma and then the cat inside her callback, and resets only grandma.
     */
    private fun startClew(flags: UInt) {
        grandma.load {
            cat.load {
                // The rest of the scene is left to grandma.playClew, which receives the flags.
                grandma.reset()
                grandma.playClew(flags)
            }
        }
    }

    /**
     * Loads actor and stages it on ABOVE_ROAD facing left, with its animation reset, before play
     * starts the script. runGrandmaScene uses it for the present scenario.
     */
    private fun queueActorScript(actor: Creature, script: CreatureScript) {
        actor.load {
            actor.enterStage()
            // A fixed start at worldX 200 puts the actor on the same line as the present, which
            // spawnPresent places at 0.
            actor.worldX = 200.0f
            actor.resetAnimation()
            actor.direction = Direction.LEFT
            actor.setLayerId(Lane.Id.ABOVE_ROAD)
            actor.play(script)
        }
    }

    /**
     * Grandma plays with the cat through GrandmaCatInteraction, whose name() serves as both her
     * activity and her script's name.
     */
    private fun startGrandmaCatPlay(flags: UInt) {
        grandma.load {
            cat.load {
                grandma.reset()
                cat.reset()
                val interaction = GrandmaCatInteraction(grandma, cat)
                grandma.setActivity(interaction.name())
                grandma.setInteraction(interaction)
                // This is an exact comparison, not a bit test. Flags 1u stages both actors and
                // starts the cat's part, while flags 3u, though bit 0 is set, falls through to the
                // permission check below.
                if (flags == 1u) {
                    grandma.enterStage()
                    grandma.resetAnimation()
                    cat.enterStage()
                    val catScript = AnimalPartScript(interaction.CatPart())
                    catScript.setName(interaction.name())
                    catScript.setFlags(flags)
                    cat.runScript(catScript)
                } else if (!cat.isActivityAllowed("cat_play_grandma")) {
                    cat.script?.cancel()
                    cat.clearActivity()
                    cat.direction = Direction.RIGHT
                    cat.setLayerId(Lane.Id.TREE)
                    cat.runScript(CatWalkScript(cat))
                    if (!cat.isActivityAllowed("cat_play_grandma")) {
                        throw IllegalStateException("cat is not allowed to play")
                    }
                }
                // Grandma's part starts in every branch that does not throw.
                val script = InteractionScript(interaction.GrandmaPart())
                script.setName(interaction.name())
                script.setFlags(flags)
                grandma.perform(script)
            }
        }
    }

    /**
     * Spawns a present for grandma and queues her present scenario with it; runNamedAction reaches
     * this only through option "2".
     */
    private fun runGrandmaScene() {
        spawnPresent(grandma)
        // The lookup uses the key "grandma" after spawnPresent has filled the registry;
        // checkNotNull turns a null result into IllegalStateException.
        val present = checkNotNull(actorRegistry.find("grandma"))
        queueActorScript(grandma, InteractionScript(GrandmaPresentScenario.Body(grandma, present)))
    }

    /**
     * As in startCatBoots, there is no load or reset here; the roof scenario body is built from
     * the arena itself.
     */
    private fun startCatRoof(flags: UInt) {
        val script = ScenarioScript(CatRoofScenario.Body(arena))
        script.setFlags(flags)
        cat.play(script)
    }

    /**
     * Stages the cat on the swing: TREE layer, facing left, at depth -300.
     */
    private fun startCatSwing(flags: UInt) {
        cat.load {
            // Whoever occupies the playground apparatus is reset first; when occupant() returns
            // null the safe call skips this.
            arena.gymnastics.occupant()?.reset()
            cat.reset()
            cat.enterStage()
            cat.setLayerId(Lane.Id.TREE)
            cat.direction = Direction.LEFT
            cat.setDepth(-300.0f)
            val script = ScenarioScript(CatSwingScenario.Body(arena))
            script.setFlags(flags)
            cat.runScript(script)
        }
    }

    /**
     * Sausage scene on DogSausageInteraction. Grandpa and the dog share the activity
     * "dog_eats_sausage", and the dog is set to STAND in both branches.
     */
    private fun startSausage(flags: UInt) {
        grandpa.load {
            dog.load {
                grandpa.reset()
                dog.reset()
                dog.setLayerId(Lane.Id.ABOVE_ROAD)
                val interaction = DogSausageInteraction(grandpa, dog)
                interaction.prepare()
                grandpa.setActivity("dog_eats_sausage")
                grandpa.setInteraction(interaction)
                if ((flags and 1u) != 0u) {
                    // With bit 0 set, the dog takes the activity, enters the stage and runs the
                    // eating script with the interaction and this LevelActions.
                    dog.setPose(Pose.STAND)
                    dog.setActivity("dog_eats_sausage")
                    dog.enterStage()
                    dog.runScript(DogSausageScript(interaction, flags, this, "dog_eats_sausage"))
                } else {
                    // With bit 0 clear, the dog stays off stage, faces against the interaction on
                    // the interaction's own layer, and waits.
                    dog.setPose(Pose.STAND)
                    dog.direction = Direction.opposite(interaction.direction())
                    dog.setLayerId(interaction.layerId())
                    dog.runScript(DogSausageWaitScript("dog_eats_sausage"))
                }
                val script = InteractionScript(interaction.GrandpaPart())
                script.setFlags(flags)
                grandpa.runScript(script) { grandpa.clearActivity() }
            }
        }
    }

    /**
     * Pass-through getters read the matching arena property on every access, so nothing is cached
     * here and a replaced arena object is seen at once.
     */
    val birdFactory: BirdFactory
        get() = arena.birdFactory

    val bugFactory: BugFactory
        get() = arena.bugFactory

    val bunnyFactory: BunnyFactory
        get() = arena.bunnyFactory

    /**
     * Grandpa and grandma on the swing. The apparatus is loaded first, then grandpa, then grandma,
     * and the scripts are created only in the innermost callback.
     */
    fun startSwing(flags: UInt = 0u) {
        gymnastics.apparatus().load {
            grandpa.load {
                grandma.load {
                    grandpa.reset()
                    grandma.reset()
                    val interaction = SwingInteraction(grandpa, grandma)
                    grandpa.setActivity(interaction.name())
                    grandpa.setInteraction(interaction)
                    val grandmaScript = InteractionScript(interaction.GrandmaPart())
                    grandmaScript.setName(interaction.name())
                    grandmaScript.setFlags(flags)
                    // Both parts are marked mutual and share the interaction name.
                    grandmaScript.setMutual(true)
                    // Grandma's script starts before grandpa's, and both go through runScript
                    // directly rather than perform.
                    grandma.runScript(grandmaScript)
                    val grandpaScript = InteractionScript(interaction.GrandpaPart())
                    grandpaScript.setName(interaction.name())
                    grandpaScript.setFlags(flags)
                    grandpaScript.setMutual(true)
                    grandpa.runScript(grandpaScript)
                }
            }
        }
    }

    val insectFactory: InsectFactory
        get() = arena.insectFactory

    val cat: Cat
        get() = arena.cat

    val secondCat: Cat
        get() = arena.secondCat

    val sceneLayer: Container
        get() = arena.sceneLayer

    val cow: Cow
        get() = arena.cow

    /**
     * Grandpa and grandma skate as a pair, with grandma's part wrapped in a
     * GrandmaSkateSequenceScript that is bound to her.
     */
    fun startPairSkate(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                grandpa.reset()
                grandma.reset()
                val interaction = PairSkatingInteraction(grandpa, grandma)
                grandpa.setActivity(interaction.name())
                grandpa.setInteraction(interaction)
                // Unlike the other pair scenes, grandma also receives the interaction name as her
                // activity.
                grandma.setActivity(interaction.name())
                val sequence = GrandmaSkateSequenceScript()
                sequence.setActor(grandma)
                // With bit 0 clear, the sequence gets a delay of 3000 before her part.
                // runNamedAction passes 1u, so it gets no delay, while the default 0u does.
                if ((flags and 1u) == 0u) {
                    sequence.setDelay(3000L)
                }
                val grandmaScript = InteractionScript(interaction.GrandmaPart())
                grandmaScript.setName(interaction.name())
                grandmaScript.setFlags(flags)
                // The interaction part is the sequence's only added step here.
                sequence.add(grandmaScript)
                grandma.runScript(sequence)
                // The costumes are set after grandma's sequence is started and before grandpa's
                // part is performed.
                grandpa.setCostume("cloth/sport2")
                grandma.setCostume("skater")
                val grandpaScript = InteractionScript(interaction.GrandpaPart())
                grandpaScript.setName(interaction.name())
                grandpaScript.setFlags(flags)
                grandpa.perform(grandpaScript)
            }
        }
    }

    val dog: Dog
        get() = arena.dog

    val dragon: Dragon
        get() = arena.dragon

    val dragonflyFactory: DragonflyFactory
        get() = arena.dragonflyFactory

    val actorRegistry: PresentRegistry
        get() = arena.actorRegistry

    /**
     * Patty-cake: prepare() runs before any activity is set, and both parts are mutual.
     */
    fun startPattyCake(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                grandpa.reset()
                grandma.reset()
                val interaction = PattyCakeInteraction(grandpa, grandma)
                interaction.prepare()
                grandpa.setActivity(interaction.name())
                grandpa.setInteraction(interaction)
                val grandmaScript = InteractionScript(interaction.GrandmaPart())
                grandmaScript.setName(interaction.name())
                grandmaScript.setFlags(flags)
                grandmaScript.setMutual(true)
                // Grandma's part goes through perform.
                grandma.perform(grandmaScript)
                val grandpaScript = InteractionScript(interaction.GrandpaPart())
                grandpaScript.setName(interaction.name())
                grandpaScript.setFlags(flags)
                grandpaScript.setMutual(true)
                // Grandpa's part goes through performNow, unlike the photo and snowball scenes,
                // which use perform for both.
                grandpa.performNow(grandpaScript)
            }
        }
    }

    val grandma: Grandma
        get() = arena.grandma

    val grandpa: Grandpa
        get() = arena.grandpa

    val horse: Horse
        get() = arena.horse

    val gameContext: VillageView
        get() = arena.gameContext

    /**
     * The photo scene is built the same way as patty-cake, except that both parts go through
     * perform.
     */
    fun startPhotoShoot(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                grandpa.reset()
                grandma.reset()
                val interaction = PhotoInteraction(grandpa, grandma)
                interaction.prepare()
                grandpa.setActivity(interaction.name())
                grandpa.setInteraction(interaction)
                val grandmaScript = InteractionScript(interaction.GrandmaPart())
                grandmaScript.setName(interaction.name())
                grandmaScript.setFlags(flags)
                grandmaScript.setMutual(true)
                grandma.perform(grandmaScript)
                val grandpaScript = InteractionScript(interaction.GrandpaPart())
                grandpaScript.setName(interaction.name())
                grandpaScript.setFlags(flags)
                grandpaScript.setMutual(true)
                grandpa.perform(grandpaScript)
            }
        }
    }

    val levelData: LaneSet
        get() = arena.levelData

    val mouseFactory: MouseFactory
        get() = arena.mouseFactory

    val moroz: Moroz
        get() = arena.moroz

    val pathProvider: PathGraph
        get() = arena.pathProvider

    val pig: Pig
        get() = arena.pig

    val santa: Santa
        get() = arena.santa

    /**
     * Grandpa's sled ride. Only grandma is loaded, though both are reset. levelId becomes the
     * script's layer; runNamedAction passes Lane.Id.ROAD.
     */
    fun startSledRide(levelId: Lane.Id = Lane.Id.defaultId(), flags: UInt = 0u) {
        grandma.load {
            grandpa.reset()
            grandma.reset()
            val script = GrandpaSledRideScript()
            script.setLayerId(levelId)
            // The script's flags are fixed at 1u rather than taken from the flags parameter.
            script.setFlags(1u)
            grandpa.perform(script)
        }
    }

    val stork: StorkFamily
        get() = arena.stork

    val tractor: Tractor
        get() = arena.tractor

    val gymnastics: Playground
        get() = arena.gymnastics

    /**
     * Snow angels: unlike the swing, patty-cake and snowball scenes, neither part is marked
     * mutual.
     */
    fun startSnowAngels(flags: UInt = 0u) {
        // grandpa.snowCover() is loaded before either actor.
        grandpa.snowCover().load {
            grandpa.load {
                grandma.load {
                    grandpa.reset()
                    grandma.reset()
                    val interaction = SnowAngelsInteraction(grandpa, grandma)
                    interaction.prepare()
                    grandpa.setActivity(interaction.name())
                    grandpa.setInteraction(interaction)
                    val grandmaScript = InteractionScript(interaction.GrandmaPart())
                    grandmaScript.setName(interaction.name())
                    grandmaScript.setFlags(flags)
                    grandma.perform(grandmaScript)
                    val grandpaScript = InteractionScript(interaction.GrandpaPart())
                    grandpaScript.setName(interaction.name())
                    grandpaScript.setFlags(flags)
                    grandpa.perform(grandpaScript)
                }
            }
        }
    }

    val ufo: Ufo
        get() = arena.ufo

    val witch: Witch
        get() = arena.witch

    val babaYaga: BabaYaga
        get() = arena.babaYaga

    /**
     * Starts the scene named by [option] for [actorName]; returns false when the option is unknown.
     */
    fun runNamedAction(actorName: String?, option: String?): Boolean {
        // A null option returns false at once, and any option not listed falls to else and returns
        // false. Every listed option returns true, even when actorName matches none of its inner
        // branches: "swings" with actorName "dog" starts nothing and still returns true.
        if (option == null) {
            return false
        }
        when (option) {
            "gorynych" -> dragon.load {
                // The "zmey" skin is set inside the load callback here, while the "dragon" option
                // sets its skin before load.
                dragon.setSkinName("zmey")
                dragon.runScript(DragonFlightScript())
            }
            "snowman" -> {
                // "snowman", "mona" and grandpa's "cup" use flags 3u, while most other inline
                // scripts get 1u.
                val script = GrandpaSnowmanScript()
                script.setFlags(3u)
                grandpa.perform(script)
            }
            "sparrow" -> {
                // In winter "bullfinch" joins the three default names, and random picks uniformly,
                // so each name has a one-in-four chance; outside winter each has one in three.
                val names = mutableListOf("sparrow", "nuthatch", "tit")
                if (gameContext.context.seasonState().seasonId() == "winter") {
                    names.add("bullfinch")
                }
                startBirdFlight(names.random(Random))
            }
            "dog_under_snow" -> dog.load {
                dog.reset()
                dog.enterStage()
                dog.direction = Direction.random()
                dog.setLayerId(Lane.Id.ABOVE_ROAD)
                // The dog starts 50 units inward from edgeX of the opposite direction. With edgeX
                // returning -600 and directionSign 1, worldX = -600 + 50 = -550.
                dog.worldX = dog.edgeX(Direction.opposite(dog.direction)) + dog.directionSign * 50.0f
                dog.runScript(DogUnderSnowScript())
            }
            "sunbathe" -> {
                val script = GrandpaSunbatheScript()
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "horse_run" -> {
                // The horse is reset before its load call, while most scenes here reset inside the
                // callback.
                horse.reset()
                horse.load {
                    // The layer comes from a WeightedRandom built with one entry, ROAD, weighted
                    // 0.5f.
                    horse.setLayerId(WeightedRandom(arrayOf(0.5f to Lane.Id.ROAD)).next())
                    horse.placeAtRandom()
                    // One of three gait names is picked, and the gait script runs with flags 1u
                    // over a distance of 1200.
                    val gait = WeightedRandom.pick(arrayOf("run", "grot", "canter"))
                    val script = GaitScript(gait)
                    script.setFlags(1u)
                    script.setDistance(1200.0f)
                    horse.runScript(script)
                }
            }
            "cow_figure_skate" -> cow.load {
                cow.reset()
                cow.enterStage()
                val script = CowSkateScript()
                script.setFlags(1u)
                cow.runScript(script)
            }
            "artist" -> {
                // Kind 0 is always a candidate and kind 2 joins it in winter, so in winter each
                // has a one-in-two chance.
                val kinds = mutableListOf(0)
                if (gameContext.context.seasonState().seasonId() == "winter") {
                    kinds.add(2)
                }
                val script = GrandpaArtistScript(kinds.random(Random))
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "bucket" -> grandpa.perform(GrandpaBucketScript())
            "pair_figure_skate" -> startPairSkate(1u)
            "dragon" -> {
                // Same flight script as "gorynych", but the "dragon" skin is set before loading.
                dragon.setSkinName("dragon")
                dragon.load {
                    dragon.runScript(DragonFlightScript())
                }
            }
            "guitar" -> {
                // GrandpaSitScript takes a numeric kind: 1 for guitar, 2 for balalayka, 3 for book
                // and 0 for bench.
                val script = GrandpaSitScript(1)
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "snow_angels" -> startSnowAngels(1u)
            "test_cat" -> cat.load {
                // The test options run a test script on one actor. The cat, dog, grandma and
                // grandpa are reset first, while the cow, pig and horse are not.
                cat.reset()
                cat.runScript(CatTestScript())
            }
            "test_cow" -> cow.load {
                cow.runScript(CowTestScript())
            }
            "test_dog" -> dog.load {
                dog.reset()
                dog.runScript(DogTestScript())
            }
            "test_pig" -> pig.load {
                pig.runScript(PigTestScript())
            }
            "kennel" -> dog.load {
                dog.reset()
                dog.enterStage()
                val script = KennelScript()
                // The dog's kennel script starts with the dog inside.
                script.setStartInside(true)
                dog.runScript(script)
            }
            "ufo_alien" -> ufo.load {
                ufo.runScript(UfoAlienScript())
            }
            "tractor" -> tractor.load {
                val script = TractorDriveScript()
                script.setFlags(1u)
                tractor.runScript(script)
            }
            "test_grandma" -> grandma.load {
                grandma.reset()
                grandma.runScript(GrandmaTestScript())
            }
            "test_grandpa" -> grandpa.load {
                grandpa.reset()
                grandpa.runScript(GrandpaTestScript())
            }
            "pigeon" -> startBirdFlight(WeightedRandom.pickAny(arrayOf("pigeon")))
            "rocket" -> tractor.load {
                // The tractor is loaded first, but only the pig gets a script; the rocket scene
                // runs on the pig.
                pig.load {
                    pig.reset()
                    pig.runScript(PigRocketScript())
                }
            }
            "scythe" -> grandpa.perform(GrandpaScytheScript())
            "swings" -> when (actorName) {
                "grandma", "grandpa" -> startSwing(1u)
                "cat" -> startCatSwing(1u)
            }
            "firefly" -> {
                // Each call creates a new FIREFLY Insect, adds it to sceneLayer and plays the
                // crossing script without a load call.
                val insect = Insect(insectFactory, Insect.Kind.FIREFLY)
                sceneLayer.addChild(insect)
                insect.play(InsectFlightScript())
            }
            "grandma_cat_play" -> startGrandmaCatPlay(1u)
            "tamburin" -> {
                val script = GrandpaTambourineScript()
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "pig_ski" -> tractor.load {
                // The pig is loaded and reset, but the drive script, switched to SKI_MODE, runs on
                // the tractor.
                pig.load {
                    pig.reset()
                    val script = TractorDriveScript()
                    script.setFlags(1u)
                    script.setMode(TractorDriveScript.SKI_MODE)
                    tractor.runScript(script)
                }
            }
            "ufo_cat" -> ufo.load {
                cat.load {
                    ufo.reset()
                    cat.reset()
                    cat.enterStage()
                    // The cat is put at worldX 0 on the road lane's layer, and its walk script is
                    // switched to exit the UFO before it starts; "ufo_dog" does the same with a
                    // DogWalkScript.
                    cat.setLayerId(levelData.roadLane().layerId())
                    cat.worldX = 0.0f
                    cat.direction = Direction.random()
                    val script = CatWalkScript()
                    script.setActor(cat)
                    script.exitUfo()
                    cat.runScript(script)
                }
            }
            "ufo_cow" -> ufo.load {
                cow.load {
                    ufo.reset()
                    cow.reset()
                    cow.setLayerId(levelData.meadowLane().layerId())
                    // The arriving-from-sky flag is set before enterStage.
                    cow.setArrivingFromSky(true)
                    cow.enterStage()
                    cow.direction = Direction.random()
                    val range = cow.walkRange()
                    // The walk range is expanded by the negated cow width before
                    // WeightedRandom.inRange draws the cow's x from it.
                    range.expand(-cow.width)
                    cow.worldX = WeightedRandom.inRange(range)
                    val script = CowWalkScript()
                    script.setActor(cow)
                    script.setFromUfo(true)
                    cow.runScript(script)
                }
            }
            "ufo_dog" -> ufo.load {
                dog.load {
                    ufo.reset()
                    dog.reset()
                    dog.enterStage()
                    dog.setLayerId(levelData.roadLane().layerId())
                    dog.worldX = 0.0f
                    dog.direction = Direction.random()
                    val script = DogWalkScript()
                    script.setActor(dog)
                    script.exitUfo()
                    dog.runScript(script)
                }
            }
            "watering_can" -> grandma.load {
                grandma.reset()
                val script = GrandmaWateringScript()
                script.setFlags(1u)
                grandma.runScript(script)
            }
            "coffee_cup" -> pig.load {
                pig.reset()
                val script = PigCoffeeScript()
                script.setFlags(1u)
                pig.runScript(script)
            }
            "patty_cake" -> startPattyCake(1u)
            "dragonfly" -> {
                // As with "bug", "mouse" and "firefly", a fresh creature is made from its factory
                // and added to sceneLayer without a load call.
                val dragonfly = Dragonfly(dragonflyFactory)
                sceneLayer.addChild(dragonfly)
                dragonfly.play(DragonflyFlightScript())
            }
            "pullups" -> gymnastics.apparatus().load {
                // The playground apparatus is loaded before grandpa performs; grandpa himself is
                // not loaded here.
                val script = GrandpaPullupsScript()
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "figure_skate" -> {
                // The actor-dependent options ("figure_skate", "cup", "ski", "human_skin",
                // "football") do nothing for an actorName they do not name.
                if (actorName == "grandpa") {
                    val script = GrandpaFigureSkateScript()
                    script.setFlags(1u)
                    grandpa.perform(script)
                } else if (actorName == "grandma") {
                    val script = GrandmaFigureSkateScript()
                    script.setFlags(1u)
                    grandma.perform(script)
                }
            }
            "sled_ride" -> startSledRide(Lane.Id.ROAD, 1u)
            "1" -> p("1")
            "2" -> {
                // Option "1" only prints through p, while "2" prints and then runs the present
                // scene.
                p("2")
                runGrandmaScene()
            }
            "axe" -> grandpa.perform(GrandpaAxeScript())
            "bug" -> {
                val bug = Bug(bugFactory)
                sceneLayer.addChild(bug)
                bug.play(BugCrawlScript())
            }
            "cat" -> {
                // Plain "cat", "dog", "grandma" and "grandpa" reset the actor and hand it back to
                // its own routine: live, roam, startDay or beginDay.
                cat.reset()
                cat.live()
            }
            "cow" -> cow.load {
                cow.reset()
                cow.setAutonomous(false)
                cow.resetAnimation()
                cow.setLayerId(levelData.fieldLane().layerId())
                cow.placeAtRandom()
                cow.direction = Direction.RIGHT
                val script = CowWalkScript()
                // The cow faces right, so the target lies 200 to 400 units to its right. From
                // worldX 100 with 300 drawn, the run ends at 400.
                val walk = WalkToScript(cow.worldX + Direction.sign(cow.direction) * WeightedRandom.between(200.0f, 400.0f))
                walk.setRunning(true)
                script.add(walk)
                cow.runScript(script)
            }
            "cup" -> {
                if (actorName == "grandpa") {
                    val script = GrandpaCupScript()
                    script.setFlags(3u)
                    grandpa.perform(script)
                } else if (actorName == "grandma") {
                    val script = GrandmaCupScript()
                    // Grandma's cup script gets flags 3u only when MpLogger.rd is off, while
                    // grandpa's always gets 3u.
                    if (!MpLogger.rd) {
                        script.setFlags(3u)
                    }
                    grandma.perform(script)
                }
            }
            "dog" -> {
                dog.reset()
                dog.roam()
            }
            "ski" -> {
                if (actorName == "grandpa") {
                    val script = GrandpaSkiScript()
                    script.setFlags(1u)
                    grandpa.perform(script)
                } else if (actorName == "grandma") {
                    val script = GrandmaSkiScript()
                    script.setFlags(1u)
                    grandma.perform(script)
                }
            }
            "butterfly" -> {
                if (actorName == "cat") {
                    startCatButterfly()
                } else {
                    // For any actor but the cat, the insect is a MOTH when insectFactory.isNight()
                    // is true and a BUTTERFLY otherwise.
                    val insect = Insect(
                        insectFactory,
                        if (insectFactory.isNight()) Insect.Kind.MOTH else Insect.Kind.BUTTERFLY
                    )
                    sceneLayer.addChild(insect)
                    insect.play(InsectFlightScript())
                }
            }
            "bone" -> dog.load {
                dog.reset()
                dog.enterStage()
                dog.setLayerId(Lane.Id.ABOVE_ROAD)
                dog.direction = if (Random.nextBoolean()) Direction.LEFT else Direction.RIGHT
                // The dog stands 40 units behind the visible centre. With a centre of 0 and facing
                // right (sign 1), worldX = -40; facing left gives 40.
                dog.worldX = dog.visibleRange().center() - Direction.sign(dog.direction) * 40.0f
                val script = DogDigScript()
                // The dug-up item is one of four names picked by WeightedRandom.pick.
                script.setItem(WeightedRandom.pick(arrayOf("bone", "dinoSkull", "helmet", "chest")))
                dog.runScript(script)
            }
            "book" -> {
                val script = GrandpaSitScript(3)
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "cart" -> grandpa.load {
                // Grandpa is loaded and reset, but the script goes to the horse: HorseCartScript
                // is bound to it, and harness() is called before it starts.
                grandpa.reset()
                horse.load {
                    horse.reset()
                    val script = HorseCartScript()
                    script.setActor(horse)
                    script.harness()
                    script.setFlags(1u)
                    horse.runScript(script)
                }
            }
            "clew" -> startClew(1u)
            "crow" -> startBirdFlight(WeightedRandom.pickAny(arrayOf("crow", "magpie")))
            "duck" -> {
                val script = GrandpaDuckScript()
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "fish" -> {
                // In winter the ice fishing script replaces the other one; both get flags 1u.
                val script = if (gameContext.context.seasonState().seasonId() == "winter") {
                    GrandpaIceFishingScript()
                } else {
                    GrandpaFishingScript()
                }
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "kite" -> grandpa.perform(GrandpaKiteScript())
            "milk" -> grandma.milk()
            "mona" -> grandpa.load {
                grandma.load {
                    grandpa.reset()
                    grandma.reset()
                    val grandmaScript = GrandmaMonaScript()
                    grandmaScript.setFlags(3u)
                    // Both sides use performNow with flags 3u, and grandpa's artist script is
                    // given PORTRAIT instead of the random kind used by "artist".
                    grandma.performNow(grandmaScript)
                    val grandpaScript = GrandpaArtistScript(GrandpaArtistScript.PORTRAIT)
                    grandpaScript.setFlags(3u)
                    grandpa.performNow(grandpaScript)
                }
            }
            "sled" -> {
                // The nextFloat() < 0.5f test makes grandma or the pig the passenger with even
                // odds.
                val script = GrandpaSledScript(if (Random.nextFloat() < 0.5f) grandma else pig)
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "tree" -> grandpa.load {
                grandpa.reset()
                // The playground occupant is reset before the apple tree scene, as in
                // startCatSwing.
                gymnastics.occupant()?.reset()
                val script = GrandpaAppleTreeScript()
                script.setFlags(1u)
                grandpa.performNow(script)
            }
            "yoga" -> {
                // The workout kind is fixed at 2 here, while "workout" draws Random.nextInt(3),
                // which gives 0, 1 or 2.
                val script = GrandpaWorkoutScript(2)
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "cat_roof" -> startCatRoof(1u)
            "bench" -> {
                val script = GrandpaSitScript(0)
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "horse" -> horse.load {
                horse.reset()
                horse.setLayerId(levelData.fieldLane().layerId())
                horse.setAutonomous(false)
                horse.placeAtRandom()
                val script = HorseWalkScript()
                // This is the same run as "cow", but the horse's direction is not set first, so
                // the target's side follows whatever direction the horse has after reset and
                // placeAtRandom.
                val walk = WalkToScript(horse.worldX + Direction.sign(horse.direction) * WeightedRandom.between(200.0f, 400.0f))
                walk.setRunning(true)
                script.add(walk)
                horse.runScript(script)
            }
            "moroz" -> moroz.load {
                // Moroz and "santa" each get a walk script with setEntering(true) and flags 1u.
                val script = MorozWalkScript()
                script.setEntering(true)
                script.setFlags(1u)
                moroz.runScript(script)
            }
            "mouse" -> {
                val mouse = Mouse(mouseFactory)
                sceneLayer.addChild(mouse)
                // The mouse's run script receives the factory's holes.
                mouse.play(MouseRunScript(mouseFactory.holes()))
            }
            "photo" -> startPhotoShoot(1u)
            "santa" -> santa.load {
                val script = SantaWalkScript()
                script.setEntering(true)
                script.setFlags(1u)
                santa.runScript(script)
            }
            "spade" -> {
                val script = GrandpaSpadeScript()
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "stork" -> stork.nest().load {
                // The nest is loaded and then started; the adult and the chick each play their own
                // script built on the same StorkFamily.
                stork.nest().start()
                stork.adult().play(StorkFlightScript(stork))
                stork.chick().play(StorkChickScript(stork))
            }
            "sugar" -> startSugarPlay(1u)
            "turns" -> grandpa.perform(GrandpaTurnsScript())
            "witch" -> witch.load {
                witch.runScript(WitchFlightScript())
            }
            "human_skin" -> {
                if (actorName == "grandpa") {
                    grandpa.showSkin()
                } else if (actorName == "grandma") {
                    grandma.showSkin()
                }
            }
            "baba_yaga" -> babaYaga.load {
                babaYaga.runScript(BabaYagaFlightScript())
            }
            "cat_under_snow" -> cat.load {
                cat.reset()
                cat.enterStage()
                cat.direction = Direction.random()
                cat.setLayerId(Lane.Id.ABOVE_ROAD)
                // The dog's edge placement is used here, and when MpLogger.rd is set it is
                // overridden to face right at worldX -700, worldZ 900.
                cat.worldX = cat.edgeX(Direction.opposite(cat.direction)) + cat.directionSign * 50.0f
                if (MpLogger.rd) {
                    cat.direction = Direction.RIGHT
                    cat.worldX = -700.0f
                    cat.worldZ = 900.0f
                }
                cat.runScript(CatUnderSnowScript())
            }
            "grandpa_swim" -> grandpa.perform(GrandpaSwimScript())
            "grandma" -> {
                grandma.reset()
                grandma.startDay()
            }
            "grandpa" -> {
                grandpa.reset()
                grandpa.beginDay()
            }
            "football" -> {
                // actorName "grandpa" starts grandpa's football, and "animal" starts the pig's.
                if (actorName == "grandpa") {
                    startGrandpaFootball(1u)
                } else if (actorName == "animal") {
                    startFootball(1u)
                }
            }
            "bunny_easter" -> {
                // The bunny is made autonomous before load. Inside the callback it is cast to
                // Bunny, placed on a random lane from allLanes and added to sceneLayer before its
                // hop script starts.
                val bunny = Bunny(bunnyFactory)
                bunny.setAutonomous(true)
                bunny.load {
                    it as Bunny
                    it.setLayerId(levelData.allLanes().random(Random).layerId())
                    it.placeRandomlyOnLane()
                    sceneLayer.addChild(it)
                    it.runScript(BunnyHopScript())
                }
            }
            "ufo_flight" -> ufo.load {
                ufo.runScript(UfoFlightScript())
            }
            "balalayka" -> {
                val script = GrandpaSitScript(2)
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "snowball" -> throwSnowball(1u)
            "mushroom" -> grandpa.perform(GrandpaMushroomScript())
            "dog_play" -> startDogPlay(1u)
            "stork_baby" -> stork.adult().play(StorkArrivalScript(true))
            "ufo_grandpa" -> ufo.load {
                grandpa.load {
                    ufo.reset()
                    grandpa.reset()
                    grandpa.enterStage()
                    // Grandpa is placed at the XZ position of path node 0 before his script exits
                    // the UFO.
                    grandpa.setWorldPositionXZ(pathProvider.node(0).positionXZ())
                    grandpa.direction = Direction.random()
                    val script = GrandpaUfoScript()
                    script.setActor(grandpa)
                    script.exitUfo()
                    grandpa.runScript(script)
                }
            }
            "cat_boots" -> startCatBoots(1u)
            "cat_fight" -> startCatFight(1u)
            "workout" -> {
                val script = GrandpaWorkoutScript(Random.nextInt(3))
                script.setFlags(1u)
                grandpa.perform(script)
            }
            "pig_chase" -> pig.load {
                // The pig is loaded and reset, while the chase itself runs as grandpa's script.
                pig.reset()
                grandpa.perform(GrandpaPigChaseScript())
            }
            "sausage" -> startSausage(1u)
            "grandma_swim" -> {
                val script = GrandmaSwimScript()
                script.setFlags(1u)
                grandma.perform(script)
            }
            "grandma_yoga" -> {
                val script = GrandmaYogaScript()
                script.setFlags(1u)
                grandma.perform(script)
            }
            "test_horse" -> horse.load {
                horse.runScript(HorseTestScript())
            }
            else -> return false
        }
        // Reached by every listed option, including those whose inner branch did nothing.
        return true
    }

    /**
     * Snowball fight between grandpa and grandma, built like patty-cake but with both parts sent
     * through perform; runNamedAction calls it with 1u.
     */
    fun throwSnowball(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                grandpa.reset()
                grandma.reset()
                val interaction = SnowballInteraction(grandpa, grandma)
                interaction.prepare()
                grandpa.setActivity(interaction.name())
                grandpa.setInteraction(interaction)
                val grandmaScript = InteractionScript(interaction.GrandmaPart())
                grandmaScript.setName(interaction.name())
                grandmaScript.setFlags(flags)
                // Both parts are marked mutual, as in the swing and patty-cake scenes.
                grandmaScript.setMutual(true)
                grandma.perform(grandmaScript)
                val grandpaScript = InteractionScript(interaction.GrandpaPart())
                grandpaScript.setName(interaction.name())
                grandpaScript.setFlags(flags)
                grandpaScript.setMutual(true)
                grandpa.perform(grandpaScript)
            }
        }
    }
}
