package creature

import script.ActorDescriptor
import village.Creature

/** A resident who comes up to others and asks them to do something together. */
interface Visitor {
    /** Asks [host] for an interaction, through his event hub; the host answers there. */
    fun requestInteraction(host: Creature) = host.descriptor.dispatch(ActorDescriptor.ActorDescriptorBuilder("interaction_request", this, 0))
}
