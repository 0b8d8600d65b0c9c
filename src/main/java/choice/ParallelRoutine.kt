package choice

import chance.WeightedRandom

/** Routines side by side with their weights; calling the result picks one of them (a [WeightedRandom] pick). */
fun <T> ParallelRoutine(vararg options: Pair<Float, T>): () -> T = WeightedRandom(arrayOf(*options))::pick
