/*
 * Per-scene walking settings: a GaitParam stores a length or a 2D offset, and GaitConfig groups
 * the gait name, skeleton, hand markers and turn settings.
 */
package gait

import geom.Vector2
import skeleton.SkeletonConfig

/** A gait's value: a length, or an offset in (x, z). */
class GaitParam(val value: Vector2) {
    /**
     * A length is stored as x, with y set to 0.
     */
    constructor(length: Float) : this(Vector2(length, 0f))

    val length: Float
        get() = value.x
}

/**
 * How an actor walks in a scene: the gait's name, its skeleton's walk settings, how he turns round, and which
 * hand carries what he picks up.
 */
class GaitConfig {
    /**
     * Which hand carries the picked-up item. leftHand starts true and hand starts false.
     */
    class MarkerSettings {
        var leftHand = true
            private set
        var hand = false
            private set

        fun setLeftHand(value: Boolean) {
            leftHand = value
        }

        fun setHand(value: Boolean) {
            hand = value
        }
    }

    /** Turning round: the animation of a half turn, and whether he may face straight into or out of the view. */
    class Rotation {
        var animation = "rotation/180"
        /**
         * Off by default.
         */
        var verticalAllowed = false

        fun isVerticalAllowed() = verticalAllowed
    }

    var name = "walk"
        private set
    var skeleton: SkeletonConfig? = null
        private set
    var markers = MarkerSettings()
        private set
    /**
     * rotation() returns this same instance, so changes made through it persist.
     */
    private val rotation = Rotation()

    fun setName(value: String) {
        name = value
    }

    fun setSkeleton(value: SkeletonConfig) {
        skeleton = value
    }

    fun setRotationAnimation(value: String) {
        rotation.animation = value
    }

    /**
     * Stores the given object itself, not a copy.
     */
    fun setMarkers(value: MarkerSettings) {
        markers = value
    }

    fun rotation() = rotation
}
