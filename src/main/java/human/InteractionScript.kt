/*
 * Adapts a Part to an ActivityScene by forwarding every hook to the part, with this script as the
 * scene. doStart begins the part's interaction if it isn't running. A mutual script cancels itself
 * once the interaction stops. doFinish ends the interaction for a mutual part or for the first's
 * part, and clears the actor's pairing only if it is still this interaction.
 */
package human

import interaction.Part
import location.ActivityScene

/**
 * Plays a resident's [part] of an interaction (or of a scene with others): begins the interaction if it has not
 * begun, and when the first's part ends the interaction is over. A mutual part ends with the interaction, so mutual
 * parts end together.
 */
class InteractionScript(private val part: Part) : ActivityScene("interaction", part.folder) {
    private var scriptName: String? = null
    private var mutual = false

    fun setName(value: String) {
        scriptName = value
    }

    /**
     * Without setName, the name falls back to the scene id.
     */
    override fun getName() = scriptName ?: id

    fun setMutual(value: Boolean) {
        mutual = value
    }

    override val rounds: Int
        get() = part.rounds

    override fun place() = part.place()

    override fun facing() = part.facing()

    override fun opening() = part.opening(this)

    override fun round(i: Int) = part.round(this, i)

    override fun closing() = part.closing(this)

    override fun doStart() {
        part.interaction?.let { if (!it.isRunning) it.begin() }
        super.doStart()
    }

    override fun onUpdate(dt: Long) {
        // The check is against false, so a part with no interaction (null) never cancels.
        if (mutual && part.interaction?.isRunning == false) cancel()
    }

    override fun doFinish() {
        val interaction = part.interaction ?: return
        if (mutual || part.actor === interaction.first) interaction.end()
        // The identity check leaves a newer pairing of the actor untouched.
        if (getActor().pairing === interaction) getActor().setInteraction(null)
    }
}
