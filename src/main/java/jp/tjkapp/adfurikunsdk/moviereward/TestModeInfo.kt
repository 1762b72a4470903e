package jp.tjkapp.adfurikunsdk.moviereward

/**
 * What the app registers for test mode: fanHash is this device's hash as an Audience Network
 * test device.
 */
object TestModeInfo {
    var fanHash: String = ""
}
