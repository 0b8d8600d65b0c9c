/*
 * Scripts a scene in which grandpa does pull-ups on a tree branch. The scene plays a weighted
 * random number of failed starts, attaches grandpa to the branch, plays a random run of
 * repetitions, then a failure and an end clip, and finally detaches him. Every PlayAnimation also
 * starts the same clip on the tree. Callbacks run in queue order between the actions, and cleanup
 * detaches grandpa again if he is still on the branch.
 */
package app.village

import action.AnimationAction
import rs.core.MpLogger
import scene.SceneEvent
import stage.SceneBody
import chance.WeightedRandom

class PullUpsScreen : GrandpaBaseScene("grandpa_pullups") {
    private val body = lazy { PullUpsBody() }
    override fun sceneBody(): SceneBody = body.value

    init {
        setActivity("activity_pullups")
    }

    private inner class PullUpsBody : SceneBody() {
        init {
            setMode(8)
            setDuration(-1f)
            setLayer(1)
            setActive(true)
        }

        override fun owner(): SceneEvent {
            return this@PullUpsScreen
        }
    }

    private val tree get() = host().landscape().tree()

    override fun script() {
        val failCount = WeightedRandom.weighted(0.5f to 0, 0.2f to 1, 0.1f to 2, 0.05f to 3)

        // Failed attempts before the real start, skipped when the logger flag is set
        if (!MpLogger.rd) {
            // The range is inclusive, so failCount + 1 failed starts play; a roll of 0 still plays
            // one.
            for (i in 0..failCount) {
                addAction(PlayAnimation("pull_up/start_fail"))
            }
        }
        addCallback {
            tree.onReady {
                tree.attach(grandpa, "branch_behind_trunk", "branch_behind_trunk", 40f, 170f)
            }
        }

        addAction(PlayAnimation("pull_up/start"))

        // Inclusive range again gives roll + 1 pull-ups, so roll = 2 plays three.
        WeightedRandom.nextLong(2L, 20L).let { roll ->
            for (i in 0L..roll) addAction(PlayAnimation("pull_up/default"))
        }

        addAction(PlayAnimation("pull_up/fail"))

        addAction(PlayAnimation("pull_up/end"))

        addCallback {
            // The check lets this callback and cleanup both run without detaching twice.
            if (tree.isAttached(grandpa))
                tree.detach(grandpa)
        }

        finish()
    }

    // Takes grandpa off the branch if he is still attached to it
    override fun cleanup() {
        if (tree.isAttached(grandpa))
            tree.detach(grandpa)
    }

    inner class PlayAnimation(private val animName: String) : AnimationAction(animName) {
        override fun onStart() {
            super.onStart()
            // The tree plays the same clip name when the action starts, so the branch moves along
            // with grandpa.
            tree.playAnimation(animName)
        }
    }
}
