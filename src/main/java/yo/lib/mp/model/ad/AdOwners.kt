/*
 * Three empty classes with no members, each built without arguments.
 */
package yo.lib.mp.model.ad

class InterstitialOwner

class NativeSplashAdOwner

class RewardedVideoOwner
