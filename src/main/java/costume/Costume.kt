/*
 * The style values that GrandpaCondition.dress chooses among.
 */
package costume

/** Grandpa's sport costumes. */
object Costume {
    enum class Style { NAKED, HEADBAND, WINTER_HAT }
}
