package yo.lib.mp.model.landscape

/** The description of a landscape. */
class LandscapeInfo(val id: String)
