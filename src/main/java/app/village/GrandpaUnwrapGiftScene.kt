/*
 * Plays grandpa walking to a gift and opening it. doStart loads the "village/yess" sound and walks
 * him to a spot beside the gift. It then queues the open_jaw animation, whose named events play
 * sounds, and registers a listener that removes and disposes the gift when the scene finishes.
 * GiftPlacer is a Gift.Placement that shifts the offset for style-5 gifts and creates this scene
 * for the gift.
 */
package app.village

import action.NamedAnimation
import walk.WalkToScript
import geom.Vector2
import newyear.Present as Gift
import rs.core.p
import scene.SceneEvent
import sound.Sound

class GrandpaUnwrapGiftScene(private val gift: Gift) : GrandpaBaseScene("grandpa_unwrap_gift") {
    lateinit var soundYess: Sound

    override fun doStart() {
        val yess = getVillage().getSoundManager().getSound("village/yess")
        yess.load()
        soundYess = yess
        // The target sits 27.1 units times grandpa's scale factor against the gift's direction
        // sign, one unit past its z. For example, sign 1 and scale 2 give the gift's x minus 54.2.
        addScript(
            WalkToScript(
                Vector2(gift.worldX + gift.directionSign * -27.1F * grandpa.getScaleFactor(), gift.worldZ + 1)
            )
        )
        // At finish the gift is detached from the gift layer first and then disposed.
        addFinishListener { ev -> this.removeGift(ev) }
        val openAnim = NamedAnimation("gift/open_jaw")
        openAnim.setEventListener { ev -> this.playGiftSound(ev) }
        addAction(openAnim)
        proceed()
    }

    private fun playGiftSound(name: String) {
        // Event names other than these three play nothing.
        when (name) {
            "yes" -> {
                p("yess")
                getSoundPlayer().playSound(soundYess)
            }
            "klats" -> getSoundPlayer().playEffect("village/jaw_click.ogg")
            "star" -> getSoundPlayer().playEffect("core/bike_bell-02")
        }
    }

    private fun removeGift(ev: SceneEvent) {
        getVillage().getGiftLayer().removeChild(gift)
        gift.dispose()
    }

    override fun isLookAroundAllowed(baseAnim: String): Boolean {
        return false
    }

    class GiftPlacer(private val grandpa: GrandpaActor, gift: Gift) : Gift.Placement(gift) {
        init {
            // For style 5 the offset moves by -27.1 times scale times sign and then by a further
            // -100 times sign; for example, sign 1 and scale 1 shift it by -127.1 in total.
            if (gift.getStyle() == 5) {
                setOffsetX(getOffsetX() + gift.directionSign * -27.1F * grandpa.getScaleFactor())
                setOffsetX(getOffsetX() - gift.directionSign * 100)
            }
            setScriptFactory { GrandpaUnwrapGiftScene(gift) }
        }
    }
}
